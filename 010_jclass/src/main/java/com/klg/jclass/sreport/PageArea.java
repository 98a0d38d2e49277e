package com.klg.jclass.sreport;

import com.klg.jclass.sreport.render.LineRender;
import com.klg.jclass.sreport.render.Render;
import com.klg.jclass.sreport.render.StringRender;
import com.klg.jclass.sreport.render.TextRender;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

/**
Represents the JCUnit.PageAreas of a page which can contain either a header or a footer.
*/

public class PageArea implements Cloneable {


    protected String name;
    protected JCDocument document;

    protected JCUnit.Point location;
    protected JCUnit.Dimension size;
    protected Color color;
    protected Render background;
    protected List frameList;
    protected int layoutStatus = 1;
    /**
     * NUM_LINES must not exceed the number of rows in WATERMARK_POINTS, because drawEvalWatermark
     * reads rows 0 to NUM_LINES - 1. Each row holds x1, y1, x2 and y2 as fractions of the area's
     * width and height.
     */
    private static int NUM_LINES = 11;
    // the points of the diagonal lines of the eval watermark -- as percentages
    private static double[][] WATERMARK_POINTS = {
        {0.23061515, 0.37929364, 0.41679985, 0.26812136},
        {0.23061515, 0.37929364, 0.30255015, 0.45122864},
        {0.41679985, 0.26812136, 0.48873485, 0.34005636},
        {0.32370750, 0.32370750, 0.37765875, 0.37765875},
        {0.52470235, 0.37602386, 0.37448514, 0.52316364},
        {0.37448514, 0.52316364, 0.59663735, 0.44795886},
        {0.41045264, 0.55913113, 0.63260485, 0.48392636},
        {0.63260485, 0.48392636, 0.48238765, 0.63106614},
        {0.52152875, 0.52152875, 0.55749625, 0.55749625},
        {0.70453985, 0.55586136, 0.51835515, 0.66703364},
        {0.51835515, 0.66703364, 0.59029015, 0.73896864},
    };
    /**
     * name of development watermask
     */
    public static final String DEV_WATERMARK = "DEVELOPMENT";

    /**
    * Default constructor.
    */
    public PageArea() {
        //initialize the frame vector
        frameList = new Vector();
        location = new JCUnit.Point();
        size = new JCUnit.Dimension();
        background = null;
        color = null;
        name = null;
        document = null;
    }

    /**
    Constructor with name.

    @param name -- the name of the page
    */
    public PageArea(String name) {
        // this() runs first so that frameList, location and size are never null before the named
        // fields are assigned.
        this();
        this.name = name;
    }

    /**
    Constructor with a parent document.

    @param document -- the document to set for the page
    */
    public PageArea(JCDocument document) {
        this();
        this.document = document;
    }

    /**
    Constructor with name and parent document.

    @param name -- the name to set for the page
    @param document -- the document to set for the page
    */
    public PageArea(String name, JCDocument document) {
        this();
        this.name = name;
        this.document = document;
    }

    /**
    Constructor that sets the position and size of the PageArea.

    @param name -- the name of the page
    @param location -- the location to set for the page
    @param size -- the size to set for the page
    */
    public PageArea(String name, JCUnit.Point location, JCUnit.Dimension size) {
        this();
        this.name = name;
        // The passed point and dimension are stored as they are, not copied, so later changes made
        // by the caller show through in this area.
        this.location = location;
        this.size = size;
    }

    /**
    Constructor with name, document and size.

    @param name -- the name to set for the page
    @param document -- the document to set for the page
    @param location -- the location to set for the page
    @param size -- the size to set for the page
    */
    public PageArea(String name, JCDocument document, JCUnit.Point location,
        JCUnit.Dimension size) {
        this();
        this.name = name;
        this.document = document;
        this.location = location;
        this.size = size;
    }

    /**
    Returns the name of the PageArea.

    @return the name of the section
    */
    public String getName() {
        return this.name;
    }

    /**
    Returns the document which owns this section.

    @return the section's parent document
    */
    public JCDocument getDocument() {
        return this.document;
    }

