package com.klg.jclass.sreport.rtf;

import com.klg.jclass.sreport.FontBase;
import com.klg.jclass.sreport.FontFileLookup;
import com.klg.jclass.sreport.FontLibrary;
import com.klg.jclass.sreport.Graphics2DBase;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCPage;
import com.klg.jclass.sreport.JCPrinter;
import com.klg.jclass.sreport.JCTab;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.RTFOutputProperties;
import com.klg.jclass.sreport.ttf.TTFFile;
import com.klg.jclass.sreport.ttf.TTFFontNames;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * This is the main print engine which drives the RTF generation of a document.  It deals with the translation of document events into RTF commands,
 * and formulates the header information from calls to the <code>{@link Graphics2DRTF}</code> class. This class defines methods
 * which drive the RTF output.  Plugins can use this by creating JCRTFPrinter and calling methods on it to output RTF directly.  Care must be taken to set up
 * the base font table before any output occurs.<br><br>
 *
 */
public class JCRTFPrinter extends JCPrinter {
//-----------------------------------------------------------------------------
// Constants
//-----------------------------------------------------------------------------

    public static final double POINTS_TO_TWIPS = 20.0;

//-----------------------------------------------------------------------------
// Member Variables
//-----------------------------------------------------------------------------

    /** Temporary holder for page output before appending to document output        */
    protected ByteArrayOutputStream pageStream = null;

    /** Temporary holder for document output for later positioning of resource maps */
    protected ByteArrayOutputStream docStream  = null;

    /** Mapping of FontEntry's to their names */
    protected Hashtable    fontTable = new Hashtable();

    /** Mapping of FontFamilyEntry's to their names */
    protected Hashtable    fontFamilyTable = new Hashtable();

    /** Font table index, updated as font entries get added */
    protected int          fontIndex = 0;

    /** Mapping of Color's to their indices into the color table */
    protected Hashtable    colorTable = new Hashtable();

    /** Color table index, updated as color entries get added */
    protected int          colorIndex = 1;

    /** Output command buffer */
    protected StringBuffer outputLine = new StringBuffer();

    /** Mapping of JCTextStyle's to their indices into the stylesheet */
    protected Hashtable styleTable = new Hashtable();

    /** Text style table index, updated as text entires get added */
    protected int          styleIndex = 0;

    /** Indicates if a mirrored document is being produced (left- and right-hand pages) */
    protected boolean      hasFacingPages = false;

    /** Indicates if the document setup has occured */
    protected boolean docOpen = false;

    /** Stack of subOSs to pop to returning from marker temporary marker streams */
    protected Stack        osStack = new Stack();

    /** Temporary output stream to append of 'main' document stream */
    protected OutputStream subOS = null;

    /** Copy of the JCDocument's output properties */
    protected RTFOutputProperties rtfOutputProps = null;

//-----------------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------------

    /**
     * Constructs a new RTF printer
     * @param os            The output stream to write the rendered RTF data to
     */
    public JCRTFPrinter(OutputStream os) {
        this.os = os;

        // Index 0 of the color table is the RTF auto color, produced by the leading ";" after
        // \colortbl. colorIndex therefore starts at 1, black is fixed at 1, and addToColorTable
        // returns 0 for a null color, which means auto.
        addToColorTable(new Color(0,0,0)); // reserve a slot in the color table for black
        FontLibrary.initFontLibrary();     // trigger the FontLibrary to force it to init
    }

//-----------------------------------------------------------------------------
// Methods
//-----------------------------------------------------------------------------

    public boolean isDocOpen(){
        return this.docOpen;
    }//end isDocOpen()


    public void setup() {
    }//end setup()


    public boolean isImageScalable() {
        return true;
    }//end isImageScalable()


    /**
     * Opens the document for rendering.
     * @param bounds    The box to draw in
     * @param document  The JCDocument that is being printed
     */
    public void openDocument(Rectangle2D bounds, JCDocument document) {
        super.openDocument(bounds, document);

        // docStream is pushed first and pageStream on top of it, so page content collects in the
        // page buffer and completed pages land in docStream.
        docStream = new ByteArrayOutputStream();
        pushOutputStream(docStream);

        pageStream = new ByteArrayOutputStream();
        pushOutputStream(pageStream);

        if (document != null) {
            if (document.hasFacingPages()) {
                hasFacingPages = true;
            }//end if

            // The document's output properties must be RTFOutputProperties, or this cast fails.
            rtfOutputProps = (RTFOutputProperties)document.getOutputProperties();
        }//end if

        docOpen = true;
    }//end openDocument(Rectangle2D, JCDocument)


