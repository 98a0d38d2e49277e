/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * makes the label of an axis value.
 */
package com.klg.jclass.chart;

public interface JCLabelGenerator {
    public Object makeLabel(double value, int pseudoIndex);
}
