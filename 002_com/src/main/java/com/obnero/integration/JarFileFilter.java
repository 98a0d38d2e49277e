package com.obnero.integration;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A {@link java.io.FilenameFilter} specifically for selecting Jar files.
 */
class JarFileFilter implements FilenameFilter {
    /** Accepts file names ending in .jar or .zip, ignoring case */
    public boolean accept(File dir, String filename) {
        boolean badFile = false;
        // Lower-casing first makes the check case-insensitive, so "LIB.JAR" and "a.Zip" pass. Only
        // the name's ending is tested.
        String lowerC = filename.toLowerCase();
        // throw out anything that doesn't have a jar or zip extension
        if ( !(lowerC.endsWith(".jar") || lowerC.endsWith(".zip")) ) {
            badFile = true;  
        }
        // return the inverse of this since accept returns TRUE if the file
        // should be used
        return !badFile;
    }
}
