package com.klg.jclass.sreport.adobe;

import java.util.ListResourceBundle;

/**
 * This file maps installed Java fonts to the standard fonts in the PDF specification.
 * Font with names matching these two lists will be mapped to the Adobe fonts.
 * The first list are Family/Name names of installed Java fonts, and the second list are the
 * Adobe names of the standard PDF fonts.
 */
public class JCAdobeFontMap extends ListResourceBundle
{
    /**
     * Keys are a Java font family, optionally followed by -Bold, -Italic or -BoldItalic. Values
     * are standard PDF base font names. Spaces in family names are written as underscores, as in
     * Times_New_Roman. Italic Helvetica and Courier variants map to the Oblique names, because
     * those are the base font names.
     */
    final static Object[][] contents = new Object[][] {
        { "Times", "Times-Roman" }, 
        { "Times-Bold", "Times-Bold" }, 
        { "Times-Italic", "Times-Italic" }, 
        { "Times-BoldItalic", "Times-BoldItalic" }, 
        { "TimesRoman", "Times-Roman" }, 
        { "TimesRoman-Bold", "Times-Bold" }, 
        { "TimesRoman-Italic", "Times-Italic" }, 
        { "TimesRoman-BoldItalic", "Times-BoldItalic" },
        { "Times_New_Roman", "Times-Roman" }, 
        { "Times_New_Roman-Bold", "Times-Bold" }, 
        { "Times_New_Roman-Italic", "Times-Italic" }, 
        { "Times_New_Roman-BoldItalic", "Times-BoldItalic" },
        { "Helvetica", "Helvetica" }, 
        { "Helvetica-Bold", "Helvetica-Bold" }, 
        { "Helvetica-Italic", "Helvetica-Oblique" }, 
        { "Helvetica-BoldItalic", "Helvetica-BoldOblique" }, 
        { "Arial", "Helvetica" }, 
        { "Arial-Bold", "Helvetica-Bold" }, 
        { "Arial-Italic", "Helvetica-Oblique" }, 
        { "Arial-BoldItalic", "Helvetica-BoldOblique" },
        { "Courier", "Courier" }, 
        { "Courier-Bold", "Courier-Bold" }, 
        { "Courier-Italic", "Courier-Oblique" }, 
        { "Courier-BoldItalic", "Courier-BoldOblique" }, 
        { "Courier_New", "Courier" }, 
        { "Courier_New-Bold", "Courier-Bold" }, 
        { "Courier_New-Italic", "Courier-Oblique" }, 
        { "Courier_New-BoldItalic", "Courier-BoldOblique" },
        { "Dialog", "Helvetica" }, 
        { "Dialog-Bold", "Helvetica-Bold" }, 
        { "Dialog-Italic", "Helvetica-Oblique" }, 
        { "Dialog-BoldItalic", "Helvetica-BoldOblique" }, 
        { "DialogInput", "Courier" }, 
        { "DialogInput-Bold", "Courier-Bold" }, 
        { "DialogInput-Italic", "Courier-Oblique" }, 
        { "DialogInput-BoldItalic", "Courier-BoldOblique" },
        { "Serif", "Times-Roman" }, 
        { "Serif-Bold", "Times-Bold" }, 
        { "Serif-Italic", "Times-Italic" }, 
        { "Serif-BoldItalic", "Times-BoldItalic" },
        { "SansSerif", "Helvetica" }, 
        { "SansSerif-Bold", "Helvetica-Bold" }, 
        { "SansSerif-Italic", "Helvetica-Oblique" }, 
        { "SansSerif-BoldItalic", "Helvetica-BoldOblique" },
    };
    
    
    /**
     * ListResourceBundle answers lookups from this array. A key not listed makes getString throw
     * MissingResourceException. The shared static array itself is returned, so callers must not
     * change it.
     */
    public Object[][] getContents()
    { 
	return contents; 
    }
}
