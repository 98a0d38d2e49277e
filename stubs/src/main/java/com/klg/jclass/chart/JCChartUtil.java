/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * helpers of the chart drawers.
 */
package com.klg.jclass.chart;

public class JCChartUtil {
    /** Where x lies: 0 inside [min, max], 1 below min, 2 above max. */
    public static int locateX(double x, double min, double max) {
        if (x < min)
            return 1;
        if (x > max)
            return 2;
        return 0;
    }
}
