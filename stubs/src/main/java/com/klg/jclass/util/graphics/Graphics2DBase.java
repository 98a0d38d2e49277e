/*
 * Stand-in for the maker's com.klg.jclass.util.graphics.Graphics2DBase (a separately sold library):
 * the Graphics2D base of the report writer's PDF and RTF output. It keeps the graphics state
 * (colour, paint, stroke, font, clip in user space, transform) and hands every drawing call to
 * the subclass's primitives (the *PW methods, fillShape, drawString, drawImage), in user space.
 */
package com.klg.jclass.util.graphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.IOException;
import java.io.OutputStream;
import java.text.AttributedCharacterIterator;
import java.util.Map;

public abstract class Graphics2DBase extends Graphics2D {

    protected OutputStream os;

    /** The clip in user space; null when none is set. */
    protected Shape clip = null;

    protected boolean clipSet = false;

    /** User space to device (page points, y down). */
    protected AffineTransform transform = new AffineTransform();

    /** True for a graphics that is the root of a frame's drawing (see setFrameRoot). */
    protected boolean isFrameGraphics = false;

    protected Color color = Color.black;
    protected Paint paint = Color.black;
    protected Color background = Color.white;
    protected Stroke stroke = new BasicStroke();
    protected Font font = new Font("Serif", Font.PLAIN, 12);
    protected Composite composite = AlphaComposite.SrcOver;
    protected RenderingHints hints = new RenderingHints(null);

    public Graphics2DBase(OutputStream os) {
        this.os = os;
    }

    // ---------------------------------------------------------------- subclass primitives

    /** Returns a new, empty graphics of the subclass on the same output. */
    public abstract Graphics newGraphics();

    /** Called when a copy made by create() starts drawing. */
    public abstract void startContext();

    /** Called when this graphics is disposed. */
    public abstract void endContext();

    public abstract void fillShape(Shape s);

    public abstract void drawArcPW(double x, double y, double width, double height,
                                   double start, double extent, int pen_width);

    public abstract void fillArcPW(double x, double y, double width, double height,
                                   double start, double extent, int pen_width);

    public abstract void setClipPW(double ulx, double uly, double width, double height);

    public abstract void fillRectPW(double ulx, double uly, double width, double height);

    public abstract void drawRectPW(double ulx, double uly, double width, double height);

    public abstract void drawLinePW(double ulx, double uly, double lrx, double lry);

    public abstract void drawRoundRectPW(double ulx, double uly, double width, double height,
                                         double arcWidth, double arcHeight);

    public abstract void fillRoundRectPW(double ulx, double uly, double width, double height,
                                         double arcWidth, double arcHeight);

    public abstract void drawString(String str, float x, float y);

    public abstract boolean drawImage(Image img, int x, int y, int width, int height,
                                      Color bgcolor, ImageObserver observer);

    // ---------------------------------------------------------------- output

    protected void output(String s) throws IOException {
        os.write(s.getBytes("ISO-8859-1"));
        os.write('\n');
    }

    public OutputStream getOutputStream() {
        return os;
    }

    public void setOutputStream(OutputStream os) {
        this.os = os;
    }

    /** Marks this graphics as the root of a frame's drawing. */
    public void setFrameRoot() {
        isFrameGraphics = true;
    }

    /** Hook for subclasses that must write their state again. */
    public void updateContext() {
    }

    // ---------------------------------------------------------------- copies

    public Graphics create() {
        Graphics2DBase g = (Graphics2DBase) newGraphics();
        g.transform = new AffineTransform(transform);
        g.clip = clip;
        g.clipSet = clipSet;
        g.color = color;
        g.paint = paint;
        g.background = background;
        g.stroke = stroke;
        g.font = font;
        g.composite = composite;
        g.hints = (RenderingHints) hints.clone();
        g.startContext();
        return g;
    }

    public void dispose() {
        endContext();
    }

    // ---------------------------------------------------------------- state

    public Color getColor() {
        return color;
    }

