/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * the title of an axis.
 */
package com.klg.jclass.chart;

public class JCAxisTitle {
    protected String text = "";
    protected int placement;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPlacement() {
        return placement;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }
}
