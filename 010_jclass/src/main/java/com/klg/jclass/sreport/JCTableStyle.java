/*
 * Holds a reusable set of table drawing attributes: seven border line styles with per-edge enable
 * flags, a cell background, a text style, alternate shading and a nested header style. It also
 * keeps named instances in registries so tables can look them up by name. Each instance is stored
 * under its name in a collection picked by its scope object: a global sorted map for a null scope,
 * a map inside a JCDocument, a map kept as an attribute of a servlet request, context or session,
 * or a map in a static table keyed by any other object. setName, setScope and setNameAndScope move
 * an instance between these collections, stringToStyle and getStyles read them, and cleanup
 * discards one. The predefined style constants register in the global map during class
 * initialization, and first, last, prev, next, size and elements walk that map.
 */
package com.klg.jclass.sreport;

import com.klg.jclass.sreport.xml.TableStyleHandler;
import com.klg.jclass.util.xml.JCXMLDTDResolver;
import com.klg.jclass.util.xml.JCXMLErrorPrinter;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Specifies an attribute set that can be applied to JCTable objects. 
 * Having the style separate from the table
 * allows tables to easily share style information.
 */
public class JCTableStyle implements Cloneable {
    public static Object styleStorageLock = new Object();
    protected String name;
    /**
     * Seven line styles: the four outer edges, the line under the header, and the inner row and
     * column lines. clone deep-copies each one, so a copy can be edited without touching the
     * original.
     */
    protected JCDrawStyle bottomBorder, topBorder, leftBorder, rightBorder, headerBorder;
    protected boolean bottomBorderEnabled;
    /**
     * Each edge's Inherited flag starts true and becomes false once the matching enabled flag is
     * set explicitly, either by its setter or by the constructor that takes enabled flags. It
     * records whether the enabled value is still the default.
     */
    protected boolean bottomBorderEnabledInherited;
    protected boolean topBorderEnabled;
    protected boolean topBorderEnabledInherited;
    protected boolean leftBorderEnabled;
    protected boolean leftBorderEnabledInherited;
    protected boolean rightBorderEnabled;
    protected boolean rightBorderEnabledInherited;
    /**
     * Unlike the four outer edges, the header border has no Inherited companion, so nothing
     * records whether it was set explicitly.
     */
    protected boolean headerBorderEnabled;
    protected JCDrawStyle columnBorder, rowBorder;
    protected Color background;
    protected boolean showFirstRowTopBorder, firstColumnSpecial;
    /**
     * Set to true only by the protected constructor used for the internal header styles. clone
     * copies it, so a header produced by getHeaderStyle also reports internal use.
     */
    protected boolean internalUse = false;
    protected JCTextStyle textStyle;
    protected JCAlternate alternate;
    /**
     * May be null; getHeaderStyle replaces null with a fresh copy of the empty internal header the
     * first time it is read.
     */
    protected JCTableStyle headerStyle;
    /**
     * Registry for styles whose scope is null, keyed by name. Because it is a sorted map,
     * iteration, first, last, prev and next follow String order: "Style 1" comes before "Style
     * 10", which comes before "Style 2", and lowercase "default" sorts after every "Style" name.
     * It must be declared above the style constants, because their constructors put entries into
     * it while the class initializes; if it were still null at that point, initialization would
     * fail.
     */
    public static Map instanceCollection = Collections.synchronizedSortedMap(new TreeMap());
    /**
     * Maps a scope object that is not null, a JCDocument or a servlet container to that scope's
     * style map. Lookups use the scope's equals and hashCode.
     */
    protected static Hashtable scopeCollectionTable = new Hashtable();
    protected static Map immutableTextStyles = new Hashtable();
    /**
     * When true, setName throws. Nothing shown here sets it, and clone always resets it to false.
     */
    protected boolean immutable = false;
    /**
     * Selects the collection the style is registered in; see addToScope for how each kind of
     * object is handled.
     */
    protected Object scope;
    protected static int styleCount = 0;
    /**
     * Names that start with this prefix are never registered by setName or setScope. For example,
     * "jcplstyle3" stays out of every collection and cannot be found through stringToStyle.
     */
    protected final static String UNAMED_STYLE_PREFIX = "jcplstyle";
    /**
     * Attribute name under which the style map is stored in a ServletRequest, ServletContext or
     * HttpSession.
     */
    protected final static String COLLECTION_ATTRIBUTE_KEY = "ServerReport TableStyle Collection";
    
    /**
     * These internal headers are referenced by the public style constants below, so they must be
     * initialized first; if they were declared later, those styles would hold null headers. Their
     * constructor calls setName with a null scope, so "BlackHeader", "GrayHeader" and "Null
     * Header" also appear in the global registry.
     */
    private static final JCTableStyle INTERNAL_USE_HEADER1 = new JCTableStyle("BlackHeader", null, null, null, null, null, null, null, true, false, null, JCTextStyle.WHITE_BOLD, Color.black, true);
    private static final JCTableStyle INTERNAL_USE_HEADER2 = new JCTableStyle("GrayHeader", null, null, null, null, null, null, null, true, false, null, JCTextStyle.WHITE_BOLD, Color.gray, true);
    private static final JCTableStyle INTERNAL_USE_HEADER3 = new JCTableStyle("Null Header", null, null, null, null, null, null, null, true, false, null, null, null, true);

    /**
     * Default style.
     */
    public static final JCTableStyle STYLE_DEFAULT = new JCTableStyle("default");

    /**
     * No lines.
     */
    public static final JCTableStyle STYLE_0 =
        new JCTableStyle("Style 0",
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         true,
                         false, 
                         null,
                         JCTextStyle.DEFAULT_TEXT,
                         null);

