/*
 * Carries out ProcessShape calls on an AWT Graphics. Fills go to a JCFillStyle, and lines and arcs
 * go to a JCLineStyle. Each drawing call does nothing when the style it needs or the Graphics is
 * null. So a null line style stops outlines from being drawn while fills still draw, and a null
 * fill style does the reverse.
 */
package com.klg.jclass.chart;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class RenderShape implements ProcessShape {
    
    // Reference to Graphics context
    protected Graphics gc = null;
    /**
     * Strokes lines and arcs; when null, drawLine and drawArc do nothing.
     */
    protected JCLineStyle lstyle = null;
    /**
     * Fills polygons and arcs and also keeps the fill orientation; setFillStyle can replace it
     * between shapes.
     */
    protected JCFillStyle fstyle = null;

    public RenderShape(Graphics gc, JCLineStyle lstyle, JCFillStyle fstyle) {
	this.gc = gc;
        this.lstyle = lstyle;
        this.fstyle = fstyle;
    }


    /**
     * Swaps the fill used for later shapes and keeps the same Graphics and line style.
     */
    public void setFillStyle(JCFillStyle style) {
        this.fstyle = style;
    }
    
    /**
     * Orientation needs only the fill style, so it is passed on even when the Graphics is null.
     */
    public void updateFillOrientation(Rectangle r, int orientation) {
        if (fstyle != null) {
            fstyle.updateFillOrientation(r, orientation);
        }
    }

    public void resetFillOrientation() {
        if (fstyle != null) {
            fstyle.resetFillOrientation();
        }
    }

    public void fillPolygon(Shape polygon) {
	if (gc != null && fstyle != null) {
            fstyle.fillPolygon(gc, polygon);
        }
    }

    public void fillPolygonShadow(Shape polygon) {
	if (gc != null && fstyle != null) {
            fstyle.fillPolygonShadow(gc, polygon);
        }
    }

    public void fillArc(double x, double y, double width, double height, double startangle, double arcangle) {
	if (gc != null && fstyle != null) {
            fstyle.fillArc(gc, x, y, width, height, startangle, arcangle);
        }
    }

    public void fillArcShadow(double x, double y, double width, double height, double startangle, double arcangle) {
	if (gc != null && fstyle != null) {
            fstyle.fillArcShadow(gc, x, y, width, height, startangle, arcangle);
        }
    }

    public void drawLine(double x1, double y1, double x2, double y2) {
	if (gc != null && lstyle != null)
            lstyle.drawLine(gc, x1, y1, x2, y2);
    }

    public void drawArc(double x, double y, double width, double height, double startangle, double arcangle) {
	if (gc != null && lstyle != null)
            lstyle.drawArc(gc, x, y, width, height, startangle, arcangle);
    }
}
