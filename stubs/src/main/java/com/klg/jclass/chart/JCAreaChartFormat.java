/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * the format of an area chart. This stand-in stacks without scaling to 100 percent.
 */
package com.klg.jclass.chart;

public class JCAreaChartFormat {
    protected boolean percent = false;

    public boolean is100Percent() {
        return percent;
    }
}
