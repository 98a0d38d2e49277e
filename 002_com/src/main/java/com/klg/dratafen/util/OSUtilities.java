/*
 * Classifies the running platform from the os.name and os.arch system properties. The public flags
 * are computed once, when the class loads.
 */
package com.klg.dratafen.util;

public class OSUtilities
{
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");
	public static final boolean isNT = isWindowsNT();
	public static final boolean isWindows = System.getProperty("os.name").startsWith("Windows");
	/**
	 * Mac OS X counts as Unix through isMacOSX, because isMotif rejects every name that starts
	 * with mac.
	 */
	public static final boolean isUnix = isMotif() || isMacOSX();

	public static boolean isWindowsNT()
	{
		// Only these two exact names match; other Windows releases return false here while
		// isWindows is still true.
		if(!System.getProperty("os.name").equals("Windows NT") && !System.getProperty("os.name").equals("Windows 2000"))
			return false;
		else
			return true;
	}


	public static boolean isHPUXOnRISC()
	{
		String osname = System.getProperty("os.name");
		String arch = System.getProperty("os.arch");
		if(osname.toUpperCase().startsWith("HP") &&
		   arch.toUpperCase().startsWith("PA_RISC"))
		{
			return true;
		}
		return false;
	}


	public static boolean isMacOSX()
	{
		return System.getProperty("os.name").equals("Mac OS X");
	}


	//
	// Define "motif" as any os.name not starting with "win", "mac"
	// or "apple".
	//
	public static boolean isMotif()
	{
		String os = System.getProperty("os.name").toLowerCase();
		if(!os.startsWith("win") && !os.startsWith("mac") && !os.startsWith("apple"))
			return true;
		else
			return false;
	}

}
