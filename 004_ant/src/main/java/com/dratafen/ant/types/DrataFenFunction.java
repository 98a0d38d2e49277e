package com.dratafen.ant.types;

/**
 * Names of the DrataFen analysis functions.  Needed
 * in-order to determine which type of DrataFen product is called.
 */
public class DrataFenFunction {
    /**
     * Callers compare these case-insensitively against the analysisType attribute.
     */
    public static String performance = "performance";
    public static String memory = "memory";
    public static String coverage = "coverage";
    public static String noneEmpty = "";
    public static String none = "none";
}
