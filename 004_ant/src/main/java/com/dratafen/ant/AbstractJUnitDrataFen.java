package com.dratafen.ant;

import com.dratafen.ant.types.DrataFenBoolean;
import com.dratafen.ant.types.jprobeproduct.ConsolePort;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTask;
import org.apache.tools.ant.types.Commandline;

/**
* This task extends the ant JUnitTask to run DrataFen against JUnit Tests
*
*/
public abstract class AbstractJUnitDrataFen extends JUnitTask
{

	/**
	 * Every field stays null until its attribute is set, and a null field leaves its option off
	 * the jplauncher command line.
	 */
	private String _exitPrompt              = null;
	private File _home                      = null;
	private File _jvm                       = null;
	private File _exportJPL                     = null;
	private File _input                    = null;
	private String _outputfile          = null;
	private String _quiet                   = null;
	private File _snapshotdir              = null;
	private ConsolePort _consolePort        = null;
	private String _warn                    = null;
	private java.util.Vector _jprobeargs = new Vector();


	public AbstractJUnitDrataFen() throws Exception
	{
		// Ant copies the task's fork setting into each nested test as it is added, before
		// execute runs, so the tests fork only when the task forks from the start.
		super.setFork(true);
	}

	/**
	* Sets the the <code>exitprompt</code> attribute of the product.
	*/
	public void setExitPrompt(String exitPrompt)
	{
		_exitPrompt = exitPrompt;
	}

	/**
	* Sets the home directory for the product executables.
	*/
	public void setHome(File value)
	{
		_home = value;
	}

	/**
	* Sets the jvm for jplauncher.
	*/
	public void setJvm(File java)
	{
		_jvm = java;

	}

	/**
	* Sets the name of the JPL file to export
	*/
	public void setExportJPL(File exportJPL)
	{
		_exportJPL = exportJPL;

	}

	/**
	* Sets the template JPL file to import
	*/
	public void setInput(File input)
	{
		_input = input;
	}

	/**
	* Sets the name of the snapshot file to create
	*/
	public void setOutputfile(String output)
	{
		_outputfile = output;
	}

	/**
	* Sets quiet mode
	*/
	public void setQuiet(DrataFenBoolean quiet)
	{
		// Stores the string value of the boolean type, which is passed to jplauncher as it stands.
		_quiet = quiet.getValue();
	}

	/**
	* Sets the directory to store the snapshot file
	*/
	public void setSnapshotdir(File snapshotDir)
	{
		_snapshotdir = snapshotDir;
	}

	/**
	* Sets the console port attribute
	*/
	public ConsolePort createConsolePort()
	{
		// Repeated nested consoleport elements all get this one instance, so a later element's
		// attributes overwrite an earlier one's.
		if (_consolePort == null)
		{
			_consolePort = new ConsolePort();
		}

		return _consolePort;
	}

	/**
	* Sets the warn attribute
	*/
	public void setWarn(String warn)
	{
		_warn = warn;
	}

	/**
	* Used to allow any unspecified jplauncher parameters to be passed
	*/
	public void addJprobeargs(Commandline.Argument arg)
	{
		// Kept in declaration order and only split into parts when the arguments are built.
		_jprobeargs.add(arg);
	}

	protected void validate() throws BuildException
	{
		// A missing home is allowed because jplauncher may be on the PATH. A home that is set but
		// is not a directory fails the build.
		if (_home == null)
		{
			log ("DrataFen bin directory needs to be in system PATH.\nMake sure to add it in path.",
			Project.MSG_INFO);
		}
		else if (!_home.isDirectory())
		{
			throw new BuildException("Invalid home directory. Must point to DrataFen home directory.");
		}
	}

	protected String getDrataFenTaskName()
	{
		return "DrataFen jplauncher";
	}

