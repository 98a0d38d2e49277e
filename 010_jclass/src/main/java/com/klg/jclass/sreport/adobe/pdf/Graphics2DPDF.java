/*
 * Turns Graphics2D drawing calls into PDF content-stream operators sent through the JCPDFPrinter.
 * A shape, string, image or cached component goes through begin, which writes q, the y-flipped
 * current transform as cm, the clip, and the colour and stroke operators. Then come the operators
 * of the thing itself, then end with Q, so no state carries over to the next call. Text is
 * measured and written with FontPS metrics, loaded once per font name into a static cache, and the
 * characters and widths it uses are recorded on the printer's font entry. Images become XObjects
 * written once per Image into a stream of their own, then added to the current stream's resources.
 * PDFFontMetrics gives layout the same widths drawString writes.
 */
package com.klg.jclass.sreport.adobe.pdf;

import com.klg.jclass.sreport.FontBase;
import com.klg.jclass.sreport.FontFileLookup;
import com.klg.jclass.sreport.FontLibrary;
import com.klg.jclass.sreport.FontMetricsBase;
import com.klg.jclass.sreport.Graphics2DBase;
import com.klg.jclass.sreport.LineMetricsBase;
import com.klg.jclass.sreport.TrueTypeFontProperties;
import com.klg.jclass.sreport.adobe.postscript.AFMParser;
import com.klg.jclass.sreport.adobe.postscript.CharMetricPS;
import com.klg.jclass.sreport.adobe.postscript.FontPS;
import com.klg.jclass.sreport.adobe.postscript.TTFParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The Graphics2D that draws the pages of a JCPDFPrinter as PDF operators. Every drawing call is
 * written on its own between q and Q, with the transform, the clip and the colours it needs, in
 * user space (y down; the page stream puts the origin at the top left of the page).
 * Text is written with the fonts of the FontLibrary, and measured with their metrics.
 */
public class Graphics2DPDF extends Graphics2DBase {

    /** Fonts read so far, keyed by their real font name; shared by all documents. */
    protected static Hashtable fontCache = new Hashtable();

    /**
     * The printer that owns the output: operators go through its output method, and it holds the
     * font entries, image cache, object numbers and the resource lists of the current stream.
     */
    protected JCPDFPrinter printer;

    /** Number of patterns made, for their resource names. */
    protected static int patternCount = 0;

    /**
     * Keeps the printer in its own typed field as well as passing it to the base class, so the
     * methods here reach the printer's PDF members directly.
     */
    public Graphics2DPDF(OutputStream os, JCPDFPrinter printer) {
        super(os, printer);
        this.printer = printer;
    }

    public Graphics newGraphics() {
        return new Graphics2DPDF(getOutputStream(), printer);
    }

    /**
     * Writes nothing: each drawing call brackets itself with q and Q in begin and end.
     */
    public void startContext() {
    }

    public void endContext() {
    }

    /**
     * Content goes to the printer, not straight to the OutputStream given to the constructor.
     */
    protected void output(String s) {
        printer.output(s);
    }

    /**
     * Returns the number with at most three decimals and without exponent, as PDF wants it:
     * 12.34567 gives "12.346" and 3.0 gives "3".
     */
    public String truncateDecimalDigits(double d) {
        // Rounds to thousandths first: 12.34567 becomes 12346, and -2.5 becomes -2500.
        long l = Math.round(d * 1000);
        // A whole number prints without a decimal point: 3.0 gives 3000, which divides by 1000, so
        // the result is 3.
        if (l % 1000 == 0) {
            return Long.toString(l / 1000);
        }
        // Otherwise the long is read back with three decimals and trailing zeros dropped: 12346
        // gives 12.346, -2500 gives -2.5 and 100 gives 0.1; toPlainString keeps exponent notation
        // out, which PDF numbers do not allow.
        return BigDecimal.valueOf(l, 3).stripTrailingZeros().toPlainString();
    }

    // ------------------------------------------------------------------ graphics state

