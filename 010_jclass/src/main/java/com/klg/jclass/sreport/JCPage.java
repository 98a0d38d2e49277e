package com.klg.jclass.sreport;

import com.klg.jclass.sreport.render.BoxRender;
import com.klg.jclass.sreport.render.LocationMarker;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A JCPage contains framed areas in which content is rendered.
 */
public class JCPage extends PageArea implements Cloneable {

    protected int     pageNumber  = 0;
    protected List    flowFrameList;
    protected List    headerFrameList;
    protected List    footerFrameList;

    protected List    locationMarkerList;
    protected JCPage  flowPageTemplate;
    protected JCPage  flowSectionTemplate;

// page info
    protected int     pageType = PAGE_TYPE_DOCUMENT;
    protected String  templateName;
    protected boolean firstTemplate  = false;
    protected int     orientation    = ORIENTATION_AUTOMATIC;


    public static final int PAGE_TYPE_TEMPLATE   = 1;
    public static final int PAGE_TYPE_DOCUMENT   = 2;
    public static final int PAGE_TYPE_TEAR_OFF   = 3;
    public static final int PAGE_TYPE_DELETED    = 4;
    public static final int ORIENTATION_AUTOMATIC = 0;
    public static final int ORIENTATION_PORTRAIT  = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

// Used only when facing pages is involved
    protected int                pageSide = 0;
    public static final int SIDE_UNDEFINED = 0;
    public static final int RIGHT_SIDE = 1;
    public static final int LEFT_SIDE = 2;

// some property overrides
    protected boolean firstPageDifferent = false;
    protected JCUnit.Measure gutter = null;

    protected boolean firstPageInSection = false;

/**
 * Construct a page. Does no cloning.
 */
    public JCPage () {
        pageNumber = 0;
        flowFrameList = new Vector();
        locationMarkerList = new Vector();
    }
/**
 * Construct a page. Does no cloning.
 */
    public JCPage (JCDocument doc) {
        super(doc);
        pageNumber = 0;
        flowFrameList = new Vector();
        headerFrameList = new Vector();
        footerFrameList = new Vector();
        locationMarkerList = new Vector();
    }
/**
 * Construct a page. Does no cloning.
 */
    public JCPage (String name) {
        super(name);
        pageNumber = 0;
        flowFrameList = new Vector();
        headerFrameList = new Vector();
        footerFrameList = new Vector();
        locationMarkerList = new Vector();
    }

/**
 * Construct a page. Does no cloning.
 */
    public JCPage (String name, JCDocument doc) {
        super(name, doc);
        pageNumber = 0;
        flowFrameList = new Vector();
        headerFrameList = new Vector();
        footerFrameList = new Vector();
        locationMarkerList = new Vector();
    }

/**
 * Construct a page. Does no cloning.
 */
    public JCPage (String name, JCUnit.Point location, JCUnit.Dimension size) {
        super(name, location, size);
        pageNumber = 0;
        flowFrameList = new Vector();
        headerFrameList = new Vector();
        footerFrameList = new Vector();
        locationMarkerList = new Vector();
    }

/**
 * Construct a page. Does no cloning.
 */
    public JCPage (String name, JCDocument doc, JCUnit.Point location, JCUnit.Dimension size) {
        super(name, doc, location, size);
        pageNumber = 0;
        flowFrameList = new Vector();
        headerFrameList = new Vector();
        footerFrameList = new Vector();
        locationMarkerList = new Vector();
    }

/**
 * Construct a page with the specified name and template page.
 * All frames on the template are cloned and become the frames
 * of the newly created page.
 */
    public JCPage (String name, JCPage template) {

        // The page takes the template's location and size. No document is passed, so the frames
        // are cloned with a null document.
        super(name, template.location, template.size);
        pageNumber = 0;

        templateName = new String(template.name.toString());
        orientation = template.orientation;
        firstPageDifferent = template.firstPageDifferent;
        if (template.gutter != null) {
            gutter = (JCUnit.Measure)(template.gutter.clone());
        }
        flowPageTemplate = template.flowPageTemplate;
        flowSectionTemplate = template.flowSectionTemplate;
        if (template.color != null) {
            setColor(template.color);
        }

        // The frame clones must be in frameList before the reference lists below are rebuilt by
        // frame name from this page.
        copyFramesFromTemplate(template, null);

        flowFrameList = new Vector();
        locationMarkerList = new Vector();
        copyFrameReferencesFromTemplate(template.flowFrameList, flowFrameList);
        headerFrameList = new Vector();
        copyFrameReferencesFromTemplate(template.headerFrameList, headerFrameList);
        footerFrameList = new Vector();
        copyFrameReferencesFromTemplate(template.footerFrameList, footerFrameList);
    }

/**
 * Construct page as a copy of template page.
 */
    public JCPage (String name, JCDocument doc, JCPage template) {

        super(name, doc, template.location, template.size);
        pageNumber = 0;

        // A section page number of 0 marks the page being built as the first of its section. This
        // flag later decides which header and footer frames are drawn.
        if (doc.getFlow().getSectionPageNumber() == 0) {
            firstPageInSection = true;
        }

        templateName = new String(template.name.toString());
        orientation = template.orientation;
        firstPageDifferent = template.firstPageDifferent;
        if (template.gutter != null) {
            gutter = (JCUnit.Measure)(template.gutter.clone());
        }
        flowPageTemplate = template.flowPageTemplate;
        flowSectionTemplate = template.flowSectionTemplate;
        if (template.color != null) {
            setColor(template.color);
        }

        // As in the other template constructor, clones must exist before the name-based reference
        // lists are built.
        copyFramesFromTemplate(template, doc);

        flowFrameList = new Vector();
        locationMarkerList = new Vector();
        copyFrameReferencesFromTemplate(template.flowFrameList, flowFrameList);
        headerFrameList = new Vector();
        copyFrameReferencesFromTemplate(template.headerFrameList, headerFrameList);
        footerFrameList = new Vector();
        copyFrameReferencesFromTemplate(template.footerFrameList, footerFrameList);
    }

/**
 * Fills the frame list from a template
 */
    protected void copyFramesFromTemplate(JCPage template, JCDocument doc) {

        for (JCFrame frame : (List<JCFrame>) template.frameList) {
            JCFrame clonedFrame = (JCFrame)frame.clone();
            clonedFrame.setPage(this);
            frameList.add(clonedFrame);
        }
    }

