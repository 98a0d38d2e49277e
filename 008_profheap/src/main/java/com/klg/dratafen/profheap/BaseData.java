package com.klg.dratafen.profheap;

/**
 *  Common interface for DrataFen heap/profile data.
 **/
public interface BaseData {

    /**
     *  Return the value for the indicated metric and paradigm.
     *  This value is typically used in computing a node's size or color.
     **/
    public long getValue(int metricAndParadigm);
}
