/*
 * Runs jpcovbaseline as an Ant task. The inherited execute checks the home directory and the
 * required attributes, builds the argument list and runs the executable found under home, failing
 * the build on a non-zero exit. Setters and create methods only record values, and nothing is
 * formatted until getArguments runs. Each given option then becomes one -jp_name=value argument,
 * and the destination file goes last as a bare absolute path.
 */
package com.dratafen.ant;

import com.dratafen.ant.types.DrataFenBoolean;
import com.dratafen.ant.types.coverage.CoverageFilters;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.apache.tools.ant.types.Path;

/**
* This class is used by ANT to execute jpcovbaseline
*
*/
public class JPCovBaseline extends CommandLineTask
{
	// attributes
	private File _destfile                          = null;
	/**
	 * Enumerated and boolean values are kept as plain strings, and null means the option was not
	 * given, so its flag is left out.
	 */
	private String _overwriteOutput             = null;
	private File _input                             = null;
	private RefClasspath _refClasspath        = null;
	private CoverageFilters _collectData = null;
	private String _granularity                 = null;
	private String _ignoreAbstract              = null;
	private String _programName             = null;
	private String _verbose                     = null;


	public void setDestfile(File destfile)
	{
		_destfile = destfile;
	}

	public void setOverwriteOutput(OverwriteOutput overwriteOutput)
	{
		_overwriteOutput = overwriteOutput.getValue();
	}

	public void setInput(File input)
	{
		_input = input;
	}

	/**
	 * The first nested refclasspath creates the path and later ones return the same instance, so
	 * several elements add to one path.
	 */
	public RefClasspath createRefclasspath()
	{
		if (_refClasspath == null)
		{
			_refClasspath = new RefClasspath(project);
		}

		return _refClasspath;
	}

	public CoverageFilters createCollectData()
	{
		if (_collectData == null)
		{
			_collectData = new CoverageFilters();
		}
		return _collectData;
	}

	public void setGranularity(BaselineGranularity granularity)
	{
		_granularity = granularity.getValue();
	}

	public void setIgnoreAbstract(DrataFenBoolean ignoreAbstract)
	{
		_ignoreAbstract = ignoreAbstract.getValue();
	}

	public void setProgramName(String programName)
	{
		_programName = programName;
	}

	public void setVerbose(DrataFenBoolean verbose)
	{
		_verbose = verbose.getValue();
	}


	protected String getExecutable()
	{
		return "//bin//jpcovbaseline";
	}

	protected String getDrataFenTaskName()
	{
		return "DrataFen jpcovbaseline";
	}


	/**
	* Validates required attributes
	*/
	protected void validate() throws BuildException
	{
		super.validate();

		// getArguments appends _destfile without a null check, so this check must run before any
		// arguments are built.
		if (_destfile == null)
		{
			throw new BuildException("'destfile' attribute must be set.");
		}

		if (_overwriteOutput == null)
		{
			throw new BuildException("'overwriteoutput' attribute must be set.");
		}
	}

/**
* Retrieves the arguments for the jpcovbaseline executable genrated through Ant
*/
	protected String[] getArguments()
	{
		Vector v = new Vector();

		if (_input != null)
		{
			v.addElement("-jp_input="+_input.getAbsolutePath());
		}

		if (_refClasspath != null)
		{
			v.addElement("-jp_ref_classpath="+_refClasspath.toString());
		}

		// An empty collectdata element adds no flag at all.
		if (_collectData != null && _collectData.size() > 0)
		{
			v.addElement("-jp_collect_data="+_collectData.toString());
		}

		if (_granularity != null)
		{
			v.addElement("-jp_granularity="+_granularity);
		}

		if (_ignoreAbstract != null)
		{
			v.addElement("-jp_ignore_abstract="+_ignoreAbstract);
		}

		if (_programName != null)
		{
			v.addElement("-jp_program_name="+_programName);
		}

		if (_overwriteOutput != null)
		{
			v.addElement("-jp_overwrite_output="+_overwriteOutput);
		}

		if (_verbose != null)
		{
			v.addElement("-jp_verbose="+_verbose);
		}



		// the destination file is the last argument
		v.addElement(_destfile.getAbsolutePath());

		String args[] = new String[v.size()];
		v.copyInto(args);
		return args;
	}

	/**
	 * Ant rejects any attribute value not listed by getValues, so granularity accepts only method
	 * or line.
	 */
	public static class BaselineGranularity extends EnumeratedAttribute
	{
		public String[] getValues()
		{
			return new String[] {"method", "line"};
		}
	}

	public static class OverwriteOutput extends EnumeratedAttribute
	{
		public String[] getValues()
		{
			return new String[] {"always", "never", "prompt"};
		}
	}

	public static class RefClasspath extends Path
	{
		protected String _position = null;

		public RefClasspath(Project project)
		{
			super(project);
		}

		public RefClasspath(Project p, String path)
		{
			super(p, path);
		}

		public void setPosition(Position position)
		{
			_position = position.getValue();
		}


		public String toString()
		{
			// When a position is set, it is joined after the path with a colon. For a path that
			// prints as /x/a.jar with position prepend, the flag becomes
			// -jp_ref_classpath=/x/a.jar:prepend.
			return _position == null
				? super.toString()
				: super.toString() + ":" + _position;
		}


		public static class Position extends EnumeratedAttribute
		{
			public String[] getValues()
			{
				return new String[] {"append", "prepend"};
			}
		}

	}
}
