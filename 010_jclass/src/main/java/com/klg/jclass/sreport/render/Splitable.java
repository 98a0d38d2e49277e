package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.JCUnit.Measure;

import java.awt.Graphics2D;
import java.util.List;

/**
 * A render that can be broken across lines, such as a run of text.
 */
public interface Splitable {

    /**
     * Returns the part that fits in the width, ending at a line break opportunity; its width is
     * zero when not even the first word fits.
     */
    public Render splitBefore(Graphics2D gc, Measure width);

    /**
     * Turns this render into the part after the split made for the width, and returns it.
     */
    public Render splitAfter(Graphics2D gc, Measure width);

    /**
     * Returns the part that fits in the width, broken inside a word; at least one character.
     */
    public Render forceSplit(Graphics2D gc, Measure width);

    /**
     * Returns the width without trailing white space.
     */
    public Measure getTrimWidth(Graphics2D gc);

    /**
     * Returns one render per word, placed where the word is drawn, last word first.
     */
    public List splitIntoWords();
}
