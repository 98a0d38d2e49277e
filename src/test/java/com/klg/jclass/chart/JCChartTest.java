package com.klg.jclass.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.chart.data.BaseDataSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class JCChartTest
{
    /** Two series over x = 2, 4, 6, 8, and a fifth point added later. */
    static class Source extends BaseDataSource
    {
        int n = 4;

        public double[] getXSeries(int series)
        {
            double[] x = new double[n];
            for (int i = 0; i < n; i++)
                x[i] = 2 * (i + 1);
            return x;
        }

        public double[] getYSeries(int series)
        {
            double[] y = { 10, 30, 20, 50, 80 };
            double[] v = new double[n];
            for (int i = 0; i < n; i++)
                v[i] = (series == 0) ? y[i] : y[i] / 2;
            return v;
        }

        public int getNumSeries()
        {
            return 2;
        }
    }

    private static BufferedImage paint(JCChart chart)
    {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        chart.paint(g);
        g.dispose();
        return img;
    }

    /**
     * The areas are painted in their colours, the axes span the data and follow it when it
     * grows, and the drawer of the area chart builds one area per series on the same view.
     */
    @Test
    public void paintsTheDataAndTheAxesFollowItsRange()
    {
        JCChart chart = new JCChart(ChartDataView.AREA);
        Source source = new Source();
        ChartDataView view = chart.getDataView(0);
        view.setDataSource(source);
        view.getChartStyle(0).setFillColor(Color.red);
        chart.setSize(400, 300);
        chart.doLayout();

        BufferedImage img = paint(chart);
        JCAxis x = view.getXAxis();
        JCAxis y = view.getYAxis();
        assertEquals(2, x.getMin(), 0);
        assertEquals(8, x.getMax(), 0);
        assertEquals(5, y.getMin(), 0);
        assertEquals(50, y.getMax(), 0);
        // inside the area of series 0 above series 1, at x = 8 just under y = 50
        int px = chart.getChartArea().getDrawingArea().x + x.toPixel(7.9);
        int py = chart.getChartArea().getDrawingArea().y + y.toPixel(45);
        assertEquals(Color.red.getRGB(), img.getRGB(px, py));
        assertEquals(3, chart.pick(new Point(px, py), view).getPoint());

        source.n = 5;
        source.fireChartDataEvent(11, 0, 4);
        assertEquals(10, x.getMax(), 0);
        assertEquals(80, y.getMax(), 0);
        x.setMax(20);
        assertEquals(20, x.getMax(), 0);

        AreaChartDraw draw = new AreaChartDraw();
        draw.setDataObject(view);
        draw.recalc();
        assertEquals(2, draw.polyList.length);
        assertNotNull(draw.polyList[0].get(0));
        assertTrue(((AreaPolygon) draw.polyList[0].get(0)).poly.npoints > 5);
        Graphics2D g = img.createGraphics();
        g.setClip(0, 0, 400, 300);
        draw.draw(g);
    }

    /** A pick inside the area of a last point that follows a hole finds that point. */
    @Test
    public void picksTheLastPointAfterAHole()
    {
        JCChart chart = new JCChart(ChartDataView.AREA);
        final ChartDataView view = chart.getDataView(0);
        view.setDataSource(new BaseDataSource() {
            public double[] getXSeries(int series)
            {
                return new double[] { 2, 4, 6 };
            }

            public double[] getYSeries(int series)
            {
                return new double[] { 10, view.getHoleValue(), 20 };
            }

            public int getNumSeries()
            {
                return 1;
            }
        });
        chart.setSize(400, 300);
        chart.doLayout();
        paint(chart);

        AreaChartDraw draw = new AreaChartDraw();
        draw.setDataObject(view);
        draw.recalc();
        Point inside = new Point(view.getXAxis().toPixel(5.5), view.getYAxis().toPixel(11));
        assertEquals(2, draw.pick(inside, 0).getPoint());
    }
}
