package com.klg.jclass.util;

import java.util.Hashtable;

/**
 * Central location for library build number.
 *
 *
 * Version.java
 */
public class Version {
	
	protected static Hashtable versionHashTable = new Hashtable();

	/**
	 * The leading space lets it be appended directly, so "com.klg.jclass.chart" yields
	 * "com.klg.jclass.chart 6.3.0".
	 */
	public static final String VERSION = " 6.3.0";
	public static final String CLIENT_LICENSE_VERSION = "6.3";

	public static final String LICENSE_VERSION = "5.0";

	/** 
	 * The build number; " DeveloperBuild" if the build placeholder was never replaced.
	 */
	public static final String BUILD_NUMBER = getBuildNumber();

	/**
	 * Generates a version string for the specified package name, which should be in
	 * the form, "jclass.package.name". 
	 * @param packageName the package to get version string for, e.g. "com.klg.jclass.chart" 
	 */
	public static String getVersionString(String packageName) {
		if (packageName == null)
			packageName = "com.klg.jclass.util";

		// The first string computed for a name is cached for the life of the class; later changes
		// to the Package are not seen.
		String version = (String) Version.versionHashTable.get(packageName);
		if (version == null) {
			Package p = Package.getPackage(packageName);
			if (p == null) {
				version = packageName + Version.VERSION;
			} else {
				// Either manifest attribute may be null, and then it appears as the text "null".
				version = p.getSpecificationTitle() + " " + p.getImplementationVersion();
			}
			Version.versionHashTable.put(packageName, version);
		}
		return version;
	}

	/**
	 * Generates the version string for this package - com.klg.jclass.util
	 */
	public static String getVersionString() {
		return getVersionString("com.klg.jclass.util");
	}

	private static String getBuildNumber() {
		String buildNumber = " Latest-20040512-0600";
		// Falls back to " DeveloperBuild" only when the build left the placeholder unreplaced.
		if (buildNumber.equals(" @@BUILD_NUMBER@@"))
			buildNumber = " DeveloperBuild";

		return buildNumber;
	}
}
