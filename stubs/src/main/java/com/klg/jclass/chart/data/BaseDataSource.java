/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart.data, a separately sold renderer):
 * the base of a chart's data: x and y values of each series, and the notice of changes to the
 * views that show them.
 */
package com.klg.jclass.chart.data;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class BaseDataSource {
    protected String[] seriesLabels = null;
    protected String[] pointLabels = null;
    protected Vector listeners = new Vector();

    /** The x values of a series, or null if it has none. */
    public abstract double[] getXSeries(int series);

    /** The y values of a series, or null if it has none. */
    public abstract double[] getYSeries(int series);

    public abstract int getNumSeries();

    public String[] getPointLabels() {
        return pointLabels;
    }

    public String[] getSeriesLabels() {
        return seriesLabels;
    }

    public void addChangeListener(ChangeListener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    /** Tells the views that the data changed (the type, series and point of the change). */
    public void fireChartDataEvent(int type, int series, int point) {
        ChangeEvent e = new ChangeEvent(this);
        for (int i = 0; i < listeners.size(); i++)
            ((ChangeListener) listeners.get(i)).stateChanged(e);
    }
}
