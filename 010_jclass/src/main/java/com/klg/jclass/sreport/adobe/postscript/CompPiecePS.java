package com.klg.jclass.sreport.adobe.postscript;

/**
 * One piece of a composite character (a "PCC" entry): the character and its displacement.
 */
public class CompPiecePS {
    public String name;
    public int deltaX;
    public int deltaY;
}
