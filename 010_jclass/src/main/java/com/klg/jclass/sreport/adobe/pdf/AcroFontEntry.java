package com.klg.jclass.sreport.adobe.pdf;

import com.klg.jclass.sreport.adobe.postscript.FontPS;

import java.util.Hashtable;
import java.util.SortedSet;

/**
 * Per-font state gathered while writing a PDF: the PostScript font, its resource name and numbers,
 * and the characters used in the ANSI and Unicode ranges.
 */
class AcroFontEntry
{
    protected FontPS font;               // pointer to PS font
    protected String name;               // short name of font, e.g., F1, F2
    protected String abbrev;             // PostScript abbreviation, e.g. /TimesRoman
    protected int number;                // font number
    /**
     * Separate object number for the Unicode form of the same font.
     */
    protected int unicodeNumber;         // font number for unicode font
    protected boolean usingTTF;

    protected int expectedCharacterRange;

    protected boolean usingAnsi;
    protected boolean usingUnicode;
    protected SortedSet ansiCharactersUsed;
    protected SortedSet unicodeCharactersUsed;
    
    protected Hashtable unicodeWidths;

    protected int embeddingRules;
    protected boolean includeUnicodeMap;
}
