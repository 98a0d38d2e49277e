/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * how a series is drawn: its fill, its line and its symbol (0 for none).
 */
package com.klg.jclass.chart;

import java.awt.Color;

public class JCChartStyle {
    protected JCFillStyle fillStyle;
    protected JCLineStyle lineStyle;
    protected int symbolShape = 0;

    public JCChartStyle() {
        this(Color.gray);
    }

    public JCChartStyle(Color color) {
        fillStyle = new JCFillStyle(color);
        lineStyle = new JCLineStyle(color.darker());
    }

    public JCFillStyle getFillStyle() {
        return fillStyle;
    }

    public JCLineStyle getLineStyle() {
        return lineStyle;
    }

    public void setFillColor(Color color) {
        fillStyle.setColor(color);
    }

    public int getSymbolShape() {
        return symbolShape;
    }

    public void setSymbolShape(int shape) {
        symbolShape = shape;
    }
}
