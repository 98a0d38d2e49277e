/*
 * Builds page templates from SAX events and collects them in the order their closing tags arrive.
 * A page element describes its frames directly: the location, size, border, column and margin
 * elements inside each frame element fill that frame in, and the frame is filed when it closes. A
 * simple-page element instead gathers margins, a gutter, header and footer flags and body
 * settings. When its body closes, the body frame's box is computed from these and header and
 * footer frames are derived above and below it. The current page, the current frame and the unit
 * of measure are shared fields carried between callbacks. After endDocument the flow page and flow
 * section names are swapped for the matching parsed templates, and only then does
 * getParsedTemplates return the list.
 */
package com.klg.jclass.sreport.xml;

import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCPage;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.util.JCTypeConverter;
import com.klg.jclass.util.swing.JCSwingTypeConverter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the page templates and returns a list of parsed
 * JCPage objects.
 */

public class PageTemplateHandler extends SRDefaultHandler
{
    /**
     * The template being built; it is null between pages, so page-level child elements work only
     * inside page or simple-page.
     */
    protected JCPage page = null;
    /**
     * Every frame of the current page, including the generated body, header and footer frames of a
     * simple page; a new list is made for each page and handed to that page when it closes.
     */
    protected List frames = null;
    protected List headerFrames = null;
    protected List footerFrames = null;
    /**
     * Frames that content flows through: named frames for a plain page, and the body frame for a
     * simple page.
     */
    protected List flowFrames = null;
    /**
     * The frame whose child elements are being parsed. It is non-null from a frame or body start
     * tag until its end tag, and that tells parseSize, parseLocation and the simple-page margin
     * branch whether a child element belongs to a frame or to the page.
     */
    protected JCFrame frame = null;
    /**
     * These are generated by sizeBody and moved into the page lists, then cleared, when the body
     * closes; the First pair is filled only when the page is marked first-page-different.
     */
    protected JCFrame headerFrame = null;
    protected JCFrame headerFrameFirst = null;
    protected JCFrame footerFrame = null;
    protected JCFrame footerFrameFirst = null;
    /**
     * Unit for every length this handler reads. A unit attribute on page, simple-page or frame
     * sets it, and it is never reset, so a later page without that attribute inherits the last
     * unit seen.
     */
    protected JCUnit varUnit = JCUnit.INCHES;
    protected List templates = null;
    /**
     * Set only by endDocument; until then getParsedTemplates returns null.
     */
    protected boolean isComplete = false;

    // variables used by simple page parsing
    protected int simplePageCounter = 0;
    /**
     * Number the header and footer frame names within one simple page; createSimplePage resets
     * both to 0.
     */
    protected int simpleHeaderCounter = 0;
    protected int simpleFooterCounter = 0;
    protected boolean inSimplePage = false;
    /**
     * The sides run top, bottom, left, right, as in parseMargin: half an inch at top and bottom,
     * and 1.25 inches at left and right.
     */
    protected JCUnit.Margins defaultSimplePageMargin = 
        new JCUnit.Margins(JCUnit.INCHES, 0.5, 0.5, 1.25, 1.25);
    /**
     * Replaced by a margin element that appears in a simple page outside the body, and set back to
     * the default when the simple page ends.
     */
    protected JCUnit.Margins simpleMargin = defaultSimplePageMargin;
    /**
     * Height reserved for the header above the body, or the footer below it, whenever no matching
     * offset is given.
     */
    protected JCUnit.Measure headerFooterHeight = new JCUnit.Measure(JCUnit.INCHES, 0.5);
    protected boolean hasHeader = false;
    protected boolean hasFooter = false;
    /**
     * Body settings collected while a simple page is open and read by sizeBody; endElement resets
     * them after each body.
     */
    protected JCUnit.Measure bodyTopOffset = null;
    protected JCUnit.Measure bodyBottomOffset = null;
    protected int bodyColumnCount = 1;
    protected JCUnit.Measure bodyColumnSpacing = null;
    protected JCUnit.Margins bodyMargin = null;

    public static final String SIMPLE_HEADER_NAME_PREFIX = "ServerReport-Simple-Header-";
    public static final String SIMPLE_FOOTER_NAME_PREFIX = "ServerReport-Simple-Footer-";
    public static final String SIMPLE_BODY_NAME_PREFIX = "ServerReport-Simple-Body-";

    public PageTemplateHandler()
    {
        templates = new ArrayList();
    }
    
