/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * a solid line of a colour and width.
 */
package com.klg.jclass.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;

public class JCLineStyle {
    protected Color color;
    protected int width = 1;

    public JCLineStyle(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    protected void prepare(Graphics g) {
        g.setColor(color);
        if (g instanceof Graphics2D)
            ((Graphics2D) g).setStroke(new BasicStroke(width));
    }

    public void drawLine(Graphics g, double x1, double y1, double x2, double y2) {
        prepare(g);
        ((Graphics2D) g).draw(new Line2D.Double(x1, y1, x2, y2));
    }

    public void drawArc(Graphics g, double x, double y, double width, double height,
                        double startangle, double arcangle) {
        prepare(g);
        ((Graphics2D) g).draw(new Arc2D.Double(x, y, width, height, startangle, arcangle, Arc2D.OPEN));
    }
}