    /**
     * Closes the document once done.
     * @param bounds    The box to draw in
     */
    public void closeDocument(Rectangle2D bounds) {
        // The header and the font, color and style tables must come before the body, but they are
        // only complete after every page has been rendered. That is why the body was buffered in
        // docStream and is written last. Once both streams are popped, subOS is null and output
        // goes to the base printer.
        flushOutputLine();
        // Whatever is still in the page stream since the last endPage is not copied into the
        // document.
        popOutputStream();   // page stream
        popOutputStream();   // document stream

        pageStream = null;

        // output the RTF header
        output("{\\rtf1");
        output("\\ansi\\ansicpg1252");
        output("\\uc1");
        output("\\stshfdbch0\\stshfloch0\\stshfhich0\\stshfbi0\\deff0");
        flushOutputLine();

        // Write out the Font Table
        output("{\\fonttbl");

        // create a table that aligns with the input positions for all used fonts
        String[] fonts = new String[fontIndex];

        // get all of the fonts names
        for (Enumeration e = fontFamilyTable.keys(); e.hasMoreElements();) {
            String fontKey = (String) e.nextElement();
            FontFamilyEntry fe = (FontFamilyEntry) fontFamilyTable.get(fontKey);
            // fonts[] is indexed by family number, so the \fN entries written below match the
            // numbers handed out by addToFontTable.
            fonts[fe.index] = fontKey;
        }//end for

        // Output all of the font names
        for (int x = 0; x < fonts.length; x++) {
            String f = fonts[x];

            // A slot with no family is skipped, leaving a gap in the \f numbering rather than
            // shifting the later entries.
            if (f != null) {
                output("{\\f" + x);

                // get the first font to be used for generating the font table entry header
                FontEntry fe = (FontEntry) ((FontFamilyEntry) fontFamilyTable.get(f)).fontEntries.get(0);
                FontFileLookup flook = fe.flook;

                // get the font description from the TTF
                if (flook.fileType == FontFileLookup.TTF_FILE) {
                    try {
                        com.klg.jclass.sreport.ttf.TTFFile ttf = new com.klg.jclass.sreport.ttf.TTFFile();
                        com.klg.jclass.sreport.ttf.FontFileReader in = new com.klg.jclass.sreport.ttf.FontFileReader(flook.openInputStream(), (int) flook.getFileLength());
                        ttf.readFont(in, flook.getTTFFontNames().fontName);

                        // A status other than 1 is reported unless the font library suppresses
                        // messages. A status of 3 falls back to \fnil below.
                        if (!FontLibrary.getSuppressErrorMessages() && (ttf.getStatus() != TTFFile.STATUS_OK)) {
                            System.err.println(ttf.getStatusMessage());
                        }//end if

                        // write the font description to the font table
                        if (ttf.getStatus() == TTFFile.STATUS_FAILED) {
                            output("\\fnil ");
                        } else {
                            // IBM Family Class settings for RTF font families
                            switch (ttf.getIBMFamilyClass()) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 7:
                                    if (ttf.isFixedPitch()) {
                                        output("\\fmodern ");
                                    } else {
                                        output("\\froman ");
                                    }//end else
                                    break;
                                case 8:
                                    if (ttf.isFixedPitch()) {
                                        output("\\fmodern ");
                                    } else {
                                        output("\\fswiss ");
                                    }//end else
                                    break;
                                case 9:
                                    output("\\fdecor ");
                                    break;
                                case 10:
                                    output("\\fscript ");
                                    break;
                                case 12:
                                    output("\\ftech ");
                                    break;
                                default:
                                    output("\\fnil ");
                                    break;
                            }//end switch

                            // \fprq1 marks fixed pitch and \fprq2 variable pitch.
                            if (ttf.isFixedPitch()) {
                                output("\\fprq1");
                            } else {
                                output("\\fprq2");
                            }//end else

                            // output the panose 10-digit representation
                            byte[] panose = ttf.getPanose();

                            // Panose is written only when exactly 10 bytes are present, as 20 hex
                            // digits.
                            if ((panose != null) && (panose.length == 10)) {
                                output("{\\*\\panose ");

                                for (int y = 0; y < panose.length; y++) {
                                    // The byte overload masks the sign, so each byte gives exactly
                                    // two digits.
                                    output(formatHexString(panose[y], 2));
                                }//end for

                                output("}");
                            }//end if
                        }//end else
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The entry still gets a family and its name, which keeps the table
                        // complete when the font file cannot be read.
                        output("\\fnil "); // TODO: should this really be done, maybe we should pass it up the line?
                    }//end catch

                    FontLibrary.getTrueTypeFontProperties(f, FontLibrary.RTF);
                } else if (flook.fileType == FontFileLookup.NAMED_FONT) {
                    // Built-in fonts get fixed family, charset, pitch and panose values by name.
                    if (f.equals("Courier")) {
                        output("\\fmodern");
                        output("\\fcharset0");
                        output("\\fprq1");
                        output("{\\*\\panose 02070409020205020404}");
                    } else if (f.equals("Times")) {
                        output("\\froman");
                        output("\\fcharset0");
                        output("\\fprq2");
                        output("{\\*\\panose 00000000000000000000}");
                    } else if (f.equals("AvanteGarde")) {
                        // TODO: need to make sure AvanteGarde is the right one
                        output("\\fswiss");
                        output("\\fcharset0");
                        output("\\fprq2");
                        output("{\\*\\panose 00000000000000000000}");
                    } else if (f.equals("Helvetica")) {
                        output("\\fswiss");
                        output("\\fcharset0");
                        output("\\fprq2");
                        output("{\\*\\panose 020b0604020202020204}");
                    } else if (f.equals("Helvetica-Narrow")) {
                        output("\\fswiss");
                        output("\\fcharset0");
                        output("\\fprq2");
                        output("{\\*\\panose 00000000000000000000}");
                    } else if (f.equals("ITC Bookman")) {
                        output("\\froman");
                        output("\\fcharset0");
                        output("\\fprq2");
                        output("{\\*\\panose 00000000000000000000}");
                    } else if (f.equals("NewCenturySchlbk")) {
                        output("\\froman");
                        output("\\fcharset0");
                        output("\\fprq2");
                        output("{\\*\\panose 00000000000000000000}");
                    } else if (f.equals("Palatino")) {
                        output("\\froman");
                        output("\\fcharset0");
                        output("\\fprq2");
                        output("{\\*\\panose 00000000000000000000}");
                    } else {
                        output("\\fnil ");
                        output("\\fcharset0"); // TODO: question this line
                    }//end if
                } else {
                    output("\\fnil ");
                    output("\\fcharset0"); // TODO: question this line
                }//end else

                // Each entry ends as "{\fN <family flags> name;}".
                output(f);
                output(";}");
            }//end if
        }//end for