    public void startElement(String namespaceURI, String localName, 
                             String qName, Attributes atts)
        throws SAXException
    {
        // Elements are told apart by qualified name only; the namespace and local name are not
        // consulted.
        if(qName.equals("page"))
            createPage(atts);
        else if(qName.equals("frame"))
            createFrame(atts);
        else if(qName.equals("location"))
            parseLocation(atts);
        else if(qName.equals("size"))
            parseSize(atts);
        else if(qName.equals("border"))
            parseBorder(atts);
        else if(qName.equals("column"))
            parseColumn(atts);
        else if(qName.equals("margin"))
            if(!inSimplePage)
                parseAndSetMargin(atts);
            else
                if(frame != null)
                    bodyMargin = parseMargin(atts);
                else
                    simpleMargin = parseMargin(atts);
        else if(qName.equals("flow-frame"))
            addFlowFrame(atts);
        else if(qName.equals("flow-page"))
            setFlowPage(atts);
        else if(qName.equals("flow-section"))
            setFlowSection(atts);
        else if(qName.equals("simple-page"))
        {
            // Raised before the page is built and cleared in endElement. While it is true, margin
            // and column elements feed the simple-page fields instead of a frame: a margin with a
            // body open sets bodyMargin, and otherwise sets the page margin.
            inSimplePage = true;
            createSimplePage(atts);
        }
        else if(qName.equals("gutter"))
            setGutter(atts);
        else if(qName.equals("first-page-different"))
            page.setFirstPageDifferent(true);
        else if(qName.equals("header"))
            hasHeader = true;
        else if(qName.equals("footer"))
            hasFooter = true;
        else if(qName.equals("body"))
            createBody(atts);
    }

    protected void setFlowSection(Attributes atts)
    {
        // This template carries only a name. getRealPages later replaces it with the parsed
        // template of that name, or with the owning page if no template has that name.
        JCPage flowSection = new JCPage(atts.getValue("name"));
        flowSection.setPageType(JCPage.PAGE_TYPE_TEMPLATE);
        page.setFlowSectionTemplate(flowSection);
    }

    protected void setFlowPage(Attributes atts)
    {
        // Uses the same name-placeholder scheme as setFlowSection, but for the flow page.
        JCPage flowPage = new JCPage(atts.getValue("name"));
        flowPage.setPageType(JCPage.PAGE_TYPE_TEMPLATE);
        page.setFlowPageTemplate(flowPage);
    }

    protected void addFlowFrame(Attributes atts)
    {
        JCFrame flowFrame = null;
        String name = atts.getValue("name");
        // Searches only frames whose end tag has already been seen, so a flow-frame must follow
        // the frame it names; if several frames share that name, the first one wins.
        for(int i=0;i<frames.size();i++)
            if(((JCFrame)frames.get(i)).getName().equals(name))
            {
                flowFrame = (JCFrame)frames.get(i);
                break;
            }
        // When no frame matches, null is added to the list.
        flowFrames.add(flowFrame);
    }

    protected void parseAndSetMargin(Attributes atts)
    {
        JCUnit.Margins margins = parseMargin(atts);
        // Applies to the current frame, so in a plain page the margin element must sit inside a
        // frame element.
        frame.setMargins(margins);
    }

    protected JCUnit.Margins parseMargin(Attributes atts)
    {
        // Each side passes 0.5 as its default and is read in the current unit.
        double top = JCTypeConverter.toDouble(atts.getValue("top"), 0.5);
        double bottom = JCTypeConverter.toDouble(atts.getValue("bottom"), 0.5);
        double left = JCTypeConverter.toDouble(atts.getValue("left"), 0.5);
        double right = JCTypeConverter.toDouble(atts.getValue("right"), 0.5);
        
        return new JCUnit.Margins(varUnit, top, bottom, left, right);
    }

    protected void parseColumn(Attributes atts)
    {
        int index = atts.getIndex("spacing");
        // Spacing is applied only when the attribute is present; otherwise no spacing is set by
        // this element.
        double spacing = 0.0;
        if(index>-1)
            spacing = JCTypeConverter.toDouble(atts.getValue(index), 1);
        
        int count = JCTypeConverter.toInt(atts.getValue("count"),1);
        
        // In a simple page the count and spacing are held until sizeBody, because the body frame's
        // box is not yet known; the count defaults to 1.
        if(inSimplePage)
        {
            bodyColumnCount = count;
            if(index>-1)
                bodyColumnSpacing = new JCUnit.Measure(varUnit, spacing);
        }
        else
        {
            frame.setColumnCount(count);
            if(index>-1)
                frame.setColumnSpace(new JCUnit.Measure(varUnit, spacing));
        }
    }

