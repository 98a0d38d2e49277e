/*
 * Decides which entries of a jar, zip, war or ear archive pass the class filters. Entries that are
 * themselves archives pass unconditionally. Other entry names have one configured base path
 * removed, slashes turned into dots, and the result handed to the inherited accept(String). File
 * objects are never accepted.
 */
package com.klg.dratafen;

import java.io.File;
import java.util.zip.ZipEntry;

/**
  *  Filtering class for filtering jar file contents.
  */

public class DrataFenJarFilter extends DrataFenClassFilter {

    /* Base paths stripped from entry names, e.g. for web archive files */
    private String[] basePaths;


    public static final int UNKNOWN_FILE = -1;
    public static final int CLASS_FILE = 0;
    public static final int ZIP_FILE   = 1;
    public static final int JAR_FILE   = 2;
    public static final int WAR_FILE   = 3;
    public static final int EAR_FILE   = 4;

    private static final String JARFILE_SUFFIX = ".jar";
    private static final String ZIPFILE_SUFFIX = ".zip";
    private static final String WARFILE_SUFFIX = ".war";
    private static final String EARFILE_SUFFIX = ".ear";


    public static final String[]  WAR_BASE_PATH = {
        // Possible war base paths
        "web-inf/classes",
        "web-inf/lib"
    };

    /**
     * basePaths may be null. Each is compared against the lowercased entry name, so only lowercase
     * base paths, like those in WAR_BASE_PATH, can match.
     */
    public DrataFenJarFilter(DrataFenFilterList filterList, String[] basePaths) {

        super(filterList);
        this.basePaths = basePaths;
    }

    public boolean accept(String fileName) {
        if (basePaths != null) {
            for (int i = 0; i < basePaths.length; i++) {
                String basePath = basePaths[i];
                // Only the first matching base path is removed, and the cut keeps the original
                // case. For example, "WEB-INF/classes/com/a/B.class" with "web-inf/classes"
                // becomes "/com/a/B.class", then ".com.a.B.class".
                if (fileName.toLowerCase().startsWith(basePath)) {
                    fileName = fileName.substring(basePath.length());
                    break;
                }
            }
        }
        return super.accept(fileName.replace('/', '.'));
    }

    public boolean accept(File file) {
        return false;
    }


    /**
     * Nested archives such as "lib/x.jar" return true before any pattern is checked. Class files
     * and unknown entries fall through to the name filter.
     */
    public boolean accept(ZipEntry zipEntry) {
        int fileType = getEntryType(zipEntry);
        switch (fileType) {
            case ZIP_FILE:
            case JAR_FILE:
            case WAR_FILE:
            case EAR_FILE:
                return true;
            default:
                return accept(zipEntry.getName());
        }
    }

    /**
     * The suffix test ignores case, so "Lib/Util.JAR" gives JAR_FILE. A name with none of the five
     * suffixes gives UNKNOWN_FILE.
     */
    public static int getFileType(String name) {

        name = name.toLowerCase();
        if (name.endsWith(".class"))
            return CLASS_FILE;
        if (name.endsWith(JARFILE_SUFFIX))
            return JAR_FILE;
        if (name.endsWith(ZIPFILE_SUFFIX))
            return ZIP_FILE;
        if (name.endsWith(WARFILE_SUFFIX))
            return WAR_FILE;
        if (name.endsWith(EARFILE_SUFFIX))
            return EAR_FILE;

        return UNKNOWN_FILE;
    }

    public static int getEntryType(ZipEntry zipEntry) {
        String name = zipEntry.getName();
        return getFileType(name);
    }
}