        output("}");
        flushOutputLine();

        // Write out the Color Table
        output("{\\colortbl;");

        // Construct a list of color entries that aligns with the table indices
        Color[] colors = new Color[colorIndex];

        for (Enumeration e = colorTable.keys(); e.hasMoreElements();) {
            Color c = (Color) e.nextElement();
            Integer indexVal = (Integer) colorTable.get(c);
            colors[indexVal.intValue()] = c;
        }//end for

        // Slot 0 is the implicit auto color, so only colors from index 1 onward are written.
        for (int x = 1; x < colors.length; x++) {
            Color c = colors[x];

            if (c != null) {
                output("\\red" + c.getRed() + "\\green" + c.getGreen() + "\\blue" + c.getBlue() + ";");
            }//end if
        }//end for

        output("}");
        flushOutputLine();

        // Write out the Stylesheet
        output("{\\stylesheet");
        flushOutputLine();

        // Get a list of style entires that align with the table indicies
        Object[] styles = new Object[styleIndex];

        // styles[] is sized by styleIndex, which grows by two per style, so odd slots stay null.
        for (Enumeration e = styleTable.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();

            if (key != null) {
                Integer indexVal = (Integer) styleTable.get(key);
                styles[indexVal.intValue()] = key;
            }//end if
        }//end for

        // Output the stylesheet with the paragraph styles on even index and character styles on odd indeces
        for (int x = 0; x < styles.length; x++) {
            if (styles[x] == null) {
                continue;
            }//end if

            if (styles[x] instanceof JCTextStyle) {
                JCTextStyle ts = (JCTextStyle) styles[x];

                // Get the paragraph styles
                String s = paragraphStyleToRTFString(ts, true);

                if (s != null) {
                    output("{\\s" + x + s + ";}");
                    flushOutputLine();
                }//end if

                // Each text style takes two stylesheet slots: the even index x holds its paragraph
                // style (\s) and x + 1 holds its character style (\cs). The loop steps over the
                // odd slot here, so odd entries of styles[] are never read on their own.
                x++;

                // Get the character styles
                s = characterStyleToRTFString(ts, true);

                if (s != null) {
                    output("{\\*\\cs" + x + s + ";}");
                    flushOutputLine();
                }//end if
            } else if (styles[x] instanceof JCTableStyle) {
                // TODO: how/does RTF represent the table style?
            }//end if
        }//end for

        output("}");
        flushOutputLine();

        output("{\\*\\generator Quest Software's ServerReport 5.0.0;}");

        if (isCreationDateIncluded()){
            GregorianCalendar now = new GregorianCalendar();
            StringBuffer out = new StringBuffer("{");

            out.append("\\creatim");
            out.append("\\yr" + now.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, while RTF \mo counts from 1.
            out.append("\\mo" + (now.get(Calendar.MONTH) + 1));
            out.append("\\dy" + now.get(Calendar.DAY_OF_MONTH));
            out.append("\\hr" + now.get(Calendar.HOUR_OF_DAY));
            out.append("\\min" + now.get(Calendar.MINUTE));
            out.append("\\sec" + now.get(Calendar.SECOND));
            out.append("}");

            output(out.toString());
        }//end if

        flushOutputLine();

        if (hasFacingPages) {
            output("\\facingp");
        }//end if

        // The document-level margins are zero because each section sets its own margins in
        // beginPage.
        output("\\margl0\\margr0\\margt0\\margb0");
        flushOutputLine();

        // Write the contents
        if (docStream != null) {
            output(docStream.toByteArray());
            docStream = null;
        }//end if

        output("}");
        flushOutputLine();

        super.closeDocument(bounds);
        graphics.dispose();

        pageStream = null;
        docStream = null;
        subOS = null;

        // The tables and counters are cleared and reset so the printer can be used for another
        // document. colorIndex returns to 1, which keeps slot 0 free.
        fontTable.clear();
        fontFamilyTable.clear();
        colorTable.clear();
        styleTable.clear();
        osStack.clear();

        fontIndex = 0;
        colorIndex = 1;
        styleIndex = 0;
    }//end closeDocument(Rectangle2D)


