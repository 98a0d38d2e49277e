package com.klg.jclass.sreport.adobe.postscript;

import com.klg.jclass.sreport.FontBase;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/**
 * A font as the PDF output sees it: the global metrics of an AFM file (or of a TrueType font read
 * by TTFParser) and its character metrics, all in 1/1000 of the font size.
 */
public class FontPS extends FontBase {

    /**
     * Glyph names of the codes Type 1 fonts are written with: WinAnsiEncoding changed by the
     * /Differences of the encoding object JCPDFPrinter.writeFontEncoding writes.
     */
    protected static final String[] ENCODING = new String[256];
    protected static final Hashtable ENCODING_CODES = new Hashtable();

    static {
	for (int i = 0; i < 256; i++)
	    ENCODING[i] = WinAnsiEncoding.INSTANCE.getName(i);
	Object[][] differences = {
	    { 39, "quoteright" }, { 45, "minus" }, { 96, "quoteleft" }, { 127, ".notdef" },
	    { 144, "dotlessi" }, { 145, "grave" }, { 146, "acute" }, { 147, "circumflex" },
	    { 148, "tilde" }, { 149, "macron" }, { 150, "breve" }, { 151, "dotaccent" },
	    { 152, "dieresis" }, { 153, ".notdef" }, { 154, "ring" }, { 155, "cedilla" },
	    { 156, ".notdef" }, { 157, "hungarumlaut" }, { 158, "ogonek" }, { 159, "caron" } };
	for (int i = 129; i <= 143; i++)
	    ENCODING[i] = ".notdef";
	for (int i = 0; i < differences.length; i++)
	    ENCODING[((Integer) differences[i][0]).intValue()] = (String) differences[i][1];
	for (int i = 255; i >= 0; i--)
	    if (!ENCODING[i].equals(".notdef"))
		ENCODING_CODES.put(ENCODING[i], new Integer(i));
    }

    protected String fontName;
    protected String fullName;
    protected String familyName;
    protected String weight;
    protected String afmVersion;
    protected String version;
    protected String notice;
    protected String encodingScheme = "AdobeStandardEncoding";
    protected float italicAngle;
    protected boolean fixedPitch;
    protected boolean serif;
    protected int underlinePosition;
    protected int underlineThickness;
    protected int ascender;
    protected int descender;
    protected int capHeight;
    protected int xHeight;
    protected int stdVW;
    protected int stdHW;
    protected BoundBox fontBBox = new BoundBox();
    /** Character metrics keyed by character name. */
    protected Map charMetrics = new Hashtable();
    /** Track kerning keyed by degree. */
    protected Map trackKerning = new Hashtable();

    /** The TrueType font behind this font, when usingTTF. */
    public TTFParser ttfParser = null;
    public boolean usingTTF = false;

    public FontPS(String name, int style, int size) {
	super(name, style, size);
    }

    /**
     * Returns the code of the character in the encoding Type 1 fonts are written with, or -1 if
     * it has none. Characters below 256 keep their own code.
     */
    public static int encode(char c) {
	if (c < 256)
	    return c;
	String name = GlyphList.getAdobeGlyphList().codePointToName(c);
	Integer code = (Integer) ENCODING_CODES.get(name);
	return (code == null) ? -1 : code.intValue();
    }

    /** Whether a TrueType font writes the character in its ANSI (WinAnsi) font. */
    public static boolean isAnsi(char c) {
	return (c >= 32 && c < 127) || (c >= 160 && c < 256);
    }

    /**
     * Returns the code the PDF output writes a character with in the ANSI font: its code in the
     * encoding (the Unicode value for TrueType), or the replacement character's code when the font
     * lacks the character.
     */
    public int getCode(char c) {
	int code = usingTTF ? (isAnsi(c) ? c : -1) : encode(c);
	if (code < 0 || getCharByCode(code) == null)
	    code = REPLACEMENT_CHARACTER;
	return code;
    }