    protected void parseBorder(Attributes atts)
    {
        JCDrawStyle border = new JCDrawStyle();
        border.setLineType(parseType(atts.getValue("type")));

        int index = atts.getIndex("color");
        if(index>-1)
            border.setForegroundColor(JCSwingTypeConverter.toColor(atts.getValue(index)));
        index = atts.getIndex("thickness");
        if(index>-1)
        {
            double thickness = JCTypeConverter.toDouble(atts.getValue(index), 1);
            border.setLineWidth(new JCUnit.Measure(varUnit, thickness));
        }
        // Replaces any border the current frame had; the line type comes from the type attribute,
        // followed by the optional color and thickness.
        frame.setBorder(border);
    }

    protected void parseSize(Attributes atts)
    {
        // Width and height each pass 1.0 as the default. With no open frame the size goes to the
        // page, and with neither a frame nor a page open the element has no effect.
        double width = JCTypeConverter.toDouble(atts.getValue("width"), 1.0);
        double height = JCTypeConverter.toDouble(atts.getValue("height"), 1.0);
        // make sure not meant for a frame
        if(frame == null && page != null)
            page.setSize(new JCUnit.Dimension(varUnit, width, height));
        else if(frame != null)
            frame.setSize(new JCUnit.Dimension(varUnit, width, height));
    }

    protected void parseLocation(Attributes atts)
    {
        double x = JCTypeConverter.toDouble(atts.getValue("x"), 1.0);
        double y = JCTypeConverter.toDouble(atts.getValue("y"), 1.0);
        // Outside a frame the location is given to the page, which must already exist.
        if(frame == null)
            page.setLocation(new JCUnit.Point(varUnit, x, y));
        else
            frame.setLocation(new JCUnit.Point(varUnit, x, y));
    }

    protected void createFrame(Attributes atts)
    {
        // A new frame replaces the current one; the frame end tag files it in frames and clears
        // the field.
        frame = new JCFrame(atts.getValue("name"));
        int index = atts.getIndex("unit");
        // The unit chosen here stays in force after the frame closes, for the rest of the page and
        // beyond.
        if(index >-1)
            varUnit = getUnit(atts.getValue(index));

        index = atts.getIndex("color");
        if(index>-1)
        {
            Color color = JCSwingTypeConverter.toColor(atts.getValue(index));
            frame.setColor(color);
        }

        index = atts.getIndex("contents-rotation");
        if(index>-1)
        {
            double rotation = JCTypeConverter.toDouble(atts.getValue(index), 0.0);
            frame.setContentsRotation(rotation);
        }
    }
    
    protected void createBody(Attributes atts)
    {
        // Body frames are named by the simple-page counter, so the body of the first simple page
        // is named ServerReport-Simple-Body-1.
        frame = new JCFrame(SIMPLE_BODY_NAME_PREFIX+simplePageCounter);
        int index = atts.getIndex("top-offset");
        if(index>-1)
        {
            String val = atts.getValue(index);
            // An offset replaces the header or footer reserve in sizeBody; 0 is passed as the
            // conversion default.
            bodyTopOffset = new JCUnit.Measure(varUnit, JCTypeConverter.toDouble(val,0));
        }

        index = atts.getIndex("bottom-offset");
        if(index>-1)
        {
            String val = atts.getValue(index);
            bodyBottomOffset = new JCUnit.Measure(varUnit, JCTypeConverter.toDouble(val,0));
        }

    }