    /**
     * Creates a new page for the document.
     * @param bounds    The box to draw in
     * @param pageNo    The page number of the page to draw
     * @param page      The JCPage which contains the components to be drawn
     */
    public void beginPage(Rectangle2D bounds, int pageNo, JCPage page) {
        super.beginPage(bounds, pageNo, page);

        if (page != null) {
            // close the 'main' output stream
            boolean isPopped = false;

            // Section settings and the header and footer groups belong in the document stream
            // ahead of the page body. The page buffer is set aside while they are written and
            // pushed back afterwards.
            if (subOS == pageStream) {
                popOutputStream();
                isPopped = true;
            }//end if

            // write out any page setup
            if (page.isFirstPageDifferent()) {
                output("\\titlepg");
            } else {
                output("\\titlepg0");
            }//end else

            // lots of nifty page tags
            output("\\pgwsxn" + (int) (bounds.getWidth() * POINTS_TO_TWIPS));
            // Page sizes are written in twips, 20 per point. For example, a 612 x 792 point page
            // gives \pgwsxn12240 and \pghsxn15840.
            output("\\pghsxn" + (int) (bounds.getHeight() * POINTS_TO_TWIPS));

            if (isLandscape(bounds.getWidth(), bounds.getHeight())) {
                output("\\lndscpsxn");
            }//end if

            JCUnit.Measure gutter = page.getGutter();

            // A missing gutter counts as zero.
            if (gutter == null) {
                gutter = new JCUnit.Measure(JCUnit.INCHES, 0.0);
            }//end if

            output("\\guttersxn" + (int) ((gutter.getAs(JCUnit.POINTS)) * POINTS_TO_TWIPS));

            // write out the information for the first flow frame
            // we IGNORE any other flow frame
            List flowFrameList = page.getFlowFrameList();

            if ((flowFrameList != null) && (flowFrameList.size() > 0)) {
                // Only the first flow frame sets the section margins, columns and border.
                JCFrame sf = (JCFrame) flowFrameList.get(0);
                JCUnit.Margins margins = sf.getMargins();

                // calculate the left-most position
                JCUnit.Measure left = (JCUnit.Measure) sf.getLocation().getX().clone();
                // Left margin = frame x - gutter + frame left margin. For example, 72 - 0 + 0
                // points gives 1440 twips.
                left.subtract(gutter);
                left.add(margins.getLeft());

                // calculate the right position
                JCUnit.Measure fifty = (JCUnit.Measure) page.getSize().getWidth().clone();
                // Right margin = page width - frame x - frame width + right margin. For example,
                // 612 - 72 - 468 + 0 = 72 points.
                fifty.subtract(sf.getLocation().getX());
                fifty.subtract(sf.getSize().getWidth());
                fifty.add(margins.getRight());

                JCUnit.Measure top = (JCUnit.Measure) sf.getLocation().getY().clone();
                top.add(margins.getTop());

                // The bottom margin is measured from the height of bounds, whereas the right
                // margin uses the page size.
                JCUnit.Measure bottom = new JCUnit.Measure(JCUnit.POINTS, bounds.getHeight());
                bottom.subtract(sf.getLocation().getY());
                bottom.subtract(sf.getSize().getHeight());
                bottom.add(margins.getBottom());

                output("\\marglsxn" + (int) (left.getAs(JCUnit.POINTS) * POINTS_TO_TWIPS));
                output("\\margrsxn" + (int) (fifty.getAs(JCUnit.POINTS) * POINTS_TO_TWIPS));
                output("\\margtsxn" + (int) (top.getAs(JCUnit.POINTS) * POINTS_TO_TWIPS));
                output("\\margbsxn" + (int) (bottom.getAs(JCUnit.POINTS) * POINTS_TO_TWIPS));
                flushOutputLine();

                int colCount = sf.getColumnCount();

                // Columns are written only for more than one column, so a single column uses the
                // RTF default.
                if (colCount > 1) {
                    output("\\cols" + colCount);
                    output("\\colsx" + (int) (sf.getColumnSpace().getAs(JCUnit.POINTS) * POINTS_TO_TWIPS));
                    flushOutputLine();
                }//end if

                // write out the page border information
                JCDrawStyle ds = sf.getBorder();

                // A page border is written only for a style with a foreground color whose line
                // type is not 1, the type that maps to \brdrinset.
                if ((ds != null) && (ds.getLineType() != JCDrawStyle.LINE_TYPE_NONE) && (ds.getForegroundColor() != null)) {
                    output("\\pgbrdropt8");
                    flushOutputLine();

                    writeBorderSide("\\pgbrdrl", ds, margins.getLeft());
                    writeBorderSide("\\pgbrdrr", ds, margins.getRight());
                    writeBorderSide("\\pgbrdrt", ds, margins.getTop());
                    writeBorderSide("\\pgbrdrb", ds, margins.getBottom());
                }//end if
            }//end if

            // write out the header offset
            List headerFrameList = page.getHeaderFrameList();

            if ((headerFrameList != null) && (headerFrameList.size() > 0)) {
                JCFrame sf = (JCFrame) headerFrameList.get(0);
                // \headery is the distance from the top edge to the first header frame.
                double offset = sf.getLocation().getY().getAs(JCUnit.POINTS);
                output("\\headery" + (int) (offset * POINTS_TO_TWIPS));
            } else {
                output("\\headery0");
            }//end else

            // write out the footer offset
            List footerFrameList = page.getFooterFrameList();

            if ((footerFrameList != null) && (footerFrameList.size() > 0)) {
                JCFrame sf = (JCFrame) footerFrameList.get(0);
                // \footery is the distance from the bottom edge to the bottom of the first footer
                // frame. For example, 792 - (732 + 36) = 24 points, or 480 twips.
                double offset = page.getSize().getHeight().getAs(JCUnit.POINTS) -
                                (sf.getLocation().getY().getAs(JCUnit.POINTS)
                                 + sf.getSize().getHeight().getAs(JCUnit.POINTS));

                output("\\footery" + (int) (offset * POINTS_TO_TWIPS));
            } else {
                output("\\footery0");
            }//end else

            flushOutputLine();

            // if the first page is different, then write that special header and footer
            if (page.isFirstPageDifferent()) {
                // Header and footer type 4 is drawn as the first-page header and footer.
                writeHeaderFooter(4, "headerf", headerFrameList);
                writeHeaderFooter(4, "footerf", footerFrameList);
            }//end if

            // if the page is mirrored write out the left and right page header and footer
            if (page.getDocument().hasFacingPages()) {
                // With facing pages, types 1 and 2 fill the left and right groups. Otherwise type
                // 0 fills the single header and footer.
                writeHeaderFooter(1, "headerl", headerFrameList);
                writeHeaderFooter(2, "headerr", headerFrameList);

                writeHeaderFooter(1, "footerl", footerFrameList);
                writeHeaderFooter(2, "footerr", footerFrameList);
            } else {
                writeHeaderFooter(0, "header", headerFrameList);
                writeHeaderFooter(0, "footer", footerFrameList);
            }//end if

            // open the 'main' output stream
            if (isPopped) {
                // The page buffer is restored only if it was popped above.
                pushOutputStream(pageStream);
            }//end if
        }//end if
    }//end beginPage(Rectangle2D, int, JCPage)