    /**
    Sets the document which owns this section. Here the parent frames
    are also set. If the new output type is 'fluid' then
    the type of the frames is changed into JCFluidFrame(s)

    @param document -- the parent document of the PageArea
    */
    public void setDocument(JCDocument document) {
        this.document = document;

        // parent document of this section has now changed, loop
        // through frames and change ther parent document
        int size = frameList.size();
        // The size is read once before the loop. That holds because a fluid conversion replaces a
        // frame at the same index and never changes the list length.
        for (int i = 0; i < size; i++) {
            JCFrame f = (JCFrame) frameList.get(i);
            JCFrame replaceFrame = null;

            // This throws NullPointerException for a null document whenever the area holds at
            // least one frame. With output type 1, every frame that is not already a JCFluidFrame
            // is wrapped and swapped into the list before it gets the document.
            if (document.getOutputType() == JCDocument.RTF_PRINTER &&
                !(f instanceof JCFluidFrame)) {
                // We convert pagepositioned frame to fluid
                replaceFrame = new JCFluidFrame(f);
                replaceInFrameList(f, replaceFrame);
                f = replaceFrame;
            }

            f.setDocument(document);
        }
    }

    /**
    Replace Fluid Frame in Frame List
    */
    protected void replaceInFrameList(JCFrame frame, JCFrame replaceFrame) {
        replaceInFrameList(frame, replaceFrame, frameList);
    }

    /**
     * Only the first occurrence found by indexOf is replaced. A frame that is not in the list, or
     * a null list, leaves everything unchanged.
     */
    protected void replaceInFrameList(JCFrame frame, JCFrame replaceFrame,
        List frameList) {
        if (frameList == null)
            return;
        int ind = frameList.indexOf(frame);

        if (ind >= 0)
            frameList.set(ind, replaceFrame);
    }

    /**
    Returns the location for the PageArea.

    @return the location of the PageArea.
    */
    public JCUnit.Point getLocation() {
        return this.location;
    }

    /**
    Sets the location for the PageArea.

    @param location - the location point.
    */
    public void setLocation(JCUnit.Point location) {
        this.location = location;
    }

    /**
    Returns the size for the PageArea.

    @return the size of the PageArea.
    */
    public JCUnit.Dimension getSize() {
        return this.size;
    }

    /**
    Sets the size for the PageArea.

    @param size - the size of the PageArea.
    */
    public void setSize(JCUnit.Dimension size) {
        this.size = size;
    }

    /**
    Returns the page area's background color.

    @return the page area's background color
    */
    public Color getColor() {
        return color;
    }

    /**
    Sets the page area's background color.

    @param color -- the background color to set for the page area
    */
    public void setColor(Color color) {
        // A null color clears the background. Any other color is copied through its RGB int, and
        // the Color(int) constructor ignores alpha, so the stored copy is always opaque.
        if (color == null) {
            this.color = null;
            return;
        }
        if (!color.equals(this.color)) {
            this.color = new Color(color.getRGB());
        }
    }

    /**
    Get "layout status" of the part.
    */
    public int getLayoutStatus() {
        return layoutStatus;
    }

    /**
    Set "layout status" of the part.

    @see #getLayoutStatus
    */
    public void setLayoutStatus(int layoutStatus) {
        this.layoutStatus = layoutStatus;
    }

    /**
     * Find Frame from Name
     */
    public JCFrame stringToFrame(String frameName) {
        // The match ignores case and returns the first frame in list order. A missing name throws
        // NoSuchElementException instead of returning null.
        Iterator iter = frameList.iterator();
        JCFrame frame;
        while (iter.hasNext()) {
            frame = (JCFrame) iter.next();
            if (frame.getName().equalsIgnoreCase(frameName)) {
                return frame;
            }
        }
        throw new NoSuchElementException("Frame not Found: "+
            frameName);
    }

    protected void setName() {

    }

    protected Render getBackground() {
        return background;
    }

    public void setFrameList(List frameList) {
        this.frameList = frameList;
    }

    public List getFrameList() {
        return this.frameList;
    }

