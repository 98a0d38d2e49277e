package com.klg.jclass.sreport.rtf;

import com.klg.jclass.sreport.AbstractPageTable;
import com.klg.jclass.sreport.FontBase;
import com.klg.jclass.sreport.Graphics2DBase;
import com.klg.jclass.sreport.HyperlinkInfo;
import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.jclass.sreport.Markup;
import com.klg.jclass.sreport.MarkupTableCellInfo;
import com.klg.jclass.sreport.MarkupTableInfo;
import com.klg.jclass.sreport.MarkupTableRowInfo;
import com.klg.jclass.sreport.TextMacro;
import com.klg.jclass.sreport.render.LocationMarker;
import com.klg.jclass.sreport.render.StandardMacro;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.PNGEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

/**
 * This is java.awt.Graphics-like object used for RTF drawing.
 * Client code will rarely need to use this class.
 */
public class Graphics2DRTF extends Graphics2DBase implements Markup
{
    /**
     * Character substituted when a character cannot be mapped to the output.
     */
    public static final char UNICODE_NOT_FOUND_CHARACTER = '?';

    /**
     * The JCRTFPrinter connected to this Graphics2D instance.
     */
    protected JCRTFPrinter printer;

    /**
     * The TextStyle of the text styling on the current line.
     */
     protected com.klg.jclass.sreport.JCTextStyle currentTextStyle = null;

    /**
     * The FontEntry of the font currently in use.
     */
    protected FontEntry currentFontEntry = null;

    /**
     * Stack used saving the current text state when recursing into tables. */
    protected Stack <JCTextStyle>textStyleStack = new Stack <JCTextStyle>();

    /**
     * True if a \par control word still has to be written before the next output.
     */
    protected boolean paragraphPending = false;

    /**
     * The current transform used for RTF output.
     */
    protected AffineTransform rtfTransform = new AffineTransform();

    /**
     * Graphics instance that is used for callbacks such as getFontMetrics().
     */
    protected Graphics realGraphics = null;

    /**
     * Toolkit used for font metrics when no image graphics could be created.
     */
    protected Toolkit backingToolkit = null;

    /**
     * Table properties
     */
    protected TableProperties tableProps = null;

    /**
     * Stack of table properties for accommodating  nested tables.
     */
    protected Stack tableStack = new Stack();


