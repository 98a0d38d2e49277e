package com.klg.jclass.sreport.adobe.postscript;

/**
 * A track kern of an AFM file: the degree and the kerning at the smallest and largest point size.
 */
public class TrackKern {
    public int degree;
    public float minPtSize;
    public float minKernAmount;
    public float maxPtSize;
    public float maxKernAmount;
}