    /**
     * This returns a corner of the render in points. A header on the left keeps the top-left
     * corner. A non-header moves to the bottom edge, and a non-left render moves to the right
     * edge.
     */
    protected Point2D.Double getRenderLocation(Render r, boolean isHeader,
        boolean isLeft) {
        double x,y;
        if(r instanceof TextRender){
            JCUnit.Point baseLinePos = ((TextRender)r).getTextLocation();
            x = baseLinePos.getX().getAs(JCUnit.POINTS);
            // For text, the location starts from the text location reported by TextRender and is
            // raised by 1 point.
            y = baseLinePos.getY().getAs(JCUnit.POINTS) - 1;
        }
        else{
            JCUnit.Point renderPos = r.getLocation();
            x = renderPos.getX().getAs(JCUnit.POINTS);
            y = renderPos.getY().getAs(JCUnit.POINTS);
        }
        // If Header & isLeft then keep upper-left
        if(!isHeader || !isLeft){
            // get the bounds of render, add its height/width to points as given from boolean
            JCUnit.Dimension renderSize = r.getSize();
            if (!isHeader) {
                y += renderSize.getHeight().getAs(JCUnit.POINTS);
            }
            if (!isLeft) {
                x += renderSize.getWidth().getAs(JCUnit.POINTS);
            }
        }
        return new Point2D.Double(x, y);
    }

    /**
    Lets each frame perform its dynamic layout and stores the lowest
    resulting layout status as the status of this page area.

    @see JCFrame
    @see JCText
    */
    protected void calcLayoutStatus() {
        // The status starts at 4 and is lowered to the lowest status any frame reports according
        // to Render.isLayoutLower. An area with no frames therefore ends at 4.
        int s = 4;

        //notify each  frame to perform its dynamic layout, and recalc its layout status
        Iterator iter = frameList.iterator();
        while (iter.hasNext()) {
            JCFrame frame = (JCFrame) iter.next();
            frame.calcLayoutStatus();

            int l = frame.getLayoutStatus();

            if (Render.isLayoutLower(s, l))
                s = l;

        }
        layoutStatus = s;
    }

    /**
    Method which updates the layout status of the PageArea.

    @param flow the JCFlow parent of JCSection
    @param page the page being laid out
    */
    public void updateLayoutStatus(JCFlow flow, JCPage page) {
        // Once the status has reached 4, the frames are not asked to update again.
        if (layoutStatus == 4) {
            return;
        }

        layoutStatus = updateLayoutStatusOfFrames(flow, page);
        return;
    }

    /**
    Method which updates the layout status of all the frames in the PageArea.
    @param flow the JCFlow parent of JCPageArea
    @param page the page being laid out
    @return the lowest layout status of the frames
    */
    protected int updateLayoutStatusOfFrames(JCFlow flow, JCPage page) {
        // Every frame is updated, even after a low status has been found, so each frame's own
        // status stays current.
        int status = 4;
        Iterator iter = frameList.iterator();
        while (iter.hasNext()) {
            JCFrame frame = (JCFrame) iter.next();
            frame.updateLayoutStatus(flow, page);
            int l = frame.getLayoutStatus();
            if (Render.isLayoutLower(status, l))
                status = l;
        }
        return status;
    }

    /**
    Draws the contents of the PageArea.
    This should be overridden by subclasses.

    @param g Graphics2D context to paint with.
    @see com.klg.jclass.sreport.JCFrame
    @see com.klg.jclass.sreport.JCDocument
    */
    public void draw(Graphics2D g) {

    }