    /**
     * Finishes a page in the document.
     * @param bounds    The box to draw in
     */
    public void endPage(Rectangle2D bounds) {
        // close the 'main' output stream
        boolean isPopped = false;

        if (subOS == pageStream) {
            popOutputStream();
            // After the pop, subOS is the document stream, so the finished page is appended there.
            // This happens only when the page buffer is the current stream.
            output(pageStream.toByteArray());
            isPopped = true;
            pageStream = null;
        }//end if

        super.endPage(bounds);
        // A fresh page buffer is always pushed, so the next page starts on top of the document
        // stream.
        pageStream = new ByteArrayOutputStream();

        // open the 'main' output stream
        pushOutputStream(pageStream);
    }//end endPage(Rectangle2D)


    /**
     * Writes out one side of a border.
     * @param tag       The RTF tag of the border side
     * @param ds        The draw style of the border
     * @param space     The space between the border and the contents, or null
     */
    protected void writeBorderSide(String tag, JCDrawStyle ds, JCUnit.Measure space) {
        writeBorderSide(tag, ds, space, null);
    }//end writeBorderSide(String, JCDrawStyle, JCUnit.Measure)


    /**
     * Writes out one side of a border.
     * @param tag            The RTF tag of the border side
     * @param ds             The draw style of the border
     * @param space          The space between the border and the contents, or null
     * @param overrideColor  The color used when the style has no foreground color or is inset
     */
    protected void writeBorderSide(String tag, JCDrawStyle ds, JCUnit.Measure space,
        Color overrideColor) {
        if (ds == null) {
            return;
        }//end if

        output(tag);

        // write out the border type
        String brdrs = "";

        switch (ds.getLineType()) {
            case JCDrawStyle.LINE_TYPE_NONE:
                brdrs = "\\brdrinset";
                break;
            case JCDrawStyle.LINE_TYPE_PLAIN:
                brdrs = "\\brdrs";
                break;
            case JCDrawStyle.LINE_TYPE_BROKEN:
                brdrs = "\\brdrdash";
                break;
            case JCDrawStyle.LINE_TYPE_DOUBLE:
                brdrs = "\\brdrdb";
                break;
            default:
                brdrs = "\\brdrs";
        }//end switch

        output(brdrs);

        // write out the border width
        int width = (int) (ds.getLineWidth().getAs(JCUnit.POINTS) * POINTS_TO_TWIPS);
        output("\\brdrw" + width);

        // write out the proximity to the box, used only for page frames
        if (space != null) {
            // \brsp is the requested space minus the border width, floored at 0. For example, 10
            // points of space with a 2 point line gives 200 - 40 = 160.
            int brsp = (int) (space.getAs(JCUnit.POINTS) * POINTS_TO_TWIPS);
            int dif = brsp - width;

            if (dif < 0) {
                dif = 0;
            }//end if

            output("\\brsp" + dif);
        }//end if

        // color ref
        Color color = ds.getForegroundColor();

        // The override color replaces a missing color and is always used for line type 1. With no
        // color and no override, addToColorTable returns 0, which is the auto color.
        if (((color == null) || (ds.getLineType() == JCDrawStyle.LINE_TYPE_NONE)) && (overrideColor != null)) {
            color = overrideColor;
        }//end if

        int colorRef = addToColorTable(color);
        output("\\brdrcf" + colorRef);

        flushOutputLine();
    }//end writeBorderSide(String, JCDrawStyle, JCUnit.Measure, Color)


    /**
     * Writes out the RTF header and footer for the page.
     * @param whichOne  The type of header or footer to write
     * @param tag       Associates the header or footer written with the header and footer tags
     * @param frames    A list of the frames inside the header or footer frame.
     */
    protected void writeHeaderFooter(int whichOne, String tag, java.util.List frames) {
        output("{\\" + tag);

        for (int x = 0; (frames != null) && (x < frames.size()); x++) {
            JCFrame sf = (JCFrame) frames.get(x);

            if (sf.getHeaderFooterType() == whichOne) {
                // Drawing goes through a copy of the printer's graphics, marked as frame root and
                // then disposed, so its state does not leak back into the shared graphics.
                Graphics2D g = (Graphics2D) ((Graphics2D) getGraphics()).create();

                if (g instanceof Graphics2DBase) {
                    ((Graphics2DBase) g).setFrameRoot();
                }//end if

                // draw function here
                sf.draw(g);
                g.dispose();
                // Only the first frame of the matching type is drawn. The group is written even
                // when no frame matches.
                break;
            }//end if
        }//end for

        output("}");
        flushOutputLine();
    }//end writeHeaderFooter(int, String, java.util.List)



//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------


