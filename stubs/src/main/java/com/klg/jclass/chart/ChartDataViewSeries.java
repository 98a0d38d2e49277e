/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * one series of a data view, read from its data source.
 */
package com.klg.jclass.chart;

public class ChartDataViewSeries {
    protected ChartDataView parent;
    protected int index;

    public ChartDataViewSeries(ChartDataView parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    public ChartDataView getParent() {
        return parent;
    }

    public int getDrawingOrder() {
        return index;
    }

    protected double[] x() {
        double[] x = (parent.getDataSource() == null) ? null : parent.getDataSource().getXSeries(index);
        return (x == null) ? new double[0] : x;
    }

    public double[] getY() {
        double[] y = (parent.getDataSource() == null) ? null : parent.getDataSource().getYSeries(index);
        return (y == null) ? new double[0] : y;
    }

    public double getX(int i) {
        double[] x = x();
        return (i >= 0 && i < x.length) ? x[i] : parent.getHoleValue();
    }

    public double getY(int i) {
        double[] y = getY();
        return (i >= 0 && i < y.length) ? y[i] : parent.getHoleValue();
    }

    /** The number of x values. */
    public int maxXIndex() {
        return x().length;
    }

    /** The number of y values. */
    public int maxYIndex() {
        return getY().length;
    }

    public int getFirstPoint() {
        return 0;
    }

    public int getLastPoint() {
        return Math.min(maxXIndex(), maxYIndex()) - 1;
    }

    public boolean isVisible() {
        return true;
    }

    public JCChartStyle getStyle() {
        return parent.getChartStyle(index);
    }
}
