/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * a point of a series of a data view, as a pick returns it.
 */
package com.klg.jclass.chart;

public class JCDataIndex {
    protected int point;
    protected ChartDataViewSeries series;
    protected int seriesIndex;
    protected ChartDataView dataView;

    public JCDataIndex(int point, ChartDataViewSeries series) {
        this(point, series, series == null ? -1 : series.getDrawingOrder());
    }

    public JCDataIndex(int point, ChartDataViewSeries series, int seriesIndex) {
        this.point = point;
        this.series = series;
        this.seriesIndex = seriesIndex;
        this.dataView = (series == null) ? null : series.getParent();
    }

    public int getPoint() {
        return point;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public ChartDataViewSeries getSeries() {
        return series;
    }

    public ChartDataView getDataView() {
        return dataView;
    }
}
