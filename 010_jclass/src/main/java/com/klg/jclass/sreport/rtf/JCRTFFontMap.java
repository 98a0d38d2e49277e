/*
 * Maps Java and PostScript style font names to RTF base family names through a ListResourceBundle.
 * A lookup such as getString("Dialog-Bold") returns "Helvetica". Every bold, italic and
 * bold-italic variant maps to the same family as its plain name, so style is dropped by this
 * mapping and must be carried elsewhere. The logical Java fonts map as follows: Dialog and
 * SansSerif become Helvetica, DialogInput becomes Courier, and Serif becomes Times. Names not
 * listed cause getString to throw MissingResourceException.
 */
package com.klg.jclass.sreport.rtf;

import java.util.ListResourceBundle;

public class JCRTFFontMap extends ListResourceBundle {

    /**
     * Keys are matched exactly and case-sensitively, so spellings such as "TimesRoman",
     * "Times-Roman" and "Times" each need their own rows. The remaining document fonts map to
     * themselves, so "Palatino-Italic" yields "Palatino".
     */
    static final Object[][] contents = {
            // LOCALIZE THIS
            // Java to RTF font names...
            {"Times", "Times"},
            {"Times-Bold", "Times"},
            {"Times-Italic", "Times"},
            {"Times-BoldItalic", "Times"},
            {"TimesRoman", "Times"},
            {"TimesRoman-Bold", "Times"},
            {"TimesRoman-Italic", "Times"},
            {"TimesRoman-BoldItalic", "Times"},
            {"Times-Roman", "Times"},
            {"Times-Roman-Bold", "Times"},
            {"Times-Roman-Italic", "Times"},
            {"Times-Roman-BoldItalic", "Times"},
            {"Helvetica", "Helvetica"},
            {"Helvetica-Bold", "Helvetica"},
            {"Helvetica-Italic", "Helvetica"},
            {"Helvetica-BoldItalic", "Helvetica"},
            {"Courier", "Courier"},
            {"Courier-Bold", "Courier"},
            {"Courier-Italic", "Courier"},
            {"Courier-BoldItalic", "Courier"},

            {"Dialog", "Helvetica"},
            {"Dialog-Bold", "Helvetica"},
            {"Dialog-Italic", "Helvetica"},
            {"Dialog-BoldItalic", "Helvetica"},
            {"DialogInput", "Courier"},
            {"DialogInput-Bold", "Courier"},
            {"DialogInput-Italic", "Courier"},
            {"DialogInput-BoldItalic", "Courier"},
            {"Serif", "Times"},
            {"Serif-Bold", "Times"},
            {"Serif-Italic", "Times"},
            {"Serif-BoldItalic", "Times"},
            {"SansSerif", "Helvetica"},
            {"SansSerif-Bold", "Helvetica"},
            {"SansSerif-Italic", "Helvetica"},
            {"SansSerif-BoldItalic", "Helvetica"},

            // Map any other document fonts to same document font.
            {"AvantGarde", "AvantGarde"},
            {"AvantGarde-Bold", "AvantGarde"},
            {"AvantGarde-Italic", "AvantGarde"},
            {"AvantGarde-BoldItalic", "AvantGarde"},
            {"Helvetica-Narrow", "Helvetica-Narrow"},
            {"Helvetica-Narrow-Bold", "Helvetica-Narrow"},
            {"Helvetica-Narrow-Italic", "Helvetica-Narrow"},
            {"Helvetica-Narrow-BoldItalic", "Helvetica-Narrow"},
            {"ITC Bookman", "ITC Bookman"},
            {"ITC Bookman-Bold", "ITC Bookman"},
            {"ITC Bookman-Italic", "ITC Bookman"},
            {"ITC Bookman-BoldItalic", "ITC Bookman"},
            {"NewCenturySchlbk", "NewCenturySchlbk"},
            {"NewCenturySchlbk-Bold", "NewCenturySchlbk"},
            {"NewCenturySchlbk-Italic", "NewCenturySchlbk"},
            {"NewCenturySchlbk-BoldItalic", "NewCenturySchlbk"},
            {"Palatino", "Palatino"},
            {"Palatino-Bold", "Palatino"},
            {"Palatino-Italic", "Palatino"},
            {"Palatino-BoldItalic", "Palatino"}
    };

    /**
     * Returns the shared static table, which ListResourceBundle reads to build its lookup map.
     */
    public Object[][] getContents() {
        return contents;
    }
}