    /**
     * Starts one drawing operation: saves the state, maps user space to the page, clips and sets
     * the colour, and the stroke for stroking. Returns false, and writes nothing, if the paint is
     * fully transparent.
     */
    protected boolean begin(boolean stroking) {
        // Only a Color paint with alpha 0 is skipped; writePaint writes no alpha for any other
        // colour, only red, green and blue.
        if (paint instanceof Color && ((Color) paint).getAlpha() == 0) {
            return false;
        }
        // q comes first so the Q in end restores the transform, clip, colours and stroke set after
        // it; end is to be called only when begin returned true.
        StringBuffer sb = new StringBuffer("q ");
        sb.append(matrix(transform, true)).append(" cm");
        output(sb.toString());
        // The clip is set after cm, so its path goes through the same matrix as the drawing; W n
        // makes it the clipping path without painting it.
        if (clip != null) {
            output(path(clip) + " W n");
        }
        writePaint();
        // Width, caps, joins and dash matter only for S, so fills and text leave them out.
        if (stroking) {
            writeStroke();
        }
        return true;
    }

    protected void end() {
        output("Q");
    }

    /**
     * begin for an image or a form, which brings its own colours, so a fully transparent paint
     * does not leave it out.
     */
    private boolean beginImage() {
        Paint saved = paint;
        // With paint null the transparency test in begin cannot match and writePaint uses the
        // color field; the paint is restored right after.
        paint = null;
        boolean drawn = begin(false);
        paint = saved;
        return drawn;
    }

    /**
     * The six numbers of a cm or Tm operator for the transform, flipped to the page's y axis
     * first when flip is true.
     */
    protected String matrix(AffineTransform t, boolean flip) {
        // Works on a copy so the graphics' own transform is not changed by the flip.
        AffineTransform m = new AffineTransform(t);
        if (flip) {
            // preConcatenate applies the flip after the transform, negating every resulting y: the
            // identity gives 1 0 0 -1 0 0, a translation by (10, 20) gives 1 0 0 -1 10 -20.
            m.preConcatenate(AffineTransform.getScaleInstance(1, -1));
        }
        // PDF's operand order a b c d e f is AffineTransform's m00 m10 m01 m11 m02 m12.
        return truncateDecimalDigits(m.getScaleX()) + " " + truncateDecimalDigits(m.getShearY()) + " "
            + truncateDecimalDigits(m.getShearX()) + " " + truncateDecimalDigits(m.getScaleY()) + " "
            + truncateDecimalDigits(m.getTranslateX()) + " " + truncateDecimalDigits(m.getTranslateY());
    }

    /**
     * Each 0–255 channel becomes a 0–1 fraction: 128 gives 0.502.
     */
    protected String rgb(Color c) {
        return truncateDecimalDigits(c.getRed() / 255.0) + " " + truncateDecimalDigits(c.getGreen() / 255.0)
            + " " + truncateDecimalDigits(c.getBlue() / 255.0);
    }

    /**
     * Colours for stroking and filling. A TexturePaint fills with a pattern of its image; other
     * paints use a colour of theirs.
     */
    protected void writePaint() {
        // Starts from the color field; a GradientPaint is reduced to its first colour, with no
        // shading.
        Color c = color;
        if (paint instanceof GradientPaint) {
            c = ((GradientPaint) paint).getColor1();
        } else if (paint instanceof TexturePaint) {
            BufferedImage img = ((TexturePaint) paint).getImage();
            // Writes the texture image as an XObject once, keyed by itself, and adds it to this
            // stream's resources.
            useImage(img, img);
            // The counter is static, so pattern names differ across every graphics: the first
            // texture gives /P1, the next /P2, even for the same image.
            String name = "/P" + (++patternCount);
            printer.addPattern(name, img);
            // Only the fill colour space becomes the pattern; the return below keeps the final rg
            // from replacing it, and strokes use the plain color field.
            output("/Pattern cs " + name + " scn");
            output(rgb(c) + " RG");
            return;
        }
        // Any other paint, null included, sets both fill (rg) and stroke (RG) to the same colour.
        output(rgb(c) + " rg " + rgb(c) + " RG");
    }