    /**
     * Adds the font specified by the family name and the font style to the font table.
     * @param fontName    The font family name
     * @return            The index of the font that was added to the table or 0 if fontName is null
     */
    protected int addToFontTable(String fontName) {
        int fontNumber = 0;

        if (fontName != null) {
            // find the font in the font library
            String fullFontName = FontLibrary.lookupFontNameByUserAlias(fontName, FontLibrary.RTF);

            FontFileLookup flook = FontLibrary.lookupFontFile(fullFontName, FontLibrary.RTF);
            // FontEntry is keyed by the name as given, including any style suffix. The returned
            // number is the family's index, so every style of a family shares one \f entry, and
            // bold or italic is applied with \b and \i.
            FontEntry fe = (FontEntry) fontTable.get(fontName);

            if (fe == null) {
                fe = new FontEntry();
                fe.name = fontName;
                fe.actualFontName = fullFontName;
                fe.flook = flook;

                if (flook.fileType == FontFileLookup.TTF_FILE) {
                    fe.usingTTF = true;

                    fe.expectedCharacterRange = FontLibrary.getTrueTypeFontProperties(fontName, FontLibrary.RTF).getCharacterRange();

                    // A character range of 1 means ANSI only, while 2 and 0 mean Unicode. Any
                    // other value leaves both flags at their defaults.
                    if (fe.expectedCharacterRange == 1) {
                        // Using only ansi text until will need to break context
                        // and branch to get all complex scripts
                        fe.usingAnsi = true;
                        fe.usingUnicode = false;
                    } else if (fe.expectedCharacterRange == 2) {
                        fe.usingAnsi = false;
                        fe.usingUnicode = true;
                    } else if (fe.expectedCharacterRange == 0) {
                        fe.usingAnsi = false;
                        fe.usingUnicode = true;
                    } //end if
                } else {
                    // Fonts that are not TrueType are always treated as ANSI only.
                    fe.usingTTF = false;

                    fe.expectedCharacterRange = 1;
                    fe.usingAnsi = true;
                    fe.usingUnicode = false;
                }//end else

                fontTable.put(fontName, fe);
            }//end if

            // get the base font family
            String baseFontName = fullFontName;

            // Gets the family name of the TrueType Font
            if (flook.fileType == FontFileLookup.TTF_FILE) {
                TTFFontNames names = flook.getTTFFontNames();

                if (names != null) {
                    // For TrueType fonts the family name comes from the font file. Other fonts use
                    // the resolved full name as their family.
                    baseFontName = names.familyName;
                }//end if
            }//end if

            // get the font family
            if (fontFamilyTable.containsKey(baseFontName)) {
                FontFamilyEntry ffe = (FontFamilyEntry) fontFamilyTable.get(baseFontName);
                fontNumber = ffe.index;

                if (!ffe.fontEntries.contains(fe)) {
                    ffe.fontEntries.add(fe);
                }//end if
            } else {
                FontFamilyEntry ffe = new FontFamilyEntry();
                // A new family takes the next index. closeDocument uses these indices to size and
                // fill its fonts[] array, so they must stay dense from 0.
                ffe.index = fontIndex;
                fontNumber = fontIndex;
                fontIndex++;

                ffe.fontEntries.add(fe);
                fontFamilyTable.put(baseFontName, ffe);
            }//end else
        }//end if

        return fontNumber;
    }//end addToFontTable(String)


    /**
     * Adds the specified color to the color table.
     * @param color    The color to check for in the table
     * @return         The index of the color in the table, or 0 if color is null
     */
    protected int addToColorTable(Color color) {
        int index = 0;

        if (color != null) {
            if (colorTable.containsKey(color)) {
                index = ((Integer) colorTable.get(color)).intValue();
            } else {
                // New colors take the next index in first-seen order. java.awt.Color compares by
                // its RGB value including alpha, so colors that differ only in alpha get separate
                // entries.
                colorTable.put(color, new Integer(colorIndex));
                index = colorIndex;
                colorIndex++;
            }//end else
        }//end if

        return index;
    }//end addToColorTable(Color)


    /**
     * Adds the specified style to the stylesheet.
     * @param ts             The style to add to the stylesheet
     * @return               The index of the style in the stylesheet, or 0 if ts is null
     */
    protected int addToStyleTable(JCTextStyle ts) {
        int index = 0;

        if (ts != null) {
            if (styleTable.containsKey(ts)) {
                index = ((Integer) styleTable.get(ts)).intValue();
            } else {
                styleTable.put(ts, new Integer(styleIndex));
                index = styleIndex;

                // Two slots per style keep every style at an even index, so the matching character
                // style can use index + 1. For example, the first style gets 0 (\s0 and \cs1) and
                // the second gets 2. The value 0 is returned both for null and for the first style
                // added.
                styleIndex++;
                styleIndex++;
            }//end else
        }//end if

        return index;
    }//end addToStyleTable(JCTextStyle)