    protected void drawEvalWatermark(Graphics2D g) {
        // Drawing happens on a copy of the context, so the clip and style set here do not leak to
        // the caller. The copy is disposed at the end.
        Graphics2D grph = (Graphics2D) g.create();
        if(grph instanceof Graphics2DBase)
             ((Graphics2DBase)grph).setFrameRoot();

        double width = size.getWidth().getAs(JCUnit.POINTS);
        double height = size.getHeight().getAs(JCUnit.POINTS);

        // set the clip
        grph.setClip(new Rectangle2D.Double(0.0, 0.0, width, height));

        // Create line style and set color
        JCDrawStyle drawStyle = new JCDrawStyle();
        drawStyle.setForegroundColor(Color.lightGray);
        drawStyle.setLineWidth(new JCUnit.Measure(JCUnit.POINTS, 4.0));
        drawStyle.makeImmutable();

        for (int i = 0; i < NUM_LINES; i++) {
            // The fractions scale to the area size. For example, 0.23061515 on a 600-point-wide
            // area gives x of about 138.4 points.
            JCUnit.Point p1 = new JCUnit.Point(JCUnit.POINTS, WATERMARK_POINTS[i][0]*width, WATERMARK_POINTS[i][1]*height);
            JCUnit.Point p2 = new JCUnit.Point(JCUnit.POINTS, WATERMARK_POINTS[i][2]*width, WATERMARK_POINTS[i][3]*height);

            LineRender lineRender = new LineRender(p1, p2, drawStyle);
            lineRender.draw(grph);
        }
        grph.dispose();
    }

    protected void drawDevelopmentWatermark(Graphics2D g) {
        Graphics2D grph = (Graphics2D) g.create();
        if(grph instanceof Graphics2DBase)
             ((Graphics2DBase)grph).setFrameRoot();

        double width = size.getWidth().getAs(JCUnit.POINTS);
        double height = size.getHeight().getAs(JCUnit.POINTS);

        // set the clip
        grph.setClip(new Rectangle2D.Double(0.0, 0.0, width, height));

        // Create text style and set color
        JCTextStyle textStyle = new JCTextStyle();
        textStyle.setColor(Color.lightGray);

        // Calculate a suitable font size
        int fontSize = (int) (width*0.10);
        FontRenderContext context = grph.getFontRenderContext();
        AffineTransform aat = new AffineTransform();
        Font font = new Font("serif", Font.BOLD, fontSize);
        font = font.deriveFont(aat);
        TextLayout layout = new TextLayout(PageArea.DEV_WATERMARK, font, context);
        textStyle.setFont(font);
        textStyle.makeImmutable();

        // pick an x position
        double dx = 0.0;
        // The text is centred horizontally when it fits. Otherwise it starts at x = 0 and
        // overflows to the right, where the clip cuts it.
        double sx = width - layout.getBounds().getWidth();
        if (sx > 0) {
            dx = sx / 2;
        }

        // pick a y position
        double dy = 0.0;
        // Twice the ascent is reserved so that a random baseline stays between one ascent from the
        // top and one ascent from the bottom.
        double sy = height - (layout.getAscent() + layout.getAscent());
        if (sy < 0) {
            dy = layout.getAscent(); // we'll just go to the top
        } else {
            Random rand = new Random();
            // calculate so it doesn't go over or under the edge
            dy = layout.getAscent() + Math.abs(rand.nextInt() % sy);
        }

        StringRender stringRender = new StringRender(grph, PageArea.DEV_WATERMARK, textStyle);
        stringRender.setLocation(new JCUnit.Point(JCUnit.POINTS, dx, dy));
        stringRender.draw(grph);
        grph.dispose();
    }

    /**
    Returns a copy of this page area without a parent document.
    */
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies field references. Each mutable field is then replaced with its own
        // copy, so the clone shares no location, size, background or frames with the original.
        PageArea newArea = (PageArea) super.clone();

        if (this.name != null)
            newArea.name = new String(this.name);

        // The clone is detached from any document. Callers attach it again with setDocument.
        newArea.document = null;

        if (this.location != null)
            newArea.location = (JCUnit.Point) this.location.clone();

        if (this.size != null)
            newArea.size = (JCUnit.Dimension) this.size.clone();

        if (this.background != null)
            newArea.background = (Render) this.background.clone();

        if (newArea.frameList != null) {
            // The copied frame list is always an ArrayList, whatever List type the original held.
            ArrayList n = new ArrayList(this.frameList.size());
            for (int i = 0; i < this.frameList.size(); i++) {
                n.add(((JCFrame) this.frameList.get(i)).clone());
            }
            newArea.frameList = n;
        }

        return newArea;
    }
}
