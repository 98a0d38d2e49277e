package com.dratafen.ant;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.LogStreamHandler;
import org.apache.tools.ant.types.Commandline;

/**
* This class is the base task for DrataFen products that are run through
* their command line executables
*
*/
public abstract class CommandLineTask extends Task
{
	/**
	 * Subclasses build their executable path from this directory, so it has no PATH fallback.
	 */
	private File _home = null;


	/**
	* Retrieves the executable from the product
	*/
	protected abstract String getExecutable();

	/**
	* Retrieves the name of the ANT task
	*/
	protected abstract String getDrataFenTaskName();

	/**
	* Retrieves the arguments for the corresponding executable genrated through Ant
	*/
	protected abstract String[] getArguments();

	/**
	* Sets the home of the product
	*/
	public void setHome(File value)
	{
		_home = value;
	}

	/**
	* Retrieves home directory for the product executables.
	*/
	public File getHome()
	{
		return _home;
	}

	/**
	* Validate tasks attributes being set. Use <code>BuildException</code>
	* to report the error.
	*/
	protected void validate() throws BuildException
	{
		// Home is required here, unlike in the jplauncher tasks, because the executable is always
		// resolved under it.
		if (_home == null || !_home.isDirectory())
		{
			throw new BuildException("Invalid home directory. Must point to DrataFen home directory");
		}
	}


	/**
	* Runs the executable using the supplied attributes
	*/
	public void execute() throws BuildException
	{
		validate();

		// The executable is resolved under home. For example, //bin//jpcovmerge under /opt/dratafen
		// gives /opt/dratafen/bin/jpcovmerge.
		executeUsingCommandline(getDrataFenTaskName(), new File(_home, getExecutable()).getAbsolutePath(),
			getArguments(), null);
	}


	/**
	* Runs the executable with arguments
	*/
	protected void executeUsingCommandline(String taskname, String executable, String[] args, String[] envVars)  throws BuildException
	{
		try
		{
			Commandline cmdl = new Commandline();
			cmdl.setExecutable(executable);
			if (args != null)
			{
				cmdl.addArguments(args);
			}
			// The full command line is logged before the run.
			log (cmdl.toString(), Project.MSG_INFO);

			LogStreamHandler handler = new LogStreamHandler(this, Project.MSG_INFO, Project.MSG_WARN);
			
			Execute exec = new Execute(handler);
			
			if (envVars != null)
			{
				exec.setEnvironment(envVars);
			}
			exec.setCommandline(cmdl.getCommandline());
			// Waits for the process, and any nonzero exit fails the build.
			int exitValue = exec.execute();
			if (exitValue != 0)
			{
				throw new BuildException(taskname + " failed: exitvalue=" + exitValue);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The exit-code exception thrown above is caught and wrapped again with the same task
			// name.
			throw new BuildException(taskname + " failed: " + e);
		}

	}

}
