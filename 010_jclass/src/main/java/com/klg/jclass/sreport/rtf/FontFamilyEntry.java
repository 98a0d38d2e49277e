/*
 * Pairs an index, starting at -1, with a list of font entries.
 */
package com.klg.jclass.sreport.rtf;

import java.util.List;
import java.util.Vector;

public class FontFamilyEntry {
    protected int index = -1;
    protected List fontEntries = new Vector();
}
