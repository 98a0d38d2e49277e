package com.klg.jclass.sreport.render;

import com.klg.jclass.sreport.Graphics2DBase;
import com.klg.jclass.sreport.ImageTracker;
import com.klg.jclass.sreport.JCPrinter;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.Markup;
import com.klg.jclass.sreport.OverflowRules;
import com.klg.jclass.util.RenderProperties;
import com.klg.jclass.util.ServerRenderable;
import com.klg.jclass.util.server.JCServerUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** 
 * <p>
 * An ImageRender displays an Image, Icon or Component on a Page.
 */
public class ImageRender
    extends Render
    implements Floatable, Embedable, ImageObserver, Cloneable {
    /**
     * Holds an Image, Icon or Component. draw() accepts only an Image, an ImageIcon or a Component
     * and throws IllegalArgumentException for anything else, null included.
     */
    protected Object			image;
    protected int				horizontalAlignment;
    protected int				verticalAlignment;
    protected boolean			fillBackground;
    protected boolean			scaleImage;
    protected JCUnit.Point 		drawRegionPos;
    protected JCUnit.Dimension	drawRegionSize;
    protected OverflowRules		primaryFloatOverflowRules;
    protected OverflowRules		secondaryFloatOverflowRules;    
    
    /**
    * Create a render object with no image and the
    * default horizontal alignment.
    */
    public ImageRender() {
        this(null, null, 4);
    }
    
    /**
    * Create a render object to display an image.
    * A null displays nothing.
    */
    public ImageRender(Object i) {
        this(i, null, 4);
    }
    
    /**
    * Create a render object to display an image within a region.
    */
    public ImageRender(Object i, JCUnit.Dimension size) {
        this(i, size, 4);
    }
    
    /**
    * Create a render object to display an image with a given
    * horizontal alignment.
    * A null displays nothing.
    */
    public ImageRender(Object i, int align) {
        this(i, null, align);
    }
    
    /**
    * Create a render object to display an image within a region
    * with a given horizontal alignment.
    */
    public ImageRender(Object i, JCUnit.Dimension size, int align) {
        this.image = i;
        this.bounds.assign(size);
        // The constructor stores align without the 1 to 5 check that setAlignment applies.
        this.horizontalAlignment = align;
        // Vertical alignment always starts at 3, whichever constructor is used; only
        // setVerticalAlignment changes it.
        this.verticalAlignment = 3;

        scaleImage = false;
        drawRegionPos = null;
        drawRegionSize = null;
        primaryFloatOverflowRules = null;
        secondaryFloatOverflowRules = null;
    }
    
    /**
    * Gets the image to display.
    * May return an Image, Icon or Component object.
    */
    public Object getImage() { return image; }
    
    /**
    * Sets the image to display.
    */
    public void setImage(Object i) {
        this.image = i;
    }
    
    /**
    * Returns the object representing the image 
    */
    public Object getFloatingObject() {
        return image;
    }

    /**
    * Gets the size of this image.
    * If a draw region is set, this returns the size of the region.
    */
    public JCUnit.Dimension getSize() {
        // Returns the stored region object itself, so changing it changes what draw() crops to.
        if (drawRegionSize == null) {
            return super.getSize();
        } else {
            return drawRegionSize;
        }
    }
    
    
    /**
    * Gets the horizontal alignment of the image.
    */
    public int getAlignment() { return horizontalAlignment; }
    
    /**
    * Sets the horizontal alignment (1 to 5) of the image
    * within the image's bounding frame.
    */
    public void setAlignment(int align) {
        // Accepts 1 to 5 inclusive; 0, negatives and 6 or more throw and leave the old value in
        // place.
        if (align > 0 && align <= 5) {
            this.horizontalAlignment = align;
        } else {
            throw new IllegalArgumentException("Unrecognised horizontal alignment");
        }
    }
    
    /**
    * Gets the vertical alignment of the image.
    */
    public int getVerticalAlignment() { return verticalAlignment; }
    
    /**
    * Sets the vertical alignment (1 to 7) of the image
    * within the image's bounding frame.
    */
    public void setVerticalAlignment(int align) {
        // Accepts 1 to 7 inclusive; other values throw and leave the old value in place.
        if (align > 0 && align <= 7) {
            this.verticalAlignment = align;
        } else {
            throw new IllegalArgumentException("Unrecognised vertical alignment");
        }
    }
    
    /**
    * Not currently used when drawing.
    */
    public boolean isFilled() { return fillBackground; }
    
    /**
    * Not currently used when drawing.
    */
    public void setFilled(boolean f) {
        this.fillBackground = f;
    }
    
    /**
    * Indicates if scaling of this image is allowed.
    * Default: false.
    */
    public boolean isScaleImage() { return scaleImage; }
    
    /**
    * Sets the image scaling mode.  If mode is true,
    * the image is rescaled to the render's width and height
    * before it is drawn.
    */
    public void setScaleImage(boolean mode) {
        scaleImage = mode;
    }
    
    /**
    * Sets a sub-region of the image to render.
    * @param location Location of the sub-image to render, relative to the object being rendered.
    * @param size Size of the sub-image to render.
    */
    public void setDrawRegion(JCUnit.Point location, JCUnit.Dimension size) {
        // Both values are stored as given, not copied. draw() reads drawRegionPos whenever
        // drawRegionSize is non-null, so set both or neither.
        drawRegionPos = location;
        drawRegionSize = size;
    }
    
    /**
    * Gets the location of the sub-image to display.
    * Will return <CODE>null</CODE> if no region has been set.
    */
    public JCUnit.Point getDrawRegionLocation() {
        return drawRegionPos;
    }
    
    /**
    * Gets the size of the sub-image to display.
    * Will return <CODE>null</CODE> if no region has been set.
    */
    public JCUnit.Dimension getDrawRegionSize() {
        return drawRegionSize;
    }
    
    /**
    * Sets a copy of the primary float overflow rules.
    */
    public void setPrimaryFloatOverflowRules(OverflowRules rules) {
        if (rules == null) {
            primaryFloatOverflowRules = null;
        } else {
            // Stores a clone so later changes to the caller's rules do not reach this render; the
            // getter returns this internal copy.
            primaryFloatOverflowRules = (OverflowRules) rules.clone();
        }
    }
    
    /**
    * Gets the primary float overflow rules.
    */
    public OverflowRules getPrimaryFloatOverflowRules() {
        return primaryFloatOverflowRules;
    }
    
    /**
    * Sets a copy of the secondary float overflow rules.
    */
    public void setSecondaryFloatOverflowRules(OverflowRules rules) {
        if (rules == null) {
            secondaryFloatOverflowRules = null;
        } else {
            secondaryFloatOverflowRules = (OverflowRules) rules.clone();
        }
    }
    
    /**
    * Gets the secondary float overflow rules.
    */
    public OverflowRules getSecondaryFloatOverflowRules() {
        return secondaryFloatOverflowRules;
    }


    /**
    * Always atomic.
    */
    public boolean isAtomic() {
        return true;
    }
    
    /**
    * Draws the image on the supplied graphics device
    * within the current bounding box.
    */
    public void draw(Graphics2D g) {
        // all units are converted to points before drawing
        double x_ = JCUnit.getAsPoints(origin.units, origin.x);
        double y_ = JCUnit.getAsPoints(origin.units, origin.y);
        double w_ = JCUnit.getAsPoints(bounds.units, bounds.width);
        double h_ = JCUnit.getAsPoints(bounds.units, bounds.height);
        
        // For Markup output, a Component is painted once into an ARGB bitmap, and that bitmap
        // replaces the image field. The Image branch below then handles it, and later draws and
        // getImage() see the bitmap. BufferedImage throws IllegalArgumentException if the
        // component's width or height is 0.
        if ((image instanceof Component) && (g instanceof Markup)) {
            Component myComp = (Component)image;
            BufferedImage bim = new BufferedImage(myComp.getWidth(),
                myComp.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D bimgr = bim.createGraphics();
            bimgr.setClip(new Rectangle2D.Double(0, 0, myComp.getWidth(),
                myComp.getHeight()));
            drawComponent(bimgr, myComp);
            bimgr.dispose();
            image = bim;
        }

        if (image instanceof Image || image instanceof Icon) {
            Image tmp = null;
            if (image instanceof Image) {
                tmp = (Image)image;
            } else if (image instanceof ImageIcon) {
                tmp = ((ImageIcon)image).getImage();
            } else {
                throw new IllegalArgumentException("Unknown Icon type");
                                        // others not currently supported
            }

            // Waits until the image is loaded so getWidth and getHeight return real sizes and not
            // -1. Passing this as the observer lets imageUpdate fill in zero bounds.
            ImageTracker.waitForImage(tmp);
            int trueWidth = tmp.getWidth(this);
            int trueHeight = tmp.getHeight(this);
            // Rescales only when the truncated bounds differ from the natural size: 100.7 x 50.2
            // point bounds with a 100x50 image keep the original. trueWidth and trueHeight keep
            // the natural size even after scaling.
            if (scaleImage && !(trueWidth == (int)w_ && trueHeight == (int)h_)) {
                tmp = tmp.getScaledInstance((int)w_, (int)h_, Image.SCALE_DEFAULT);
                ImageTracker.waitForImage(tmp);
            }

            if (g instanceof Markup) {
                // Markup receives the source size, the target size and a crop rectangle in points;
                // with no draw region the crop is the whole target, 0,0 to w_,h_.
                if (drawRegionSize != null) {
                    ((Markup)g).outputImage(tmp, trueWidth, trueHeight, 
                        (int)w_, (int)h_,
                        (int)drawRegionPos.getX().getAs(JCUnit.POINTS), (int)drawRegionPos.getY().getAs(JCUnit.POINTS),
                        (int)drawRegionSize.getWidth().getAs(JCUnit.POINTS), (int)drawRegionSize.getHeight().getAs(JCUnit.POINTS),
                        Color.white, null, horizontalAlignment, -1);
                } else {
                    ((Markup)g).outputImage(tmp, trueWidth, trueHeight, 
                        (int)w_, (int)h_,
                        0, 0, (int)w_, (int)h_,
                        Color.white, null, horizontalAlignment, -1);
                }
            } else {
                if (drawRegionSize != null) {
                    // Works on a copy so the translation and clip do not carry over to the
                    // caller's g.
                    Graphics2D g2 = (Graphics2D)g.create();
                    g2.translate(x_, y_);
                    g2.setClip(new Rectangle2D.Double(0, 0, drawRegionSize.getWidth().getAs(JCUnit.POINTS), drawRegionSize.getHeight().getAs(JCUnit.POINTS)));  // clip to draw region
                    // The clip is set before the shift by the region position, so the window stays
                    // at the origin while the image moves up and left. A region at (20,10), 50x30,
                    // shows the scaled image from (20,10) to (70,40).
                    g2.translate(-drawRegionPos.getX().getAs(JCUnit.POINTS), -drawRegionPos.getY().getAs(JCUnit.POINTS));
                    g2.drawImage(tmp, 0, 0, (int)w_, (int)h_, this);
                    g2.dispose();
                } else {
                    g.drawImage(tmp, (int)x_, (int)y_, (int)w_, (int)h_, this);
                }
            }
        } else if (image instanceof Component) {
        if (g instanceof Markup) return;

            Component myComp = (Component)image;
            int myWidth = myComp.getWidth();
            int myHeight = myComp.getHeight();


            // Negative start value, so the component is painted directly unless the draw cache
            // supplies an id of 0 or more.
            int componentId = -2147483647;
            if (g instanceof Graphics2DBase) {
                // render component into a drawcache - if it will fit there
                JCPrinter jcp = ((Graphics2DBase)g).getPrinter();
                componentId = jcp.getComponentIDFromDrawCache(myComp);
                // When beginDrawCachedComponent returns a negative id, the check at the end falls
                // back to painting directly.
                if (componentId == -1) {
                    // render this component and add it to the cache
                    componentId = jcp.beginDrawCachedComponent(myComp);
                    
                    // this g2 is what will make it into the cache
                    Graphics2D g2c = (Graphics2D)((Graphics2DBase)g).newGraphics();
                    ((Graphics2DBase)g2c).setFrameRoot();
                    // Clipped to the component's own size in its own coordinates, starting at 0,0
                    // after setFrameRoot.
                    g2c.setClip(new Rectangle2D.Double(0, 0, myWidth, myHeight));

                    ((Graphics2DBase)g2c).updateContext();
                    
                    // this g2 has access to all of g2c's contents
                    Graphics2D g2 = (Graphics2D)g2c.create();
                    ((Graphics2DBase)g2).setFrameRoot();
                    g2.setClip(new Rectangle2D.Double(0, 0, myWidth, myHeight));

                    drawComponent(g2, myComp);

                    // dispose both Graphics2D objects
                    g2.dispose();
                    g2c.dispose();
                    
                    // Called only after both recording graphics are disposed, which closes the
                    // cached drawing.
                    jcp.endDrawCachedComponent(myComp);
                }
            }

            // The translation, clip and scale below change only this copy, never the caller's g.
            Graphics2D newGp = (Graphics2D)g.create();
            newGp.translate(x_, y_);
            // Clip priority: the draw region size first, then the bounds if both are positive,
            // then the component's own size.
            if (drawRegionSize != null) {
                newGp.setClip(new Rectangle2D.Double(0, 0, drawRegionSize.getWidth().getAs(JCUnit.POINTS), drawRegionSize.getHeight().getAs(JCUnit.POINTS)));
            } else if (w_ > 0 && h_ > 0) {
                newGp.setClip(new Rectangle2D.Double(0, 0, w_, h_));
            } else {
                newGp.setClip(new Rectangle2D.Double(0, 0, myWidth, myHeight));
            }
            
            Graphics2D originalNewGp = null;
            if (drawRegionSize != null) {
                originalNewGp = newGp;
                // A nested copy lets the region offset apply inside the clip set above.
                // originalNewGp is kept so both copies get disposed.
                newGp = (Graphics2D)originalNewGp.create();
                newGp.translate(-drawRegionPos.getX().getAs(JCUnit.POINTS), -drawRegionPos.getY().getAs(JCUnit.POINTS));
            }
            
            // x_ and y_ are applied by the translation, but the component
            // still has to be scaled from its own size to w_ and h_
            if (!(w_ <= 0 || h_ <= 0 || (myWidth == (int)w_ && myHeight == (int)h_))) {
                // The translation comes before the scale, so region offsets are in page points,
                // not component pixels. A 200x100 component in 100x50 bounds scales by 0.5 in each
                // direction.
                newGp.scale(w_/myWidth, h_/myHeight);
            }

            // Uses the cache only when the copy is a Graphics2DBase and a valid cache id was
            // obtained.
            if ((newGp instanceof Graphics2DBase) && (componentId>=0)) {
                // render component out of the drawcache
                ((Graphics2DBase)newGp).drawComponentFromDrawCache(myComp);
            } else {
                // render directly
                drawComponent(newGp, myComp);
            }
            
            if (drawRegionSize != null) {
                // Disposes the inner copy first, then the outer one on the next line.
                newGp.dispose();
                newGp = originalNewGp; 
            }
            newGp.dispose();
        } else {
            throw new IllegalArgumentException("Bad image type");
        }
    }

    // Draw the component in g
    // special allowances are made if the component supports the
    //    ServerRenderable interface.
    protected void drawComponent(Graphics2D g2, Component component) {
        // Swing is not thread safe, so the painting is run through invokeAndWait
        ComponentDrawRunner runner = new ComponentDrawRunner(g2, component); 

        // Painting errors are printed and not rethrown, so draw() finishes with whatever was
        // painted.
        try {
            JCServerUtilities.invokeAndWait(runner);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException ite) {
            // Prints the exception raised inside the painting code when there is one, not the
            // wrapper.
            Throwable t = ite.getTargetException();
            if (t != null) {
                t.printStackTrace();
            } else {
                ite.printStackTrace();
            }
        }
    }

    /**
     * Sets the bounds from the image size once width and height are known.
     */
    public boolean imageUpdate(Image img, int infos, int x, int y, int w, int h) {
        // Acts only once both dimensions are known. It fills in only a zero bound width or height,
        // taking one image pixel as one point: a zero width with a 120 pixel image gives 120
        // points.
        if (((infos & ImageObserver.WIDTH) != 0)
                && ((infos & ImageObserver.HEIGHT) != 0)) {
            if (bounds.getWidth().isZero()) {
                bounds.setWidth(new JCUnit.Measure(JCUnit.POINTS, w));
            }
            if (bounds.getHeight().isZero()) {
                bounds.setHeight(new JCUnit.Measure(JCUnit.POINTS, h));
            }
            if ((infos & ImageObserver.ALLBITS) == 0) {
                return true;    // more to come
            } else {
                // Returning false stops further updates, so later animation frames are not
                // tracked.
                return false;   // don't come here anymore (animation is lost)
            }
        } else {
            return true;
        }
    }
    
    /**
    * Clone this object.
    */
    public Object clone() {
        // Only the draw region is copied here.
        ImageRender cp = (ImageRender)super.clone();
        if (drawRegionPos != null) cp.drawRegionPos = (JCUnit.Point)drawRegionPos.clone();
        if (drawRegionSize != null) cp.drawRegionSize = (JCUnit.Dimension)drawRegionSize.clone();
        return cp;
    }
    private static class ComponentDrawRunner implements Runnable {
        Graphics2D g2 = null;
        Component comp = null;
        
        private ComponentDrawRunner(Graphics2D g, Component c) {
            g2 = g;
            comp = c;
        }
        
        public void run() {
            // Resets the stroke so one left on g by earlier drawing does not change the
            // component's outlines.
            g2.setStroke(new BasicStroke());        // reset stroke just in case it's set to something weird
            // The serverPaint path is taken only for components that are not showing; visible
            // components paint normally.
            if (! comp.isShowing() && (comp instanceof ServerRenderable)) {
                ServerRenderable rcs = (ServerRenderable)comp;
                
                // if the component is one of our components, enable double-pixels while painting
                boolean oldDC = false;
                RenderProperties jcc = null;
                if (comp instanceof RenderProperties) {
                    jcc = (RenderProperties)comp;
                    oldDC = jcc.isUsingDoublePixels();
                    // Double pixels are on only while serverPaint runs; the earlier setting is put
                    // back afterwards.
                    jcc.setUsingDoublePixels(true);
                }
                rcs.serverPaint(g2);

                // restore the previous double-pixels setting
                if (jcc != null) {
                    jcc.setUsingDoublePixels(oldDC);
                }
            } else {
                comp.paint(g2);
            }
        }
    }
    
}