    /**
     * A null list on either side is a no-op, so a template without header or footer lists yields
     * empty local lists.
     */
    protected void copyFrameReferencesFromTemplate(List templateList, List localList) {

        if (templateList == null || localList == null) {
            return;
        }
        Iterator it = templateList.iterator();
        while (it.hasNext()) {
            JCFrame frame = (JCFrame)it.next();
            localList.add(stringToFrame(frame.getName()));
        }
    }

    /**
     * Besides frameList, the flow, header and footer lists must be updated too, or they would keep
     * the old frame.
     */
    protected void replaceInFrameList(JCFrame oldFrame, JCFrame newFrame) {

        super.replaceInFrameList(oldFrame, newFrame);
        replaceInFrameList(oldFrame, newFrame, flowFrameList);
        replaceInFrameList(oldFrame, newFrame, headerFrameList);
        replaceInFrameList(oldFrame, newFrame, footerFrameList);
    }

// **************** PAGE/FRAME BEHAVIOR RELATED PROPERTIES ********************** //

/**
 * Returns the page number. If this is a template, the page number will always be 0.
 */
    public int getPageNumber() {
        return pageNumber;
    }

/**
 * Sets the page number.
 */
    public void setPageNumber(int number) {
        pageNumber = number;
    }

/**
 * Returns the currently specified page template.
 */
    public JCPage getFlowPageTemplate() {
        return flowPageTemplate;
    }

/**
 * Sets the page template Flow should use to create another page
 * when one is needed.
 */
    public void setFlowPageTemplate (JCPage template) {
        flowPageTemplate = template;
    }

/**
 * Returns the currently specified section template.
 */
    public JCPage getFlowSectionTemplate() {
        return flowSectionTemplate;
    }

/**
 * Sets the section template.
 */
    public void setFlowSectionTemplate (JCPage template) {
        flowSectionTemplate = template;
    }

/**
 * Returns list of frames specifying the order in which to
 * flow objects.
 */
    public List getFlowFrameList() {
            return flowFrameList;
    }

/**
 * Sets list of frames in which to flow.
 */
    public void setFlowFrameList(List list) {
        // Every frame must already be in frameList. Unlike the header and footer setters, a null
        // list is not accepted.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            JCFrame frame = (JCFrame)it.next();
            if (!frameList.contains(frame)) {
                throw new IllegalArgumentException("Frame specified in flow List not in this page");
            }
        }
        flowFrameList = list;
    }

