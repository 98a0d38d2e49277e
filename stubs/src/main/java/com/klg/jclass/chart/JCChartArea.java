/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * the plot of a chart: its data views drawn in the drawing area, with grid, axes, tick labels
 * and axis titles; further y axes placed on the x axis are drawn as vertical lines.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JComponent;

public class JCChartArea extends JComponent {
    protected JCChart chart;
    protected Vector xAxes = new Vector();
    protected Vector yAxes = new Vector();
    protected boolean axisBoundingBox = false;

    public JCChartArea(JCChart chart) {
        this.chart = chart;
        xAxes.add(new JCAxis(this, false, 0));
        yAxes.add(new JCAxis(this, true, 0));
        setBackground(Color.white);
        setOpaque(true);
    }

    public JCAxis getXAxis(int index) {
        return (JCAxis) xAxes.get(index);
    }

    public JCAxis getYAxis(int index) {
        return (index < yAxes.size()) ? (JCAxis) yAxes.get(index) : null;
    }

    /** Sets a y axis; null removes it. The first y axis can only be replaced. */
    public void setYAxis(int index, JCAxis axis) {
        if (index < 0 || (index == 0 && axis == null))
            throw new IllegalArgumentException("y axis " + index);
        while (yAxes.size() <= index)
            yAxes.add(null);
        yAxes.set(index, axis);
        axisChanged();
    }

    public void setAxisBoundingBox(boolean box) {
        axisBoundingBox = box;
        repaint();
    }

    protected void axisChanged() {
        chart.dataChanged();
    }

    /** The range of the data on a first axis over all the chart's views, or null. */
    protected MinMax getDataLimits(JCAxis axis) {
        boolean x = (axis == getXAxis(0));
        if (!x && axis != getYAxis(0))
            return null;
        MinMax m = null;
        for (int i = 0; i < chart.dataViews.size(); i++) {
            ChartDataView v = (ChartDataView) chart.dataViews.get(i);
            MinMax l = x ? v.getXLimits() : v.getYLimits();
            if (l == null)
                continue;
            if (m == null)
                m = new MinMax(l.min, l.max);
            m.min = Math.min(m.min, l.min);
            m.max = Math.max(m.max, l.max);
        }
        return m;
    }

    /** The plot inside the room for the axis labels. */
    public Rectangle getDrawingArea() {
        // The margins are fixed in this stub, so long tick labels or titles can be clipped at the
        // component's edge; the library lays out the drawing area around the axes' annotations.
        return new Rectangle(60, 15, Math.max(1, getWidth() - 80), Math.max(1, getHeight() - 45));
    }

    /** Draws an XOR line between two points, drawing it again removes it. */
    public void drawRubberLine(Point from, Point to) {
        Graphics g = getGraphics();
        if (g == null || from == null || to == null)
            return;
        g.setXORMode(getBackground());
        g.drawLine(from.x, from.y, to.x, to.y);
        g.dispose();
    }

    /** A tick step of 1, 2 or 5 times a power of ten, about five ticks over the range. */
    protected static double tickStep(double range) {
        double raw = range / 5;
        double p = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / p;
        return p * ((f < 1.5) ? 1 : (f < 3.5) ? 2 : (f < 7.5) ? 5 : 10);
    }

    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        JCAxis xaxis = getXAxis(0), yaxis = getYAxis(0);
        xaxis.recalc();
        yaxis.recalc();
        Rectangle r = getDrawingArea();
        g.translate(r.x, r.y);
        FontMetrics fm = g.getFontMetrics();

        double[][] ticks = new double[2][];
        JCAxis[] axes = { xaxis, yaxis };
        for (int a = 0; a < 2; a++) {
            JCAxis ax = axes[a];
            double step = tickStep(ax.max.value - ax.min.value);
            Vector v = new Vector();
            for (double t = Math.ceil(ax.min.value / step) * step; t <= ax.max.value + step / 1e6; t += step)
                v.add(Double.valueOf(t));
            ticks[a] = new double[v.size()];
            for (int i = 0; i < v.size(); i++)
                ticks[a][i] = ((Double) v.get(i)).doubleValue();
            if (ax.isGridVisible()) {
                g.setColor(ax.getGridStyle().getLineStyle().getColor());
                for (int i = 0; i < ticks[a].length; i++) {
                    int p = ax.toPixel(ticks[a][i]);
                    if (ax.i_vertical)
                        g.drawLine(0, p, r.width, p);
                    else
                        g.drawLine(p, 0, p, r.height);
                }
            }
        }

        Graphics2D plot = (Graphics2D) g.create();
        plot.clipRect(0, 0, r.width + 1, r.height + 1);
        for (int i = 0; i < chart.dataViews.size(); i++)
            ((ChartDataView) chart.dataViews.get(i)).draw(plot);
        // Any y axis after the first is drawn here only as a plain vertical line at its placement
        // location, with no ticks, labels or title; the library draws full axes with annotations.
        for (int i = 1; i < yAxes.size(); i++) {
            JCAxis ax = (JCAxis) yAxes.get(i);
            if (ax != null && ax.getPlacementAxis() != null && ax.isVisible()) {
                int p = ax.getPlacementAxis().toPixel(ax.getPlacementLocation());
                plot.setColor(ax.getForeground());
                plot.drawLine(p, 0, p, r.height);
            }
        }
        plot.dispose();

        if (axisBoundingBox) {
            g.setColor(Color.black);
            g.drawRect(0, 0, r.width, r.height);
        }
        for (int a = 0; a < 2; a++) {
            JCAxis ax = axes[a];
            if (!ax.isVisible())
                continue;
            g.setColor(ax.getForeground());
            if (ax.i_vertical)
                g.drawLine(0, 0, 0, r.height);
            else
                g.drawLine(0, r.height, r.width, r.height);
            for (int i = 0; i < ticks[a].length; i++) {
                int p = ax.toPixel(ticks[a][i]);
                String label = ax.getLabel(ticks[a][i], i);
                if (ax.i_vertical) {
                    g.drawLine(-4, p, 0, p);
                    g.drawString(label, -6 - fm.stringWidth(label), p + fm.getAscent() / 2);
                } else {
                    g.drawLine(p, r.height, p, r.height + 4);
                    g.drawString(label, p - fm.stringWidth(label) / 2, r.height + 5 + fm.getAscent());
                }
            }
            String title = ax.getTitle().getText();
            if (title != null && title.length() > 0)
                g.drawString(title, ax.i_vertical ? -r.x + 2 : r.width - fm.stringWidth(title),
                             ax.i_vertical ? -3 : r.height + 28);
        }
        g.dispose();
    }
}