    protected void writeStroke() {
        Stroke s = stroke;
        // A stroke that is not a BasicStroke writes no line operators, so whatever line settings
        // are in effect stay.
        if (!(s instanceof BasicStroke)) {
            return;
        }
        BasicStroke bs = (BasicStroke) s;
        StringBuffer sb = new StringBuffer();
        sb.append(truncateDecimalDigits(bs.getLineWidth())).append(" w ");
        // BasicStroke's cap and join constants run 0, 1, 2 in the same order as PDF's J and j
        // values, so they are written unchanged.
        sb.append(bs.getEndCap()).append(" J ");
        sb.append(bs.getLineJoin()).append(" j ");
        if (bs.getLineJoin() == BasicStroke.JOIN_MITER) {
            // M matters only for mitered joins and is kept at least 1.
            sb.append(truncateDecimalDigits(Math.max(1, bs.getMiterLimit()))).append(" M ");
        }
        // A null dash array gives [] 0 d, a solid line; {3, 2} with phase 1 gives [3 2] 1 d.
        float[] dash = bs.getDashArray();
        sb.append("[");
        for (int i = 0; dash != null && i < dash.length; i++) {
            sb.append(i > 0 ? " " : "").append(truncateDecimalDigits(dash[i]));
        }
        sb.append("] ").append(truncateDecimalDigits(bs.getDashPhase())).append(" d");
        output(sb.toString());
    }