    /** The PostScript name of the font once it is known. */
    public String getName() {
	return (fontName != null) ? fontName : super.getName();
    }

    public String getFontName() {
	return getName();
    }

    public void setFontName(String fontName) {
	this.fontName = fontName;
    }

    public String getFullName() {
	return fullName;
    }

    public void setFullName(String fullName) {
	this.fullName = fullName;
    }

    public String getFamilyName() {
	return familyName;
    }

    public void setFamilyName(String familyName) {
	this.familyName = familyName;
    }

    public void setWeight(String weight) {
	this.weight = weight;
    }

    public void setAfmVersion(String afmVersion) {
	this.afmVersion = afmVersion;
    }

    public void setVersion(String version) {
	this.version = version;
    }

    public void setNotice(String notice) {
	this.notice = notice;
    }

    public String getEncodingScheme() {
	return encodingScheme;
    }

    public void setEncodingScheme(String encodingScheme) {
	this.encodingScheme = encodingScheme;
    }

    public float getItalicAngle() {
	return italicAngle;
    }

    public void setItalicAngle(Float italicAngle) {
	this.italicAngle = italicAngle.floatValue();
    }

    public boolean isFixedPitch() {
	return fixedPitch;
    }

    public void setFixedPitch(boolean fixedPitch) {
	this.fixedPitch = fixedPitch;
    }

    public boolean isSerif() {
	return serif;
    }

    public void setSerif(boolean serif) {
	this.serif = serif;
    }

    public int getUnderlinePosition() {
	return underlinePosition;
    }

    public void setUnderlinePosition(int underlinePosition) {
	this.underlinePosition = underlinePosition;
    }

    public int getUnderlineThickness() {
	return underlineThickness;
    }

    public void setUnderlineThickness(int underlineThickness) {
	this.underlineThickness = underlineThickness;
    }

    public int getAscender() {
	return ascender;
    }

    public void setAscender(int ascender) {
	this.ascender = ascender;
    }

    public int getDescender() {
	return descender;
    }

    public void setDescender(int descender) {
	this.descender = descender;
    }

    public int getCapHeight() {
	return capHeight;
    }

    public void setCapHeight(int capHeight) {
	this.capHeight = capHeight;
    }

    public void setXHeight(int xHeight) {
	this.xHeight = xHeight;
    }

    public int getStdVW() {
	return stdVW;
    }

    public void setStdVW(int stdVW) {
	this.stdVW = stdVW;
    }

    public void setStdHW(int stdHW) {
	this.stdHW = stdHW;
    }

    public BoundBox getFontBBox() {
	return fontBBox;
    }

    public Map getCharMetrics() {
	return charMetrics;
    }

    public Map getTrackKerning() {
	return trackKerning;
    }

    public CharMetricPS getCharByName(String name) {
	return (CharMetricPS) charMetrics.get(name);
    }

    /**
     * Returns the metric of a code as the PDF output writes it: a code of the Type 1 encoding
     * (see encode), or a Unicode value for a TrueType font. Null if the font lacks the character.
     */
    public CharMetricPS getCharByCode(int code) {
	if (usingTTF)
	    return ttfParser.getCharMetric(code);
	if (code < 0 || code > 255)
	    return null;
	if (!isStandardEncoded()) {
	    // a font with its own encoding (Symbol, ZapfDingbats) is used by its AFM codes
	    for (Iterator i = charMetrics.values().iterator(); i.hasNext();) {
		CharMetricPS m = (CharMetricPS) i.next();
		if (m.getCode() == code)
		    return m;
	    }
	    return null;
	}
	return getCharByName(ENCODING[code]);
    }

    /** Returns the metric of a character, or null if the font lacks it. */
    public CharMetricPS getCharMetric(char c) {
	return getCharByCode(usingTTF ? c : encode(c));
    }

    /** Whether the font's own codes are those of the standard Latin encoding. */
    protected boolean isStandardEncoded() {
	return usingTTF || encodingScheme.equals("AdobeStandardEncoding");
    }
}
