/*
 * Holds the settings for one font in RTF output: the RTF name, the actual font name, a file
 * lookup, TTF and encoding flags, and a character range.
 */
package com.klg.jclass.sreport.rtf;

import com.klg.jclass.sreport.FontFileLookup;

public class FontEntry {
    protected String name = "";             // RTF font name
    protected String actualFontName = "";
    protected FontFileLookup flook = null;
    protected boolean usingTTF = false;
    protected boolean usingAnsi;
    protected boolean usingUnicode;
    protected int expectedCharacterRange = 0;

    public FontEntry() {
        this.usingUnicode = false;
        this.usingAnsi = true;
    }
}
