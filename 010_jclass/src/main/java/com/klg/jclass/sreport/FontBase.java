/*
 * Extends Font and adds static helpers that forward to Font methods, build names that Font.decode
 * can parse, and load fonts from a zip archive found next to this class. getFonts fills the
 * caller's Hashtable through loadFonts unless the sentinel says that is already done, then copies
 * the table into an array. loadFonts finds the archive through the cached fontBaseClass and parses
 * each matching entry with the given FontParser.
 */
package com.klg.jclass.sreport;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.io.IOException;
import java.io.InputStream;
import java.text.CharacterIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *	Holds font constants, and some static font convenience
 * 	methods.
 */

public abstract class FontBase extends Font
{

    protected static int DEFAULT_FONT_SIZE = 12;

    protected static char REPLACEMENT_CHARACTER = '_';

    /**
     *	Create a new font, by calling the <CODE>Font</CODE> constructor.
     *	@param	name	the font name
     *	@param	style	the font style
     *	@param	size	the font size
     */
    public FontBase(String name, int style, int size)
    {
	super(name, style, size);
    }


    /**
     * Load the fonts of the given subtype from the font archive, using the
     * given parser, into the table.
     */
    private static void loadFonts(FontParser parser, String zipFileName, 
				  String subtype, Hashtable table)
    throws IOException
    {
	subtype = subtype.toLowerCase();
	// The Class object is looked up once and then reused from fontBaseClass; a resource name
	// without a leading slash resolves inside this class's package.
	InputStream in = (fontBaseClass==null ? (fontBaseClass=classForName("com.klg.jclass.sreport.FontBase")) 
					      : fontBaseClass).getResourceAsStream(zipFileName);

	if(in == null)
	    throw new RuntimeException("Font archive not found: "+zipFileName);
	ZipInputStream zin = new ZipInputStream(in);
	try
	{
	ZipEntry ze = null;
	while((ze = zin.getNextEntry())!=null)
	{
	    String n = ze.getName().toLowerCase();
	    // Both names are lowercased, so the match ignores case: a subtype of "AFM" accepts an
	    // entry named "Times.afm".
	    if(!n.endsWith(subtype))
		continue;
	    Enumeration e = parser.parse(zin).elements();
	    while(e.hasMoreElements())
	    {
		Font f = (Font)e.nextElement();
		// Fonts are keyed by trimmed name, so a later font with the same name replaces an earlier
		// one.
		table.put(f.getName().trim(),f);
	    }
	    zin.closeEntry();
    	}
	}
	finally
	{
	    // Runs even when parsing throws, so the archive stream is closed on every path.
	    zin.close();
	}
    }


    /**
     * Routines for dealing with fonts.
     * 
     * @see Font#decode
     */
    public static Font getFont(String name)
    {
	return Font.decode(name);
    }


    /**
     * Routines for dealing with fonts.
     * 
     * @see Font#decode
     */
    public static Font getFont(String name, Font defaultFont)
    {
	// A null name returns the default font without decoding anything.
	return (name == null) ? defaultFont : Font.decode(name);
    }


    /**
     * Get an array of all the fonts - loaded in if required
     */
    protected static Font[] getFonts(FontParser parser, String zipFileName, 
	                      String subType, Hashtable table, boolean sentinel)
    {
	// A true sentinel means the table is already loaded. Load errors are only printed, so the
	// returned array holds whatever the table contains, possibly nothing.
	if(!sentinel)
	{
	    try
	    {
		loadFonts(parser,zipFileName,subType,table);
	    }
	    catch(Exception e)
	    {
	        System.err.println(e.toString());
	    }
	}
	// The array follows the Hashtable's enumeration order, not the order the fonts were loaded.
	Font fonts[] = new Font[table.size()];
	int i = 0;
	Enumeration e = table.elements();
	while (e.hasMoreElements())
	{
	    fonts[i++] = (Font) e.nextElement();
	}

        return fonts;
    }


    /**
     * Example: ("Serif", Font.BOLD, 12) gives "Serif-Bold-12", and a plain style gives "Serif-12".
     */
    public static String getDecodeString(String fontFaceName, int style, int size)
    {
   	StringBuffer sBuf = new StringBuffer(fontFaceName);
	String ss = getStyleString(style);
	if(!ss.equals(""))
	    sBuf.append(ss);
	sBuf.append("-");
	sBuf.append(size);

	return sBuf.toString();
    }


    public static String getStyleString(int style)
    {
	String styleString = "";
	// Style must equal one of these exact values; any other value, plain included, adds no style
	// part.
	if(style == Font.BOLD+Font.ITALIC)
	    styleString = "-BoldItalic";
	else if (style == Font.BOLD)
	    styleString = "-Bold";
	else if (style == Font.ITALIC)
	    styleString = "-Italic";
        return styleString;
    }


    public static Font deriveFont(Font f, int ss, float x)
    {
	return f.deriveFont(ss,x);
    }
    public static Font deriveFont(Font f, int ss)
    {
	return f.deriveFont(ss);
    }
    public static Font deriveFont(Font f, float x)
    {
	return f.deriveFont(x);
    }


    public static float getSize2D(Font f)
    {
	return f.getSize2D();
    }


    public static GlyphVector createGlyphVector(Font f, FontRenderContext context, String text)
    {
	return f.createGlyphVector(context,text);
    }


    public static GlyphVector createGlyphVector(Font f, FontRenderContext context, char[] chars)
    {
	return f.createGlyphVector(context,chars);
    }


    public static GlyphVector createGlyphVector(Font f, FontRenderContext context, CharacterIterator chars)
    {
	return f.createGlyphVector(context,chars);
    }


    static Class classForName(String s)
    {
	try
	{
	    return Class.forName(s);
	}
	catch (ClassNotFoundException ex)
	{
	    // The checked exception becomes an Error, so callers need no catch.
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }


    static Class fontBaseClass;
}