	/**
	* Runs the junit test with DrataFen
	*/
	public void execute() throws BuildException
	{
		try
		{

			validate();

			// The jplauncher path replaces the JVM executable, which only takes effect in a forked
			// VM. Without forking, the tests would run inside Ant's VM and DrataFen would never
			// start.
			super.setFork(true);

			String jplauncherExecutable = null;
			if (_home != null)
			{
				// The doubled slashes are collapsed when the child is resolved under home. For
				// example, home /opt/dratafen gives /opt/dratafen/bin/jplauncher.
				jplauncherExecutable = new File(_home, getExecutable()).getAbsolutePath();
			}
			else
			{
				// The bare name is left to the system PATH to find, as validate warns.
				jplauncherExecutable = getExecutableName();
			}

			// build arguments
			setArguments();

			// execute jplauncher
			super.setJvm(jplauncherExecutable);
			super.execute();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Every failure, including a BuildException from validate, is rewrapped. Only the
			// message text survives, so the stack trace is printed first.
			throw new BuildException(getTaskName() + " failed: " + e);
		}
	}

	/**
	* Retrieves the name of the executable used to run this ant task excluding the path
	*/
	protected String getExecutable()
	{
		return "//bin//jplauncher";
	}

	/**
	* Retrieves the name of the executable used to run this ant task
	*/
	protected String getExecutableName()
	{
		return "jplauncher";
	}

	/**
	* This method is used to specify any arguments that are specific to the product
	* being executed, not jplauncher.
	*/
	protected abstract String[] getProductArgs();

	/**
	* Loops through the arguments creating an argumentelement for each value.
	*/
	protected void setArguments()
	{
		Commandline.Argument arg = null;
		String[] args = getArguments();

		if (args != null)
		{
			for (int i=0; i < args.length; i++)
			{
				arg = super.createJvmarg();
				arg.setValue(args[i]);
			}
		}
	}

	/**
	* Retrieves the arguments for the jplauncher executable genrated through Ant
	*/
	protected String[] getArguments()
	{
		// The order is fixed: named jplauncher options, then product arguments, then free-form
		// jprobeargs, then the JPL export.
		Vector v = new Vector();

		// jplauncher arguments
		if (_exitPrompt != null)
		{
			v.addElement("-jp_exit_prompt="+_exitPrompt);
		}

		if (_input != null)
		{
			v.addElement("-jp_input="+_input.getAbsolutePath());
		}

		if (_jvm != null)
		{
			v.addElement("-jp_java="+_jvm.getAbsolutePath());
		}

		if (_outputfile != null)
		{
			v.addElement("-jp_output_file="+_outputfile);
		}

		if (_quiet != null)
		{
			v.addElement("-jp_quiet="+_quiet);
		}

		if (_snapshotdir != null)
		{
			v.addElement("-jp_snapshot_dir="+_snapshotdir.getAbsolutePath());
		}

		if (_consolePort != null)
		{
			v.addElement("-jp_console_port="+_consolePort.toString());
		}

		if (_warn != null)
		{
			v.addElement("-jp_warn="+_warn);
		}


		// product arguments

		String[] productArgs = getProductArgs();
		if (productArgs != null)
		{
			for (int i=0; i < productArgs.length; i++)
			{
				v.addElement(productArgs[i]);
			}
		}

		// dratafen arguments
		if (_jprobeargs.size() > 0)
		{
			for (int i=0; i < _jprobeargs.size(); i++)
			{
				// One nested argument can expand to several parts, for example a line attribute
				// split on spaces.
				String[] parts = ((Commandline.Argument)_jprobeargs.get(i)).getParts();
				for (int j=0; j < parts.length; j++)
				{
					v.addElement(parts[j]);
				}
			}
		}

		if (_exportJPL != null)
		{
			// added as the last item
			v.addElement("-jp_export_jpl="+_exportJPL.getAbsolutePath());
		}

		String args[] = new String[v.size()];
		v.copyInto(args);
		return args;
	}

}
