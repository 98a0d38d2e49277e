package com.klg.jclass.sreport.adobe.postscript;

/**
 * A composite character of an AFM file (a "CC" line) and its pieces.
 */
public class CompCharPS {
    public String name;
    public int numPieces;
    public CompPiecePS[] pieces;
}