    public void setColor(Color c) {
        if (c != null) {
            color = c;
            paint = c;
        }
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint p) {
        if (p != null) {
            paint = p;
            if (p instanceof Color)
                color = (Color) p;
        }
    }

    public void setPaintMode() {
    }

    /**
     * setXORMode is ignored here, so drawing never switches to XOR mode; java.awt.Graphics defines
     * this call to make later drawing alternate between the current colour and the given one.
     */
    public void setXORMode(Color c) {
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font f) {
        if (f != null)
            font = f;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color c) {
        background = c;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setStroke(Stroke s) {
        if (s != null)
            stroke = s;
    }

    public Composite getComposite() {
        return composite;
    }

    public void setComposite(Composite c) {
        composite = c;
    }

    public Object getRenderingHint(RenderingHints.Key key) {
        return hints.get(key);
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        hints.put(key, value);
    }

    public void setRenderingHints(Map<?, ?> map) {
        hints = new RenderingHints(null);
        hints.putAll(map);
    }

    public void addRenderingHints(Map<?, ?> map) {
        hints.putAll(map);
    }

    public RenderingHints getRenderingHints() {
        return (RenderingHints) hints.clone();
    }

    public FontRenderContext getFontRenderContext() {
        return new FontRenderContext(null, true, true);
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getDeviceConfiguration();
    }

    protected int getPenWidth() {
        return (stroke instanceof BasicStroke) ? (int) ((BasicStroke) stroke).getLineWidth() : 1;
    }

    // ---------------------------------------------------------------- transform (clip stays in user space)

    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    public void setTransform(AffineTransform tx) {
        Shape deviceClip = (clip == null) ? null : transform.createTransformedShape(clip);
        transform = new AffineTransform(tx);
        clip = (deviceClip == null) ? null : inverse(transform, deviceClip);
    }

    public void transform(AffineTransform tx) {
        transform.concatenate(tx);
        if (clip != null)
            clip = inverse(tx, clip);
    }

    public void translate(int x, int y) {
        translate((double) x, (double) y);
    }

    public void translate(double x, double y) {
        transform(AffineTransform.getTranslateInstance(x, y));
    }

    public void rotate(double theta) {
        transform(AffineTransform.getRotateInstance(theta));
    }

    public void rotate(double theta, double x, double y) {
        transform(AffineTransform.getRotateInstance(theta, x, y));
    }

    public void scale(double sx, double sy) {
        transform(AffineTransform.getScaleInstance(sx, sy));
    }

    public void shear(double shx, double shy) {
        transform(AffineTransform.getShearInstance(shx, shy));
    }

    private static Shape inverse(AffineTransform tx, Shape s) {
        try {
            return tx.createInverse().createTransformedShape(s);
        } catch (NoninvertibleTransformException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- clip

    public Shape getClip() {
        return clip;
    }

    public Rectangle getClipBounds() {
        return (clip == null) ? null : clip.getBounds();
    }

    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
    }

    public void setClip(Shape s) {
        clip = s;
        clipSet = (s != null);
        if (s instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) s;
            setClipPW(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        }
    }

    public void clip(Shape s) {
        if (clip == null || s == null) {
            setClip(s);
            return;
        }
        if (clip instanceof Rectangle2D && s instanceof Rectangle2D) {
            Rectangle2D r = new Rectangle2D.Double();
            Rectangle2D.intersect((Rectangle2D) clip, (Rectangle2D) s, r);
            setClip(r);
        } else {
            Area a = new Area(clip);
            a.intersect(new Area(s));
            setClip(a);
        }
    }

    public void clipRect(int x, int y, int width, int height) {
        clip(new Rectangle(x, y, width, height));
    }

    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        if (onStroke)
            s = stroke.createStrokedShape(s);
        return transform.createTransformedShape(s).intersects(rect);
    }

    // ---------------------------------------------------------------- drawing

    public void draw(Shape s) {
        if (s instanceof Line2D) {
            Line2D l = (Line2D) s;
            drawLinePW(l.getX1(), l.getY1(), l.getX2(), l.getY2());
        } else if (s instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) s;
            drawRectPW(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        } else {
            fillShape(stroke.createStrokedShape(s));
        }
    }

    public void fill(Shape s) {
        if (s instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) s;
            fillRectPW(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        } else {
            fillShape(s);
        }
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        drawLinePW(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int width, int height) {
        drawRectPW(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height) {
        fillRectPW(x, y, width, height);
    }

    public void clearRect(int x, int y, int width, int height) {
        Paint p = paint;
        Color c = color;
        setColor(background);
        fillRectPW(x, y, width, height);
        paint = p;
        color = c;
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        drawRoundRectPW(x, y, width, height, arcWidth, arcHeight);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fillRoundRectPW(x, y, width, height, arcWidth, arcHeight);
    }

    public void drawOval(int x, int y, int width, int height) {
        drawArcPW(x, y, width, height, 0, 360, getPenWidth());
    }

    public void fillOval(int x, int y, int width, int height) {
        fillArcPW(x, y, width, height, 0, 360, getPenWidth());
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        drawArcPW(x, y, width, height, startAngle, arcAngle, getPenWidth());
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        fillArcPW(x, y, width, height, startAngle, arcAngle, getPenWidth());
    }

    protected static Path2D path(int[] xPoints, int[] yPoints, int nPoints, boolean close) {
        Path2D.Double p = new Path2D.Double();
        for (int i = 0; i < nPoints; i++) {
            if (i == 0)
                p.moveTo(xPoints[i], yPoints[i]);
            else
                p.lineTo(xPoints[i], yPoints[i]);
        }
        if (close && nPoints > 0)
            p.closePath();
        return p;
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        for (int i = 1; i < nPoints; i++)
            drawLinePW(xPoints[i - 1], yPoints[i - 1], xPoints[i], yPoints[i]);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        drawPolyline(xPoints, yPoints, nPoints);
        if (nPoints > 1)
            drawLinePW(xPoints[nPoints - 1], yPoints[nPoints - 1], xPoints[0], yPoints[0]);
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        fillShape(path(xPoints, yPoints, nPoints, true));
    }

    /**
     * copyArea draws nothing in this stub, whereas java.awt.Graphics defines it to copy the given
     * area by dx and dy.
     */
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    }

    // ---------------------------------------------------------------- text

    public void drawString(String str, int x, int y) {
        drawString(str, (float) x, (float) y);
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        drawString(iterator, (float) x, (float) y);
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        // Only the characters are kept and the text is drawn with the current font, so the
        // iterator's attributes are dropped; Graphics2D instead renders the text with those
        // attributes.
        StringBuilder sb = new StringBuilder();
        for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next())
            sb.append(c);
        drawString(sb.toString(), x, y);
    }

    public void drawGlyphVector(GlyphVector g, float x, float y) {
        fillShape(g.getOutline(x, y));
    }

    // ---------------------------------------------------------------- images

    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), null, observer);
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return drawImage(img, x, y, img.getWidth(observer), img.getHeight(observer), bgcolor, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return drawImage(img, x, y, width, height, null, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
        return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                             int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        int w = Math.abs(sx2 - sx1);
        int h = Math.abs(sy2 - sy1);
        if (img == null || w == 0 || h == 0)
            return false;
        BufferedImage part = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = part.createGraphics();
        g.drawImage(img, 0, 0, w, h, sx1, sy1, sx2, sy2, observer);
        g.dispose();
        return drawImage(part, Math.min(dx1, dx2), Math.min(dy1, dy2),
                         Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), bgcolor, observer);
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        Graphics2D g = (Graphics2D) create();
        g.transform(xform);
        boolean done = g.drawImage(img, 0, 0, obs);
        g.dispose();
        return done;
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        drawImage((op == null) ? img : op.filter(img, null), x, y, null);
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        BufferedImage b;
        if (img instanceof BufferedImage) {
            b = (BufferedImage) img;
        } else {
            b = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
            b.setData(img.getData());
        }
        drawImage(b, xform, null);
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        drawRenderedImage(img.createDefaultRendering(), xform);
    }
}
