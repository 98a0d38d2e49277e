package com.klg.jclass.sreport.adobe.postscript;

import com.klg.jclass.sreport.FontFileLookup;
import com.klg.jclass.sreport.FontParser;
import com.klg.jclass.sreport.PrintException;
import com.klg.jclass.sreport.ttf.TTFFontNames;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.HeaderTable;
import org.apache.fontbox.ttf.NamingTable;
import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.TTFSubsetter;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

/**
 * Reads TrueType fonts (.ttf, and each font of a .ttc collection) for the PDF output: their names,
 * metrics and glyph widths, and writes them for embedding. The table reading is done by fontbox.
 * Glyph codes are the glyph ids of the font.
 */
public class TTFParser implements FontParser {

    /** The font file as read, for embedding. */
    protected byte[] data;
    protected TrueTypeFont font;
    protected CmapLookup cmap;
    protected int unitsPerEm = 1000;

    /** The naming table's id of the full font name. */
    protected static final int FULL_NAME = 4;

    public TTFParser() {}

    /**
     * Returns the names of the fonts in the file: PostScript name, full name, family name and
     * subfamily name.
     */
    public List parseFontNames(FontFileLookup ffl) throws IOException {
	return parseAllFontNames(ffl);
    }

    /**
     * Returns the names of every font in the file, one TTFFontNames each.
     */
    public List parseAllFontNames(FontFileLookup ffl) throws IOException {
	Vector fonts = parseStream(ffl.openInputStream(), false);
	List names = new ArrayList();
	for (int i = 0; i < fonts.size(); i++) {
	    NamingTable n = ((TTFParser) fonts.get(i)).font.getNaming();
	    TTFFontNames tn = new TTFFontNames();
	    tn.fontName = n.getPostScriptName();
	    tn.fullName = n.getName(FULL_NAME, 3, 1, 0x409);
	    if (tn.fullName == null)
		tn.fullName = n.getName(FULL_NAME, 1, 0, 0);
	    tn.familyName = n.getFontFamily();
	    tn.subFamilyName = n.getFontSubFamily();
	    if (tn.fontName != null)
		names.add(tn);
	}
	return names;
    }

    /**
     * Parses every font of the stream into a FontPS.
     */
    public Vector parse(InputStream in) throws IOException {
	Vector parsers = parseStream(in, true);
	Vector fonts = new Vector();
	for (int i = 0; i < parsers.size(); i++)
	    fonts.add(((TTFParser) parsers.get(i)).createFont());
	return fonts;
    }

    /**
     * Reads the stream (closing it) into one parser per font.
     */
    protected Vector parseStream(InputStream in, boolean keepData) throws IOException {
	if (in == null)
	    throw new IOException("font file not found");
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	try {
	    in.transferTo(buf);
	} finally {
	    in.close();
	}
	final byte[] bytes = buf.toByteArray();
	final Vector parsers = new Vector();
	if (bytes.length > 4 && bytes[0] == 't' && bytes[1] == 't' && bytes[2] == 'c' && bytes[3] == 'f') {
	    TrueTypeCollection ttc = new TrueTypeCollection(new ByteArrayInputStream(bytes));
	    ttc.processAllFonts(new TrueTypeCollection.TrueTypeFontProcessor() {
		public void process(TrueTypeFont ttf) throws IOException {
		    parsers.add(new TTFParser(ttf, null));
		}
	    });
	} else {
	    TrueTypeFont ttf = new org.apache.fontbox.ttf.TTFParser().parse(new RandomAccessReadBuffer(bytes));
	    parsers.add(new TTFParser(ttf, keepData ? bytes : null));
	}
	return parsers;
    }

    protected TTFParser(TrueTypeFont font, byte[] data) throws IOException {
	this.font = font;
	this.data = data;
	this.cmap = font.getUnicodeCmapLookup(false);
	this.unitsPerEm = font.getUnitsPerEm();
    }

    /** Scales font units to 1/1000 of the font size. */
    protected int scale(int v) {
	return Math.round(v * 1000f / unitsPerEm);
    }