    /**
     * Only a 2 point line under the header.
     */
    public static final JCTableStyle STYLE_1 =
        new JCTableStyle("Style 1",
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK, 
                         false,
                         true,
                         null,
                         JCTextStyle.DEFAULT_TEXT,
                         null);

    /**
     * 2 point top and bottom borders 
     * with a thin line under the header.
     */
    public static final JCTableStyle STYLE_2 =
        new JCTableStyle("Style 2",
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.LINE,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK, 
                         true,
                         false,
                         null,
                         JCTextStyle.DEFAULT_TEXT,
                         null);

    /**
     * 2 point top and bottom borders and 
     * header line, with thin row lines.
     */
    public static final JCTableStyle STYLE_3 =
        new JCTableStyle("Style 3",
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE,
                         JCDrawStyle.BLANK, 
                         true,
                         false,
                         null,
                         JCTextStyle.DEFAULT_TEXT,
                         null);

    /**
     * 2 point header line with a black 
     * header and white text.
     */
    public static final JCTableStyle STYLE_4 =
        new JCTableStyle("Style 4",
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         false,
                         false,
                         INTERNAL_USE_HEADER1,
                         JCTextStyle.WHITE_BOLD,
                         null);

    /**
     * 2 point bottom, left and right borders and header line, with a black header.
     */
    public static final JCTableStyle STYLE_5 =
        new JCTableStyle("Style 5",
                         JCDrawStyle.BLANK,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         false,
                         false,
                         INTERNAL_USE_HEADER1,
                         JCTextStyle.WHITE_BOLD,
                         null);

    /**
     * Like STYLE_5, with thin row and column lines.
     */
    public static final JCTableStyle STYLE_6 = 
        new JCTableStyle("Style 6",
                         JCDrawStyle.BLANK,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE, 
                         true,
                         false,
                         INTERNAL_USE_HEADER1,
                         JCTextStyle.WHITE_BOLD,
                         null);

    /**
     * 2 point borders and header line, with a gray header and white text.
     */
    public static final JCTableStyle STYLE_7 =
        new JCTableStyle("Style 7",
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         false, 
                         false,
                         INTERNAL_USE_HEADER2,                              
                         JCTextStyle.WHITE_BOLD,
                         null);

    /**
     * Like STYLE_7, with thin row and column lines.
     */
    public static final JCTableStyle STYLE_8 =
        new JCTableStyle("Style 8",
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE, 
                         true,
                         false,
                         INTERNAL_USE_HEADER2,
                         JCTextStyle.WHITE_BOLD,
                         null);

    /**
     * Same lines as STYLE_2, with a gray header.
     */
    public static final JCTableStyle STYLE_9 =
        new JCTableStyle("Style 9",
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.LINE,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK, 
                         true,
                         false, 
                         INTERNAL_USE_HEADER2,
                         JCTextStyle.WHITE_BOLD,
                         null);

    /**
     * Double line borders with thin inner lines.
     */
    public static final JCTableStyle STYLE_10 =
        new JCTableStyle("Style 10",
                         JCDrawStyle.LINE_DOUBLE,
                         JCDrawStyle.LINE_DOUBLE,
                         JCDrawStyle.LINE_DOUBLE,
                         JCDrawStyle.LINE_DOUBLE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE, 
                         true,
                         false,
                         null,
                         JCTextStyle.DEFAULT_TEXT,
                         null);

    /**
     * Thin inner lines without outer borders.
     */
    public static final JCTableStyle STYLE_11 =
        new JCTableStyle("Style 11",
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE, 
                         true,
                         false,
                         null,
                         JCTextStyle.DEFAULT_TEXT,
                         null);

    /**
     * Like STYLE_7, with a lightGray background.
     */
    public static final JCTableStyle STYLE_12 =
        new JCTableStyle("Style 12",
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.BLANK, 
                         false, 
                         false,
                         INTERNAL_USE_HEADER2,
                         JCTextStyle.WHITE_BOLD,
                         Color.lightGray);

    /**
     * Like STYLE_5, with thin row lines.
     */
    public static final JCTableStyle STYLE_13 =
        new JCTableStyle("Style 13",
                         JCDrawStyle.BLANK,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE,
                         JCDrawStyle.BLANK,
                         true,
                         false,
                         INTERNAL_USE_HEADER1,
                         JCTextStyle.WHITE_BOLD,
                         null);


    /**
     * Draws thin lines and draws a two point header separator.
     */
    public static final JCTableStyle STYLE_14 =
        new JCTableStyle("Style 14",
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE,
                         JCDrawStyle.BLANK, 
                         true,
                         false,
                         null,
                         JCTextStyle.DEFAULT_TEXT,
                         null);

    /**
     * Thin borders, header line and column lines.
     */
    public static final JCTableStyle STYLE_15 =
        new JCTableStyle("Style 15",
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.BLANK,
                         JCDrawStyle.LINE,
                         true,
                         false,
                         null,
                         JCTextStyle.DEFAULT_TEXT,
                         null);

    /**
     * Same lines as STYLE_14 with a gray header, and alternates row shading.
     */
    public static final JCTableStyle STYLE_16 =
        new JCTableStyle("Style 16",
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE,
                         JCDrawStyle.BLANK, 
                         true,
                         false,
                         INTERNAL_USE_HEADER2,
                         JCTextStyle.WHITE_BOLD,
                         null,
                         JCAlternate.ROW);