    // Creates an RTF graphics that writes through the given printer.
    public Graphics2DRTF(OutputStream output, JCRTFPrinter printer)
    {
        super(output,printer);
        this.printer = printer;

        // create an image graphics we can delegate real work to
        if (realGraphics == null)
        {
            try
            {
                // The 2x2 image graphics serves only font metrics.
                realGraphics = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB).createGraphics();
            }
            catch (Exception ex)
            {
                // fall back to a toolkit when no image graphics can be created
                backingToolkit = (new Frame()).getToolkit();
            }
        }
    }

    public void drawString(String str, float x, float y)
    {
        // x and y are not used; null or empty text writes nothing.
        if (str==null || str.equals("")) return;
        output(str);
    }


    public void translate(int x, int y)
    {
        // translate between origin and x, y coordinates
        translate((double)x, (double)y);
    }

    public void translate(double x, double y)
    {
        // translate between origin and x, y coordinates
        transform.translate(x,y);
        rtfTransform.translate(x,y);
        // translate clip back by x, y amount
        clip = AffineTransform.getTranslateInstance(-x, -y).createTransformedShape(clip);
    }

    public void scale(double scaleX, double scaleY)
    {
        transform.scale(scaleX,scaleY);
        // scale unit coordinate system by scale values
        rtfTransform.scale(scaleX,scaleY);
        // now scale clip by reciprocal of scale amount
        clip = AffineTransform.getScaleInstance(1/scaleX, 1/scaleY).createTransformedShape(clip);
    }

    public void rotate(double theta)
    {
        // rotate clip by -theta
        clip = AffineTransform.getRotateInstance(-theta).createTransformedShape(clip);
        transform.rotate(theta);
        // rotate the RTF transform in the opposite direction
        rtfTransform.rotate((2.0*Math.PI)-theta);
    }

    public void rotate(double theta, double x, double y) {
        // translate between origin and x, y coordinates, rotate, translate back
        translate(x, y);
        rotate(theta);
        translate(-x, -y);
    }

    public void clipRect(int x, int y, int width, int height)
    {
        clipRect((double) x, (double) y, (double) width, (double) height);
    }

    public void clipRect(double x, double y, double width, double height)
    {
        Rectangle2D.Double rect = new Rectangle2D.Double(x, y, width, height);
        // The first clipRect replaces any clip; later ones intersect with it.
        if (clipSet) {
            Shape s  = null;
            if( clip instanceof Rectangle2D )
            {
                s = new Rectangle2D.Double();
                Rectangle2D.intersect( (Rectangle2D)clip, rect, (Rectangle2D)s );
            }
            else
            {
                Area a = new Area(clip);
                a.intersect(new Area(rect));
                // Non-rectangular clips are intersected through Area and stored as a GeneralPath.
                s = new GeneralPath();
                ((GeneralPath)s).append( a, false );
            }

            clip = s;
        }
        else {
            clip = rect;
            clipSet = true;
        }
    }

    /**
     * Draws a polyline.
     *
     * This does nothing in Graphics2DRTF.
     */
    public void drawPolyline(int xPoints[], int yPoints[], int nPoints)
    {
        return;
    }

    /**
     * Draws a polygon.
     *
     * This does nothing in Graphics2DRTF.
     */
    public void drawPolygon(int xPoints[], int yPoints[], int nPoints)
    {
        return;
    }

    /**
     * Fills a polygon.
     *
     * This does nothing in Graphics2DRTF().
     */
    public void fillPolygon(int xPoints[], int yPoints[], int nPoints)
    {
        return;
    }

    /**
     * This does nothing in Graphics2DRTF.
     */
    public void setFont(Font font)
    {
    }

    /* TODO: Safely find font metrics using java2d api. */
    public FontMetrics getFontMetrics(Font f)
    {
        if (realGraphics != null) return realGraphics.getFontMetrics(f);
        if (backingToolkit != null) return backingToolkit.getFontMetrics(f);
        // Reached when neither an image graphics nor a toolkit could be created.
        return null;
    }

    public boolean drawImage(Image  img, int x, int y, int width, int height,
                             Color  background,
                             ImageObserver observer)
    {
        if( img == null )
            return false;

        // TODO RTF PRINT - return flag for success?
        return true;
    }

    public void drawComponentFromDrawCache(Component component) {
        // TODO Determine how to handle this type of drawing for RTF
    }


    public Graphics create()
    {
        Graphics result = super.create();
        if (result instanceof Graphics2DRTF)
        {
            Graphics2DRTF r = (Graphics2DRTF) result;

            if (isFrameGraphics)
            {
                // frame graphics start from the identity transform
                r.rtfTransform = new AffineTransform();
            }
            else
                r.rtfTransform = new AffineTransform(rtfTransform);

            // The copy starts with no text style, so its first text writes its style in full.
            r.currentTextStyle = null;
            r.currentFontEntry = null;
            r.paragraphPending = false;
        }
        return result;
    }


    public void setTransform(AffineTransform transform)
    {
        super.setTransform(transform);
        // Copied, so later changes to the caller's transform do not change rtfTransform.
        rtfTransform = new AffineTransform(transform);
    }


    public Graphics newGraphics()
    {
        return new Graphics2DRTF(getOutputStream(), printer);
    }


    public void startContext()
    {
        if (printer.isDocOpen()) {
        }
    }


    public void endContext()
    {
    }


    public void fillShape(Shape s)
    {
    }


    /*------------------------------------------------------------
     * Abstract method placeholders.
     * Do nothing here.
     */

    public void drawArcPW(double x, double y, double width, double height, double start, double extent, int pen_width)
    {
        // Do nothing in this layer.
    }


    public void fillArcPW(double x, double y, double width, double height, double start, double extent, int pen_width)
    {
        // Do nothing in this layer.
    }


    /**
     * Set the clip in "points".
     */
    public void setClipPW(double ulx, double uly, double width, double height) {
        // Do nothing in this layer.
    }


    /**
     * Fill in a rectangle copy in "points"
     */
    public void fillRectPW(double ulx, double uly, double width, double height) {
        // Do nothing in this layer.
    }


    public void drawRectPW(double ulx, double uly, double width, double height)
    {
        // Do nothing in this layer.
    }


    /**
     * Draw a line copy in "points"
     */
    public void drawLinePW(double ulx, double uly, double lrx, double lry) {
        // Do nothing in this layer.
    }


    /**
     * Draw a roundRect copy in "points"
     */
    public void drawRoundRectPW(double ulx, double uly, double width, double height,
                                       double arcWidth, double arcHeight) {
        // Do nothing in this layer.
    }


    /**
     * Fill a roundRect copy in "points"
     */
    public void fillRoundRectPW(double ulx, double uly, double width, double height,
                                       double arcWidth, double arcHeight)
    {
        // Do nothing in this layer.
    }

    /**************** End of abstract section ************************************/


    ////////////////////////////////////////////////////////////////////////////////////
    // protected methods
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Output a string to the internal output stream.
     */
    protected void output(String text)
    {
        printer.output(text);
    }


    /**
     * Flush the current output line to the stream.
     */
    protected void flushOutputLine()
    {
        printer.flushOutputLine();
    }


    /**
     * Set the output stream to the given output stream so that
     * all future output goes to that stream.
     */
    protected void pushOutputStream(OutputStream outputStream)
    {
        printer.pushOutputStream(outputStream);
    }

    protected OutputStream popOutputStream()
    {
        return printer.popOutputStream();
    }


    //----------------------------------------------------
    // Overrides and protected methods for the Markup interface.
    //----------------------------------------------------

    public void startTable(MarkupTableInfo info) {

        // save text state of container
        textStyleStack.push(currentTextStyle);
        // textStyleStack is shared with hyperlinks, so table and hyperlink starts and ends must
        // nest properly; endTable pops the style pushed just above. Clearing the style makes the
        // first text in the table write its style again.
        currentTextStyle  = null;
        currentFontEntry = null;

        if (tableProps != null)
            tableStack.push(tableProps);
        tableProps = new TableProperties();

        tableProps.tableInfo = info;
        tableProps.currentRow = 0;
        tableProps.currentTableRow = 0;
        tableProps.currentColumn = 0;

        // A table is nested exactly when an enclosing table's properties were pushed just above.
        if (tableStack.empty())
            tableProps.nested = false;
        else
            tableProps.nested = true;

        flushOutputLine();

        // For nested tables, end any pending current line and reset to defaults
        if (!tableProps.nested) {
            // Don't write the closing '}' here, do it at the end of table so
            // that we can recurse into the table if we want.
            output("{\\par ");
            // The '{' opened here is closed in endTable.
            paragraphPending = false;
        }
        else {
            // don't end the line if none have been written.
            if (((TableProperties)tableStack.peek()).cellInfo.textStyleWritten) {
                // This reads the enclosing table's current cell, so a nested table must start
                // inside a cell of the outer one. The \par is written only if text was styled in
                // that cell, so a table at the start of a cell adds no empty line.
                output("\\par");
            }
            // Reset to default paragraph state.
            resetToParagraphDefault();
        }
    }


    public void startRow(MarkupTableRowInfo info) {

        tableProps.rowInfo = info;

        tableProps.currentColumn = 0;
        tableProps.runningWidth = 0;

        // save output stream
        tableProps.rowControlInfo = new ByteArrayOutputStream();
        tableProps.rowCellControlInfo = new ByteArrayOutputStream();
        tableProps.rowCellContents = new ByteArrayOutputStream();

        pushOutputStream(tableProps.rowControlInfo);
        output("\\trowd");

        // -- Row index and row band index.
        output("\\irow"+tableProps.currentTableRow+"\\irband"+tableProps.currentTableRow);

        // -- Supress inter-column gap in table row format definition table.
        output("\\trgaph0");

        // -- Keep row together.
        output("\\trkeep");

        if (info.isHeader) {
            output("\\trhdr");
            tableProps.inHeader = true;
        }
        else { // reset auto-numbering if we just finished header rows
            if (tableProps.inHeader) {
                tableProps.inHeader = false;
                // From here currentRow counts only the rows after the header rows, and vertical
                // spans in startCell are compared against that count. currentTableRow still counts
                // every row for \irow and the first-row borders.
                tableProps.currentRow = 0;
            }

            // mark the last row of the table
            if (info.lastRow) {
                output("\\lastrow");
            }
        }

        // RTF defines separate tabular row alignments than text paragraph ones,
        // so map as much as possible here.
        switch (tableProps.tableInfo.alignment) {
            // Any other value writes no row alignment.
            case JCTextStyle.ALIGNMENT_NONE:
            case JCTextStyle.ALIGNMENT_LEFT:
                output("\\trql");
                break;

            case JCTextStyle.ALIGNMENT_RIGHT:
                output("\\trqr");
                break;

            case JCTextStyle.ALIGNMENT_CENTER:
            case JCTextStyle.ALIGNMENT_JUSTIFY:
                output("\\trqc");
                break;
        }


        // Row padding in twips.
        output("\\trpaddt" + (int)(info.topMargin*20));
        output("\\trpaddft3");
        output("\\trpaddb" + (int)(info.bottomMargin*20));
        output("\\trpaddfb3");
        output("\\trpaddl" + (int)(info.leftMargin*20));
        output("\\trpaddfl3");
        output("\\trpaddr" + (int)(info.rightMargin*20));
        output("\\trpaddfr3");

        // Table borders are written only in the first row's definition. That check uses
        // currentTableRow, so the header reset does not affect it.
        if (tableProps.currentTableRow==0) {
            // Set the table border style on the first row.

            if ( tableProps.tableInfo.topBorder!=null)
                printer.writeBorderSide("\\trbrdrt", tableProps.tableInfo.topBorder, null, Color.white);
            if ( tableProps.tableInfo.bottomBorder!=null)
                printer.writeBorderSide("\\trbrdrb", tableProps.tableInfo.bottomBorder, null, Color.white);
            if ( tableProps.tableInfo.leftBorder!=null)
                printer.writeBorderSide("\\trbrdrl", tableProps.tableInfo.leftBorder, null, Color.white);
            if ( tableProps.tableInfo.rightBorder!=null)
                printer.writeBorderSide("\\trbrdrr", tableProps.tableInfo.rightBorder, null, Color.white);
            if ( tableProps.tableInfo.rowBorder!=null)
                printer.writeBorderSide("\\trbrdrh", tableProps.tableInfo.rowBorder, null, Color.white);
            if ( tableProps.tableInfo.columnBorder!=null)
                printer.writeBorderSide("\\trbrdrv", tableProps.tableInfo.columnBorder, null, Color.white);
        }
        popOutputStream();
    }


    public void startCell(MarkupTableCellInfo info) {

        tableProps.cellInfo = info;
        pushOutputStream(tableProps.rowCellControlInfo);

        // If this is a spanned cell, write out start/continue flags
        if (tableProps.cellInfo.spanned) {
            // The first column of a horizontal span writes \clmgf and the others \clmrg.
            if (tableProps.cellInfo.spanColumns>1) {
                if (tableProps.currentColumn==tableProps.cellInfo.spanOriginColumn)
                    output("\\clmgf");
                else
                    output("\\clmrg");
            }
            if (tableProps.cellInfo.spanRows>1) {

                // The first row of a vertical span writes \clvmgf and later rows \clvmrg.
                if (tableProps.currentRow==tableProps.cellInfo.spanOriginRow)
                    output("\\clvmgf");
                else
                    output("\\clvmrg");
            }
        }

        // -- Vertical alignment of the cell contents.
        switch (info.alignment) {
            case AbstractPageTable.CELL_ALIGNMENT_TOP:
                output("\\clvertalt");
                break;
            case AbstractPageTable.CELL_ALIGNMENT_CENTER:
                output("\\clvertalc");
                break;
            case AbstractPageTable.CELL_ALIGNMENT_BOTTOM:
                output("\\clvertalb");
                break;
        }

        // -- Supplemental margin (clpadx values add to trpadx values above if nonzero)
        output("\\clpadl"  + (int)(info.topMargin*20));
        output("\\clpadfl3");
        output("\\clpadb" + (int)(info.bottomMargin*20));
        output("\\clpadfb3");

        // Add half the adjoining column border width, at most 6 points, to the side padding.
        double marginLeft = info.leftMargin;
        // columnBorderWidths must hold one more entry than there are columns, since the right side
        // reads index currentColumn+1. A 4 point border adds 2 points here; a 20 point border adds
        // the 6 point maximum.
        marginLeft += Math.min( tableProps.tableInfo.columnBorderWidths[tableProps.currentColumn]/2.0, 6);
        output("\\clpadt"  + (int)(marginLeft*20));
        output("\\clpadft3");

        double marginRight = info.rightMargin;
        marginRight +=   Math.min( tableProps.tableInfo.columnBorderWidths[tableProps.currentColumn+1]/2.0, 6);
        output("\\clpadr" + (int)(marginRight*20));
        output("\\clpadfr3");

        // This block is used to write the individual specific border info.
        // Table border info already set with trbrdrl etc.  commands above.
        Color cellBackground = info.background;
        if (cellBackground == null)
            cellBackground = tableProps.rowInfo.background;
        if (cellBackground == null)
            cellBackground = tableProps.tableInfo.background;
        if (cellBackground == null)
            cellBackground = Color.white;
        printer.writeBorderSide("\\clbrdrt", tableProps.cellInfo.topBorder, null, cellBackground);
        printer.writeBorderSide("\\clbrdrb", tableProps.cellInfo.bottomBorder, null, cellBackground);
        printer.writeBorderSide("\\clbrdrl", tableProps.cellInfo.leftBorder, null, cellBackground);
        printer.writeBorderSide("\\clbrdrr", tableProps.cellInfo.rightBorder, null, cellBackground);

        Color fillColor = tableProps.cellInfo.background;
        if (fillColor==null) {
            fillColor = tableProps.rowInfo.background;
        }
        if (fillColor!=null) {
            int colorIdx = printer.addToColorTable(fillColor);
            // cell shading color
            output("\\clcbpat"+colorIdx);
        }

        // -- Calculate running cell width.
        for (int i=tableProps.currentColumn; i<=tableProps.currentColumn; i++) {
            tableProps.runningWidth+=tableProps.tableInfo.columnBorderWidths[i]/2;
            tableProps.runningWidth+=tableProps.tableInfo.columnWidths[i];
            tableProps.runningWidth+=tableProps.tableInfo.columnBorderWidths[i+1]/2;
         }
        // RTF table positions are in twips (1/20 of a point).
        output("\\cellx"  + (int)(tableProps.runningWidth*20));

        popOutputStream();

        pushOutputStream(tableProps.rowCellContents);
        // Opens the cell content group that endCell closes.
        output("{");
    }

    public void endCell() {
        if (!tableProps.nested)
            output("\\cell}");
        else // assume the nested table is inside a cell
            output("\\nestcell {\\nonesttables \\par }}");
        popOutputStream();

        tableProps.cellInfo = null;
        tableProps.currentColumn++;

        flushOutputLine();

        // reset text tracking to default state
        currentTextStyle = null;
        currentFontEntry = null;
    }

    public void endRow() {
        // Top-level row: the \trowd definition, then the \cellx cell definitions, then the cell
        // contents and \row. The \pard before the contents keeps paragraph settings from before
        // the row out of the first cell.
        if (!tableProps.nested) {
            printer.output(tableProps.rowControlInfo.toByteArray());
            printer.output(tableProps.rowCellControlInfo.toByteArray());

            resetToParagraphDefault();
            printer.output(tableProps.rowCellContents.toByteArray());

            // -- restore defaults so the next row starts in a clean state.
            resetToParagraphDefault();
            output("\\row");

        }
        else {
            // Nested row: contents come first, then the row properties in a \*\nesttableprops
            // destination ending with \nestrow. The \nonesttables paragraph, here and in endCell,
            // is skipped by readers that understand nested tables.
            printer.output(tableProps.rowCellContents.toByteArray());
            output("{{\\*\\nesttableprops");
            printer.output(tableProps.rowControlInfo.toByteArray());
            printer.output(tableProps.rowCellControlInfo.toByteArray());


            output("\\nestrow}{\\nonesttables \\par }}");
        }
        tableProps.rowInfo=null;
        // currentRow drives the vertical span checks; currentTableRow drives \irow and the
        // first-row borders.
        tableProps.currentRow++;
        tableProps.currentTableRow++;

        flushOutputLine();
    }

    public void endTable() {
        if (!tableProps.nested) {
            output("}");
            flushOutputLine();
        }

        // keep the properties of the finished table
        TableProperties temp = tableProps;

        if (!tableStack.empty())
            tableProps = (TableProperties)tableStack.pop();
        else
            tableProps = null;

        flushOutputLine();

        // RESET TEXT STYLE TO PREVIOUS STATE
        currentTextStyle = textStyleStack.pop();
        updateCurrentFontEntry();

        // After a top-level table the \par is deferred to checkParagraphPending, so it is written
        // only when more output follows.
        if (!temp.nested) {
            // we don't reset paragraph default in the case of an unnested table
            // since we are expected to continue output on the line following the table.
            paragraphPending = true;
        }
        else {
            // reset to default paragraph state
            resetToParagraphDefault();
            // The outer cell is marked as having no styled text, so a second nested table right
            // after this one writes no \par first.
            tableProps.cellInfo.textStyleWritten = false;
        }
    }

    public void newLine() {
        // \line breaks the line inside the current paragraph. Clearing the flag means a line break
        // right after a top-level table replaces the deferred \par.
        output("\\line ");
        paragraphPending = false;
    }

    public void newParagraph(JCTextStyle style)
    {
        // End the current paragraph and continue with the new style.

            flushOutputLine();

        output("\\par ");

        updateTextStyle(style);
        paragraphPending = false;
    }

    public void newPage() {
        newParagraph(currentTextStyle); // markup element stays same, new page

        output("\\page ");
    }

    public void newColumn( ) {
        newParagraph(currentTextStyle);// markup element stays same, new column/page
        output("\\column ");
    }


    public void newSection() {
        newParagraph(currentTextStyle); // markup element stays same, new section
        flushOutputLine();
        // \sectd resets the new section to default section formatting.
        output("\\sect\\sectd");  // new section with default section formatting
    }


    public void tab(JCTextStyle style) {
        checkParagraphPending();

        updateTextStyle(style);
        output("\\tab ");
    }


    /*
     * Prints text, escaping RTF special characters. Fonts using an ANSI
     * character set get single-byte output; others get \\u escapes for
     * characters above 127.
     */
    public void print(JCTextStyle style, String str)
    {
        // Null or empty text writes nothing, not even a pending \par.
        if (str==null || str.equals("")) return;

        checkParagraphPending();

        updateTextStyle(style);

        StringBuffer temp = new StringBuffer();

        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);

            // currentFontEntry was set by updateTextStyle just above, from the style passed in.
            if( currentFontEntry.usingAnsi)
            {
                // escape any special char on the way out
                if( c == '\u20ac' )
                {
                    // Euro
                    temp.append("\\'80");
                }
                else if( c < ' ' || (c >= 0x00a0 && c <= 0x00ff) || c == '{' || c == '}' || c == '\\')
                {
                    temp.append("\\'");
                    if (c < 0x10)
                        temp.append('0');
                    temp.append(Integer.toHexString(c));
                }
                else if( c > 0x00ff )
                {
                    // does not fit in a byte - replace
                    System.err.println("Warning: expecting single-byte character, found multi-byte character 0x"+Integer.toHexString(c));
                    temp.append(UNICODE_NOT_FOUND_CHARACTER);
                }
                else if( c >= 0x0080 && c <= 0x009f )
                {
                    // no ANSI mapping for this range - replace
                    System.err.println("Warning: cannot convert single-byte character 0x"+Integer.toHexString(c)+" to ansi output");
                    temp.append(UNICODE_NOT_FOUND_CHARACTER);
                }
                else
                    temp.append(c);
            }
            else
            {
                // escape any special char on the way out
                if ( c < ' ' || c == '{' || c == '}' || c == '\\')
                {
                    temp.append("\\'");
                    if (c < 0x10)
                        temp.append('0');
                    temp.append(Integer.toHexString(c));
                }
                else
                {
                    if( c > 0x007f)
                    {
                        if( c <= 0x7fff)
                            temp.append("\\u"+(int)c);
                        else
                            temp.append("\\u"+(short)c);
                        temp.append(UNICODE_NOT_FOUND_CHARACTER);
                    }
                    else
                        temp.append(c);
                }
            }
        }

        output(temp.toString());
    }



    public void beginHyperlink(HyperlinkInfo info) {

        flushOutputLine();
        checkParagraphPending();

        output("{\\field{\\*\\fldinst {HYPERLINK ");

        String destination = info.getDestination();
        // Internal links get the same replacements as beginLocation, so the \l target matches the
        // \bkmkstart name; "Part-2 A" becomes "Part_2_A".
        if (!info.isExternal()) {
            output("\\\\l ");

            // spaces, hyphens, braces, backslashes and quotes in the destination are replaced with an underscore.
            destination = destination.replace(' ', '_');
            destination = destination.replace('-', '_');
            destination = replaceRTFSpecials(destination, '_');

            destination = replaceUnicode(destination, '_');
        }

        // Field arguments are unescaped twice, once by the RTF reader and once by the field
        // parser. So one backslash becomes four here, a quote becomes two backslashes plus an
        // escaped quote, and braces only get the RTF escape. For example a\b is written a\\\\b and
        // reads back as a\b.
        output("\""+escapeFieldArgument(destination)+"\"}}");

        flushOutputLine();

        output("{\\fldrslt {");

        // The style is pushed on the stack shared with tables and popped by endHyperlink. Clearing
        // it makes text in the link result write its style again.
        textStyleStack.push(currentTextStyle);
        currentTextStyle = null;
        currentFontEntry = null;
    }

    public void endHyperlink(HyperlinkInfo info) {
        // Closes the inner group, the \fldrslt group and the \field group opened in
        // beginHyperlink.
        output("}}}");

        currentTextStyle = textStyleStack.pop();
        updateCurrentFontEntry();
    }

    public void beginLocation(LocationMarker info) {

        String locationName = info.getLocationName();
        // spaces, hyphens, braces, backslashes and quotes in the bookmark name are replaced with an underscore.
        locationName = locationName.replace(' ', '_');
        locationName = locationName.replace('-', '_');
        locationName = replaceRTFSpecials(locationName, '_');

        // Uses the same replacements as endLocation, so start and end name the same bookmark.
        output("{\\*\\bkmkstart "+replaceUnicode(locationName, '_')+"}");
    }

    public void endLocation(LocationMarker info) {

        String locationName = info.getLocationName();
        // spaces, hyphens, braces, backslashes and quotes in the bookmark name are replaced with an underscore.
        locationName = locationName.replace(' ', '_');
        locationName = locationName.replace('-', '_');
        locationName = replaceRTFSpecials(locationName, '_');

        output("{\\*\\bkmkend "+replaceUnicode(locationName, '_')+"}");
    }


    // returns true if this type of macro is fully supported by this markup renderer.
    public boolean isStandardMacroSupported(StandardMacro macro)
    {
        // Macros that map to an RTF control word or field are supported.

        if (macro==TextMacro.PAGE_NUMBER || macro==TextMacro.SECTION_NUMBER ||
            macro==TextMacro.PAGE_TOTAL || macro==TextMacro.ROMAN_NUMBER ||
            macro==TextMacro.SECTION_PAGE_TOTAL)
            return true;
        return false;
    }


    // outputs macro text using the current state of the markup element, or using
    // markup-specific text properties
    public void outputStandardMacro(JCTextStyle style, StandardMacro macro)
    {
        checkParagraphPending();

        if (macro==TextMacro.PAGE_NUMBER) {
            updateTextStyle(style);
            output("\\chpgn ");
        }
        else if (macro==TextMacro.SECTION_NUMBER) {
            updateTextStyle(style);
            output("\\sectnum ");
        }
        else if (macro==TextMacro.PAGE_TOTAL) {
            updateTextStyle(style);
            // The field result holds macro.getText(), shown until the reader updates the field.
            output("{\\field{\\*\\fldinst {NUMPAGES}}");
            output("{\\fldrslt {");
            output(macro.getText());
            output("}}}");
           }
        else if (macro==TextMacro.ROMAN_NUMBER) {
            updateTextStyle(style);
            output("{\\field{\\*\\fldinst {PAGE \\\\* roman}}");
            output("{\\fldrslt {");
            output(macro.getText());
            output("}}}");
        }
        else if (macro==TextMacro.SECTION_PAGE_TOTAL) {
            updateTextStyle(style);
            output("{\\field{\\*\\fldinst {SECTIONPAGES}}");
            output("{\\fldrslt {");
            output(macro.getText());
            output("}}}");
        }
        else if (macro==TextMacro.SECTION_PAGE_NUMBER) {
            updateTextStyle(style);
            output("\\chpgn ");
        }
        else { // print the macro as text
            print(style, macro.getText());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Protected methods for maintaining RTF state.
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * This method will perform all necessary updates to bring the RTF output
     * state up to date with the newly stylized text about to be output.
     */
    protected void updateTextStyle(JCTextStyle newStyle)
    {
        // Style words are written only when the style changes, so consecutive text in one style
        // adds no control words. A null current style always forces them.
        if( currentTextStyle == null || !currentTextStyle.equals(newStyle) )
        {
             currentTextStyle = newStyle;
             int styleNum = printer.addToStyleTable(currentTextStyle);

             // Update Paragraph style attributes using style number:
             String  paraStyle = printer.paragraphStyleToRTFString(currentTextStyle, false);
             flushOutputLine();

             // \pard drops the previous paragraph settings before \s; inside a table it also
             // writes \intbl and \itap again.
             resetToParagraphDefault();
             output("\\s" + styleNum + paraStyle);
             flushOutputLine();


             // The character style follows the paragraph style in the style table.
             styleNum = styleNum + 1;
             // Update Character style attributes using style number:
             String charStyle = printer.characterStyleToRTFString(currentTextStyle, false);
             // Update Character Style name in output stream:
             output("\\plain");
             output("\\cs" + styleNum + charStyle);
             flushOutputLine();

             // update current FontEntry (based on newly updated style)
             updateCurrentFontEntry();

             // record that text was written in the current cell, so a nested
             // table knows whether to end the line first.
             if (tableProps!=null && tableProps.cellInfo!=null)
                tableProps.cellInfo.textStyleWritten = true;
        }
    }

    // Sets currentFontEntry based on currentTextStyle
    protected void updateCurrentFontEntry()
    {
        if( currentTextStyle == null )
        {
            currentFontEntry = null;
        }
        else
        {
            // The lookup key is the font name followed by the style string of the font style.
            currentFontEntry = (FontEntry)printer.fontTable.get(currentTextStyle.getFont().getName()+FontBase.getStyleString(currentTextStyle.getFontStyle()));
        }
    }

    protected void resetToParagraphDefault()
    {
        output("\\pard ");
        if (tableProps != null) {
            // mark the paragraph as inside a table, with its nesting level.
            output("\\intbl ");
            // \itap is the nesting depth: 1 for a top-level table with an empty stack, 2 for a
            // table nested one level deep.
            output("\\itap"+(tableStack.size()+1));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // other abstract Graphics method implementations
    ///////////////////////////////////////////////////////////////////////////
    public void hRule(double ulxn, JCTextStyle ts, JCDrawStyle line_style) {}

    /**
     * Draw a rule (horizontal line) at the current place, as a line shape
     * followed by an ADVANCE field. Only written at compatibility level 0.
     */
    public void hRule(int offset, JCTextStyle ts, JCDrawStyle line_style)
    {
        // Outside compatibility level 0 nothing is written, not even the ADVANCE field.
        if (printer.rtfOutputProps.getCompatibilityLevel() != 0)
            return;

        checkParagraphPending();

        // The drawn width is used as the line thickness. 1 point gives 12700 EMU for lineWidth and
        // 10 twips for \shptop and \shpbottom.
        double lengthInPoints = line_style.getDrawnWidth().getAs(JCUnit.POINTS);
        // 914400 EMU's per inch; 72 points per inch
        long lengthInEMU = (long)(lengthInPoints*(914400.0/72.0));

        int lineType = line_style.getLineType();
        // Line type 1 writes no shape, only the ADVANCE field below.
        if (lineType != 1) {
            output("{\\shp ");
            output("\\shpbxignore ");
            output("\\shpbyignore ");
            output("\\shpwr1");
            output("\\shptop" + (int)(lengthInPoints/2.0*20.0));
            output("\\shpbottom" + (int)(lengthInPoints/2.0*20.0));
            output("\\shpleft0");
            // offset is in points; 100 gives \shpright2000.
            output("\\shpright" + (int)(offset*20.0));
            output("{\\*\\shpinst");
            output("{\\sp {\\sn posrelh}{\\sv 2}}");

            // horizontal position from the text alignment
            int alignment = ts.getAlignment();
            if (alignment == 2 || alignment == 1)
                output("{\\sp {\\sn posh}{\\sv 1}}");
            else if (alignment == 4 || alignment == 5)
                output("{\\sp {\\sn posh}{\\sv 2}}");
            else if (alignment == 3)
                output("{\\sp {\\sn posh}{\\sv 3}}");

            output("{\\sp {\\sn posrelv}{\\sv 3}}");
            output("{\\sp {\\sn shapeType}{\\sv 20}}");

            // line color as 0x00BBGGRR
            int color = line_style.getForegroundColor().getRed()
                        + (line_style.getForegroundColor().getGreen() << 8)
                        + (line_style.getForegroundColor().getBlue() << 16);
            // Red sits in the low byte: pure red gives 255, pure blue 16711680.
            output("{\\sp {\\sn lineColor}{\\sv " + color + "}}");

            if (lineType == 3) {
                // Dash length in eighths of an inch: 0.25 inch gives 2.
                int dashLength = (int)Math.round(line_style.getDashLength().getAs(JCUnit.INCHES) / 0.125);
                output("{\\sp {\\sn lineDashStyle}{\\sv 4;2;" + Math.round(dashLength) + ";" + Math.round(dashLength) + "}}");
            }
            else if (lineType == 4) {
                output("{\\sp {\\sn lineStyle}{\\sv 1}}");
            }
            else if (lineType == 2) {
                output("{\\sp {\\sn lineStyle}{\\sv 0}}");
            }

            output("{\\sp {\\sn fLine}{\\sv 1}}");
            output("{\\sp {\\sn lineWidth}{\\sv " + lengthInEMU + "}}");
            output("}");
            output("{\\shprslt }");
            output("}");
        }

        // ADVANCE \d moves following text down by the whole points of the thickness, truncated:
        // 2.7 points gives 2.
        output("{\\field{\\*\\fldinst {ADVANCE  \\\\d "+(int)(lengthInPoints)+"");
        output("}}{\\fldrslt }}");

    }


    /**
     * Output an image object.
     */
    public boolean outputImage(Image im, int imageWidth, int imageHeight,
                               int dwidth, int dheight,
                               int sx, int sy, int swidth, int sheight, Color bgcolor,
                               ImageObserver io, int alignment, int flags)
    {
         checkParagraphPending();
         // Alignment is written only when no style is set or it differs from the current style's
         // alignment. Every other value maps to left.
         if (currentTextStyle == null || currentTextStyle.getAlignment() != alignment) {
            switch (alignment) {
               case JCTextStyle.ALIGNMENT_RIGHT:
                  output("\\qr");
                  break;
               case JCTextStyle.ALIGNMENT_CENTER:
                  output("\\qc");
                  break;
               case JCTextStyle.ALIGNMENT_JUSTIFY:
                  output("\\qj");
                  break;
               default:
                  output("\\ql");
                  break;
            }
         }
         output("{\\*\\shppict{\\pict");

         // picture shape properties
         output("{\\*\\picprop"); // The order in which these properties appear is not important.
            output("{\\sp{\\sn shapeType}{\\sv 75}}");
            // lay the picture out in the table cell
            output("{\\sp{\\sn fLayoutInCell}{\\sv 1}}");
          output("}");


         // Scale of the shown part against the full image: showing 50 of 100 pixels gives 0.5,
         // written as \picscalex50.
         double xScale = (double)swidth / (double)imageWidth;
         double yScale = (double)sheight / (double)imageHeight;

         // pre-scale the image when the destination size differs from the source size
          if( dwidth != swidth || dheight != sheight )
        {
            // generate new src image
             double targetToSrcXScale = (double)dwidth / (double)swidth;
             double targetToSrcYScale = (double)dheight / (double)sheight;

             // With dwidth 200 and swidth 100 the factor is 2, so a 100-pixel-wide image is
             // redrawn 200 pixels wide.
             int newSrcWidth = (int)(imageWidth * targetToSrcXScale);
             int newSrcHeight = (int)(imageHeight * targetToSrcYScale);

             // source offset in the new image
             int newSx = (int)(sx / xScale);
             int newSy = (int)(sy / yScale);

             Image newImg = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
             Graphics2D g = ((BufferedImage)newImg).createGraphics();
             g.translate(-newSx, -newSy);
             g.drawImage(im,0,0,newSrcWidth,newSrcHeight,null);
             g.dispose();
             im = newImg;

             swidth = dwidth;
             sheight = dheight;
           }

         output("\\picw" + imageWidth);
         output("\\pich" + imageHeight);

         // will be scaled by picscalex and picscaley
         output("\\picwgoal" + (int)((double)imageWidth * 20.0));
         output("\\pichgoal" + (int)((double)imageHeight * 20.0));

         output("\\picscalex" + (int)(xScale*100));
         output("\\picscaley" + (int)(yScale*100));

         // picture data is written as PNG in hex.
         output("\\pngblip");

         flushOutputLine();

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        PNGEncoder enc = new PNGEncoder();
        try
        {
            enc.saveImage(im, bao);

            byte[] arr2 = bao.toByteArray();

            for (int i=0; i<arr2.length; i++)
            {
                // Masking turns the signed byte into 0..255; for example -1 becomes 255 and is
                // written ff.
                int byteval = arr2[i] & 0xFF;
                // Pads to two hex digits per byte: 5 is written 05, not 5.
                if (byteval <= 0xF)
                    output("0");
                output(Integer.toHexString(byteval));
            }
        }
        catch(IOException e)
        {
            // On an encoding failure the stack trace is printed and the group is still closed
            // below. The picture is then written with no data, and true is still returned.
            e.printStackTrace();
        }
        catch(EncoderException e)
        {
            e.printStackTrace();
        }

         output("}}");

         flushOutputLine();

         return true;
    }


////////////////////////////////////////////////////////////////////////////
// other protected methods
////////////////////////////////////////////////////////////////////////////

    protected void checkParagraphPending() {
        // Writes the \par deferred by endTable. Content methods call this before updateTextStyle,
        // so the paragraph break comes before the new style words.
        if (paragraphPending) {
            output("\\par ");
            paragraphPending = false;
        }
    }


    /**
     * The string is assumed to be a valid RTF destination.
     * This method checks whether the string is clean and if
     * it isn't, writes out two copies; one to the regular
     * ANSI character set, and one to the unicode character set.
     */
    protected void outputDestination(String controlWord, String destination) {

        // check if the string is clean of any higher byte characters

        String[] temp = filterDestinationForUnicode(destination);
        if (temp[0].equals(destination))
            output("{\\*\\"+controlWord+" "+destination+"}");
        else
            // write the ansi version first, then the unicode version.
            output("{\\upr"+
                   "{\\*\\"+controlWord+" "+temp[1]+"}"+
                   "{\\*\\ud"+
                   "{\\*\\"+controlWord+" "+temp[0]+"}"+
                   "}}");
    }

    protected String[] filterDestinationForUnicode(String destination) {
        StringBuffer unicodeVer = new StringBuffer();
        StringBuffer ansiVer = new StringBuffer();

        for (int i=0; i<destination.length(); i++) {
            char c = destination.charAt(i);
            // Only 0x20 to 0x7f pass through unchanged; control characters are escaped as well as
            // everything above.
            if (c < 0x0020 || c > 0x007f) {

                if (c <= 0x7fff) {
                    unicodeVer.append("\\u"+((int) c)); // unsigned value: 0 to 32767
                }
                else {
                    unicodeVer.append("\\u"+((short) c)); // 16-bit unicode value signed: -32768 to -1
                }
                ansiVer.append(UNICODE_NOT_FOUND_CHARACTER);
            }
            else {
                unicodeVer.append(c);
                ansiVer.append(c);
            }
        }


        String[] arr = new String[2];
        arr[0] = unicodeVer.toString();
        arr[1] = ansiVer.toString();

        return arr;
    }



    /**
     * Every character outside 0x20 to 0x7f is replaced, so "Über" becomes "_ber".
     */
    protected String replaceUnicode(String str, char val) {

        StringBuffer sb = new StringBuffer();
        for (int i=0; i<str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0x0020 || c > 0x007f)
                sb.append(val);
            else
                sb.append(c);
        }
        return sb.toString();
    }

    // Replaces RTF group, control and field quote characters with the given character.
    private static String replaceRTFSpecials(String str, char val) {
        return str.replace('{', val).replace('}', val).replace('\\', val).replace('"', val);
    }

    // Escapes text for use as a quoted argument inside an RTF field instruction.
    private static String escapeFieldArgument(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\')
                sb.append("\\\\\\\\");
            else if (c == '"')
                sb.append("\\\\\"");
            else if (c == '{' || c == '}')
                sb.append('\\').append(c);
            else
                sb.append(c);
        }
        return sb.toString();
    }


    /**
     * State of one table. startTable pushes the enclosing table's instance on tableStack and
     * endTable restores it. The three row buffers are recreated for every row.
     */
    public class TableProperties {
        protected int currentRow = 0;
        protected int currentTableRow = 0;
        protected int currentColumn = 0;
        protected double runningWidth = 0;
        protected double[] columnWidths = null;
        protected int numColumns = 0;
        protected MarkupTableInfo tableInfo = null;
        protected MarkupTableRowInfo rowInfo = null;
        protected MarkupTableCellInfo cellInfo = null;
        protected boolean inHeader = false;

        protected ByteArrayOutputStream rowControlInfo = null;
        protected ByteArrayOutputStream rowCellControlInfo = null;
        protected ByteArrayOutputStream rowCellContents = null;

        protected boolean nested = false; // does this table occur within another table
    }
}