    /**
     * Lays out the body of a simple page when its end tag arrives, using the page size,
     * simpleMargin, gutter and offsets, and then builds header and footer frames around it. With
     * the default 8.5 by 11 inch page, default margins and no offsets, the top is 0.5 + 0.5 = 1.0,
     * the height is 11 − 1.0 − 0.5 − 0.5 = 9.0, the left edge is 1.25 and the width is 8.5 − 2.5 =
     * 6.0.
     */
    protected void sizeBody()
    {
        // set the Y
        JCUnit.Measure yTopRealValue = simpleMargin.getTop();
        // Copying the top margin into a new inches Measure keeps the add below from changing
        // simpleMargin itself.
        JCUnit.Measure yTop = new JCUnit.Measure(JCUnit.INCHES, yTopRealValue.getAs(JCUnit.INCHES));
        if(bodyTopOffset != null)
            yTop.add(bodyTopOffset);
        // no top offset was set, so space for header
        else
            yTop.add(headerFooterHeight);

        // set the height
        JCUnit.Measure height = 
            new JCUnit.Measure(page.getSize().getHeight().getAs(JCUnit.INCHES));
        // Works on a copy of the page height, so the page size is untouched while the top
        // position, the bottom margin and then the bottom offset or footer reserve are taken off.
        height.subtract(yTop);
        height.subtract(simpleMargin.getBottom());
        if(bodyBottomOffset != null)
            height.subtract(bodyBottomOffset);
        // no bottom-offset, so space for footer
        else
            height.subtract(headerFooterHeight);
        
        // set the X
        JCUnit.Measure gutter = page.getGutter();
        double gutterValue = 0.0;
        if(gutter != null)
            gutterValue = gutter.getAs(JCUnit.INCHES);
        // leave space for gutter, and then move over to the actual left margin
        JCUnit.Measure xLeft = new JCUnit.Measure(JCUnit.INCHES, gutterValue);
        // The gutter shifts the body right and narrows it by the same amount: a 0.5 inch gutter on
        // the default page gives x 1.75 and width 5.5.
        xLeft.add(simpleMargin.getLeft());

        // set the width
        JCUnit.Measure width = (JCUnit.Measure)page.getSize().getWidth().clone();
        if(gutter != null)
            width.subtract(gutter);
        width.subtract(simpleMargin.getLeft());
        width.subtract(simpleMargin.getRight());
        
        // Location and size are stored in inches, whatever unit the inputs used.
        frame.setLocation(new JCUnit.Point(JCUnit.INCHES, xLeft.getAs(JCUnit.INCHES), yTop.getAs(JCUnit.INCHES)));
        frame.setSize(new JCUnit.Dimension(JCUnit.INCHES, width.getAs(JCUnit.INCHES), height.getAs(JCUnit.INCHES)));
        // check if there were margin settings
        if(bodyMargin != null)
            frame.setMargins(bodyMargin);

        frame.setColumnCount(bodyColumnCount);
        if(bodyColumnSpacing != null)
            frame.setColumnSpace(bodyColumnSpacing);

        // create header and footer frames
        if(page.isFirstPageDifferent())
        {
            // The first-page pair, with type 4, is made before the regular pair, with type 0. So
            // when both exist, the first-page header takes name suffix 0 and the regular header
            // takes suffix 1, and the footers are numbered the same way.
            if(hasHeader)
                headerFrameFirst = createHeaderFooter(4, true, frame);
            if(hasFooter)
                footerFrameFirst = createHeaderFooter(4, false, frame);
        }
        if(hasHeader)
            headerFrame = createHeaderFooter(0, true, frame);
        
        if(hasFooter)
            footerFrame = createHeaderFooter(0, false, frame);
    }

    /**
     * Builds a header or footer frame that shares the body's x and width. A header runs from the
     * top margin down to the body's top, and a footer runs from the body's bottom down to the
     * bottom margin. With the default body at y 1.0 and height 9.0 on an 11 inch page, the header
     * sits at 0.5 with height 0.5, and the footer sits at 10.0 with height 0.5.
     */
    protected JCFrame createHeaderFooter(int type, boolean isHeader, JCFrame frame)
    {
        JCFrame retval;
        if(isHeader)
        {
            retval = new JCFrame(SIMPLE_HEADER_NAME_PREFIX+simpleHeaderCounter);
            simpleHeaderCounter++;
        }
        else
        {
            retval = new JCFrame(SIMPLE_FOOTER_NAME_PREFIX+simpleFooterCounter);
            simpleFooterCounter++;
        }
        retval.setHeaderFooterType(type);

        // Clones keep the later arithmetic from changing the body frame's own location and size.
        JCUnit.Measure xLeft = (JCUnit.Measure)frame.getLocation().getX().clone();
        JCUnit.Measure width = (JCUnit.Measure)frame.getSize().getWidth().clone();
        
        JCUnit.Measure yTop;
        JCUnit.Measure height;

        if(isHeader)
        {
            yTop = (JCUnit.Measure)simpleMargin.getTop().clone();
            height = (JCUnit.Measure)frame.getLocation().getY().clone();
            height.subtract(simpleMargin.getTop());
        }
        // footer
        else
        {
            yTop = new JCUnit.Measure(JCUnit.INCHES, 0.0);
            yTop.add(frame.getLocation().getY());
            yTop.add(frame.getSize().getHeight());
            height = (JCUnit.Measure)page.getSize().getHeight().clone();
            height.subtract(yTop);
            height.subtract(simpleMargin.getBottom());
        }
        
        retval.setLocation(new JCUnit.Point(JCUnit.INCHES, xLeft.getAs(JCUnit.INCHES), yTop.getAs(JCUnit.INCHES)));
        retval.setSize(new JCUnit.Dimension(JCUnit.INCHES, width.getAs(JCUnit.INCHES), height.getAs(JCUnit.INCHES)));
        JCUnit.Margins bodyMargins = frame.getMargins();
        // Top and bottom margins are zero, while left and right are copied from the body frame's
        // margins.
        retval.setMargins(new JCUnit.Margins(JCUnit.INCHES, 0.0, 0.0, bodyMargins.getLeft().getAs(JCUnit.INCHES), bodyMargins.getRight().getAs(JCUnit.INCHES)));

        return retval;
    }