    /**
     * Builds the FontPS of this font, with this parser behind it.
     */
    protected FontPS createFont() throws IOException {
	FontPS f = new FontPS(font.getName(), 0, 1);
	NamingTable n = font.getNaming();
	f.setFontName(n.getPostScriptName());
	f.setFamilyName(n.getFontFamily());
	f.setFullName(n.getName(FULL_NAME, 3, 1, 0x409));
	f.setEncodingScheme("Unicode");
	HeaderTable head = font.getHeader();
	f.getFontBBox().llx = scale(head.getXMin());
	f.getFontBBox().lly = scale(head.getYMin());
	f.getFontBBox().urx = scale(head.getXMax());
	f.getFontBBox().ury = scale(head.getYMax());
	f.setAscender(scale(font.getHorizontalHeader().getAscender()));
	f.setDescender(scale(font.getHorizontalHeader().getDescender()));
	f.setItalicAngle(Float.valueOf(font.getPostScript().getItalicAngle()));
	f.setFixedPitch(font.getPostScript().getIsFixedPitch() != 0);
	f.setUnderlinePosition(scale(font.getPostScript().getUnderlinePosition()));
	f.setUnderlineThickness(scale(font.getPostScript().getUnderlineThickness()));
	OS2WindowsMetricsTable os2 = font.getOS2Windows();
	f.setCapHeight(f.getAscender());
	if (os2 != null) {
	    int familyClass = os2.getFamilyClass();
	    if (familyClass > 0xFF)
		familyClass >>= 8;
	    f.setSerif(familyClass >= 1 && familyClass <= 7);
	    if (os2.getCapHeight() > 0)
		f.setCapHeight(scale(os2.getCapHeight()));
	    // the usual estimate of the stem width from the weight class
	    int w = os2.getWeightClass() / 65;
	    f.setStdVW(50 + w * w);
	}
	f.ttfParser = this;
	f.usingTTF = true;
	return f;
    }

    /**
     * Returns the metric of a Unicode character, its code being the glyph id, or null if the
     * font has no glyph for it.
     */
    public CharMetricPS getCharMetric(int unicode) {
	int gid = cmap.getGlyphId(unicode);
	if (gid <= 0)
	    return null;
	CharMetricPS cm = new CharMetricPS();
	cm.setName("uni" + Integer.toHexString(unicode));
	cm.setCode(gid);
	cm.setWx(getGlyphWidthByGlyphCode(gid));
	return cm;
    }

    /** The advance width of a glyph in 1/1000 of the font size. */
    public int getGlyphWidthByGlyphCode(int gid) {
	try {
	    return scale(font.getAdvanceWidth(gid));
	} catch (IOException e) {
	    return 0;
	}
    }

    /** The Unicode values mapped to a glyph, or null if none. */
    public List glyphCodeToUnicodes(int gid) {
	return cmap.getCharCodes(gid);
    }

    /** Writes the whole font. */
    public void writeFont(OutputStream out) {
	try {
	    if (data != null) {
		out.write(data);
		return;
	    }
	    // a font of a collection is written on its own, with every glyph under its own id
	    TTFSubsetter sub = new TTFSubsetter(font);
	    Set gids = new HashSet();
	    for (int i = 0; i < font.getNumberOfGlyphs(); i++) {
		gids.add(new Integer(i));
		List codes = cmap.getCharCodes(i);
		for (int j = 0; codes != null && j < codes.size(); j++)
		    sub.add(((Integer) codes.get(j)).intValue());
	    }
	    sub.addGlyphIds(gids);
	    sub.writeToStream(out);
	} catch (IOException e) {
	    throw new PrintException(e.toString());
	}
    }

    /**
     * Writes the font for the characters used. The glyphs keep their ids, which the Unicode
     * output refers to, so the whole font is written.
     */
    public void writeReducedFont(OutputStream out, SortedSet ansiUsed, SortedSet unicodeUsed) {
	writeFont(out);
    }
}