/**
 * Returns the frame of default report header for an absolute (non-facing) page.
 */
    public JCFrame getHeaderFrame() {
        return getHeaderFooterFrame(JCFrame.NON_FACING_PAGE, true);
    }

/**
 * Returns the frame of default report header for a facing page.
 */
    public JCFrame getHeaderFrame(int faceType) {
        return getHeaderFooterFrame(faceType, true);
    }


/**
 * Returns the frame of default report footer for an absolute (non-facing) page.
 */
    public JCFrame getFooterFrame() {
        return getHeaderFooterFrame(JCFrame.NON_FACING_PAGE, false);
    }

/**
 * Returns the frame of default report footer for a facing page.
 */
    public JCFrame getFooterFrame(int  faceType) {
        return getHeaderFooterFrame(faceType, false);
    }

/**
 * Get the appropriate header or footer frame from all that might be in the appropriate list.
 */
    public JCFrame getHeaderFooterFrame(int faceType, boolean header) {
        // Returns the first frame in the list whose header/footer type equals faceType. It returns
        // null, after a message on stderr, when the list is empty or has no such frame.
        JCFrame frame = null;

// get the list of frames
        List list = null;
        if (header == true) {
            list = getHeaderFrameList();
        }
        else {
            list = getFooterFrameList();
        }
        if (list == null || list.size() <= 0) {
            System.err.println("No " + (header ? "header" : "footer") + " frame specified on page " + getName());
            return null;
        }

// get the correct type of header/footer from the list
        for (int index = 0; index < list.size(); index++) {
            frame = (JCFrame)list.get(index);
// if found, we're done
            if (frame.getHeaderFooterType() == faceType) {
                break;
            }
            frame = null;
        }
        if (frame == null) {
            String typeName = null;
            switch(faceType) {
                case JCFrame.NON_FACING_PAGE:
                    typeName = "JCFrame.NON_FACING_PAGE";
                    break;
                case JCFrame.FACING_LEFT_PAGE:
                    typeName = "JCFrame.FACING_LEFT_PAGE";
                    break;
                case JCFrame.FACING_RIGHT_PAGE:
                    typeName = "JCFrame.FACING_RIGHT_PAGE";
                    break;
                case JCFrame.FIRST_PAGE_IN_SECTION:
                    typeName = "JCFrame.FIRST_PAGE_IN_SECTION";
                    break;
            }
            System.err.println("No " + (header ? "header" : "footer") + " frame of type " +
                (typeName == null ? "JCFrame.NON_FACING_PAGE" : typeName) +
                    " specified on page " + getName());
        }

        return frame;
    }

/**
 * Returns list of default report header frames for this page.
 */
    public List getHeaderFrameList() {
        return headerFrameList;
    }

/**
 * Sets list of default header frames.
 */
    public void setHeaderFrameList(List list) {
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                JCFrame frame = (JCFrame)it.next();
                if (!frameList.contains(frame)) {
                    throw new IllegalArgumentException("Frame specified in header List not in this page");
                }
            }
        }
        headerFrameList = list;
    }

/**
 * Returns list of default report footer frames for this page.
 */
    public List getFooterFrameList() {
        return footerFrameList;
    }

/**
 * Sets list of default footer frames.
 */
    public void setFooterFrameList(List list) {
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                JCFrame frame = (JCFrame)it.next();
                if (!frameList.contains(frame)) {
                    throw new IllegalArgumentException("Frame specified in footer List not in this page");
                }
            }
        }
        footerFrameList = list;
    }