    /**
     * Converts the specified style to a RTF paragraph specific string.
     * @param ts          The text style to convert to text
     * @param withName    Indicates if the style name should be added to the string
     * @return            The complete string of the paragraph attributes
     */
    protected String paragraphStyleToRTFString(JCTextStyle ts, boolean withName) {
        StringBuffer style = new StringBuffer();

        // Check the alignment flag
        switch (ts.getAlignment()) {
            case JCTextStyle.ALIGNMENT_RIGHT:
                style.append("\\qr");
                break;
            case JCTextStyle.ALIGNMENT_CENTER:
                style.append("\\qc");
                break;
            case JCTextStyle.ALIGNMENT_JUSTIFY:
                style.append("\\qj");
                break;
            default:
                style.append("\\ql");
        }//end switch

        // left, right, and first line indent
        double paragraphIndent = ts.getParagraphIndent().getAs(JCUnit.POINTS);
        double leftIndent = ts.getLeftIndent().getAs(JCUnit.POINTS);
        double rightIndent = ts.getRightIndent().getAs(JCUnit.POINTS);
        // RTF \fi is measured from the left indent. For example, a paragraph indent of 36 with a
        // left indent of 18 gives \fi360\li360.
        style.append("\\fi" + (int) ((paragraphIndent - leftIndent) * POINTS_TO_TWIPS));
        style.append("\\li" + (int) (leftIndent * POINTS_TO_TWIPS));
        style.append("\\ri" + (int) (rightIndent * POINTS_TO_TWIPS));

        // paragraph and line spacing
        double pointSize = ts.getPointSize();

        double lineSpacing = ts.getLineSpacing();

        // Line spacing is written only when it is not exactly 1. For example, 12 points at 1.5
        // gives \sl360.
        if (lineSpacing != 1) {
            style.append("\\sl" + (int) Math.abs(pointSize * lineSpacing * POINTS_TO_TWIPS));
            style.append("\\slmult1");
        }//end if

        double paraSpacing = ts.getParagraphSpacing();

        if (paraSpacing != lineSpacing) {
            // The extra paragraph spacing becomes space after, floored at 0. For example, (2.0 -
            // 1.5) * 12 * 20 = \sa120.
            int dif = (int) ((paraSpacing - lineSpacing) * pointSize * POINTS_TO_TWIPS);

            if (dif < 0) {
                dif = 0;
            }//end if

            style.append("\\sa" + dif);
        }//end if

        // write out the tabs
        java.util.List tabs = ts.getTabs();

        if (tabs != null) {
            for (int k = 0; k < tabs.size(); k++) {
                // A tab's alignment and fill must precede its \tx position. Values not listed add
                // nothing, leaving a plain left tab.
                JCTab tab = (JCTab) tabs.get(k);

                // figure out the tab type
                switch (tab.getTabAlignment()) {
                    case JCTab.TAB_ALIGNMENT_RIGHT:
                        style.append("\\tqr");
                        break;
                    case JCTab.TAB_ALIGNMENT_CENTER:
                        style.append("\\tqc");
                        break;
                    case JCTab.TAB_ALIGNMENT_DECIMAL:
                        style.append("\\tqdec");
                        break;
                }//end switch

                // figure out the tab fill
                switch (tab.getTabFill()) {
                    case JCTab.TAB_FILL_UNDERLINE:
                        style.append("\\tlul");
                        break;
                    case JCTab.TAB_FILL_DOTS:
                        style.append("\\tldot");
                        break;
                }//end switch

                // the tab position
                JCUnit.Measure position = tab.getPosition();
                style.append("\\tx" + (int) (position.getAs(JCUnit.POINTS) * POINTS_TO_TWIPS));
            }//end for
        }//end if

        // The " Paragraph" and " Character" suffixes keep the two stylesheet names from one style
        // distinct.
        if (withName) {
            style.append(" ");
            style.append(createRTFStyleName(ts.getName()));
            style.append(" Paragraph");
        }//end if

        return style.toString();
    }//end paragraphStyleToRTFString(JCTextStyle, boolean)


    /**
     * Converts the specified style to a RTF character specific string.
     * @param ts          The text style to convert to text
     * @param withName    Indicates if the style name should be added to the string
     * @return            The complete string of the character attributes
     */
    protected String characterStyleToRTFString(JCTextStyle ts, boolean withName) {
        StringBuffer style = new StringBuffer();

        // font name and attributes
        String fontName = ts.getFont().getName();
        int ftStyleVal = ts.getFontStyle();

        int fontNumber = 0;

        if ((fontName != null) && (fontName.length() > 0)) {
            // The style string is appended, so each bold or italic variant gets its own font
            // entry. Calling this also registers the font and color in their tables.
            fontNumber = addToFontTable(fontName + FontBase.getStyleString(ftStyleVal));
        }//end if

        style.append("\\f" + fontNumber);

        // the font sized is specified as twice the point size
        double pointSize = ts.getPointSize();
        style.append("\\fs");

        // Check if the change kerns or is a super- or subscript
        int yOffset = ts.getBaselineOffset();

        if (yOffset == 1) {
            // \fs is in half points, so 12 points gives \fs24.
            style.append((int) (pointSize * 2));
        } else if (yOffset == 3) {
            style.append((int) (pointSize * ts.getSubscriptRatio() * 2));
            style.append("\\super");
            style.append("\\up" + (int) (pointSize / 6));
        } else if (yOffset == 2) {
            style.append((int) (pointSize * ts.getSubscriptRatio() * 2));
            style.append("\\sub");
            style.append("\\dn" + (int) (pointSize / 6));
        }//end else if

        // check if the font style specifies bold or italic
        if (ftStyleVal == 1) {
            // Font style 1 is bold, 2 is italic and 3 is both.
            style.append("\\b");
        } else if (ftStyleVal == 2) {
            style.append("\\i");
        } else if (ftStyleVal == 3) {
            style.append("\\b\\i");
        }//end else

        // check if the font color is specified
        Color color = ts.getColor();
        int colorNum = 0;

        if (color != null) {
            colorNum = addToColorTable(color);
        }//end if

        style.append("\\cf" + colorNum);

        // check if the font is underlined
        int underline = ts.getUnderlining();

        if (underline == 2) {
            style.append("\\ul");
        } else if (underline == 1) {
            style.append("\\ul0");
        }//end if

        if (withName) {
            style.append(" ");
            style.append(createRTFStyleName(ts.getName()));
            style.append(" Character");
        }//end if

        return style.toString();
    }//end characterStyleToRTFString(JCTextStyle, boolean)


    /**
     * Removes the comma and Copy of's from the specified RTF style name.
     * @param styleName    The JClass style name
     * @return             The RTF formatted style name
     */
    protected String createRTFStyleName(String styleName) {
        // Do some RTF cleanup
        if (styleName == null) {
            return styleName;
        }//end if

        // In an RTF stylesheet a comma separates alias names, so commas are replaced to keep the
        // name as one name.
        String s = styleName.replace(',', '-');

        // Every leading "Copy of " is stripped, so "Copy of Copy of Body" becomes "Body".
        while (s.startsWith("Copy of ")) {
            s = s.substring(8);
        }//end while

        return s;
    }//end createRTFStyleName(String)


//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------


    /**
     * Returns the graphics object used for drawing on this printer.
     * @return    The graphics object
     */
    public Graphics getGraphics() {
        // The graphics object is created lazily and writes to this printer. It is marked as frame
        // root so its output is top level.
        if (graphics == null) {
            graphics = new Graphics2DRTF(os, this);

            // tell the Graphics2DBase that output is top level, ie, the container
            ((Graphics2DBase) graphics).setFrameRoot();
        }//end if

        return graphics;
    }//end getGraphics()