    protected void setGutter(Attributes atts)
    {
        int index = atts.getIndex("width");
        if(index>-1)
        {
            double gutterVal = JCTypeConverter.toDouble(atts.getValue(index), 1.0);
            // sizeBody reads the gutter when the body closes, so a gutter element after the body
            // does not affect that body's box.
            page.setGutter(new JCUnit.Measure(varUnit, gutterVal));
        }
    }

    protected void createPage(Attributes atts)
    {
        // Replaces any page still open; the header and footer lists are not created here.
        page = new JCPage(atts.getValue("name"));
        page.setPageType(JCPage.PAGE_TYPE_TEMPLATE);
        int index = atts.getIndex("unit");
        if(index>-1)
            varUnit = getUnit(atts.getValue(index));

        index = atts.getIndex("color");
        if(index>-1)
        {
            Color color = JCSwingTypeConverter.toColor(atts.getValue(index));
            page.setColor(color);
        }
        
        index = atts.getIndex("orientation");
        if(index>-1)
        {
            String val = atts.getValue(index);
            // A value other than these three leaves the orientation as it was.
            if(val.equals("automatic"))
                page.setOrientation(JCPage.ORIENTATION_AUTOMATIC);
            else if(val.equals("portrait"))
                page.setOrientation(JCPage.ORIENTATION_PORTRAIT);
            else if(val.equals("landscape"))
                page.setOrientation(JCPage.ORIENTATION_LANDSCAPE);
        }

        // Because getBool is used, only true, True or TRUE set this flag; any other text gives
        // false.
        index = atts.getIndex("first");
        if(index>-1)
            page.setFirstTemplate(getBool(atts.getValue(index)));

        // Fresh lists are made for each page, and the sizes are capacity hints only.
        frames = new ArrayList(10);
        flowFrames = new ArrayList(10);
    }
    
    protected void createSimplePage(Attributes atts)
    {
        // increase counter, since a new page is starting
        simplePageCounter++;
        // Header and footer numbering restarts with each simple page, while the page counter above
        // keeps rising across the document.
        simpleHeaderCounter = 0;
        simpleFooterCounter = 0;
        
        // The page starts at 8.5 by 11 inches; a size element inside the simple page but outside a
        // body still overrides this.
        page = new JCPage(atts.getValue("name"));
        page.setPageType(JCPage.PAGE_TYPE_TEMPLATE);
        // set defaults
        page.setSize(new JCUnit.Dimension(JCUnit.INCHES, 8.5, 11.0));

        int index = atts.getIndex("unit");
        if(index>-1)
            varUnit = getUnit(atts.getValue(index));

        index = atts.getIndex("orientation");
        if(index>-1)
        {
            String val = atts.getValue(index);
            if(val.equals("automatic"))
                page.setOrientation(JCPage.ORIENTATION_AUTOMATIC);
            else if(val.equals("portrait"))
                page.setOrientation(JCPage.ORIENTATION_PORTRAIT);
            else if(val.equals("landscape"))
                page.setOrientation(JCPage.ORIENTATION_LANDSCAPE);
        }

        index = atts.getIndex("first");
        if(index>-1)
            page.setFirstTemplate(getBool(atts.getValue(index)));

        frames = new ArrayList(4);
        flowFrames = new ArrayList(1);
        headerFrames = new ArrayList(2);
        footerFrames = new ArrayList(2);

        // set up the Flow Page and Flow Section for the page
        setFlowPage(atts);
        // Both placeholders take the simple page's own name, so getRealPages resolves them to the
        // first template with that name, normally this page.
        setFlowSection(atts);
    }
    
