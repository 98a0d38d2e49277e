/*
 * Runs jpcovmerge through the base command-line task. Validation requires home, destfile and
 * overwriteoutput. getArguments then lists the option flags, every file matched by the nested
 * filesets and finally the destination. Filesets are scanned only when the arguments are built, so
 * the matches reflect the file system at execution time.
 */
package com.dratafen.ant;

import com.dratafen.ant.types.DrataFenBoolean;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.apache.tools.ant.types.FileSet;

/**
* This class is used by ANT to execute jpcovmerge
*
*/
public class JPCovMerge extends CommandLineTask
{

	// attributes
	private File _destfile                          = null;
	/**
	 * Nested filesets are kept in the order they were declared, and that order sets the order of
	 * the input files on the command line.
	 */
	private Vector _filesets            = new Vector();
	private String _consolidate                     = null;
	private String _overwriteOutput             = null;
	private String _verbose                     = null;
	private File _input                             = null;


	public void setDestfile(File destfile)
	{
		_destfile = destfile;
	}

	public void addFileset(FileSet fs)
	{
		_filesets.addElement(fs);
	}

	public void setOverwriteOutput(OverwriteOutput overwriteOutput)
	{
		_overwriteOutput = overwriteOutput.getValue();
	}

	public void setVerbose(DrataFenBoolean verbose)
	{
		_verbose = verbose.getValue();
	}

	public void setConsolidate(DrataFenBoolean consolidate)
	{
		_consolidate = consolidate.getValue();
	}


	public void setInput(File input)
	{
		_input = input;
	}

	protected String getExecutable()
	{
		return "//bin//jpcovmerge";
	}

	protected String getDrataFenTaskName()
	{
		return "DrataFen jpcovmerge";
	}

	/**
	* Validates required attributes
	*/
	protected void validate() throws BuildException
	{
		super.validate();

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
	* Retrieves the arguments for the corresponding executable genrated through Ant
	*/
	protected String[] getArguments()
	{
		Vector v = new Vector();

		if (_verbose != null)
		{
			v.addElement("-jp_verbose="+_verbose);
		}

		if (_consolidate != null)
		{
			v.addElement("-jp_consolidate="+_consolidate);
		}


		if (_overwriteOutput != null)
		{
			v.addElement("-jp_overwrite_output="+_overwriteOutput);
		}

		if (_input != null)
		{
			v.addElement("-jp_input="+_input);
		}

		FileSet fs = null;
		DirectoryScanner ds = null;
		// An empty fileset list adds no inputs, but the destination is still appended.
		int size = _filesets.size();
		for ( int i = 0; i < size; i++ )
		{
			// Each included name is relative to its scanner's base directory, so it is joined to
			// that directory and resolved through the project before being made absolute. For
			// example, a fileset on /data matching run1 and run2 with destfile /out/merged adds
			// /data/run1 and /data/run2, followed by /out/merged.
			fs = (FileSet) _filesets.elementAt(i);
			ds = fs.getDirectoryScanner( getProject() );
			ds.scan();
			String[] includedFiles = ds.getIncludedFiles();

			for ( int j = 0; j < includedFiles.length; j++ )
			{
				String pathname = includedFiles[j];
				File file = new File( ds.getBasedir(), pathname );
				file = project.resolveFile(file.getPath());

				v.addElement( file.getAbsolutePath() );
			}
		}

		// the destination file is the last argument
		v.addElement(_destfile.getAbsolutePath());


		String args[] = new String[v.size()];
		v.copyInto(args);
		return args;
	}

	public static class OverwriteOutput extends EnumeratedAttribute
	{
		public String[] getValues()
		{
			return new String[] {"always", "never", "prompt"};
		}
	}


}
