/*
 * Draws a rectangle from a draw style, either filled or outlined, with the location and size kept
 * in points. One constructor takes a corner and a size, the other takes two corners in any order.
 * Each call to draw picks between the fill branch and the outline branch from the filled flag.
 */
package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle, filled with the style's fill colour or outlined with its line.
 */
public class BoxRender extends Render implements Cloneable {

    protected JCDrawStyle style;
    /**
     * False by default, so a new box is outlined until setFilled(true) is called.
     */
    protected boolean filled;

    /**
     * @param location the top-left corner
     * @param size the width and height
     */
    public BoxRender(JCUnit.Point location, JCUnit.Dimension size, JCDrawStyle style) {
        setLocation(location);
        setSize(size);
        this.style = style;
    }

    /**
     * @param topLeft one corner
     * @param bottomRight the opposite corner
     */
    public BoxRender(JCUnit.Point topLeft, JCUnit.Point bottomRight, JCDrawStyle style) {
        double x1 = topLeft.getX().getAs(JCUnit.POINTS), y1 = topLeft.getY().getAs(JCUnit.POINTS);
        double x2 = bottomRight.getX().getAs(JCUnit.POINTS), y2 = bottomRight.getY().getAs(JCUnit.POINTS);
        // Takes the smaller coordinates as origin and the absolute differences as size; corners
        // (50,80) and (10,20) give origin (10,20) and size 40 by 60.
        origin = new JCUnit.Point(JCUnit.POINTS, Math.min(x1, x2), Math.min(y1, y2));
        bounds = new JCUnit.Dimension(JCUnit.POINTS, Math.abs(x2 - x1), Math.abs(y2 - y1));
        this.style = style;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public JCDrawStyle getStyle() {
        return style;
    }

    public boolean isAtomic() {
        return true;
    }

    public void draw(Graphics2D g) {
        Rectangle2D.Double r = new Rectangle2D.Double(origin.getX().getAs(JCUnit.POINTS), origin.getY().getAs(JCUnit.POINTS),
                bounds.getWidth().getAs(JCUnit.POINTS), bounds.getHeight().getAs(JCUnit.POINTS));
        if (filled) {
            Color c = style.getFillForegroundColor();
            // Falls back to the foreground colour; if both colours are null, nothing is drawn.
            if (c == null)
                c = style.getForegroundColor();
            if (c == null)
                return;
            g.setColor(c);
            g.fill(r);
        } else {
            Color c = style.getForegroundColor();
            // No outline is drawn without a colour or when the line type is none.
            if (c == null || style.getLineType() == JCDrawStyle.LINE_TYPE_NONE)
                return;
            g.setColor(c);
            // The stroke width is the style's line width converted to points.
            g.setStroke(new BasicStroke((float) style.getLineWidth().getAs(JCUnit.POINTS)));
            g.draw(r);
        }
    }
}