    public void endElement(String namespaceURI, String localName, 
                           String qName)
        throws SAXException
    {
        // Closing either kind of page hands the lists to the page, appends the page to templates
        // and clears the per-page fields. For a plain page the header and footer lists handed over
        // are null, since only createSimplePage creates them.
        if(qName.equals("page") || qName.equals("simple-page"))
        {
            page.setFrameList(frames);
            page.setFlowFrameList(flowFrames);
            page.setHeaderFrameList(headerFrames);
            page.setFooterFrameList(footerFrames);
            templates.add(page);

            flowFrames = null;
            frames = null;
            headerFrames = null;
            footerFrames = null;
            page = null;

            // reset these after a page
            if(qName.equals("simple-page"))
            {
                inSimplePage = false;
                // varUnit is not part of this reset.
                simpleMargin = defaultSimplePageMargin;
                hasHeader = false;
                hasFooter = false;
            }
        }
        else if(qName.equals("frame"))
        {
            // A frame is listed only when it closes, which is why addFlowFrame can find only
            // earlier frames.
            frames.add(frame);
            frame = null;
        }
        
        // header and footer frames are handled once the body is finished
        else if(qName.equals("header"))
        {
            // do when finished with body
        }
        else if(qName.equals("footer"))
        {
            // do when finished with body
        }

        // once finished a body, care about header and footer frames
        else if(qName.equals("body"))
        {
            // sizeBody needs the body settings and the open frame, so it must run before they are
            // reset and before frame is cleared.
            sizeBody();

            bodyTopOffset = null;
            bodyBottomOffset = null;
            bodyColumnCount = 1;
            bodyColumnSpacing = null;
            bodyMargin = null;

            // Frames are listed in the order body, header, first-page header, footer, first-page
            // footer; the body is also added as a flow frame.
            frames.add(frame);
            flowFrames.add(frame);
            frame = null;
            
            if(headerFrame != null)
            {
                frames.add(headerFrame);
                headerFrames.add(headerFrame);
                headerFrame = null;
            }
            if(headerFrameFirst != null)
            {
                frames.add(headerFrameFirst);
                headerFrames.add(headerFrameFirst);
                headerFrameFirst = null;
            }
            if(footerFrame != null)
            {
                frames.add(footerFrame);
                footerFrames.add(footerFrame);
                footerFrame = null;
            }
            if(footerFrameFirst != null)
            {
                frames.add(footerFrameFirst);
                footerFrames.add(footerFrameFirst);
                footerFrameFirst = null;
            }
        }
    }
    
    /**
     We want to replace the page references with templates we know
     about.
    */
    protected void getRealPages()
    {
        // Runs once over the finished list, so a template can name another template that appears
        // later in the document.
        for(int i=0;i<templates.size();i++)
        {
            JCPage template = (JCPage)templates.get(i);
            JCPage flowPage = template.getFlowPageTemplate();
            JCPage realPage = getTemplateByName(templates, flowPage.getName());

            // found a real page, so replace our page with real page
            if(realPage!=null)
                template.setFlowPageTemplate(realPage);
            // no page by that name existed, so assume current page
            else
                template.setFlowPageTemplate(template);

            JCPage flowSection = template.getFlowSectionTemplate();
            realPage = getTemplateByName(templates, flowSection.getName());
            // found a real page, so replace our page with real page
            if(realPage!=null)
                template.setFlowSectionTemplate(realPage);
            // no page by that name existed, so assume current page
            else
                template.setFlowSectionTemplate(template);
        }
    }

    // util method to find a template by name in a list
    protected JCPage getTemplateByName(List list, String name)
    {
        // Linear search; with duplicate names the earliest template wins.
        for(int i=0;i<list.size();i++)
            if(((JCPage)list.get(i)).getName().equals(name))
                return (JCPage)list.get(i);
        return null;
    }

    public void endDocument()
    {
        // Resolution needs every page to have closed, which is why it runs here rather than in
        // endElement.
        getRealPages();
        isComplete = true;
    }

    /**
     Returns a list of JCPage objects.
    */
    public List getParsedTemplates()
    {
        // Before endDocument has run, this prints a message to standard error and returns null.
        if(isComplete)
            return templates;
        else
            System.err.println("Parsing isn't completed");
        return null;
    }
}