    /**
     * Same as STYLE_14, but alternates column shading.
     */
    public static final JCTableStyle STYLE_17 =
        new JCTableStyle("Style 17",
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE,
                         JCDrawStyle.LINE_2POINT,
                         JCDrawStyle.LINE,
                         JCDrawStyle.BLANK, 
                         true,
                         false,
                         null,
                         JCTextStyle.DEFAULT_TEXT,
                         null,
                         JCAlternate.COLUMN);

    /**
     * Full constructor. this(name) first registers the style in the global registry under its
     * name. After the fields are filled, setScope moves the entry into the given scope's
     * collection, unless the scope is null.
     */
    public JCTableStyle(String name, 
                        JCDrawStyle topBorder, 
                        JCDrawStyle bottomBorder, 
                        JCDrawStyle leftBorder, 
                        JCDrawStyle rightBorder, 
                        JCDrawStyle headerBorder, 
                        JCDrawStyle rowBorder, 
                        JCDrawStyle columnBorder, 
                        Object scope,            
                        boolean showFirstRowTopBorder, 
                        boolean firstColumnSpecial,
                        JCTableStyle headerStyle, 
                        JCTextStyle textStyle,
                        Color background){
        this(name);
        this.topBorder = topBorder;
        this.bottomBorder = bottomBorder;
        this.leftBorder = leftBorder;
        this.rightBorder = rightBorder;
        this.headerBorder = headerBorder;
        this.rowBorder = rowBorder;
        this.columnBorder = columnBorder;
        this.showFirstRowTopBorder = showFirstRowTopBorder;
        this.firstColumnSpecial = firstColumnSpecial;
        this.background = background;
        this.textStyle = textStyle;
        this.headerStyle = headerStyle;
        // With a null scope this returns at once, because the current scope is already null, so
        // the style stays in the global map. Every predefined style reaches this point through the
        // constructor below that passes null.
        setScope(scope);
    }
    /**
     * Same as the full constructor with a null scope, so the new style is registered globally.
     */
    public JCTableStyle(String name, 
                        JCDrawStyle topBorder, 
                        JCDrawStyle bottomBorder, 
                        JCDrawStyle leftBorder, 
                        JCDrawStyle rightBorder, 
                        JCDrawStyle headerBorder, 
                        JCDrawStyle rowBorder, 
                        JCDrawStyle columnBorder, 
                        boolean showFirstRowTopBorder, 
                        boolean firstColumnSpecial,
                        JCTableStyle headerStyle, 
                        JCTextStyle textStyle,
                        Color background){
        this(name,
            topBorder, 
            bottomBorder, 
            leftBorder, 
            rightBorder, 
            headerBorder, 
            rowBorder, 
            columnBorder,
            null,
            showFirstRowTopBorder,
            firstColumnSpecial,
            headerStyle,
            textStyle,
            background);
    }
    /**
     * Adds alternate shading to the constructor above. The style is already registered before
     * alternate is assigned; the registry holds the object itself, so the later assignment is
     * still seen there.
     */
    public JCTableStyle(String name, 
                        JCDrawStyle topBorder, 
                        JCDrawStyle bottomBorder, 
                        JCDrawStyle leftBorder, 
                        JCDrawStyle rightBorder, 
                        JCDrawStyle headerBorder, 
                        JCDrawStyle rowBorder, 
                        JCDrawStyle columnBorder, 
                        boolean showFirstRowTopBorder, 
                        boolean firstColumnSpecial,
                        JCTableStyle headerStyle, 
                        JCTextStyle textStyle,
                        Color background, JCAlternate alternate){
        this(name,
            topBorder, 
            bottomBorder, 
            leftBorder, 
            rightBorder, 
            headerBorder, 
            rowBorder, 
            columnBorder,
            showFirstRowTopBorder,
            firstColumnSpecial,
            headerStyle,
            textStyle,
            background);
        this.alternate = alternate;        
    }
    /**
     * Takes explicit enabled flags for each edge. It builds the style through the alternate
     * constructor and then overrides the defaults, so the four outer edges end up marked as not
     * inherited.
     */
    public JCTableStyle(String name, 
                        JCDrawStyle topBorder, 
                        boolean topBorderEnabled,
                        JCDrawStyle bottomBorder, 
                        boolean bottomBorderEnabled,
                        JCDrawStyle leftBorder, 
                        boolean leftBorderEnabled,
                        JCDrawStyle rightBorder, 
                        boolean rightBorderEnabled,
                        JCDrawStyle headerBorder, 
                        boolean headerBorderEnabled,
                        JCDrawStyle rowBorder, 
                        JCDrawStyle columnBorder, 
                        boolean showFirstRowTopBorder, 
                        boolean firstColumnSpecial,
                        JCTableStyle headerStyle, 
                        JCTextStyle textStyle,
                        Color background, JCAlternate alternate){
        this(name,
            topBorder, 
            bottomBorder, 
            leftBorder, 
            rightBorder, 
            headerBorder, 
            rowBorder, 
            columnBorder,
            showFirstRowTopBorder,
            firstColumnSpecial,
            headerStyle,
            textStyle,
            background,
            alternate);

            // Clearing the Inherited flags records that these values were chosen by the caller
            // rather than left at the default of true.
            this.topBorderEnabled = topBorderEnabled;
            topBorderEnabledInherited = false;

            this.bottomBorderEnabled = bottomBorderEnabled;
            bottomBorderEnabledInherited = false;

            this.rightBorderEnabled = rightBorderEnabled;
            rightBorderEnabledInherited = false;

            this.leftBorderEnabled = leftBorderEnabled;
            leftBorderEnabledInherited = false;

            // The header flag is only assigned, because there is no Inherited flag for it.
            this.headerBorderEnabled = headerBorderEnabled;
    }
    /**
     * Used only for the internal header styles. It fills every field directly instead of chaining
     * to this(name), so alternate stays null, and it is the only constructor that sets
     * internalUse.
     */
    protected JCTableStyle(String name, 
                        JCDrawStyle topBorder, 
                        JCDrawStyle bottomBorder, 
                        JCDrawStyle leftBorder, 
                        JCDrawStyle rightBorder, 
                        JCDrawStyle headerBorder, 
                        JCDrawStyle rowBorder, 
                        JCDrawStyle columnBorder, 
                        boolean showFirstRowTopBorder, 
                        boolean firstColumnSpecial,
                        JCTableStyle headerStyle, 
                        JCTextStyle textStyle,
                        Color background, boolean internal){


        this.name = name;
        this.topBorder = topBorder;
        this.bottomBorder = bottomBorder;
        this.leftBorder = leftBorder;
        this.rightBorder = rightBorder;
        this.headerBorder = headerBorder;
        this.rowBorder = rowBorder;
        this.columnBorder = columnBorder;
        this.showFirstRowTopBorder = showFirstRowTopBorder;
        this.firstColumnSpecial = firstColumnSpecial;
        this.background = background;
        this.textStyle = textStyle;
        this.headerStyle = headerStyle;

        this.topBorderEnabled = true;
        this.topBorderEnabledInherited = true;

        this.bottomBorderEnabled = true;
        this.bottomBorderEnabledInherited = true;

        this.leftBorderEnabled = true;
        this.leftBorderEnabledInherited = true;

        this.rightBorderEnabled = true;
        this.rightBorderEnabledInherited = true;

        this.headerBorderEnabled = true;

        this.internalUse = true;

        // Setting scope to null before setName makes setName register the style in the global map.
        scope = null;
        setName(name);
    }
    /**
     * Create a default named JCTableStyle.
     */
    public JCTableStyle(String name){
        this.name = name;
        // scope is still null here, so setName puts the style in the global registry, unless the
        // name carries the unnamed prefix. A null name ends in a NullPointerException inside
        // setName. Registration stores the reference itself, so the field assignments that follow
        // are visible through the registry.
        setName(name);
        topBorder = JCDrawStyle.LINE;
        bottomBorder = JCDrawStyle.LINE;
        leftBorder = JCDrawStyle.LINE;
        rightBorder = JCDrawStyle.LINE;
        headerBorder = JCDrawStyle.LINE;
        rowBorder = JCDrawStyle.LINE;
        columnBorder = JCDrawStyle.LINE;
        showFirstRowTopBorder = true;
        firstColumnSpecial = false;
        background = null;
        textStyle = JCTextStyle.DEFAULT_TEXT;
        headerStyle = null;
        alternate = null;

        topBorderEnabled = true;
        topBorderEnabledInherited = true;

        bottomBorderEnabled = true;
        bottomBorderEnabledInherited = true;

        leftBorderEnabled = true;
        leftBorderEnabledInherited = true;

        rightBorderEnabled = true;
        rightBorderEnabledInherited = true;

        headerBorderEnabled = true;
    }
    /**
     * Unlike the name-only constructor, this one assigns the scope before calling setName, so the
     * style goes straight into the given scope's collection and never passes through the global
     * map.
     */
    public JCTableStyle(String name, Object scope){
        this.name = name;
        this.scope = scope;
        setName(name);
        topBorder = JCDrawStyle.LINE;
        bottomBorder = JCDrawStyle.LINE;
        leftBorder = JCDrawStyle.LINE;
        rightBorder = JCDrawStyle.LINE;
        headerBorder = JCDrawStyle.LINE;
        rowBorder = JCDrawStyle.LINE;
        columnBorder = JCDrawStyle.LINE;
        showFirstRowTopBorder = true;
        firstColumnSpecial = false;
        background = null;
        textStyle = JCTextStyle.DEFAULT_TEXT;
        headerStyle = null;
        alternate = null;

        topBorderEnabled = true;
        topBorderEnabledInherited = true;

        bottomBorderEnabled = true;
        bottomBorderEnabledInherited = true;

        leftBorderEnabled = true;
        leftBorderEnabledInherited = true;

        rightBorderEnabled = true;
        rightBorderEnabledInherited = true;

        headerBorderEnabled = true;
    }
    /**
     * Get the table's cell background color.
     */
    public Color getBackground(){
        return background;
    }

