/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * a solid fill of a colour. Shadows are drawn in a darker colour.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;

public class JCFillStyle {
    protected Color color;
    /** The bounds and orientation a gradient would use; a solid fill keeps them only. */
    protected Rectangle fillBounds;
    protected int fillOrientation;

    public JCFillStyle(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void updateFillOrientation(Rectangle r, int orientation) {
        fillBounds = r;
        fillOrientation = orientation;
    }

    public void resetFillOrientation() {
        fillBounds = null;
        fillOrientation = 0;
    }

    public void fillPolygon(Graphics g, Shape polygon) {
        g.setColor(color);
        ((Graphics2D) g).fill(polygon);
    }

    public void fillPolygonShadow(Graphics g, Shape polygon) {
        g.setColor(color.darker());
        ((Graphics2D) g).fill(polygon);
    }

    public void fillArc(Graphics g, double x, double y, double width, double height,
                        double startangle, double arcangle) {
        fillPolygon(g, new Arc2D.Double(x, y, width, height, startangle, arcangle, Arc2D.PIE));
    }

    public void fillArcShadow(Graphics g, double x, double y, double width, double height,
                              double startangle, double arcangle) {
        fillPolygonShadow(g, new Arc2D.Double(x, y, width, height, startangle, arcangle, Arc2D.PIE));
    }

    /** Fills the polygon and draws its outline, if an outline style is given. */
    public void fillOutlinePolygon(Graphics g, Polygon polygon, JCLineStyle outline) {
        fillPolygon(g, polygon);
        if (outline != null) {
            outline.prepare(g);
            g.drawPolygon(polygon);
        }
    }

    /** Fills a part of an area; its outline is left open at the cut. */
    public void fillOutlinePartialPolygon(Graphics g, Polygon polygon, JCLineStyle outline) {
        fillPolygon(g, polygon);
        if (outline != null) {
            outline.prepare(g);
            g.drawPolyline(polygon.xpoints, polygon.ypoints, polygon.npoints);
        }
    }
}
