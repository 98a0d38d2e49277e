package com.obnero.integration;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A file filter for identifying javadoc directories
 */


class DocDirFilter implements FilenameFilter {
    /**
     * Checks to see whether the supplied filename should be included in the file
     * list based on whether it ends with a recognized doc directory
     */
    public boolean accept(File dir, String filename) 
    {
	// Rejects any name ending in "doc", with case respected; every other name is accepted.
	if ( (filename.endsWith("doc"))) {
	    return false;
	}else
	    return true;
    }
}