    /**
     * Set the table's cell background color.
     *
     * @param background Cell background color.
     */
    public void setBackground(Color background){
        this.background = background;
    }
    /**
     * Get bottom border drawing style.
     */
    public JCDrawStyle getBottomBorder(){
    	return this.bottomBorder;
    }
    /**
     * Set bottom border drawing style.
     *
     * @param bottomBorder The new drawing style.
     */
    public void setBottomBorder(JCDrawStyle bottomBorder){
    	this.bottomBorder = bottomBorder;
    }
    /**
     * Is bottom border drawing enabled?
     */
    public boolean isBottomBorderEnabled(){
        return bottomBorderEnabled;
    }
    /**
     * Enable bottom border drawing.
     *
     * @param bottomBorderEnabled True to enable, false otherwise.
     */
    public void setBottomBorderEnabled(boolean bottomBorderEnabled){
        // Marks the bottom edge as set explicitly, so isBottomBorderEnabledInherited reports false
        // from now on.
        this.bottomBorderEnabled = bottomBorderEnabled;
        this.bottomBorderEnabledInherited = false;
    }
    protected boolean isBottomBorderEnabledInherited(){
        return bottomBorderEnabledInherited;
    }
    /**
     * Get inner column drawing style.
     */
    public JCDrawStyle getColumnBorder(){
    	return this.columnBorder;
    }
    /**
     * Set inner column drawing style.
     *
     * @param columnBorder The new drawing style.
     */
    public void setColumnBorder(JCDrawStyle columnBorder){
    	this.columnBorder = columnBorder;
    }
    /**
     * Get border drawing style for under header cells.
     */
    public JCDrawStyle getHeaderBorder(){
    	return this.headerBorder;
    }
    /**
     * Set border drawing style for under header cells.
     *
     * @param headerBorder The new drawing style.
     */
    public void setHeaderBorder(JCDrawStyle headerBorder){
    	this.headerBorder = headerBorder;
    }
    /**
     * Is header border line drawing enabled?
     */
    public boolean isHeaderBorderEnabled(){
        return headerBorderEnabled;
    }
    /**
     * Enable and disable header border line drawing.
     *
     * @param headerBorderEnabled True to enable, false otherwise.
     */
    public void setHeaderBorderEnabled(boolean headerBorderEnabled){
        // No Inherited flag is touched here, because the header border has none.
        this.headerBorderEnabled = headerBorderEnabled;
    }
    /**
     * Get left border drawing style.
     */
    public JCDrawStyle getLeftBorder(){
    	return this.leftBorder;
    }
    /**
     * Set left border drawing style.
     *
     * @param leftBorder The new drawing style.
     */
    public void setLeftBorder(JCDrawStyle leftBorder){
    	this.leftBorder = leftBorder;
    }
    /**
     * Is left border drawing enabled?
     */
    public boolean isLeftBorderEnabled(){
        return leftBorderEnabled;
    }
    /**
     * Enable left border drawing.
     *
     * @param leftBorderEnabled True to enable, false otherwise.
     */
    public void setLeftBorderEnabled(boolean leftBorderEnabled){
        // Marks the left edge as set explicitly, so isLeftBorderEnabledInherited reports false
        // from now on.
        this.leftBorderEnabled = leftBorderEnabled;
        this.leftBorderEnabledInherited = false;
    }
    protected boolean isLeftBorderEnabledInherited(){
        return leftBorderEnabledInherited;
    }
    /**
     * Get the name of the table style.
     */
    public String getName(){
        return name;
    }
    /**
     * Get the JCTableStyle object by name if it 
     * has been created.
     *
     * @param name Style name.
     */
    public static JCTableStyle stringToStyle(String name){
        // A null scope selects the global registry that holds the predefined styles.
        return stringToStyle(name, (Object)null);
    }
    /**
     * Returns null when the scope has no collection yet (for example, a servlet request in which
     * no style was ever registered) or when the name is absent from that collection.
     */
    public static JCTableStyle stringToStyle(String name, Object scope){
        Map collection = JCTableStyle.getScopedInstanceCollection(scope);
        if(collection != null){
            if(collection.containsKey(name)){
                return (JCTableStyle)collection.get(name);
            }
        }
        return null;        
    }
    public static Iterator getStyles(){
        return getStyles(null);
    }
    /**
     * Returns null rather than an empty iterator when the scope has no collection. Entries are
     * Map.Entry pairs of name and style.
     */
    public static Iterator getStyles(Object scope){
        Map collection = JCTableStyle.getScopedInstanceCollection(scope);
        if(collection != null){
            return collection.entrySet().iterator();
        }
        else return null;
    }
    /**
     * Scopes are searched in list order and the first match wins, so earlier scopes hide styles of
     * the same name in later ones. A null element searches the global registry. A null or empty
     * list yields null.
     */
    public static JCTableStyle stringToStyleFromScopeList(String name, List scopes){
        if(scopes == null) return null;
        JCTableStyle rtn = null;
        for(Object scope : scopes){
            rtn = stringToStyle(name, scope);
            if(rtn != null) break;
        }
        return rtn;
    }
    /**
     * Set the name of the table style.  The name is the keyword used to
     * map the style object to the scope collection.
     *
     * @param name Desired style name.
     */
    public void setName(String name){
        // Renaming is refused on an immutable style before any collection is changed.
        if(immutable) throw new IllegalArgumentException("Set only on mutable objects");
        // The entry under the old name is removed first; without this the style would stay
        // reachable under both names. The entry is removed only if it maps to this object, so
        // another style that took the old name is left alone.
        removeFromScope(scope);
        this.name = name;
        //Don't add any unamed styles automatically
        if(!name.regionMatches(0, UNAMED_STYLE_PREFIX, 0, UNAMED_STYLE_PREFIX.length())){
            addToScope(scope);
        }
    }
    public Object getScope(){
        return scope;
    }
    public void setScope(Object scope){
        // Scopes are compared by identity, so a different but equal scope object still causes a
        // move.
        if(this.scope == scope) return;
        //Don't add any unamed styles automatically
        if(!name.regionMatches(0, UNAMED_STYLE_PREFIX, 0, UNAMED_STYLE_PREFIX.length())){
            removeFromScope(this.scope);
            addToScope(scope);
        }
        this.scope = scope;
    }
    /**
     * The style is removed under its old name and old scope first. setName then registers it under
     * the new name in the new scope.
     */
    public void setNameAndScope(String name, Object scope){
        removeFromScope(this.scope);
        this.scope = scope;
        setName(name);
    }
    /**
     * When the collection already holds this name, put replaces the older style. That older style
     * keeps its scope field but can no longer be found by name.
     */
    protected void addToScope(Object scope){
        if(scope == null){
            instanceCollection.put(name, this);
        }
        else if(scope instanceof JCDocument){
            ((JCDocument)scope).tableStyleInstanceCollection.put(name,this);
        }
        else if(scope instanceof ServletRequest){
            ServletRequest request = (ServletRequest)scope;
            // Locking the request makes the check-then-create of the attribute map atomic, so two
            // threads cannot each install their own map and lose one thread's entries. The context
            // and session branches below use the same pattern.
            synchronized(request){
                Map collection = (Map)request.getAttribute(COLLECTION_ATTRIBUTE_KEY);
                if(collection == null){
                    collection = Collections.synchronizedMap(new TreeMap());
                    request.setAttribute(COLLECTION_ATTRIBUTE_KEY, collection);
                }
                collection.put(name, this);
            }
        }
        else if(scope instanceof ServletContext){
            ServletContext context = (ServletContext)scope;
            synchronized(context){
                Map collection = (Map)context.getAttribute(COLLECTION_ATTRIBUTE_KEY);
                if(collection == null){
                    collection = Collections.synchronizedMap(new TreeMap());
                    context.setAttribute(COLLECTION_ATTRIBUTE_KEY, collection);
                }
                collection.put(name, this);
            }
        }
        else if(scope instanceof HttpSession){
            HttpSession session = (HttpSession)scope;
            synchronized(session){
                Map collection = (Map)session.getAttribute(COLLECTION_ATTRIBUTE_KEY);
                if(collection == null){
                    collection = Collections.synchronizedMap(new TreeMap());
                    session.setAttribute(COLLECTION_ATTRIBUTE_KEY, collection);
                }
                collection.put(name, this);
            }
        }
        else{
            // Keyed by equals and hashCode of the scope object. The map stays referenced from
            // scopeCollectionTable until cleanup(scope).
            synchronized (scope){
                // Lookup goes through scopeCollectionTable, so two equal scope objects share one
                // style map.
                Map collection = (Map)scopeCollectionTable.get(scope);
                if(collection == null){
                    collection = Collections.synchronizedMap(new TreeMap());
                    scopeCollectionTable.put(scope, collection);
                }
                collection.put(name, this);
            }
        }
    }
    protected void removeFromScope(Object scope){
       Map collection = JCTableStyle.getScopedInstanceCollection(scope);
       if(collection != null){
            // Removes the entry only when it refers to this style, so removing a style never drops
            // a different style that was registered under the same name.
            if(collection.containsKey(name) && collection.get(name) == this ){
                collection.remove(name);
            }
       }
    }
    /**
     * Empties and drops the collection for the scope. For servlet containers and other scope
     * objects the attribute or table entry is removed as well, and the next addToScope creates a
     * new map.
     */
    public static void cleanup(Object scope){
        if(scope == null){
            // A null scope clears the global registry, which also removes the predefined styles.
            // After that, stringToStyle("Style 1") returns null, and first or last find an empty
            // map.
            instanceCollection.clear();
        }
        else if(scope instanceof JCDocument){
            ((JCDocument)scope).tableStyleInstanceCollection.clear();
        }
        else if(scope instanceof ServletRequest){
            ServletRequest request = (ServletRequest)scope;
            synchronized(request){
                Map collection = (Map)request.getAttribute(JCTableStyle.COLLECTION_ATTRIBUTE_KEY);
                if(collection != null){
                    collection.clear();
                    request.removeAttribute(JCTableStyle.COLLECTION_ATTRIBUTE_KEY);
                }
            }
        }
        else if(scope instanceof ServletContext){
            ServletContext context = (ServletContext)scope;
            synchronized(context){
                Map collection = (Map)context.getAttribute(JCTableStyle.COLLECTION_ATTRIBUTE_KEY);
                if(collection != null){
                    collection.clear();
                    context.removeAttribute(JCTableStyle.COLLECTION_ATTRIBUTE_KEY);
                }
            }
        }
        else if(scope instanceof HttpSession){
            HttpSession session = (HttpSession)scope;
            synchronized(session){
                Map collection = (Map)session.getAttribute(JCTableStyle.COLLECTION_ATTRIBUTE_KEY);
                if(collection != null){
                    collection.clear();
                    session.removeAttribute(JCTableStyle.COLLECTION_ATTRIBUTE_KEY);
                }
            }
        }
        else{
            synchronized (scope){
                Map collection = (Map)scopeCollectionTable.get(scope);
                if(collection != null){
                    collection.clear();
                    scopeCollectionTable.remove(scope);
                }
            }
        }
    }
    /**
     * Only looks up the collection and never creates one, so an unused servlet or custom scope
     * gives null. Callers such as stringToStyle and removeFromScope check for that null.
     */
    protected static Map getScopedInstanceCollection(Object scope){
        Map returnMap = null;
        if(scope == null){
            returnMap = instanceCollection;
        }
        else if(scope instanceof JCDocument){
            returnMap =  ((JCDocument)scope).tableStyleInstanceCollection;
        }
        else if(scope instanceof ServletRequest){
            ServletRequest request = (ServletRequest)scope;
            returnMap = (Map)request.getAttribute(COLLECTION_ATTRIBUTE_KEY);
        }
        else if(scope instanceof ServletContext){
            ServletContext context = (ServletContext)scope;
            returnMap = (Map)context.getAttribute(COLLECTION_ATTRIBUTE_KEY);
        }
        else if(scope instanceof HttpSession){
            HttpSession session = (HttpSession)scope;
            returnMap = (Map)session.getAttribute(COLLECTION_ATTRIBUTE_KEY);
        }
        else{
            returnMap = (Map)JCTableStyle.scopeCollectionTable.get(scope);
        }

        return returnMap;
    }
    /**
     * Get right border drawing style.
     */
    public JCDrawStyle getRightBorder(){
    	return this.rightBorder;
    }
    /**
     * Set right border drawing style.
     *
     * @param rightBorder The new drawing style.
     */
    public void setRightBorder(JCDrawStyle rightBorder){
    	this.rightBorder = rightBorder;
    }
    /**
     * Is right border drawing enabled?
     */
    public boolean isRightBorderEnabled(){
        return rightBorderEnabled;
    }
    /**
     * Enable right border drawing.
     *
     * @param rightBorderEnabled True to enable, false otherwise.
     */
    public void setRightBorderEnabled(boolean rightBorderEnabled){
        this.rightBorderEnabled = rightBorderEnabled;
        this.rightBorderEnabledInherited = false;
    }
    protected boolean isRightBorderEnabledInherited(){
        return rightBorderEnabledInherited;
    }
    /**
     * Get inner row drawing style.
     */
    public JCDrawStyle getRowBorder(){
    	return this.rowBorder;
    }
    /**
     * Set inner row drawing style.
     *
     * @param rowBorder New drawing style.
     */
    public void setRowBorder(JCDrawStyle rowBorder){
    	this.rowBorder = rowBorder;
    }
    /**
     * Get top border drawing style.
     */
    public JCDrawStyle getTopBorder(){
    	return this.topBorder;
    }
    /**
     * Set top border drawing style.
     *
     * @param topBorder New drawing style.
     */
    public void setTopBorder(JCDrawStyle topBorder){
    	this.topBorder = topBorder;
    }
    /**
     * Is top border drawing enabled?
     */
    public boolean isTopBorderEnabled(){
        return topBorderEnabled;
    }
    /**
     * Enable or disable top border drawing.
     *
     * @param topBorderEnabled True to enable, false otherwise.
     */
    public void setTopBorderEnabled(boolean topBorderEnabled){
        this.topBorderEnabled = topBorderEnabled;
        this.topBorderEnabledInherited = false;
    }
    protected boolean isTopBorderEnabledInherited(){
        return topBorderEnabledInherited;
    }
    /**
     * Get the header table style that applies to 
     * any header sections of this table style.
     */
    public JCTableStyle getHeaderStyle(){
        // The first read fills the field with a copy of the empty internal header, named "Copy of
        // Null Header". The stored field is changed even on shared predefined styles, and later
        // reads return that same object.
        if(this.headerStyle == null){
            this.headerStyle = (JCTableStyle)INTERNAL_USE_HEADER3.clone();
        }
        return this.headerStyle;
    }
    /**
     * Set the header table style that applies to 
     * any header sections of this table style.  
     * If set to null, getHeaderStyle will return
     * a copy of an empty header style.
     *
     * @param headerStyle New table header style.
     */
    public void setHeaderStyle(JCTableStyle headerStyle){
        this.headerStyle = headerStyle;
    }
    /**
     * Make a clone of this object.
     *
     * @return (Object) possible cast to JCTableStyle.
     */
    public Object clone(){
        JCTableStyle newobj=null;
        try{
            // super.clone copies every field shallowly, including scope, background, alternate and
            // the flags. The lines below replace the mutable parts with their own copies.
            newobj=(JCTableStyle)super.clone();
        }
        catch(CloneNotSupportedException e){
            return null;
        }
        newobj.bottomBorder = this.bottomBorder == null ? null : (JCDrawStyle)this.bottomBorder.clone();
        newobj.topBorder = this.topBorder == null ? null : (JCDrawStyle)this.topBorder.clone();
        newobj.leftBorder = this.leftBorder == null ? null : (JCDrawStyle)this.leftBorder.clone();
        newobj.rightBorder = this.rightBorder == null ? null :  (JCDrawStyle)this.rightBorder.clone();
        newobj.headerBorder = this.headerBorder == null ? null : (JCDrawStyle)this.headerBorder.clone();
        newobj.columnBorder = this.columnBorder == null ? null : (JCDrawStyle)this.columnBorder.clone();
        newobj.rowBorder = this.rowBorder == null ? null : (JCDrawStyle)this.rowBorder.clone();
        newobj.textStyle = this.textStyle == null ? null : (JCTextStyle)this.textStyle.clone();
        // The header style is cloned recursively through this same method, so the copy gets its
        // own header, renamed with a "Copy of " prefix.
        newobj.headerStyle = this.headerStyle == null ? null : (JCTableStyle)this.headerStyle.clone();
        JCTableStyle.getScopedInstanceCollection(newobj.scope);
        // The name field is assigned directly instead of through setName, so the clone is not
        // registered in any collection. For example, a clone of STYLE_3 is named "Copy of Style 3"
        // but cannot be found by stringToStyle until setName or setScope is called on it.
        newobj.name=new String("Copy of "+name);
        newobj.immutable=false;
        return (Object)newobj;
    }
    public JCAlternate getAlternate(){
        return this.alternate;
    }
    public void setAlternate(JCAlternate alternate){
        this.alternate = alternate;
    }
    public boolean getShowFirstRowTopBorder(){
        return showFirstRowTopBorder;
    }
    public void setShowFirstRowTopBorder(boolean showFirstRowTopBorder){
        this.showFirstRowTopBorder = showFirstRowTopBorder;
    }
    public JCTextStyle getTextStyle(){
        return this.textStyle;
    }
    public void setTextStyle(JCTextStyle textStyle){
        this.textStyle = textStyle;
    }
    /**
     * The overloads below wrap a stream in an InputSource, default validation to true and supply
     * new XMLLoadProperties, all ending in the last loadTableStyles method.
     */
    public static void loadTableStyles(InputStream in) throws SAXException, ParserConfigurationException, IOException{
        loadTableStyles(new InputSource(in));
    }
    public static void loadTableStyles(InputStream in, XMLLoadProperties props) throws SAXException, ParserConfigurationException, IOException{
        loadTableStyles(new InputSource(in), props);
    }
    public static void loadTableStyles(InputSource is) throws SAXException, ParserConfigurationException, IOException{
        loadTableStyles(is,true);
    }
    public static void loadTableStyles(InputSource is, XMLLoadProperties props) throws SAXException, ParserConfigurationException, IOException{
        loadTableStyles(is,true,props);
    }
    public static void loadTableStyles(InputSource is, boolean validating) throws SAXException, ParserConfigurationException, IOException{
        loadTableStyles(is,validating, new XMLLoadProperties());
    }
    public static void loadTableStyles(InputSource is, boolean validating, XMLLoadProperties props) throws SAXException, ParserConfigurationException, IOException{

        // A parser needs a system id to resolve relative references. When none is given, the one
        // from the load properties is used, or an empty id if there are no properties.
        if(is.getSystemId() == null){
            if(props != null)
                is.setSystemId(props.getLocalEntitySystemId());
            else 
                is.setSystemId("");
        }

        TableStyleHandler ts = null;
        SAXParserFactory spf = null;
        SAXParser sp = null;
        XMLReader xr = null;

        spf = SAXParserFactory.newInstance();
        // With validation on, the parser checks the document against its DTD and reports errors
        // through the error handler chosen below.
        spf.setValidating(validating);

        // The handler receives the parse events; props may be null when that is what the caller
        // passed.
        ts = new TableStyleHandler(props);

        sp = spf.newSAXParser();
        xr = sp.getXMLReader();
        // External general entities are turned off, so entity references in the document are not
        // loaded from outside sources.
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setContentHandler(ts);

        //Use the caller's error handler, or print errors by default
        ErrorHandler eh = null;
        // The caller's error handler from props is preferred; otherwise errors are printed by
        // JCXMLErrorPrinter.
        if(props != null){
            eh = props.getXmlErrorHandler();
        }
        if(eh == null){
            eh = new JCXMLErrorPrinter(); 
        }
        xr.setErrorHandler(eh);
        
        //Resolve the table style DTD relative to the handler class
        final EntityResolver dtdResolver = new JCXMLDTDResolver("ServerReportTableStyle.dtd",ts.getClass());
        // Requests for the style DTD are answered by JCXMLDTDResolver from the handler class's
        // location. Any entity it cannot resolve gets an empty source, so the parser reads nothing
        // instead of opening the system id itself.
        xr.setEntityResolver(new EntityResolver(){
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException{
                InputSource source = dtdResolver.resolveEntity(publicId, systemId);
                if(source == null){
                    source = new InputSource(new StringReader(""));
                }
                return source;
            }
        });

        // Parse errors surface as SAXException or through the error handler; I/O failures surface
        // as IOException.
        xr.parse(is);
    }
    /**
     * Enumerates only the global registry, in name order.
     */
    public static Enumeration elements(){
        return new Enumeration(){
            Iterator it = getStyles();
            public boolean hasMoreElements(){
                return it.hasNext();
            }
            public Object nextElement(){
                // Each style is looked up again by its key instead of being taken from the entry,
                // so a style removed after iteration began comes back as null.
                return instanceCollection.get(((Map.Entry)it.next()).getKey());
            }
        };
    }
    public String toString(){
        return name;
    }
    /**
     * Counts only the global registry, including the internal header styles registered at class
     * initialization.
     */
    public static int size(){ 
        return instanceCollection.size(); 
    }
    public static JCTableStyle first(){
		// The global map is a synchronized sorted map, so the cast works. With only the built-in
		// styles present, first returns "BlackHeader" and last returns "default". On an empty map,
		// firstKey and lastKey throw NoSuchElementException.
		return (JCTableStyle)instanceCollection.get(((SortedMap)instanceCollection).firstKey());
	}
    public static JCTableStyle last(){
		return (JCTableStyle)instanceCollection.get(((SortedMap)instanceCollection).lastKey());
	}
    /**
     * Walks the global registry in name order while keeping the previously seen style. It returns
     * that style when the current entry's name matches, and null when this style comes first or is
     * not in the global map. With only the built-in styles present, STYLE_2.prev() returns
     * STYLE_17, because "Style 17" sorts just before "Style 2".
     */
    public JCTableStyle prev(){
        Iterator it = getStyles();
        JCTableStyle st=null, last=null;
        while(it.hasNext()){
            last=st;
            st=(JCTableStyle)((Map.Entry)it.next()).getValue();
            if(name.equals(st.getName()))
                return last;
		    }
        return null;
	}
    /**
     * Returns the entry after the one whose key equals this name, or null when it is last or
     * absent. Only the global registry is searched, whatever this style's scope is. With only the
     * built-in styles present, STYLE_1.next() returns STYLE_10.
     */
    public JCTableStyle next(){
        Iterator it = getStyles();
        while(it.hasNext()){
            Map.Entry entry=(Map.Entry)it.next();
            if(name.equals(entry.getKey()))
                return it.hasNext() ? (JCTableStyle)((Map.Entry)it.next()).getValue() : null;
		    }
        return null; 
    }
    /**
     * True only for styles built by the protected internal constructor and for their clones.
     */
    public boolean isInternalUse(){
        return this.internalUse;
    }   
}