    /**
     * The path operators of a shape in user space (without a painting operator).
     */
    protected String path(Shape s) {
        // Rectangles use the re shortcut, x y width height re, without iterating a path.
        if (s instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) s;
            return truncateDecimalDigits(r.getX()) + " " + truncateDecimalDigits(r.getY()) + " "
                + truncateDecimalDigits(r.getWidth()) + " " + truncateDecimalDigits(r.getHeight()) + " re";
        }
        StringBuffer sb = new StringBuffer();
        double[] c = new double[6];
        // The current point, needed to turn a quadratic segment into a cubic one.
        double lx = 0, ly = 0;
        // The iterator gets no transform: coordinates stay in user space and the cm from begin
        // maps them.
        for (PathIterator pi = s.getPathIterator(null); !pi.isDone(); pi.next()) {
            switch (pi.currentSegment(c)) {
            case PathIterator.SEG_MOVETO:
                sb.append(point(c, 0)).append(" m\n");
                lx = c[0];
                ly = c[1];
                break;
            case PathIterator.SEG_LINETO:
                sb.append(point(c, 0)).append(" l\n");
                lx = c[0];
                ly = c[1];
                break;
            case PathIterator.SEG_QUADTO:
                // a quadratic curve as the cubic curve it equals
                double[] q = { lx + 2 * (c[0] - lx) / 3, ly + 2 * (c[1] - ly) / 3,
                               c[2] + 2 * (c[0] - c[2]) / 3, c[3] + 2 * (c[1] - c[3]) / 3, c[2], c[3] };
                // The control points lie two thirds of the way from each end toward the quadratic
                // control point: from (0, 0) with control (3, 3) to (6, 0) the cubic is 2 2 4 2 6
                // 0 c.
                sb.append(point(q, 0)).append(' ').append(point(q, 2)).append(' ').append(point(q, 4)).append(" c\n");
                lx = c[2];
                ly = c[3];
                break;
            case PathIterator.SEG_CUBICTO:
                sb.append(point(c, 0)).append(' ').append(point(c, 2)).append(' ').append(point(c, 4)).append(" c\n");
                lx = c[4];
                ly = c[5];
                break;
            case PathIterator.SEG_CLOSE:
                sb.append("h\n");
                break;
            }
        }
        // Drops the newline after the last operator so callers append the painting operator on the
        // same line; an empty path gives an empty string.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    private String point(double[] c, int i) {
        return truncateDecimalDigits(c[i]) + " " + truncateDecimalDigits(c[i + 1]);
    }

    protected void strokeShape(Shape s) {
        if (begin(true)) {
            output(path(s) + " S");
            end();
        }
    }

    public void fillShape(Shape s) {
        if (begin(false)) {
            // The winding rule picks the fill operator: even-odd paths use f*, non-zero ones f, as
            // rectangles, round rectangles and arcs do.
            boolean evenOdd = s.getPathIterator(null).getWindingRule() == PathIterator.WIND_EVEN_ODD;
            output(path(s) + (evenOdd ? " f*" : " f"));
            end();
        }
    }

    // ------------------------------------------------------------------ primitives

    public void draw(Shape s) {
        strokeShape(s);
    }

    public void drawLinePW(double ulx, double uly, double lrx, double lry) {
        Path2D.Double p = new Path2D.Double();
        p.moveTo(ulx, uly);
        p.lineTo(lrx, lry);
        strokeShape(p);
    }

    public void drawRectPW(double ulx, double uly, double width, double height) {
        strokeShape(new Rectangle2D.Double(ulx, uly, width, height));
    }

    public void fillRectPW(double ulx, double uly, double width, double height) {
        fillShape(new Rectangle2D.Double(ulx, uly, width, height));
    }

    public void drawRoundRectPW(double ulx, double uly, double width, double height,
                                double arcWidth, double arcHeight) {
        strokeShape(new RoundRectangle2D.Double(ulx, uly, width, height, arcWidth, arcHeight));
    }

    public void fillRoundRectPW(double ulx, double uly, double width, double height,
                                double arcWidth, double arcHeight) {
        fillShape(new RoundRectangle2D.Double(ulx, uly, width, height, arcWidth, arcHeight));
    }

    public void drawArcPW(double x, double y, double width, double height,
                          double start, double extent, int pen_width) {
        // An open arc strokes only the curve, with no chord or radii.
        strokeShape(new Arc2D.Double(x, y, width, height, start, extent, Arc2D.OPEN));
    }

    public void fillArcPW(double x, double y, double width, double height,
                          double start, double extent, int pen_width) {
        // A pie arc fills the area between the curve and the centre.
        fillShape(new Arc2D.Double(x, y, width, height, start, extent, Arc2D.PIE));
    }

    /** The clip is written with each drawing operation. */
    public void setClipPW(double ulx, double uly, double width, double height) {
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        // Fewer than two points draw nothing.
        if (nPoints > 1) {
            strokeShape(path(xPoints, yPoints, nPoints, false));
        }
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        if (nPoints > 1) {
            strokeShape(path(xPoints, yPoints, nPoints, true));
        }
    }

    // ------------------------------------------------------------------ fonts and text

    /**
     * Returns the PDF font for a Java font: its name (with the style suffix) is looked up in the
     * FontLibrary, whose substitute is Times-Roman.
     */
    protected FontPS getFontPS(Font f) {
        if (f instanceof FontPS) {
            return (FontPS) f;
        }
        // The alias key is the Java font name followed by FontBase's style string, resolved in the
        // PDF font set.
        String name = FontLibrary.lookupFontNameByUserAlias(
            f.getName() + FontBase.getStyleString(f.getStyle()), FontLibrary.PDF);
        return loadFont(name);
    }

    /**
     * Reads the font of the given real name through its FontFileLookup, once.
     */
    protected static synchronized FontPS loadFont(String name) {
        // Synchronized and cached, so each name is parsed at most once even when several threads
        // write documents.
        FontPS ps = (FontPS) fontCache.get(name);
        if (ps != null) {
            return ps;
        }
        // A name with no font file goes straight to the Times-Roman fallback below.
        FontFileLookup ffl = FontLibrary.lookupFontFile(name, FontLibrary.PDF);
        if (ffl != null) {
            try {
                InputStream in = ffl.openInputStream();
                if (in != null) {
                    Vector fonts;
                    try {
                        fonts = (ffl.fileType == FontFileLookup.TTF_FILE)
                            ? new TTFParser().parse(in) : new AFMParser().parse(in);
                    } finally {
                        // The stream is closed even when parsing throws.
                        in.close();
                    }
                    // A file can hold several fonts: the one with the matching name is taken, else
                    // the first, and an empty list leaves ps null for the fallback.
                    for (int i = 0; i < fonts.size() && ps == null; i++) {
                        if (name.equals(((FontPS) fonts.get(i)).getName())) {
                            ps = (FontPS) fonts.get(i);
                        }
                    }
                    if (ps == null && fonts.size() > 0) {
                        ps = (FontPS) fonts.get(0);
                    }
                }
            } catch (IOException e) {
                // A read error is only reported, unless messages are suppressed, and the font then
                // falls back like a missing one.
                if (!FontLibrary.getSuppressErrorMessages()) {
                    System.err.println("Warning: font " + name + " not read: " + e);
                }
            }
        }
        if (ps == null) {
            // Times-Roman is the last resort; failing to read it throws instead of recursing
            // forever.
            if (name.equals("Times-Roman")) {
                throw new IllegalStateException("The stock font Times-Roman cannot be read");
            }
            ps = loadFont("Times-Roman");
        }
        // Stores the result under the requested name, fallback included, so a missing font is
        // looked up and reported only once.
        fontCache.put(name, ps);
        return ps;
    }

    /**
     * The width of a string in 1/1000 of the font size, as drawString writes it.
     */
    protected static double width(FontPS ps, String str) {
        // Sums the Wx advances: Wx 500 and 250 at size 12 give 750, which callers scale to 750 ×
        // 12 / 1000 = 9 points.
        double w = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            CharMetricPS cm;
            if (ps.usingTTF) {
                cm = ps.getCharMetric(c);
            } else {
                // Type 1 goes through getCode, so a character the font lacks is measured as the
                // replacement character drawString writes in its place.
                cm = ps.getCharByCode(ps.getCode(c));
            }
            if (cm != null) {
                w += cm.getWx();
            }
        }
        return w;
    }

    public FontMetrics getFontMetrics(Font f) {
        // The metrics use the same FontPS as drawString, so layout and output agree on widths.
        return new PDFFontMetrics(f, getFontPS(f));
    }

    public void drawString(String str, float x, float y) {
        drawString(str, font, x, y, false);
    }

    /**
     * Draws each run of the text in the font its attributes give, underlined where they say so.
     */
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        int start = iterator.getBeginIndex();
        while (start < iterator.getEndIndex()) {
            iterator.setIndex(start);
            // getRunLimit with no arguments ends the run where any attribute changes.
            int limit = iterator.getRunLimit();
            StringBuffer sb = new StringBuffer();
            for (char c = iterator.current(); iterator.getIndex() < limit; c = iterator.next()) {
                sb.append(c);
            }
            // The copy loop left the iterator at the run's end, so it is moved back to read this
            // run's attributes.
            iterator.setIndex(start);
            Font f = (Font) iterator.getAttribute(TextAttribute.FONT);
            if (f == null) {
                f = font;
            }
            boolean underline = TextAttribute.UNDERLINE_ON.equals(iterator.getAttribute(TextAttribute.UNDERLINE));
            // Each run starts where the previous ended, advanced by the width drawString returns;
            // a run with no font attribute uses the current font.
            x += drawString(sb.toString(), f, x, y, underline);
            start = limit;
        }
    }

    /**
     * Writes the text at the baseline point in the given font; returns its width.
     */
    protected float drawString(String str, Font f, float x, float y, boolean underline) {
        // Null or empty text writes nothing and returns 0, so callers advance by nothing.
        if (str == null || str.length() == 0) {
            return 0;
        }
        FontPS ps = getFontPS(f);
        float size = f.getSize2D();
        // Width in points: 1500 units at size 10 give 15.
        float w = (float) (width(ps, str) * size / 1000);
        String name = ps.getName();
        // The first use of a font in the document adds it to the printer's list; the entry then
        // collects the characters and widths this output uses.
        AcroFontEntry fe = printer.getFontEntry(name);
        if (fe == null) {
            printer.addFontToList(ps);
            fe = printer.getFontEntry(name);
        }

        String resource;
        StringBuffer text = new StringBuffer();
        // Only TrueType can be written by glyph ID. A UNICODE range always takes that way and an
        // ANSI range never does; otherwise any character outside the ANSI set switches the whole
        // string, so café stays ANSI while a Greek letter does not.
        boolean unicode = ps.usingTTF && (fe.expectedCharacterRange == TrueTypeFontProperties.UNICODE
            || (fe.expectedCharacterRange != TrueTypeFontProperties.ANSI && !allAnsi(str)));
        if (unicode) {
            fe.usingUnicode = true;
            // Glyph-ID text uses its own resource, the entry's abbreviation with a U suffix, and
            // its own key in the stream's font list.
            resource = fe.abbrev + "U";
            printer.streamInfo.fontList.put(name + "-Unicode", name);
            text.append('<');
            for (int i = 0; i < str.length(); i++) {
                CharMetricPS cm = ps.getCharMetric(str.charAt(i));
                // A character the font lacks is written as glyph 0.
                int gid = (cm == null) ? 0 : cm.getCode();
                // Set.add is true only the first time a glyph is seen, so each glyph is counted
                // once; unicodeWidths counts how many used glyphs share each width.
                if (fe.unicodeCharactersUsed.add(new Integer(gid))) {
                    Integer wx = new Integer(ps.ttfParser.getGlyphWidthByGlyphCode(gid));
                    Integer n = (Integer) fe.unicodeWidths.get(wx);
                    fe.unicodeWidths.put(wx, new Integer(n == null ? 1 : n.intValue() + 1));
                }
                text.append(printer.formatHexString(gid, 4));
            }
            text.append('>');
        } else {
            fe.usingAnsi = true;
            resource = fe.abbrev;
            printer.streamInfo.fontList.put(name, name);
            text.append('(');
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                int code = ps.getCode(c);
                fe.ansiCharactersUsed.add(new Integer(code));
                // Parentheses and backslash would end or escape the literal string, so they get a
                // backslash.
                if (code == '(' || code == ')' || code == '\\') {
                    text.append('\\').append((char) code);
                } else if (code < 32 || code > 126) {
                    // Codes outside printable ASCII become a three-digit octal escape: 233 gives
                    // \351 and 9 gives \011.
                    String oct = Integer.toOctalString(code);
                    text.append('\\').append("000".substring(oct.length())).append(oct);
                } else {
                    text.append((char) code);
                }
            }
            text.append(')');
        }
        printer.streamInfo.textPresent = true;

        if (begin(false)) {
            // The text matrix 1 0 0 -1 undoes the cm flip for the glyphs, so text stands upright,
            // and puts the baseline origin at (x, y) in user space.
            output("BT /" + resource + " " + truncateDecimalDigits(size) + " Tf 1 0 0 -1 "
                   + truncateDecimalDigits(x) + " " + truncateDecimalDigits(y) + " Tm");
            output(text.toString() + " Tj ET");
            if (underline) {
                // A negative underline position puts the bar below the baseline in y-down space:
                // size 10, position -100 and thickness 50 give pos = y + 1 and th = 0.5, a bar
                // from y + 0.75 to y + 1.25.
                double pos = y - ps.getUnderlinePosition() * size / 1000.0;
                // A thickness of 0 is raised to 1/1000 of the size so an underline always shows.
                double th = Math.max(ps.getUnderlineThickness(), 1) * size / 1000.0;
                // The bar is filled with the text's colour, already set by begin, and spans the
                // width computed above.
                output(truncateDecimalDigits(x) + " " + truncateDecimalDigits(pos - th / 2) + " "
                       + truncateDecimalDigits(w) + " " + truncateDecimalDigits(th) + " re f");
            }
            end();
        }
        // The width is returned even when begin drew nothing, so following runs keep their places.
        return w;
    }

    /**
     * True for an empty string.
     */
    private static boolean allAnsi(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!FontPS.isAnsi(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ images and components

    public boolean drawImage(Image img, int x, int y, int width, int height,
                             Color bgcolor, ImageObserver observer) {
        // A null image, or one whose size cannot be read, draws nothing and returns false.
        if (img == null) {
            return false;
        }
        BufferedImage bi = toBufferedImage(img);
        if (bi == null) {
            return false;
        }
        // The background fills the target rectangle first; paint and color are saved and put back
        // directly after setColor.
        if (bgcolor != null) {
            Paint p = paint;
            Color c = color;
            setColor(bgcolor);
            fillRectPW(x, y, width, height);
            paint = p;
            color = c;
        }
        // The cache key is the original Image, so drawing it again reuses its XObject.
        int index = useImage(img, bi);
        if (beginImage()) {
            // Maps the image's unit square onto the target; the negative height puts the first
            // image row at y, the top in y-down space: 100 × 50 at (10, 20) gives 100 0 0 -50 10
            // 70 cm.
            output(truncateDecimalDigits(width) + " 0 0 " + truncateDecimalDigits(-height) + " "
                   + truncateDecimalDigits(x) + " " + truncateDecimalDigits(y + height) + " cm /Im" + index + " Do");
            end();
        }
        return true;
    }

    protected static BufferedImage toBufferedImage(Image img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        // ImageIcon waits for the image to load, so its size is known before copying.
        ImageIcon icon = new ImageIcon(img);
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // ARGB keeps the transparency, which writeImage puts into a soft mask.
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return bi;
    }

    /**
     * Returns the image number of the image, writing it as an XObject the first time, and adds
     * it to the resources of the current stream.
     */
    protected int useImage(Image key, BufferedImage bi) {
        // imageCache lives on the printer, so an image is written once for the whole document.
        Integer index = (Integer) printer.imageCache.get(key);
        if (index == null) {
            index = new Integer(writeImage(bi));
            printer.imageCache.put(key, index);
        }
        // Registered for the current stream on every call, since each page's resources need the
        // image even when it was written earlier.
        useXObject(index.intValue());
        printer.streamInfo.imagePresent = true;
        return index.intValue();
    }

    /** Adds the XObject of an image or component number to the current stream's resources. */
    protected void useXObject(int index) {
        Integer i = new Integer(index);
        // imageList keeps the same XObject from being listed twice in one stream's resources.
        if (!printer.streamInfo.imageList.contains(i)) {
            printer.streamInfo.imageList.add(i);
            // docImageList holds object numbers in image-number order, since writeImage appends
            // one per image number.
            printer.streamInfo.xObjectList.add(printer.docImageList.get(index));
        }
    }

    /**
     * Writes the image as an RGB image XObject (with a soft mask for its transparency) into a
     * stream of its own, which the printer copies after the page; returns its image number.
     */
    protected int writeImage(BufferedImage bi) {
        int w = bi.getWidth();
        int h = bi.getHeight();
        boolean alpha = bi.getColorModel().hasAlpha();
        byte[] rgb = new byte[w * h * 3];
        byte[] mask = alpha ? new byte[w * h] : null;
        int k = 0;
        for (int yy = 0; yy < h; yy++) {
            for (int xx = 0; xx < w; xx++, k++) {
                // getRGB gives packed ARGB in the default sRGB model whatever the image type:
                // 0x80FF8000 gives red FF, green 80, blue 00 and mask 80.
                int p = bi.getRGB(xx, yy);
                rgb[k * 3] = (byte) (p >> 16);
                rgb[k * 3 + 1] = (byte) (p >> 8);
                rgb[k * 3 + 2] = (byte) p;
                if (alpha) {
                    mask[k] = (byte) (p >>> 24);
                }
            }
        }
        int index = printer.imageNumber++;
        // The XObjects go into a separate stream, not into the page content being written.
        printer.switchToNewStream();
        int obj = ++printer.objectNumber;
        printer.docImageList.add(new Integer(obj));
        String dict = "/Type /XObject\n/Subtype /Image\n/Width " + w + "\n/Height " + h
            + "\n/BitsPerComponent 8";
        if (alpha) {
            // The mask is written first because the image dictionary names its object number; the
            // image keeps the lower number, the mask the next one.
            int maskObj = ++printer.objectNumber;
            printer.writeCompressedStreamObject(maskObj, mask, dict + "\n/ColorSpace /DeviceGray");
            dict += "\n/SMask " + maskObj + " 0 R";
        }
        // /Name /Im plus the index matches the name the Do operators of drawImage use.
        printer.writeCompressedStreamObject(obj, rgb, dict + "\n/Name /Im" + index + "\n/ColorSpace /DeviceRGB");
        printer.switchBackToOldStream();
        return index;
    }

    /**
     * Draws a component the printer has cached as a form XObject (see
     * JCPDFPrinter.beginDrawCachedComponent) at the origin of this graphics.
     */
    public void drawComponentFromDrawCache(Component c) {
        // A negative id means the component is not in the draw cache, so nothing is drawn.
        int id = printer.getComponentIDFromDrawCache(c);
        if (id < 0) {
            return;
        }
        useXObject(id);
        if (beginImage()) {
            // the form is already in page orientation
            output("1 0 0 -1 0 0 cm /Im" + id + " Do");
            end();
        }
    }

    // ------------------------------------------------------------------ metrics

    /**
     * Font metrics from the PDF font's widths, so the layout measures text as it is written.
     * Ascent and descent are those of the font's bounding box.
     */
    protected static class PDFFontMetrics extends FontMetricsBase {
        protected FontPS ps;
        protected float size;

        protected PDFFontMetrics(Font f, FontPS ps) {
            super(f);
            this.ps = ps;
            this.size = f.getSize2D();
        }

        protected float ascent() {
            // Ascent is the top of the font's bounding box: ury 900 at size 12 gives 10.8.
            return ps.getFontBBox().ury * size / 1000f;
        }

        protected float descent() {
            // The box's bottom is negative below the baseline, so negating it gives a positive
            // descent: lly -218 at size 12 gives 2.616, which getDescent rounds to 3.
            return -ps.getFontBBox().lly * size / 1000f;
        }

        public int getAscent() {
            return Math.round(ascent());
        }

        public int getDescent() {
            return Math.round(descent());
        }

        public int getLeading() {
            // No extra spacing: line height is ascent plus descent.
            return 0;
        }

        public int charWidth(char c) {
            return stringWidth(String.valueOf(c));
        }

        public int charsWidth(char[] data, int off, int len) {
            return stringWidth(new String(data, off, len));
        }

        public int stringWidth(String str) {
            // Rounded to whole points; getStringBounds keeps the fraction.
            return (int) Math.round(width(ps, str) * size / 1000);
        }

        public Rectangle2D getStringBounds(String str, Graphics context) {
            // Bounds are relative to the baseline origin: top at -ascent, height ascent plus
            // descent, width unrounded.
            return new Rectangle2D.Double(0, -ascent(), width(ps, str) * size / 1000, ascent() + descent());
        }

        public Rectangle2D getStringBounds(String str, int beginIndex, int limit, Graphics context) {
            return getStringBounds(str.substring(beginIndex, limit), context);
        }

        public Rectangle2D getStringBounds(char[] chars, int beginIndex, int limit, Graphics context) {
            // limit is an end index, so the length is limit minus beginIndex.
            return getStringBounds(new String(chars, beginIndex, limit - beginIndex), context);
        }

        public Rectangle2D getStringBounds(CharacterIterator ci, int beginIndex, int limit, Graphics context) {
            StringBuffer sb = new StringBuffer();
            // Collects the characters from beginIndex up to, not including, limit.
            for (char c = ci.setIndex(beginIndex); ci.getIndex() < limit; c = ci.next()) {
                sb.append(c);
            }
            return getStringBounds(sb.toString(), context);
        }

        public LineMetrics getLineMetrics(String str, Graphics context) {
            return new LineMetricsBase(this, str);
        }
    }
}
