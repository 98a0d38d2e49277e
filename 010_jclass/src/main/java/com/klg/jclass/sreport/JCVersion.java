package com.klg.jclass.sreport;

import com.klg.jclass.util.Version;

/** Provides the internal version number of a section of the
 * com.klg.jclass.sreport package.
 *
 * <p>
 * You can either compile this class and run it from a Java VM like:
 * <br>
 * &nbsp;<code><b>java com.klg.jclass.sreport.JCVersion</b></code>
 *
 * <br>
 * you can use the version string from your application by using code like:
 * <br>
 * <code>com.klg.jclass.sreport.JCVersion.getVersionString()</code>
 *
 */

public final class JCVersion extends Version {

    /**
     * Key passed to Version to look up this package's version.
     */
    static final String PACKAGE = "com.klg.jclass.sreport";

    /**
     * Returns the build version string.
     */
    public static String getVersionString() {
        return getVersionString(PACKAGE);
    }

    /** Returns the version number of the library.
     */
    public static String getVersionNumber() {
        // Returns the same string as getVersionString.
        return getVersionString(PACKAGE);
    }

    public static final void main(String args[]) {
        // Lets the class be run from the command line to print the version.
        System.out.println(getVersionString());
    }
}
