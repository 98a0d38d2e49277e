/*
 * Holds string constants for a DTD directory and file, and for the element and attribute names of
 * viewer data XML, so code using them shares one spelling.
 */
package com.klg.dratafen;

/**
 * Constants used within the JPL DTD.
 */
public interface JPLauncherFileConstants {

    public static final String DTD_DIRECTORY = "dtd";

    public static final String DTDFILE_SNAPSHOT = "snapshot.dtd";

    public static final String XMLTAG_VIEWERDATA = "viewerdata";

    public static final String XMLTAG_VIEWERDATA_CATEGORY = "viewerdatacategory";

    public static final String XMLTAG_VIEWERDATA_ITEM = "viewerdataitem";

    /**
     * The property element's tag is "parameter", not a word matching the constant's name.
     */
    public static final String XMLTAG_VIEWERDATA_PROP = "parameter";

    public static final String XMLATTR_VIEWERDATA_NAME = "name";

    /**
     * Though it has no modifiers, this field is still public, static and final, as every interface
     * field is.
     */
    static final String XMLATTR_VIEWERDATA_VALUE = "value";

}
