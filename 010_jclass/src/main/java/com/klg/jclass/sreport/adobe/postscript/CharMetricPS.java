package com.klg.jclass.sreport.adobe.postscript;

import java.util.Hashtable;
import java.util.Map;

/**
 * The metrics of one character of a PostScript font (an AFM "C" line): its name, code, widths and
 * bounding box in 1/1000 of the font size, its ligatures and the kern pairs it starts.
 */
public class CharMetricPS {
    protected String name;
    protected int code = -1;
    protected int wx;
    protected int wy;
    protected BoundBox charBBox = new BoundBox();
    protected Map ligatures = new Hashtable();
    /** Kern pairs keyed by the name of the second character. */
    protected Map kernPairs = new Hashtable();

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public int getCode() {
	return code;
    }

    public void setCode(int code) {
	this.code = code;
    }

    public int getWx() {
	return wx;
    }

    public void setWx(int wx) {
	this.wx = wx;
    }

    public int getWy() {
	return wy;
    }

    public void setWy(int wy) {
	this.wy = wy;
    }

    public BoundBox getCharBBox() {
	return charBBox;
    }

    public Map getLigatures() {
	return ligatures;
    }

    public Map getKernPairs() {
	return kernPairs;
    }
}
