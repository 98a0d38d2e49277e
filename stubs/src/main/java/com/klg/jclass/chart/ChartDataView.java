/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * the series of one data source, drawn in one way on the chart area's first axes: as filled
 * areas for AREA charts, otherwise as lines, or as symbols where the series' style has one.
 */
package com.klg.jclass.chart;

import com.klg.jclass.chart.data.BaseDataSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChartDataView {
    /** The chart type drawn as filled areas. */
    public static final int AREA = 8;

    protected static final Color[] COLORS = {
        new Color(80, 120, 200), new Color(220, 120, 60), new Color(90, 170, 90),
        new Color(200, 70, 90), new Color(140, 100, 180) };

    protected JCChart chart;
    protected int chartType;
    protected BaseDataSource dataSource;
    protected Vector styles = new Vector();
    protected Vector series = new Vector();
    protected double holeValue = Double.MAX_VALUE;
    protected JCAreaChartFormat chartFormat = new JCAreaChartFormat();
    protected JCLineStyle outlineStyle = null;
    protected ChangeListener listener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            chart.dataChanged();
        }
    };

    public ChartDataView(JCChart chart, int chartType) {
        this.chart = chart;
        this.chartType = chartType;
    }

    public JCChartArea getChartArea() {
        return chart.getChartArea();
    }

    public BaseDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(BaseDataSource source) {
        if (dataSource != null)
            dataSource.removeChangeListener(listener);
        dataSource = source;
        if (source != null)
            source.addChangeListener(listener);
        chart.dataChanged();
    }

    public int getChartType() {
        return chartType;
    }

    public void setChartType(int type) {
        chartType = type;
        chart.dataChanged();
    }

    public JCChartStyle getChartStyle(int index) {
        while (styles.size() <= index)
            styles.add(new JCChartStyle(COLORS[styles.size() % COLORS.length]));
        return (JCChartStyle) styles.get(index);
    }

    public void setChartStyle(int index, JCChartStyle style) {
        getChartStyle(index);
        styles.set(index, style);
    }

    public JCAxis getXAxis() {
        return getChartArea().getXAxis(0);
    }

    public JCAxis getYAxis() {
        return getChartArea().getYAxis(0);
    }

    /** The series of the data source, as ChartDataViewSeries. */
    public List getSeries() {
        int n = (dataSource == null) ? 0 : dataSource.getNumSeries();
        while (series.size() < n)
            series.add(new ChartDataViewSeries(this, series.size()));
        return new Vector(series.subList(0, n));
    }

    public int getSeriesIndex(ChartDataViewSeries s) {
        return s.getDrawingOrder();
    }

    public double getHoleValue() {
        return holeValue;
    }

    /**
     * Always false in this stub, and nothing can change it; in the library, fast update is a
     * property of the view that can be switched on.
     */
    public boolean getFastUpdate() {
        return false;
    }

    /**
     * Always true in this stub, and nothing can change it; in the library, buffering of the plot
     * data is a property of the view that can be set.
     */
    public boolean getBufferPlotData() {
        return true;
    }

    public JCAreaChartFormat getChartFormat() {
        return chartFormat;
    }

    public JCLineStyle getOutlineStyle() {
        return outlineStyle;
    }

    /** The first and last point index over all series, or null without data. */
    public Point getFirstLast() {
        int last = -1;
        List l = getSeries();
        for (int i = 0; i < l.size(); i++)
            last = Math.max(last, ((ChartDataViewSeries) l.get(i)).getLastPoint());
        return (last < 0) ? null : new Point(0, last);
    }

    public MinMax getXLimits() {
        return limits(true);
    }

    public MinMax getYLimits() {
        return limits(false);
    }

    /** The range of the x or y values that are not holes, or null without any. */
    protected MinMax limits(boolean x) {
        MinMax m = null;
        List l = getSeries();
        for (int s = 0; s < l.size(); s++) {
            ChartDataViewSeries ds = (ChartDataViewSeries) l.get(s);
            for (int i = 0; i <= ds.getLastPoint(); i++) {
                double v = x ? ds.getX(i) : ds.getY(i);
                if (v == holeValue)
                    continue;
                if (m == null)
                    m = new MinMax(v, v);
                m.min = Math.min(m.min, v);
                m.max = Math.max(m.max, v);
            }
        }
        return m;
    }

    /** Sets the ranges to those of the data, where there is data. */
    public void getDataBounds(MinMax xlim, MinMax ylim) {
        MinMax x = getXLimits(), y = getYLimits();
        if (x != null) {
            xlim.min = x.min;
            xlim.max = x.max;
        }
        if (y != null) {
            ylim.min = y.min;
            ylim.max = y.max;
        }
    }

    /** Draws the series in the coordinates of the drawing area. */
    protected void draw(Graphics2D g) {
        JCAxis xaxis = getXAxis(), yaxis = getYAxis();
        List l = getSeries();
        for (int s = 0; s < l.size(); s++) {
            ChartDataViewSeries ds = (ChartDataViewSeries) l.get(s);
            JCChartStyle style = ds.getStyle();
            int n = ds.getLastPoint() + 1;
            Polygon line = new Polygon();
            for (int i = 0; i < n; i++) {
                double x = ds.getX(i), y = ds.getY(i);
                if (x != holeValue && y != holeValue)
                    line.addPoint(xaxis.toPixel(x), yaxis.toPixel(y));
            }
            if (line.npoints == 0)
                continue;
            if (chartType == AREA) {
                int base = yaxis.toPixel(yaxis.origin.value);
                Polygon area = new Polygon();
                area.addPoint(line.xpoints[0], base);
                for (int i = 0; i < line.npoints; i++)
                    area.addPoint(line.xpoints[i], line.ypoints[i]);
                area.addPoint(line.xpoints[line.npoints - 1], base);
                style.getFillStyle().fillOutlinePolygon(g, area, outlineStyle);
                style.getLineStyle().prepare(g);
                g.drawPolyline(line.xpoints, line.ypoints, line.npoints);
            } else if (style.getSymbolShape() != 0) {
                g.setColor(style.getFillStyle().getColor());
                for (int i = 0; i < line.npoints; i++)
                    g.fillOval(line.xpoints[i] - 3, line.ypoints[i] - 3, 7, 7);
            } else {
                style.getLineStyle().prepare(g);
                g.drawPolyline(line.xpoints, line.ypoints, line.npoints);
            }
        }
    }
}
