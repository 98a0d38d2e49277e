package com.klg.dratafen;

import com.klg.dratafen.util.OSUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Class to store set RunSettings VM settings.
 */
public class VMSettings
{
	public static final String ARGS_DELIMITER = " ";

	private boolean useJIT_;
	private String args_;
	private String path_;
 	private String snapshotDir_;
 	private VMType type_;
	private Vector argsVector_;

	/**
	 * Construct a new VMSettings with default settings.
	 */
	public VMSettings()
	{
		// Defaults: JAVA2, the Java 2 path, no arguments, the temp directory for snapshots, JIT
		// on.
		type_     	 = VMType.JAVA2;
		setPath( JPUtil.getJava2Path(null) );
		args_     	 = "";
		setSnapshotDir( SystemInterface.getTempFileDirectory() );
		useJIT_  	 = true;
		argsVector_  = new Vector();
	}

	/**
	 * Copy-constructor.
	 *
	 * @param other The VMSettings object to copy.
	 */
	public VMSettings(VMSettings other)
	{
		type_        	 = other.getType();
		setPath( other.getPath() );
		args_        	 = other.getArgs();
		setSnapshotDir( other.getSnapshotDir() );
		useJIT_      	 = other.getUseJIT();
		// The Vector is shared, not copied, so changes through either object are seen by both.
		argsVector_ 	 = other.getArgsVector();
	}

	/**
	 * Query the type.
	 *
	 * @return The type (JAVA2 or VMERROR).
	 * @see VMType
	 */
	public final VMType getType()		{return type_;}

	/**
	 * Query the path to java.exe.
	 *
	 * @return The path to java.exe.
	 */
	public final String getPath()		{return path_;}

	/**
	 * Set the path to the java runtime.
	 *
	 * @param path The path to set.
	 */
	public final void setPath(String path)
	{
		// Null and empty are both stored as null.
		if(path == null || path.length() == 0)
		{
			path_ = null;
			return;
		}

		// On Unix the path is kept exactly as given; elsewhere it is made canonical, and the raw
		// text is kept if that fails.
		if(OSUtilities.isUnix)
		{
			path_ = path;
			return;
		}

		try
		{
			path_ = new File(path).getCanonicalPath();
		}
		catch(IOException ioe)
		{
			//the path could not be resolved, keep it as given
			path_ = path;
		}
	}

	/**
	 * Query the arguments to java.exe as a vector.
	 *
	 * @return The set arguments to java.exe.
	 */
	public final Vector getArgsVector() {	return argsVector_;}

	public final String getArgs(){return args_;}

	/**
	 * Query the directory for dratafen's snapshots.
	 * @return The snapshot directory.
	 */
	public final String getSnapshotDir() {return snapshotDir_;}


	/**
	 * Set the directory for dratafen stuff.
	 *
	 * @param dir The directory to set
	 */
	public void setSnapshotDir(String dir)
	{
		// Unlike setPath, only null maps to null here; an empty string is handled like any other
		// value.
		if ( dir == null)
		{
			snapshotDir_ = null;
			return;
		}

		if (OSUtilities.isUnix)
		{
			snapshotDir_ = dir;
			return;
		}

		try
		{
			snapshotDir_ = new File(dir).getCanonicalPath();
		}
		catch(IOException ioe)
		{
			//the path could not be resolved, keep it as given
			snapshotDir_ = dir;
		}
	}

	/**
	 * Query whether to use JIT.
	 *
	 * @return Whether to run with JIT.
	 */
	public final boolean getUseJIT()	{return useJIT_;}

	/**
	 * Type-safe enumeration for the VM type.
	 *
 	 * @see VMSettings#getType()
	 */
	public static class VMType
	{
		/**
		 * The constructor is private, so only the two constants exist and == is enough to compare
		 * them.
		 */
		private int type_;
		private VMType(int type)
		{
			type_ = type;
		}

		public final String toString()
		{
			// Gives the numeric code, e.g. "2" for JAVA2.
			return String.valueOf(type_);
		}

		public static final VMType JAVA2 	   = new VMType(2);
		public static final VMType VMERROR     = new VMType(-100);
	}
}
