package com.klg.jclass.sreport.ttf;

/**
 * The names of one TrueType font, from its naming table.
 */
public class TTFFontNames {
    /** The PostScript name. */
    public String fontName;
    public String fullName;
    public String familyName;
    public String subFamilyName;
}
