/*
 * Declares the drawing operations a shape processor receives. These are polygon and arc fills with
 * shadow variants, line and arc strokes, and updating or resetting the fill orientation against a
 * rectangle. The three constants name the render, pick and image-map modes, with values 0 to 2.
 */
package com.klg.jclass.chart;

import java.awt.Rectangle;
import java.awt.Shape;

public interface ProcessShape {

    public static final int SHAPE_RENDER   = 0;
    public static final int SHAPE_PICK     = 1;
    public static final int SHAPE_IMAGEMAP = 2;
    
    public void updateFillOrientation(Rectangle r, int orientation);
    public void resetFillOrientation();
    
    public void fillPolygon(Shape polygon);
    public void fillPolygonShadow(Shape polygon);
    public void fillArc(double x, double y, double width, double height, double startangle, double arcangle);
    public void fillArcShadow(double x, double y, double width, double height, double startangle, double arcangle);

    public void drawLine(double x1, double y1, double x2, double y2);
    public void drawArc(double x, double y, double width, double height, double startangle, double arcangle);
}
