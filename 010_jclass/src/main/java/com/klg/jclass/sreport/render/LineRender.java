package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/** 
 A LineRender displays a line on a page.
*/
public class LineRender
    extends Render implements Cloneable {
    /**
     * Points keep the units they were given in; origin and bounds are held in INTERNAL units.
     */
    protected JCUnit.Point[]	points;
    protected JCDrawStyle	style;
    protected boolean		fill;
    
    /**
    Creates a new line render object, with no points.
    */
    public LineRender() {
        super();
        bounds = new JCUnit.Dimension(JCUnit.POINTS);
        origin = new JCUnit.Point(JCUnit.POINTS);
        // points stays null until setPoints runs; draw() and clone() both read points.
        points = null;
        style = null;
    }

    /**
    Creates a new line render object, from p1 to p2.
    @param p1 Starting point of the line.
    @param p2 End point of the line.
    @param s Drawing style for the line.
    */
    public LineRender(JCUnit.Point p1, JCUnit.Point p2, JCDrawStyle s) {
        JCUnit.Point[] p = new JCUnit.Point[2];
        this.style = s;
        p[0] = p1;
        p[1] = p2;
        setPoints(p);
    }

    /**
    Creates a new line render object, from array of points.
    @param p Array of points of the line.
    @param s Drawing style for the line.
    */
    public LineRender(JCUnit.Point[] p, JCDrawStyle s) {
        this.style = s;
        setPoints(p);
    }

    /* ---------------------------------------------------------------------- */

    /**
    Returns the list of points.
    */
    public JCUnit.Point[] getPoints() { return points; }

    /**
    Sets copies of the given points and computes the origin and bounds from them.
    */
    public void setPoints(JCUnit.Point[] p) {
        // Computes the bounding box in internal units. For points (50,20) and (150,80) the origin
        // is (50,20) and the bounds 100x60. An empty array leaves the origin at (100000,100000)
        // with negative bounds.
        double xmin = p.length > 0 ? Double.MAX_VALUE : 100000, xmax = p.length > 0 ? -Double.MAX_VALUE : 0;
        double ymin = p.length > 0 ? Double.MAX_VALUE : 100000, ymax = p.length > 0 ? -Double.MAX_VALUE : 0;
        points = new JCUnit.Point[p.length];
        for (int i=0; i<p.length; i++) {
            JCUnit.Point p_ = p[i];
            double x = p_.xInt();
            double y = p_.yInt();
            if (x < xmin) xmin = x;
            if (y < ymin) ymin = y;
            if (x > xmax) xmax = x;
            if (y > ymax) ymax = y;
            // Each point is cloned, so later changes to the caller's points do not move the line;
            // getPoints returns this internal array.
            points[i] = (JCUnit.Point)p_.clone();
        }
        origin = new JCUnit.Point(JCUnit.INTERNAL, xmin, ymin);
        bounds = new JCUnit.Dimension(JCUnit.INTERNAL, xmax-xmin, ymax-ymin);
    }

    /* ---------------------------------------------------------------------- */
    
    /**
    Gets the drawing style.
    */
    public JCDrawStyle getStyle() { return style; }
    
    /**
    Sets the drawing style.
    */
    public void setStyle(JCDrawStyle s) {
        this.style = s;
    }

    /**
    Tells if the line render has fill.  If not set, returns false.
    */
    public boolean isFilled() { return fill; }

    /**
    Sets whether the area between the points is filled.  If not set, an
    unfilled line will be drawn using the specified line type.
    */
    public void setFilled(boolean s) {
        this.fill = s;
    }
    
    /* ---------------------------------------------------------------------- */



    /**
    Always atomic.
    */
    public boolean isAtomic() {
        return true;
    }

    public void draw(Graphics2D g) {
        Color c;
        // A filled shape uses the fill foreground color and falls back to the foreground color;
        // with no color, nothing is drawn.
        if (fill) {
            c = style.getFillForegroundColor();
            if (c == null) {
                c = style.getForegroundColor();
            }
        } else {
            c = style.getForegroundColor();
        }
        if (c == null) return;

        g.setColor(c);
        double width = style.getLineWidth().getAs(JCUnit.POINTS);

        BasicStroke s = null;
        int lineType = style.getLineType();
        if (lineType == JCDrawStyle.LINE_TYPE_BROKEN) {
            // dashed line
            double dotsize = style.getDashLength().getAs(JCUnit.POINTS);
            float[] dashArray = new float[2];
            dashArray[0] = (float)dotsize;
            dashArray[1] = (float)dotsize;
            // Dashes and gaps are both the dash length long.
            s = new BasicStroke((float)width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashArray, 0.0f);
        } else if (lineType == JCDrawStyle.LINE_TYPE_DOUBLE) {
            // double line
            double gap = style.getLineSpacing().getAs(JCUnit.POINTS);
            // Only two-point lines that are horizontal or vertical get two separate strokes; any
            // other double line becomes one stroke of width*2+gap.
            if (points.length == 2 && (points[0].getX().equals(points[1].getX()) || points[0].getY().equals(points[1].getY()))) {
                // double is perpendicular to the X or Y axes
                double xshift = 0, yshift = 0;
                if (points[0].getY().equals(points[1].getY())) {
                    // use a new line width and offsets so that the whole double segment takes up the same space
                    yshift = (gap+width)/2;
                } else {
                    xshift = (gap+width)/2;
                }

                // simply translate the origins - not a true "double"
                double x1_ = JCUnit.getAsPoints(points[0].units, points[0].x);
                double y1_ = JCUnit.getAsPoints(points[0].units, points[0].y);
                double x2_ = JCUnit.getAsPoints(points[1].units, points[1].x);
                double y2_ = JCUnit.getAsPoints(points[1].units, points[1].y);
                s = new BasicStroke((float)width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

                g.setStroke(s);
                // This two-stroke path is always outlined, even when fill is set.
                GeneralPath path = new GeneralPath(style.getFillRule(), 2);
                path.moveTo((float)(x1_+xshift), (float)(y1_+yshift));
                path.lineTo((float)(x2_+xshift), (float)(y2_+yshift));
                g.draw(path);
                path.reset();
                path.moveTo((float)(x1_-xshift), (float)(y1_-yshift));
                path.lineTo((float)(x2_-xshift), (float)(y2_-yshift));
                g.draw(path);
                
                return;     // jobs done
            }
            // With width 1 and gap 2, this gives one stroke 4 points wide.
            width = width*2+gap;
            s = new BasicStroke((float)width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
            // multiple points need to be handled here:
        } else if (lineType == JCDrawStyle.LINE_TYPE_PLAIN) {
            // single line
            s = new BasicStroke((float)width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        } else {
            // Any other line type draws nothing, even when fill is set.
            return;     // line_none
        }


        GeneralPath path = new GeneralPath(style.getFillRule(), points.length);
        // Requires at least one point, since points[0] is read.
        path.moveTo((float)JCUnit.getAsPoints(points[0].units, points[0].x), (float)JCUnit.getAsPoints(points[0].units, points[0].y));
        for (int i=1; i<points.length; i++) {
            path.lineTo((float)JCUnit.getAsPoints(points[i].units, points[i].x), (float)JCUnit.getAsPoints(points[i].units, points[i].y));
        }
        if (fill) {
            // The fill ignores the stroke, so line type matters only for whether anything is
            // drawn.
            g.fill(path);
        } else {
            g.setStroke(s);
            g.draw(path);
        }
    }

    public Object clone() {
        LineRender cp = (LineRender)super.clone();
        // A new array is made, but the clone shares the same Point objects and style.
        if (points != null) {
            cp.points = new JCUnit.Point[points.length];
            System.arraycopy(points, 0, cp.points, 0, points.length);
        }
        return cp;
    }

}
