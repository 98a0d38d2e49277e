/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * a chart component: its chart area in the centre, an optional footer below, and the data
 * views it draws.
 */
package com.klg.jclass.chart;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

public class JCChart extends JComponent {
    protected JCChartArea chartArea;
    protected Vector dataViews = new Vector();
    protected int chartType;
    protected boolean batched = false;
    protected JComponent footer;
    protected Vector triggers = new Vector();

    /** A chart whose first data view draws the given chart type. */
    public JCChart(int chartType) {
        this.chartType = chartType;
        setLayout(new BorderLayout());
        chartArea = new JCChartArea(this);
        add(chartArea, BorderLayout.CENTER);
        addDataView(0);
    }

    public JCChartArea getChartArea() {
        return chartArea;
    }

    public ChartDataView getDataView(int index) {
        return (ChartDataView) dataViews.get(index);
    }

    /** Adds a data view of the chart's type at the index. */
    public void addDataView(int index) {
        dataViews.add(index, new ChartDataView(this, chartType));
        dataChanged();
    }

    public void setTrigger(int index, EventTrigger trigger) {
        while (triggers.size() <= index)
            triggers.add(null);
        triggers.set(index, trigger);
    }

    public boolean isBatched() {
        return batched;
    }

    /** While batched, changes of the data are not painted. */
    public void setBatched(boolean batched) {
        this.batched = batched;
        if (!batched)
            repaint();
    }

    public void setFooter(JComponent footer) {
        if (this.footer != null)
            remove(this.footer);
        this.footer = footer;
        if (footer != null)
            add(footer, BorderLayout.SOUTH);
        revalidate();
    }

    protected void dataChanged() {
        if (!batched)
            repaint();
    }

    /**
     * Returns the point of the view's first series nearest in x to a point of this chart, or null
     * without data.
     */
    public JCDataIndex pick(Point p, ChartDataView view) {
        List series = view.getSeries();
        if (series.isEmpty())
            return null;
        ChartDataViewSeries s = (ChartDataViewSeries) series.get(0);
        Rectangle r = chartArea.getDrawingArea();
        int px = p.x - chartArea.getX() - r.x;
        view.getXAxis().recalc();
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i <= s.getLastPoint(); i++) {
            int d = Math.abs(view.getXAxis().toPixel(s.getX(i)) - px);
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return (best < 0) ? null : new JCDataIndex(best, s);
    }
}
