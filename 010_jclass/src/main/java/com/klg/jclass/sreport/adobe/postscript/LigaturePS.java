package com.klg.jclass.sreport.adobe.postscript;

/**
 * A ligature of an AFM file (an "L" entry): the successor character and the ligature it forms.
 */
public class LigaturePS {
    protected String successor;
    protected String ligature;

    public String getSuccessor() {
	return successor;
    }

    public void setSuccessor(String successor) {
	this.successor = successor;
    }

    public String getLigature() {
	return ligature;
    }

    public void setLigature(String ligature) {
	this.ligature = ligature;
    }
}