/**
 * Processes header/footer list, creating appropriate for the facing pages
 * if necessary.
 */
    protected void applyFacingPagesToHeaderFooters(List list, boolean facingPages) {

        if (list == null || list.size() == 0) {
            return;
        }
        boolean normalFound = false;

// facing pages specified, need left and right
        for (int index = 0; index < list.size(); index++) {

            JCFrame frame = (JCFrame)list.get(index);
            if (facingPages == true && frame.getHeaderFooterType() == JCFrame.NON_FACING_PAGE) {

                // The clone is given the same document as the frame it was copied from.
                JCFrame left = (JCFrame)frame.clone();
                left.document = frame.document;
                frame.setHeaderFooterType(JCFrame.FACING_RIGHT_PAGE);
                left.setHeaderFooterType(JCFrame.FACING_LEFT_PAGE);

                frame.name = frame.getName() + "-right";
                left.name  = left.getName() + "-left";
                list.add(index + 1, (Object)left);
                frameList.add(left);
            }
// frames are specified as facing pages, but we need them normal
            else if (facingPages == false && (frame.getHeaderFooterType() == JCFrame.FACING_LEFT_PAGE ||
                frame.getHeaderFooterType() == JCFrame.FACING_RIGHT_PAGE)) {
                if (normalFound == false) {
                    frame.setHeaderFooterType(JCFrame.NON_FACING_PAGE);
                    normalFound = true;
                }
                else {
                    list.remove(index);
                    // Step back so the element shifted into this slot is not skipped.
                    --index;
                }
            }
        }
    }

/**
 * Returns true if this page is a first page in a series.
 */
    public boolean isFirstTemplate() {
        return firstTemplate;
    }

/**
 * Sets whether this page is to be the first page in a series.
 */
    public void setFirstTemplate(boolean first) {
        firstTemplate = first;
    }

/**
 * Mark exact location on a page.
 */
    public void markExactLocation(String location, JCUnit.Point point) {
        LocationMarker newLocation = new LocationMarker(location, 2);
        newLocation.setLocation(point);
        locationMarkerList.add(newLocation);
    }

/**
 * Get the name of a template
 */
    protected String getTemplateName() {
        return templateName;
    }

/**
 * Set name of template page, when this instance is created from one.
 */
    protected void setTemplateName(String name) {
        templateName = name;
    }

/**
 * Return page orientation
 */
    public int getOrientation() {
        return orientation;
    }

/**
 * Set page orientation
 */
    public void setOrientation (int newOrientation) {
        orientation = newOrientation;
    }

    public int getPageType() {
        return pageType;
    }

/**
 * Set page type. Only a regular page can have a page number
 */
    public void setPageType(int newType) {
        // Only template, document and tear-off can be set here. PAGE_TYPE_DELETED is reached only
        // through delete().
        if (newType < PAGE_TYPE_TEMPLATE || newType > PAGE_TYPE_TEAR_OFF) {
            throw new IllegalArgumentException("Unrecognised page type");
        }

        // Only document pages keep a page number; other types are reset to 0.
        if (newType != PAGE_TYPE_DOCUMENT) {
            pageNumber = 0;
        }
        pageType = newType;
    }

    /**
     * The rectangle includes the page location, and all four values are converted to points.
     */
    public Rectangle2D getPageSize() {

        double x = JCUnit.getAsPoints(location.units, location.x);
        double y = JCUnit.getAsPoints(location.units, location.y);
        double width = JCUnit.getAsPoints(size.units, size.width);
        double height = JCUnit.getAsPoints(size.units, size.height);
        return new Rectangle2D.Double(x, y, width, height);
    }

/**
 * Get flag to tell flow engine whether the first page referencing this
 * template should be different from the rest.
 */
    public boolean isFirstPageDifferent() {
        return firstPageDifferent;
    }

/**
 * Set flag to tell flow engine whether the first page referencing this
 * template should be different from the rest.
 */
    public void setFirstPageDifferent(boolean first) {
        firstPageDifferent = first;
    }

/**
 * Get gutter on this page.
 */
    public JCUnit.Measure getGutter() {
        return gutter;
    }

/**
 * Set gutter width on this page.
 */
    public void setGutter(JCUnit.Measure newGutter) {
        gutter = newGutter;
    }

/**
 * Delete this page
 * WARNING DANGER!
 * This will null all the frame-related data structures,
 * and this must be kept in mind by the caller.
 */
    public void delete() {
        // The page is marked deleted. Header and footer lists are not cleared here.
        frameList = null;
        flowFrameList = null;
        locationMarkerList = null;
        pageType = PAGE_TYPE_DELETED;
    }

    public void setSide(int pageSide) {
        this.pageSide = pageSide;
    }

    public int getSide() {

        return pageSide;
    }


// *********************** PROPERTY METHODS ************************************* //