    public boolean supportsHyperlinks() {
        return true;
    }//end supportsHyperlinks()


    public void setSecurityParameters(com.klg.jclass.sreport.JCSecurity parms) {
        
    }//end setSecurityParameters(com.klg.jclass.sreport.JCSecurity)


    /**
     * Security parameters are ignored, so this always returns null.
     */
    public com.klg.jclass.sreport.JCSecurity getSecurityParameters() {
        return null;
    }//end getSecurityParameters()


    /**
     * Tranforms the given integer into a hex-decimal number.
     * @param n    The integer to convert to a hexstring
     * @param min  The minimum number of characters for the hexstring
     * @return     The hexstring representation of n
     */
    public String formatHexString(int n, int min) {
        // The string is padded with leading zeros up to min and never truncated. A negative int
        // gives eight digits.
        StringBuffer s = new StringBuffer();
        s.append(Integer.toHexString(n));

        while (s.length() < min) {
            s.insert(0, '0');
        }//end while

        return s.toString();
    }//end formatHexString(int, int)


    /**
     * Tranforms the given byte into a hex-decimal number.
     * @param n    The byte to convert to a hexstring
     * @param min  The minimum number of characters for the hexstring
     * @return     The hexstring representation of n
     */
    public String formatHexString(byte n, int min) {
        // Masking maps a byte to 0 to 255, so -1 gives "ff" rather than "ffffffff".
        int m = ((int) n) & 0xff;
        return formatHexString(m, min);
    }//end formatHexString(byte, int)


//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------

    protected void flushOutputLine() {
        if (outputLine.length() > 0) {
            String line = outputLine.toString();
            // The buffer is replaced before the forced write because output(line, true) calls
            // flushOutputLine again; if the old buffer were left in place, that call would write
            // the same text twice.
            outputLine = new StringBuffer();
            output(line, true);
        }//end if
    }//end flushOutputLine()


    /**
     * Pending text is flushed first so it reaches the stream it was written for. A null current
     * stream is not pushed.
     */
    protected void pushOutputStream(OutputStream os) {
        flushOutputLine();

        if (subOS != null) {
            osStack.push(subOS);
        }//end if

        subOS = os;
    }//end pushOutputStream(OutputStream)


    protected OutputStream popOutputStream() {
        flushOutputLine();

        OutputStream os = subOS;

        if (!osStack.empty()) {
            subOS = (OutputStream) osStack.pop();
        } else {
            // With nothing left on the stack, later output goes through the base printer's output.
            subOS = null;
        }//end else

        return os;
    }//end popOutputStream()


    protected void output(String str) {
        output(str, false);
    }//end output(String)


    protected void output(String str, boolean force) {
        // Nothing is written, or buffered, unless the base printer reports the document open.
        if (!isDocumentOpen()) {
            return;
        }//end if

        if (!force) {
            // Lines are only split between strings passed to output, never inside one. A control
            // word is therefore never cut, and a single string longer than 80 characters still
            // goes out on one line.
            if ((outputLine.length() + str.length()) > 80) {
                flushOutputLine();
                outputLine = new StringBuffer();
            }//end if

            outputLine.append(str);
            return;
        }//end if

        // else

        flushOutputLine();

        if (str.length() == 0) {
            return;
        }//end if

        // With no sub-stream, forced lines go through the base printer's output.
        if (subOS == null) {
            super.output(str);
        } else {
            try {
                try {
                    // With US-ASCII, characters outside ASCII become '?'. Text that needs them has
                    // to be escaped into RTF before it reaches here.
                    subOS.write(str.getBytes("US-ASCII"));
                } catch (java.io.UnsupportedEncodingException e) {
                    // use the platform's default encoding instead
                    subOS.write(str.getBytes());
                }//end catch

                // Each forced line ends with a newline. RTF readers ignore line breaks between
                // control words.
                subOS.write('\n');
            } catch (java.io.IOException e) {
                // The IOException is rethrown as PrintException without being declared, so that
                // exception is unchecked.
                throw new com.klg.jclass.sreport.PrintException(e.toString());
            }//end catch
        }//end else
    }//end output(String, boolean)


    /**
     * Raw bytes are written without a trailing newline, after flushing any pending text so that
     * order is kept.
     */
    protected void output(byte[] bytes) {
        if (!isDocumentOpen()) {
            return;
        }//end if

        flushOutputLine();

        if (subOS == null) {
            super.output(bytes);
        } else {
            try {
                subOS.write(bytes);
            } catch (java.io.IOException e) {
                throw new com.klg.jclass.sreport.PrintException(e.toString());
            }//end catch
        }//end else
    }//end output(byte[])


    protected void output(byte[] bytes, int off, int len) {
        if (!isDocumentOpen()) {
            return;
        }//end if

        flushOutputLine();

        if (subOS == null) {
            super.output(bytes, off, len);
        } else {
            try {
                subOS.write(bytes, off, len);
            } catch (java.io.IOException e) {
                throw new com.klg.jclass.sreport.PrintException(e.toString());
            }//end catch
        }//end else
    }//end output(byte[], int, int)


    protected void output(byte b) {
        if (!isDocumentOpen()) {
            return;
        }//end if

        flushOutputLine();

        if (subOS == null) {
            super.output(b);
        } else {
            try {
                subOS.write(b);
            } catch (java.io.IOException e) {
                throw new com.klg.jclass.sreport.PrintException(e.toString());
            }//end catch
        }//end else
    }//end output(byte)

}//end JCRTFPrinter
