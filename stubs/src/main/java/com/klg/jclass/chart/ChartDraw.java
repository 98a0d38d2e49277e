/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * the base of a drawer of one data view: the view, its axes and series as of the last recalc.
 */
package com.klg.jclass.chart;

import java.util.List;

public abstract class ChartDraw {
    protected ChartDataView dataObject;
    protected JCChartArea chartArea;
    protected JCAxis xaxis;
    protected JCAxis yaxis;
    protected List seriesList;
    protected double holeValue;
    protected boolean inverted;
    protected boolean drawFront = true;
    protected boolean cachePlotData = true;
    protected boolean fastUpdate = false;

    public void setDataObject(ChartDataView view) {
        dataObject = view;
    }

    public void recalc() {
        chartDrawRecalc();
    }

    /** Takes the view's axes, series and hole value. */
    protected void chartDrawRecalc() {
        if (dataObject == null)
            return;
        chartArea = dataObject.getChartArea();
        xaxis = dataObject.getXAxis();
        yaxis = dataObject.getYAxis();
        seriesList = dataObject.getSeries();
        holeValue = dataObject.getHoleValue();
        inverted = xaxis.i_vertical;
    }
}