/**
 * Render the content of this page.
 */
    public void draw(Graphics2D g2d) {

        if (color != null) {
            // Work on a copy of the graphics so the clip set here does not carry over to the
            // frames drawn next.
            Graphics2D g = (Graphics2D)g2d.create();
            if (g instanceof Graphics2DBase) {
                ((Graphics2DBase)g).setFrameRoot();
            }

            double x = 0.0;
            double y = 0.0;
            double width = size.getWidth().getAs(JCUnit.POINTS);
            double height = size.getHeight().getAs(JCUnit.POINTS);
            g.setClip(new Rectangle2D.Double(x, y, width, height));

            JCDrawStyle style = new JCDrawStyle();
            style.setFillForegroundColor(color);
            style.makeImmutable();
            // The background box is built on the first draw and reused afterwards, so it keeps the
            // size and style from that draw.
            if (background == null) {
                background = new BoxRender(new JCUnit.Point(), size, style);
                ((BoxRender)background).setFilled(true);
            }
            background.draw(g);
            g.dispose();
        }

// go through the local markers and if the page-relative locations
// show up create Hyperlink entries in the document
        if (document != null && document.getPrinter().supportsHyperlinks()) {

            // Markers are consumed, not just read: each one is removed after it is looked at, so
            // hyperlink locations are added on the first draw only. Markers whose type is not 2
            // are dropped without output.
            while (locationMarkerList != null && locationMarkerList.size() > 0) {
                LocationMarker marker = (LocationMarker)locationMarkerList.get(0);
                if (marker.getLocationType() == 2) {
// need a location
                    Point2D.Double location = getRenderLocation(marker, true, true);
                    document.getPrinter().addHyperlinkLocation(location, marker.getLocationName());
                }
                locationMarkerList.remove(0);
            }
        }

// draw the frames
        Iterator     it = null;
// Markup output draws only the flow frames
        if (g2d instanceof Markup) {
            // Markup output walks only the flow list, so header, footer and other frames not in
            // that list are not drawn there.
            it = flowFrameList.iterator();
        }
        else {
            it = frameList.iterator();
        }

        // The test relies on && binding tighter than ||: a frame in neither the header nor the
        // footer list is always drawn, and only header/footer frames go through the type checks. A
        // FIRST_PAGE_IN_SECTION frame is drawn only on the first page of a section. Left and right
        // frames are drawn only on their own side. Left, right and non-facing frames are all
        // skipped on a section's first page when firstPageDifferent is set.
        while (it.hasNext()) {

            JCFrame frame = (JCFrame)it.next();
            List headerList = getHeaderFrameList();
            List footerList = getFooterFrameList();
// headers and footers are drawn only when their type fits this page
            if ((headerList == null || !headerList.contains(frame)) &&
                 (footerList == null || !footerList.contains(frame)) ||
                 (frame.getHeaderFooterType() != JCFrame.FIRST_PAGE_IN_SECTION || firstPageInSection) &&
                 (frame.getHeaderFooterType() != JCFrame.FACING_RIGHT_PAGE ||
                     getSide() == JCPage.RIGHT_SIDE && (!firstPageInSection || !firstPageDifferent)) &&
                 (frame.getHeaderFooterType() != JCFrame.FACING_LEFT_PAGE ||
                     getSide() == JCPage.LEFT_SIDE && (!firstPageInSection || !firstPageDifferent)) &&
                 (frame.getHeaderFooterType() != JCFrame.NON_FACING_PAGE ||
                     !firstPageInSection || !firstPageDifferent)

                 ) {

                JCUnit.Point location = frame.getLocation();

                double x = location.getX().getAs(JCUnit.POINTS);
                double y = location.getY().getAs(JCUnit.POINTS);

                JCUnit.Dimension size  = frame.getSize();
                double width = size.getWidth().getAs(JCUnit.POINTS);
                double height = size.getHeight().getAs(JCUnit.POINTS);

                // Frames on a left page are shifted left by the gutter, but only when the document
                // uses facing pages. Right pages and non-facing documents are not moved.
                if (gutter != null && document != null && document.hasFacingPages() && getSide() == JCPage.LEFT_SIDE) {
                    x -= gutter.getAs(JCUnit.POINTS);
                }

                // A fresh copy per frame keeps each frame's clip and translation from affecting
                // the next frame.
                Graphics2D g = (Graphics2D)g2d.create();
                if (g instanceof Graphics2DBase) {
                    ((Graphics2DBase)g).setFrameRoot();
                }

                g.setClip(new Rectangle2D.Double(x, y, width, height));
                g.translate(x, y);

// apply the clip mask
                JCUnit.Margins clipMask = frame.getClipMask();
                // The clip mask is applied after translate, so its values are frame-relative.
                // Right and bottom are used as width and height, not as insets.
                if (clipMask != null) {
                    x = clipMask.getLeft().getAs(JCUnit.POINTS);
                    y = clipMask.getTop().getAs(JCUnit.POINTS);
                    width = clipMask.getRight().getAs(JCUnit.POINTS);
                    height = clipMask.getBottom().getAs(JCUnit.POINTS);

                    g.setClip(new Rectangle2D.Double(x, y, width, height));
                }

                frame.draw(g);
                g.dispose();
            }
        }

        if (Redir.isEval() != getValue() && Redir.isExpired() == getValue()) {
            drawEvalWatermark(g2d);
        }
        else
        if (Redir.isDevelopmentLicense() != getValue()) {
            drawDevelopmentWatermark(g2d);
        }
    }

    private static int curValue = 0;
