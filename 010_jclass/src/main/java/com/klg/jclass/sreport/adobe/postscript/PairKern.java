package com.klg.jclass.sreport.adobe.postscript;

/**
 * A kern pair of an AFM file ("KP" or "KPX"): the two character names and the adjustment.
 */
public class PairKern {
    public String name1;
    public String name2;
    public int xAmount;
    public int yAmount;
}
