package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.HyperlinkInfo;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.TextMacro;

import java.awt.Graphics2D;

/**
 * Render is the base of every item a frame lays out and draws: text, images, lines, boxes and
 * the markers that carry layout information. A render has a location and a size in frame
 * coordinates, an optional hyperlink, and a layout status telling whether its content is final
 * (4) or still waits for information such as the number of pages (2).
 */
public abstract class Render implements Cloneable {

    protected JCUnit.Point origin;
    protected JCUnit.Dimension bounds;
    protected HyperlinkInfo hyperlinkInfo;
    protected int layoutStatus = TextMacro.MACRO_EVALUATED;

    public Render() {
        origin = new JCUnit.Point(JCUnit.POINTS);
        bounds = new JCUnit.Dimension(JCUnit.POINTS);
    }

    /**
     * Draws the render.
     * @param g the graphics context, with frame coordinates in points
     */
    public abstract void draw(Graphics2D g);

    /**
     * Tells whether the render must stay in one piece (true) or may be split across lines.
     */
    public abstract boolean isAtomic();

    public JCUnit.Point getLocation() {
        return origin;
    }

    /** Places the render; a copy of the point is kept. */
    public void setLocation(JCUnit.Point p) {
        origin = (JCUnit.Point) p.clone();
    }

    public JCUnit.Dimension getSize() {
        return bounds;
    }

    /** Sizes the render; a copy of the dimension is kept. */
    public void setSize(JCUnit.Dimension d) {
        bounds = (JCUnit.Dimension) d.clone();
    }

    public HyperlinkInfo getHyperlinkInfo() {
        return hyperlinkInfo;
    }

    public void setHyperlinkInfo(HyperlinkInfo info) {
        hyperlinkInfo = info;
    }

    public int getLayoutStatus() {
        return layoutStatus;
    }

    public void setLayoutStatus(int status) {
        layoutStatus = status;
    }

    /**
     * Tells whether the candidate status is lower, that is less complete, than the current one.
     */
    public static boolean isLayoutLower(int current, int candidate) {
        return candidate < current;
    }

    /**
     * Returns a copy with its own location and size.
     */
    public Object clone() {
        try {
            Render r = (Render) super.clone();
            if (origin != null)
                r.origin = (JCUnit.Point) origin.clone();
            if (bounds != null)
                r.bounds = (JCUnit.Dimension) bounds.clone();
            return r;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