/**
 * Sum of the first divisors of the time value up to its square root,
 * computed once and cached.
 */
    private static final int getValue() {
        if (curValue == 0) {
            long time = Redir.getTimeValue();

            long sqr = 1;
            for (; (sqr * sqr) <= time; sqr += 10);
            for (; (sqr * sqr) > time; sqr --);

            long sum = 0;
            int maxP = 12, index = 1;
            for (int j = 2; index < maxP; j++) {
                if (j > sqr) {
                    break;
                }
                if (time % j == 0) {
                    sum += j;
                    index++;
                }
            }
            if (sum == 0) {
                sum = ((time % 100) + 19);
            }
            curValue = (int)sum;
        }
        return curValue;
    }

/**
 * Clone an instance of this page.
 */
   public Object clone() throws CloneNotSupportedException {

        JCPage page = (JCPage) super.clone();

// name
        if (templateName != null) {
            page.templateName = new String(templateName);
        }

// frames
        page.flowFrameList = new Vector();
        // Flow, header and footer lists are rebuilt to point at the clone's own frames rather than
        // this page's.
        cloneFrameList(flowFrameList, page.flowFrameList, frameList, page.frameList);

        page.headerFrameList = new Vector();
        cloneFrameList(headerFrameList, page.headerFrameList, frameList, page.frameList);
        page.footerFrameList = new Vector();
        cloneFrameList(footerFrameList, page.footerFrameList, frameList, page.frameList);

        return page;
    }

/**
 * Utility method for use within clone.
 * Constructs list of frames on the clone.
 */
    protected void cloneFrameList(List srcList, List destList, List srcFrameList, List destFrameList) {

        // A null source list leaves the destination as created, that is, empty.
        if (destList == null || srcList == null) {
            return;
        }

        // Frames are mapped by position: a frame found at index i of srcFrameList becomes the
        // frame at index i of destFrameList, so both lists must be in the same order. For example,
        // source flow [f2] with frameList [f0, f1, f2] becomes [destFrameList[2]]. A frame not
        // found in srcFrameList is left out. Matching is by identity, not equals.
        List newList = new ArrayList(srcList.size());
        for (int index = 0; index < srcList.size(); index++) {
            JCFrame frame = (JCFrame)srcList.get(index);

            for (int inner = 0; inner < srcFrameList.size(); inner++) {
                if (srcFrameList.get(inner) == frame) {
                    newList.add((JCFrame)destFrameList.get(inner));
                    break;
                }
            }
        }
        destList.clear();
        destList.addAll(newList);
    }

    /**
     * Remaps the flow and section template references from sourceTemplates to the entry at the
     * same index in newTemplates, using identity. A reference with no match keeps pointing at the
     * old template. Each reference is remapped at most once.
     */
    public void resolveClone(List sourceTemplates, List newTemplates) {

        boolean flowDone = false;
        boolean sectionDone = false;
        int size = sourceTemplates.size();
        for (int index = 0; index < size; index++) {
            JCPage sourcePage = (JCPage)sourceTemplates.get(index);
            if (!flowDone && flowPageTemplate != null && flowPageTemplate == sourcePage) {
                flowPageTemplate = (JCPage)newTemplates.get(index);
                flowDone = true;
            }
            if (!sectionDone && flowSectionTemplate != null && flowSectionTemplate == sourcePage) {
                flowSectionTemplate = (JCPage)newTemplates.get(index);
                sectionDone = true;
            }
            if (flowDone && sectionDone) {
                break;
            }
        }
    }

}
