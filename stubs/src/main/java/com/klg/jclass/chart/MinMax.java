/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * a range of values.
 */
package com.klg.jclass.chart;

public class MinMax {
    public double min;
    public double max;

    public MinMax(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
