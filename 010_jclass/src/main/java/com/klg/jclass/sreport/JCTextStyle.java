package com.klg.jclass.sreport;

import com.klg.jclass.sreport.JCUnit.Measure;
import com.klg.jclass.sreport.xml.TextStyleHandler;
import com.klg.jclass.util.xml.JCXMLDTDResolver;
import com.klg.jclass.util.xml.JCXMLErrorPrinter;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**   
 Defines the style to be applied to a block of text.

 <p>
 Style properties include color/degree of underlining/using
 normal or bold face/etc.  All sizes are measured in points
 i.e., 1/72 of an inch.  Multiple styles will need to be applied
 in order to perform fancy formatting, such as when changing
 fonts in mid-line.  Strictly speaking, style formatting is not
 intended to heavily qualify an element (e.g., "indent this but not
 that").
 */
public class JCTextStyle implements Cloneable {
    static public Object styleStorageLock = new Object();

    /** Underline mode */

        /** No underline.  NONE directly means no line */
    static public final int LINEMODE_NONE = 1;
        /** Underline */
    static public final int LINEMODE_UNDERLINE = 2;

    /** Offset */

        /** no offset */
    static public final int OFFSET_NONE = 1;
        /** subscript */
    static public final int OFFSET_SUBSCRIPT = 2;
        /** superscript */
    static public final int OFFSET_SUPERSCRIPT = 3;

    /** Alignment */

    /** no alignment */
    static public final int ALIGNMENT_NONE = 1;
    /** align on left */
    static public final int ALIGNMENT_LEFT = 2;
    /** align on right */
    static public final int ALIGNMENT_RIGHT = 3;
    /** align on center */
    static public final int ALIGNMENT_CENTER = 4;
    /** align with left and right margins */
    static public final int ALIGNMENT_JUSTIFY = 5;

    protected String name;
    protected Color color;
    protected int underline;
    protected Font font;
    protected String fontFamily;
    protected int fontStyle;
    protected double pointSize;
    protected double subscriptRatio;
    protected int baselineOffset;
    protected int alignment;
    protected Measure indentLeft;
    protected Measure indentRight;
    protected Measure indentParagraph;
    protected double lineSpacing;
    protected double paragraphSpacing;
    protected List tabList;
    protected boolean immutable = false;
    /**
     * Compared by identity in setScope. It selects the repository in addToScope.
     */
    protected Object scope; /* the current scope of this style */

    /**
     * Only ever increases; each no-argument construction uses up one number.
     */
    static protected int styleCount = 0;    // for anonymous styles

    // the general text style repository, used when no scope is given
    static protected Map instanceCollection
		= Collections.synchronizedMap(new TreeMap());

    /**
     * Maps each scope that is not a document or servlet object to its style map. An entry is
     * removed only by cleanup(scope).
     */
    static protected Hashtable scopeCollectionTable
		= new Hashtable();

    /**
     * Maps a style to its canonical immutable equal. Key and value are the same instance.
     */
    static protected Map immutableTextStyles = new Hashtable();

    /**
     * The prefix for a code generated text style.
     */
    protected static final String UNAMED_STYLE_PREFIX = "jcplstyle";

    /**
     * The key used for the collection of text styles.
     */
    protected static final String COLLECTION_ATTRIBUTE_KEY = "ServerReport TextStyle Collection";


    /**
     * The predefined styles are immutable and are registered in the general repository under their
     * names when the class loads. The positional values after the alignment are the subscript
     * ratio 0.75, the baseline offset, and line and paragraph spacing of 1.0.
     */
    public static final JCTextStyle NORMAL =
	new JCTextStyle("Normal",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "TimesRoman",
			Font.PLAIN, 10.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle PLAIN =
	new JCTextStyle("Plain",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "TimesRoman",
			Font.PLAIN, 10.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle BOLD =
	new JCTextStyle("Bold",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "TimesRoman",
			Font.BOLD, 10.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle BOLD_ITALIC =
	new JCTextStyle("Bold Italic",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "TimesRoman",
			Font.BOLD | Font.ITALIC, 10.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle ITALIC =
	new JCTextStyle("Italic",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "TimesRoman",
			Font.ITALIC, 10.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle INDENTED =
	new JCTextStyle("Indented",
			new Measure(JCUnit.INCHES, 0.25),
			new Measure(JCUnit.INCHES, 0.25),
			new Measure(JCUnit.INCHES, 0.25),
			Color.black, null, "TimesRoman",
			Font.PLAIN, 10.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle CODE =
	new JCTextStyle("Code",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "Courier",
			Font.PLAIN, 10.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle CODE_INDENTED =
	new JCTextStyle("CodeIndented",
			new Measure(JCUnit.INCHES, 0.25),
			new Measure(JCUnit.INCHES, 0.25),
			new Measure(JCUnit.INCHES, 0.25),
			Color.black, null, "Courier",
			Font.PLAIN, 10.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle HEADING =
	new JCTextStyle("Heading",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "Helvetica",
			Font.PLAIN, 10.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle HEADING_BOLD =
	new JCTextStyle("HeadingBold",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "Helvetica",
			Font.BOLD, 10.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle HEADING1 =
	new JCTextStyle("H1",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "Helvetica",
			Font.BOLD, 18.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle HEADING2 =
	new JCTextStyle("H2",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "Helvetica",
			Font.PLAIN, 18.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle HEADING3 =
	new JCTextStyle("H3",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "Helvetica",
			Font.BOLD, 16.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle HEADING4 =
	new JCTextStyle("H4",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "Helvetica",
			Font.PLAIN, 16.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle HEADING5 =
	new JCTextStyle("H5",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "Helvetica",
			Font.BOLD, 14.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle HEADING6 =
	new JCTextStyle("H6",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "Helvetica",
			Font.PLAIN, 14.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle HEADING7 =
	new JCTextStyle("H7",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "Helvetica",
			Font.BOLD, 12.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    public static final JCTextStyle WHITE_BOLD =
	new JCTextStyle("WhiteBold",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.white, null, "TimesRoman",
			Font.BOLD, 12.0, LINEMODE_NONE,
			ALIGNMENT_LEFT, 0.75,
			OFFSET_NONE, 1.0, 1.0, true);

    /**
     * Unlike the other predefined styles, this one is mutable. It is 12 point from the no-argument
     * constructor, uses up one generated-name number, and is registered as "default text".
     */
    public static final JCTextStyle DEFAULT_TEXT =
	new JCTextStyle("default text");

    public static final JCTextStyle DEFAULT_HEADER =
	new JCTextStyle("default header",
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			new Measure(JCUnit.INTERNAL),
			Color.black, null, "TimesRoman",
			Font.BOLD, 14.0, LINEMODE_NONE,
			ALIGNMENT_CENTER, 0.75,
			OFFSET_NONE, 1.0, 1.0,  true);


    /* Constructors */

    public JCTextStyle(String name,
			  Measure indentLeft, Measure indentRight,
			  Measure indentParagraph,
			  Color color, List tabList, String fontFamily,
			  int fontStyle, double pointSize,
			  int line, int alignment,
			  double subscriptRatio, int baselineOffset,
			  double lineSpacing, double paragraphSpacing,
			  boolean immutable, Object scope){

	this.name = name;

	this.indentLeft = indentLeft;
	this.indentRight = indentRight;
	this.indentParagraph = indentParagraph;
	this.color = color;
	this.tabList = tabList;
	// The list reference is kept, not copied, so tab edits change the caller's list. A null list
	// is replaced so the tab methods never need a null check.
	if (this.tabList == null) {
	    this.tabList = new Vector();
	}

	this.fontFamily = fontFamily;
	this.fontStyle = fontStyle;
	this.pointSize = pointSize;
	// The font is built from the family string. fontFamily keeps the string as given, which can
	// differ from font.getFamily().
	this.font = FontBase.deriveFont(
			Font.decode(this.fontFamily), this.fontStyle,
			(float)this.pointSize);
	this.underline = line;
	this.alignment = alignment;
	this.subscriptRatio = subscriptRatio;
	this.baselineOffset = baselineOffset;
	this.lineSpacing = lineSpacing;
	this.paragraphSpacing = paragraphSpacing;

	this.immutable = immutable;

	this.scope = scope;
	// Styles whose names start with the generated prefix are never registered. The name must not
	// be null, because regionMatches is called on it.
	if (!name.regionMatches(0, UNAMED_STYLE_PREFIX, 0, UNAMED_STYLE_PREFIX.length()))
	    addToScope(this.scope);
    }

    public JCTextStyle(String name,
		       Measure indentLeft, Measure indentRight,
		       Measure indentParagraph,
		       Color color, List tabList, String fontFamily,
		       int fontStyle, double pointSize,
		       int line, int alignment,
		       double subscriptRatio, int baselineOffset,
		       double lineSpacing, double paragraphSpacing,
		       boolean immutable) {

	// A null scope puts named styles in the general repository.
	this(name, indentLeft, indentRight, indentParagraph, color, tabList,
		fontFamily, fontStyle, pointSize, line, alignment, subscriptRatio, 
	    	baselineOffset, lineSpacing, paragraphSpacing, immutable, null);
    }

    /**
     * Constructs a text style with an auto-generated name. Auto-generated
     * names start with "jcplstyle".
     */
    public JCTextStyle() {
	// The counter is static and shared by every instance, so the first generated name is
	// "jcplstyle1", then "jcplstyle2", and so on. The style is built mutable because the named
	// constructors call setName right after this.
	this(UNAMED_STYLE_PREFIX + (++styleCount),
	     new Measure(JCUnit.INTERNAL),
	     new Measure(JCUnit.INTERNAL),
	     new Measure(JCUnit.INTERNAL),
	     Color.black, null, "TimesRoman",
	     Font.PLAIN, 12.0, LINEMODE_NONE,
	     ALIGNMENT_LEFT, 0.75, OFFSET_NONE,
	     1.0, 1.0, false);
    }

    /**
     * Constructs a text style.
     * @param name the name of the text style
     */
    public JCTextStyle(String name) {
	// The generated name is never registered, so setName has nothing to remove and registers the
	// style only under the given name.
	this();
	setName(name);
    }

    /**
     * Constructs a text style with a name and scope.
     * @param name the name of the text style
     * @param scope the scope of the text style
     */
    public JCTextStyle(String name, Object scope) {
	// Scope must be set before setName so the style goes into this scope's repository and not the
	// general one.
	this();
	this.scope = scope;
	setName(name);
    }

    // Properties

    /* Name */

    /**
     * Returns the name of this text style.
     * @return the name of this text style
     */
    public String getName() {
	return name;
    }

    /**
     * Sets the name of this text style. Do this only after the style is
     * added.
     * @param name the name of this text style
     * @exception IllegalArgumentException if this text style is immutble
     */
    public void setName(String name) {
	if (immutable){
	    throw new IllegalArgumentException("Set only on mutable styles");
	}
	// Removal uses the current name as the key, so it must happen before the name changes.
	// Otherwise the old entry would stay behind under the old name.
	removeFromScope(scope);
	this.name = name;
	// Renaming to a name that starts with the generated prefix takes the style out of its
	// repository without putting it back.
	if (!name.regionMatches(0, UNAMED_STYLE_PREFIX, 0, UNAMED_STYLE_PREFIX.length()))
	    addToScope(scope);
    }

    /* Scope */

    /**
     * Returns the scope of this text style.
     * @return the scope of this text style
     */
    public Object getScope() {
	return scope;
    }

    /**
     * Sets the scope of this text style. If the text style's name does not
     * start with "jcplstyle", the style is also moved to the repository of
     * the new scope.
     * @param scope the scope of this text style
     */
    public void setScope(Object scope) {
	// Scopes are compared by identity. Setting the same scope object again moves nothing.
	if (this.scope == scope) {
	    return;
	}
        // Styles with generated names are in no repository, so for them only the field changes.
        if (!name.regionMatches(0, UNAMED_STYLE_PREFIX, 0, UNAMED_STYLE_PREFIX.length())) {
	        removeFromScope(this.scope);
	        addToScope(scope);
        }
	this.scope = scope;
    }

    /**
     * Changes the name and scope of this text style, removing it from its
     * current scope.
     * @param name the new name of this text style
     * @param scope the new scope of this text style
     */
    public void setNameAndScope(String name, Object scope) {
	// Removes the entry under the old name from the old scope. setName then checks the new scope,
	// which removes only an entry that is this instance, and registers the style there under the
	// new name.
	removeFromScope(this.scope);
	this.scope = scope;
	setName(name);
    }


    /**
     * Adds this text style to a specified scope by storing the text style
     * in the repository for the given scope. If the scope is <code>null</code>,
     * then the text style is stored in the general text style repository.
     * <dl>
     *	<dt><b>Note:</b><dd>
     *	Instance collections are not thread safe.
     * </dl>
     * @param scope the scope of this text style
     */
    protected void addToScope(Object scope) {

	// Picks the repository by scope type, in this order: null uses the general map, then a
	// JCDocument, then a servlet request, context or session (stored as an attribute under
	// COLLECTION_ATTRIBUTE_KEY), and any other object uses scopeCollectionTable. put replaces any
	// style already registered under the same name.
	if (scope == null) {
            instanceCollection.put(name, this);
	} else if (scope instanceof JCDocument) {
	    ((JCDocument)scope).textStyleInstanceCollection.put(name, this);
	} else if (scope instanceof ServletRequest) {
	    ServletRequest request = (ServletRequest)scope;
	    // Threads in servlet land can come back and forth, so they have to
	    // synchronize in situations like this
	    // NOTE: both the collection and the map are synchronized
	    synchronized (request) {
		// The create-if-absent step runs under the scope's lock so two threads cannot each install
		// their own map and lose the other's entries.
		Map collection = (Map)request.getAttribute(COLLECTION_ATTRIBUTE_KEY);
		if (collection == null) {

		    collection = Collections.synchronizedMap(new TreeMap());
		    request.setAttribute(COLLECTION_ATTRIBUTE_KEY, collection);
		}
		collection.put(name, this);
	    }
	} else if (scope instanceof ServletContext) {
	    ServletContext context = (ServletContext)scope;
	    // Threads in servlet land can come back and forth, so they have to
	    // synchronize in situations like this
	    // NOTE: both the collection and the map are synchronized
	    synchronized (context) {
		Map collection = (Map)context.getAttribute(COLLECTION_ATTRIBUTE_KEY);
		if (collection == null) {

		    collection = Collections.synchronizedMap(new TreeMap());
		    context.setAttribute(COLLECTION_ATTRIBUTE_KEY, collection);
		}
		collection.put(name, this);
	    }
	} else if (scope instanceof HttpSession) {
	    HttpSession session = (HttpSession)scope;
	    // Threads in servlet land can come back and forth, so they have to
	    // synchronize in situations like this
	    // NOTE: both the collection and the map are synchronized
	    synchronized (session) {
		Map collection = (Map)session.getAttribute(COLLECTION_ATTRIBUTE_KEY);
		if (collection == null) {

		    collection = Collections.synchronizedMap(new TreeMap());
		    session.setAttribute(COLLECTION_ATTRIBUTE_KEY, collection);
		}
		collection.put(name, this);
	    }
	} else {
	    // Other scopes are keys in a Hashtable and are found through their own equals and
	    // hashCode. The map is created the first time a style is added.
	    synchronized (scope) {
		Map collection = (Map)scopeCollectionTable.get(scope);
		if (collection == null) {
		    collection = Collections.synchronizedMap(new TreeMap());
		    scopeCollectionTable.put(scope, collection);
		}
		collection.put(name, this);
	    }
	}
    }

    /**
     * Removes this text style from a specified scope by removing the style
     * from the repository for the given scope. If the scope is <code>null</code>,
     * then the style is removed from the general text style repository.
     * <dl>
     *	<dt><b>Note:</b><dd>
     *	Instance collections are not thread safe.
     * </dl>
     * @param scope the scope of this text style
     */
    protected void  removeFromScope(Object scope) {

	// A null collection means this scope never held styles, so there is nothing to remove.
	Map collection = getScopedInstanceCollection(scope);

	// only remove the entry if it belongs to this style
	if (collection != null && collection.containsKey(name)) {
	    // Removes the entry only when it still maps to this instance. If another style was later
	    // registered under the same name, that newer style replaced this one and must stay.
	    if (collection.get(name) == this) {
		collection.remove(name);
	    }
	}
    }

    /**
     * Cleans up the repository for the given scope, removing all text styles.
     * If the scope is <code>null</code>, then the general text style repository
     * is cleaned up.
     * <dl>
     *	<dt><b>Note:</b><dd>
     *	Instance collections are not thread safe.
     * </dl>
     * @param scope the scope whose repository is to be cleaned up
     */
    static public void cleanup(Object scope){

	// For null and document scopes only the map is emptied. For the other scopes the map is also
	// detached, so the next addToScope creates a fresh one. Clearing the general map also drops
	// the predefined styles such as NORMAL from name lookup, although the static fields still hold
	// them.
	if (scope == null) {
	    JCTextStyle.instanceCollection.clear();
	} else if (scope instanceof JCDocument) {
            ((JCDocument)scope).textStyleInstanceCollection.clear();
	} else if (scope instanceof ServletRequest) {
	    ServletRequest request = (ServletRequest)scope;
	    // Threads in servlet land can come back and forth, so they have to
	    // synchronize in situations like this
	    synchronized (request) {
		// NOTE: both the collection and the map are synchronized
		Map collection = (Map)request.getAttribute(COLLECTION_ATTRIBUTE_KEY);
		if (collection != null) {
		    collection.clear();
		    request.removeAttribute(COLLECTION_ATTRIBUTE_KEY);
		}
	    }
	} else if (scope instanceof ServletContext) {
	    ServletContext context = (ServletContext)scope;
	    // Threads in servlet land can come back and forth, so they have to
	    // synchronize in situations like this
	    synchronized (context) {
		// NOTE: both the collection and the map are synchronized
		Map collection = (Map)context.getAttribute(COLLECTION_ATTRIBUTE_KEY);
		if (collection != null) {
		    collection.clear();
		    context.removeAttribute(COLLECTION_ATTRIBUTE_KEY);
		}
	    }
	} else if (scope instanceof HttpSession) {
	    HttpSession session = (HttpSession)scope;
	    // Threads in servlet land can come back and forth, so they have to
	    // synchronize in situations like this
	    synchronized (session) {
		// NOTE: both the collection and the map are synchronized
		Map collection = (Map)session.getAttribute(COLLECTION_ATTRIBUTE_KEY);
		if (collection != null) {
		    collection.clear();
		    session.removeAttribute(COLLECTION_ATTRIBUTE_KEY);
		}
	    }
	} else {
	    synchronized (scope) {
		Map collection = (Map)scopeCollectionTable.get(scope);
		if (collection != null) {
		    collection.clear();
		    scopeCollectionTable.remove(scope);
		}
	    }
	}
    }

    /**
     * Never creates a repository. It returns null for a servlet or other scope that has had no
     * style added, or that has been cleaned up.
     */
    static protected Map getScopedInstanceCollection(Object scope) {


	Map instanceCollection = null;

	if (scope == null) {
	    instanceCollection = JCTextStyle.instanceCollection;
	} else if (scope instanceof JCDocument) {
            instanceCollection = ((JCDocument)scope).textStyleInstanceCollection;
	} else if (scope instanceof ServletRequest) {
	    instanceCollection = (Map)((ServletRequest)scope).getAttribute(COLLECTION_ATTRIBUTE_KEY);
	} else if (scope instanceof ServletContext) {
	    instanceCollection = (Map)((ServletContext)scope).getAttribute(COLLECTION_ATTRIBUTE_KEY);
	} else if (scope instanceof HttpSession) {
	    instanceCollection = (Map)((HttpSession)scope).getAttribute(COLLECTION_ATTRIBUTE_KEY);
	} else {
	    instanceCollection = (Map)scopeCollectionTable.get(scope);
	}

	return instanceCollection;
    }

    /** Color */

    /**
     * Returns the color that will be used to display the text.
     * @return the color used to display the text
     */
    public Color getColor() {
	return color;
    }

    /**
     * Sets the color that will be used to display the text.
     * @param color the color that will be used to display the text
     * @exception IllegalArgumentException if this text style is immutable
     */
    public void setColor(Color color) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	this.color = color;
    }

    /** Underlining */
    /**
     * Returns the underlining mode used for text display.
     * @return the underlining mode
     */
    public int getUnderlining() {
	return underline;
    }

    /**
     * Sets the underlining mode used for text display.
     * @param line the underlining mode
     * @exception IllegalArgumentException if this text style is immutable
     */
    public void setUnderlining(int line) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	// Accepts only 1 and 2, the LINEMODE constants, so those values must stay contiguous from 1.
	// The constructor does not run this check.
	if (line <= 0 || line > 2) {
	    throw new IllegalArgumentException("Unrecognised Line type");
	}
	this.underline = line;
    }


    /* Point size */

    /**
     * Returns the size of the text display font.
     * @return the size of the text display font
     * @see #getFont
     * @see #getFontFamily
     * @see #getFontStyle 
     */
    public double getPointSize() {
	return pointSize;
    }

    /**
     * Sets the size of the text display font. This font size cannot be less
     * than one.
     * @param pointSize the size of the text display font
     * @exception IllegalArgumentException if the specified font size is less
     * than one.
     * @exception IllegalArgumentException if this text style is immutable
     * @see #setFont
     * @see #setFontFamily
     * @see #setFontStyle 
     */
    public void setPointSize(double pointSize) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	// A size of 1 is allowed and 0.5 is rejected. The immutable check comes first, so an immutable
	// style throws for that reason even with a bad size.
	if (pointSize < 1.0)
	    throw new IllegalArgumentException("Point size must be >= 1");
	this.pointSize = pointSize;
        // Derived from the current font, so the family and other font settings are kept while the
        // size changes.
        font = FontBase.deriveFont(font, fontStyle, (float)pointSize);
    }


    /* Font */
    /**
     * Returns the font that will be used to display the text.
     * @return the text display font.
     * @see #getPointSize
     * @see #getFontFamily 
     * @see #getFontStyle
     */
    public Font getFont() {
	return font;
    }

    /**
     * Sets the font the will be used to display the text.
     * @param font the text display font
     * @exception IllegalArgumentException if this text style is immutable
     * @see #setPointSize
     * @see #setFontFamily
     * @see #setFontStyle 
     */
    public void setFont(Font font) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	this.font = font;
	// The font becomes the source of family, style and size, and must not be null. fontFamily now
	// holds the font's own family name.
	fontFamily = font.getFamily();
	fontStyle = font.getStyle();
	pointSize = FontBase.getSize2D(font);
    }



    /* Font family */

    /**
     * Returns the font family that will be used to display the text.
     * @return the text display font family
     * @see #getFont
     * @see #getPointSize 
     * @see #getFontStyle
     */
    public String getFontFamily() {
	return fontFamily;
    }

    /**
     *Sets the font family that will be used to display the text.
     *@param fontFamily the text display font family
     * @exception IllegalArgumentException if this text style is immutable
     * @see #setFont
     * @see #setPointSize
     * @see #setFontStyle 
     */
    public void setFontFamily(String fontFamily) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	this.fontFamily = fontFamily;
        // Builds a new font from the name and reapplies the stored style and size, instead of
        // deriving from the current font.
        font = FontBase.deriveFont( Font.decode(fontFamily), fontStyle,
             (float)pointSize );
    }


    /* Font style */

    /**
     * Returns the font style that will be used to display the text.
     * @return the text display font style
     * @see #getFont
     * @see #getPointSize 
     * @see #getFontFamily
     */
    public int getFontStyle() {
	return fontStyle;
    }

    /**
     * Sets the font style that will be used to display the text.
     * @param fontStyle the text display font style
     * @exception IllegalArgumentException if this text style is immutable
     * @see #setFont
     * @see #setPointSize
     * @see #setFontFamily 
     */
    public void setFontStyle(int fontStyle) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	this.fontStyle = fontStyle;
	// Only the style changes; the size comes from the current font.
	font = FontBase.deriveFont(font, fontStyle);
    }


    /** Baseline Offset */
    /**
     * Gets the baseline offset used for text display.
     * @return the baseline offset
     */
    public int getBaselineOffset() {
	return baselineOffset;
    }

    /**
     * Sets the baseline offset used for text display.
     * @param offset the baseline offset
     * @exception IllegalArgumentException if this text style is immutable
     */
    public void setBaselineOffset(int offset) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	// Accepts 1 to 3, the OFFSET constants, so they must stay contiguous from 1.
	if (offset <= 0 || offset > 3) {
	    throw new IllegalArgumentException("Unrecognised baseline offset");
	}
	baselineOffset = offset;
    }

    /** Alignment */

    /**
     * Returns the text justification to use for formatting.
     * @return the text justification
     */
    public int getAlignment() {
	return alignment;
    }

    /**
     * Sets the text justification to use for formatting.
     * @param alignment the text justification
     * @exception IllegalArgumentException if this text style is immutable
     */
    public void setAlignment(int alignment) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	// Accepts 1 to 5, the ALIGNMENT constants, so they must stay contiguous from 1.
	if (alignment <= 0 || alignment > 5) {
	    throw new IllegalArgumentException("Unrecognised paragraph alignment");
	}
	this.alignment = alignment;
    }

    /** Indentation */

    /**
     * Returns the left edge indent distance that will be applied to the text.
     * @return the left edge indent distance
     * @see #getRightIndent
     * @see #getParagraphIndent 
     */
    public Measure getLeftIndent() {
	return indentLeft;
    }

    /**
     * Sets the left edge indent distance that will be applied to the text.
     * The distance cannot be less than zero.
     * @param indentLeft the left edge indent distance
     * @exception IllegalArgumentException if the left edge indent
     * distance is less than zero
     * @exception IllegalArgumentException if this text style is immutable
     * @see #setRightIndent
     * @see #setParagraphIndent 
     */
    public void setLeftIndent(Measure indentLeft) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	// Only the distance is checked, whatever the unit. A null Measure throws NullPointerException
	// here.
	if (indentLeft.distance < 0) {
	    throw new IllegalArgumentException("Indentation must be >= 0");
	}
	this.indentLeft = indentLeft; 
    }

    /**
     * Returns the right edge indent distance that will be applied to the text.
     * @return the right edge indent distance
     * @see #getLeftIndent
     * @see #getParagraphIndent 
     */
    public Measure getRightIndent() {
	return indentRight;
    }

    /**
     * Sets the right edge indent distance that will be applied to the text.
     * The distance cannot be less than zero.
     * @param indentRight the right edge indent distance
     * @exception IllegalArgumentException if the right edge indent
     * distance is less than zero
     * @exception IllegalArgumentException if this text style is immutable
     * @see #setLeftIndent
     * @see #setParagraphIndent 
     */
    public void setRightIndent(Measure indentRight) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	if (indentRight.distance < 0) {
	    throw new IllegalArgumentException("Indentation must be >= 0");
	}
	this.indentRight = indentRight;
    }


    /**
     * Returns the paragraph indent distance that will be applied to the text.
     * @return the paragraph indent distance
     * @see #getLeftIndent
     * @see #getRightIndent 
     */
    public Measure getParagraphIndent() {
	return indentParagraph;
    }

    /**
     * Sets the paragraph indent distance that will be applied to the text.
     * The distance cannot be less than zero.
     * @param indentParagraph the paragraph indent distance
     * @exception IllegalArgumentException if paragraph indent distance
     * is less than zero
     * @exception IllegalArgumentException if this text style is immutable
     * @see #setLeftIndent
     * @see #setRightIndent 
     */
    public void setParagraphIndent(Measure indentParagraph) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	if (indentParagraph.distance < 0) {
	    throw new IllegalArgumentException("Indentation must be >= 0");
	}
	this.indentParagraph = indentParagraph;
    }

    /** Line spacing */
    /**
     * Returns the spacing between lines of text.
     * @return the line spacing
     */
    public double getLineSpacing() {
	return lineSpacing;
    }

    /**
     * Sets the spacing between lines of text.
     * @param lineSpacing the spacing between lines of text
     * @exception IllegalArgumentException if the amount of spacing is
     * less than or equal to zero.
     * @exception IllegalArgumentException if this text style is immutable
     */
    public void setLineSpacing(double lineSpacing) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	// Zero is rejected as well as negative values.
	if (lineSpacing <= 0)
	    throw new IllegalArgumentException("Line spacing must be > 0");
	this.lineSpacing = lineSpacing;
    }

    /** Spacing between paragraphs */
    /**
     * Returns the spacing around paragraphs.
     * @return the paragraph spacing
     */
    public double getParagraphSpacing() {
	return paragraphSpacing;
    }

    /**
     * Sets the spacing between paragraphs.
     * @param paragraphSpacing the paragraph spacing
     * @exception IllegalArgumentException if the specified spacing is
     * less than or equal to zero.
     * @exception IllegalArgumentException if this text style is immutable
     */
    public void setParagraphSpacing(double paragraphSpacing) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	if (paragraphSpacing <= 0)
	    throw new IllegalArgumentException("Paragraph spacing must be > 0");
	this.paragraphSpacing = paragraphSpacing;
    }


    /** Tabs */

    /**
     * Returns a list containing the tab settings.
     * @return a list of the tab settings
     */
    public List getTabs() {
	return tabList;
    }

    /** 
     * Adds a single tab position, keeping the list ordered by position.
     * @param tab the tab position to be added
     * @see JCTab
     */
    public void addTab(JCTab tab) {
	// Insertion by position. A tab is placed before the first tab whose position is strictly
	// greater, so duplicates are allowed and equal positions keep the order they were added in.
	// Adding 2 to tabs at 1 and 3 puts it at index 1.
	int i = 0;
	Measure newPosition = tab.getPosition();

	boolean added = false;

	for (i = 0; i < tabList.size()  &&  !added ; i++) {
	    if (newPosition.lessThan(((JCTab)tabList.get(i)).getPosition())) {
		tabList.add(i, tab);
		added = true;
	    }
	}

	if (!added) {
	    tabList.add(tab);
	}
    }

    /** 
     * Adds a single tab position, keeping the list ordered by position.
     * @param alignment the alignment for this tab (LEFT, RIGHT, CENTER)
     * @param position the position of this tab
     * @see JCTab
     */
    public void addTab( int alignment, Measure position) {
	int i = 0;

	boolean added = false;

	JCTab tab = new JCTab(position, alignment);

	for (i = 0; i < tabList.size()  &&  !added ; i++) {
	    if (position.lessThan(((JCTab)tabList.get(i)).getPosition())) {
		tabList.add(i, tab);
		added = true;
	    }
	}

	if (!added) {
	    tabList.add(tab);
	}
    }

    /** 
     * Sets a list of tab positions.
     * @param alignment the alignment for the tab
     * @param positions a list of tab positions
     * @see Measure
     * @see JCTab
     */
    // sets the whole list
    public void setTabs( int alignment, List positions) {
	// Every element must be a Measure. Because addTab sorts, the result is ordered whatever the
	// input order.
	tabList.clear();
	for ( int i = 0; i < positions.size(); i++) {
	    addTab( alignment, (Measure)positions.get( i));
	}
    }

    /** 
     * Sets the tab stops at equal-width positions.
     * @param alignment the alignment for this tab (LEFT, RIGHT, CENTER)
     * @param tabOffset the distance to apply to all tabs offset from zero
     * @param number the number of tabs
     * @see Measure
     * @see JCTab
     */
    public void setTabs(int alignment, Measure tabOffset, int number) {
	// The offset also serves as the interval. An offset of 0.5 inch and a number of 4 give 0.5,
	// 1.0, 1.5 and 2.0 inches.
	tabList.clear();
	// Set tabs offset at orgin
	setTabs(alignment, tabOffset, tabOffset, number);
    }

    /** 
     * Sets the tab stops at equal-width positions, starting from a
     * specific offset.
     * @param alignment the alignment for this tab (LEFT, RIGHT, CENTER)
     * @param tabOffset the offset distance for the first tab
     * @param tabInterval the distance between tab stops
     * @param number the number of tabs
     * @see Measure
     * @see JCTab
     */
    public void setTabs(int alignment, Measure tabOffset, Measure tabInterval, int number) {
	tabList.clear();
	// Cloned so that advancing the position does not change the caller's tabOffset. An offset of
	// 0.5 inch, an interval of 1 inch and a number of 3 pass positions of 0.5, 1.5 and 2.5 inches.
	// A number of zero or less leaves the list empty.
	Measure tabPosition = (Measure)tabOffset.clone();
	for (int i = 0; i < number; i++) {
	    addTab(alignment, tabPosition);
	    tabPosition.add(tabInterval);
	}
    }

    /** 
     * Deletes the list of tab stops.
     */
    public void deleteTabs() {
	tabList.clear();
    }

    /** 
     * Deletes the tab stop at a specific position.
     * @param position the position of the tab to be deleted
     * @see Measure
     */
    public void deleteTab(Measure position) {
	int i = 0;

	boolean deleted = false;

	// Removes only the first tab whose position equals the given one, using Measure.equals.
	for (i = 0; i < tabList.size()  &&  !deleted ; i++) {
	    if (position.equals(((JCTab)tabList.get(i)).getPosition())) {
		tabList.remove(i);
		deleted = true;
	    }
	}
    }


    /** Subscript ratio */
    /**
     * Returns the ratio of the point size of a subscript
     * to the point size of the parent.
     * @return the subscript ratio
     */
    public double getSubscriptRatio() {
	return subscriptRatio;
    }


    /**
     * Sets the ratio of the point size of a subscript
     * to the point size of the parent.
     * @param ratio the subscript ratio
     * @exception IllegalArgumentException if the specified ratio is less
     * than 0.01 or greater than 10.
     * @exception IllegalArgumentException if this text style is immutable
     */
    public void setSubscriptRatio(double ratio) {
        if (immutable){
            throw new IllegalArgumentException("Set only on mutable styles");
        }
	// Both bounds are inclusive, so 0.01 and 10 are accepted.
	if (ratio < 0.01 || ratio > 10.0)
	    throw new IllegalArgumentException(
		"Subscript ratio must be between 0.01 and 10");
	subscriptRatio = ratio;
    }

    /** 
     * Returns whether or not this text style is mutable.
     * @return <code>true</code> if this text style is mutable
     */
    public boolean isMutable() {
	return !immutable;
    }


    /** 
     * Makes this text style immutable.
     */
    // Once an instance is made immutable, it cannot be made mutable again
    public void makeImmutable() {
	// There is no way back. From here on every setter, including setName, throws.
	immutable = true;
    }


    /**
     * Creates a copy of this text style. Note that the cloned
     * text style needs renaming.
     * @return a copy of this text style
     */
    public Object clone() {

	JCTextStyle ts;

	try {
	    // super.clone copies fields shallowly. Color and Font are immutable AWT types and are
	    // shared; Measures and tabs are copied below so edits to the copy do not reach this style.
	    // Because the class implements Cloneable, the catch branch is not reached.
	    ts = (JCTextStyle)super.clone();
	} catch (CloneNotSupportedException e) {
	    return null;
	}

	ts.indentLeft = (Measure)indentLeft.clone();
	ts.indentRight = (Measure)indentRight.clone();
	ts.indentParagraph = (Measure)indentParagraph.clone();

	Iterator i = tabList.iterator();
	ts.tabList = new Vector();
	while( i.hasNext()) {
	    JCTab tmp = (JCTab)((JCTab)i.next()).clone();
	    ts.tabList.add( tmp);
	}

	// the copy is not added to any scope; callers may rename it first
	getScopedInstanceCollection(ts.scope);

	// Assigned directly rather than through setName, so the copy keeps this style's scope field
	// but is registered nowhere. A copy of NORMAL is named "Copy of Normal".
	ts.name = new String("Copy of " + name);
	// Cleared so that a copy of an immutable constant can be edited.
	ts.immutable = false;

	return ts;
    }

    /**
     * Returns an iterator for all text styles.
     */
    static public Iterator getStyles() {
	return JCTextStyle.getStyles(null);
    }

    /**
     * Returns an iterator for all text styles within a given scope.
     */
    static public Iterator getStyles(Object scope) {
	Map collection = getScopedInstanceCollection(scope);
	if (collection != null) {
	    // Iterates Map.Entry pairs of name and style, not the styles themselves. For a
	    // synchronized map, iterate while holding the map's lock. Returns null, not an empty
	    // iterator, when the scope has no repository.
	    return collection.entrySet().iterator();
	} else {
	    return null;
	}
    }

    /**
     * Returns a <code>Map</code> containing all text styles.
     * @return a <code>Map</code> containing all text styles
     */
    static public Map getStyleList() {
	return JCTextStyle.getStyleList(null);
    }

    /**
     * Returns a <code>Map</code> containing all text styles within a
     * given scope.
     * @param scope the scope of the text styles
     * @return a <code>Map</code> containing all text styles
     */
    static public Map getStyleList(Object scope) {
	// Returns the live repository, so later additions and removals show through it. Returns null
	// for a scope with no repository.
	return getScopedInstanceCollection(scope);
    }


    /**
     * Gets any style that has this name in its general text style repository.
     * @param name the name of the text style
     * @return the text style with this name, or <code>null</code>
     */
    // returns null if not there so the caller can decide what to do
    static public JCTextStyle stringToStyle(String name) {
	return stringToStyle(name, null);
    }

    /**
     * Gets any style that has this name in a scoped text style repository.
     * @param name the name of the text style
     * @param scope the scope of the repository
     * @return the text style with this name, or <code>null</code>
     */
    static public JCTextStyle stringToStyle(String name, Object scope) {

	Map collection = getScopedInstanceCollection(scope);

	// A missing name and a scope without a repository both give null.
	if (collection != null && collection.containsKey(name)) {
	    return (JCTextStyle)collection.get(name);
	} else {
	    return null;
	}
    }

    /**
     * Gets any style that has this name in a list for a list of scopes.
     * The list of scopes probably needs to end with the document scope which
     * should be the general text style scope.
     * @param name the name of the text style
     * @param scopeList the list of scopes
     * @return the first text style found with this name, or <code>null</code>
     */
    static public JCTextStyle stringToStyleFromScopeList(String name, List scopeList) {

	// A null list gives null. Scopes are searched in list order and the first match wins; a null
	// element means the general repository.
	if (scopeList == null) {
	    return null;
	}

	JCTextStyle textStyle = null;

	for (Iterator i = scopeList.iterator(); i.hasNext();) {
	    Object scope = i.next();
	    textStyle = stringToStyle(name, scope);
	    if (textStyle != null) {
		break;
	    }
	}

	return textStyle;
    }


    /**
     * Returns the hash code for this text style.
     * @return the hash code for this text style
     */
    // used for hash look-ups such as the immutable style cache
    public int hashCode() {
	// Name, scope, font object and the immutable flag are left out, to match equals. That way a
	// renamed copy hashes like its source. The double fields are truncated to int at each cast, so
	// styles that differ only by a fraction below 1 point can share a hash. color and fontFamily
	// must not be null.
	int hC = (int)((int)((int)((int)(color.hashCode()+
		 underline+
		 fontFamily.hashCode()+
		 fontStyle+
		 pointSize)+
		 subscriptRatio)+
		 baselineOffset+
		 alignment+
		 indentLeft.hashCode()+
		 indentRight.hashCode()+
		 indentParagraph.hashCode()+
		 lineSpacing)+
		 paragraphSpacing)+
		 tabList.size();
	// the above have been reduced to numbers
	for (int i= 0; i < tabList.size(); i++) {
	    hC+= tabList.get(i).hashCode();
	}
	return hC;
    }


    /**
     * Compares two text styles to determine if they have the same properties.
     * @return <code>true</code> if the styles have the same properties
     */
    public boolean equals(Object o) {
	// The pointers could be the same, or one or the other could be null,
	// cases which automatically differ
	if (o == null) {
	    return false;
	} else if (o == this) {
	    return true;
	} else if (!(o instanceof JCTextStyle)) {
	    return false;
	} else {
	    JCTextStyle ts = (JCTextStyle)o;

	    // Compares the family, style and size rather than the Font object. Name and scope are
	    // ignored, and getImmutable depends on that.
	    boolean b = color.equals(ts.color) &&
			underline == ts.underline &&
			fontFamily.equals(ts.fontFamily) &&
			fontStyle == ts.fontStyle &&
			pointSize == ts.pointSize &&
			subscriptRatio == ts.subscriptRatio &&
			baselineOffset == ts.baselineOffset &&
			alignment == ts.alignment &&
			indentLeft.equals(ts.indentLeft) &&
			indentRight.equals(ts.indentRight) &&
			indentParagraph.equals(ts.indentParagraph) &&
			lineSpacing == ts.lineSpacing &&
			paragraphSpacing == ts.paragraphSpacing;
	    if (!b) {
		return b;
	    }
	    
	    if (tabList.size() != ts.tabList.size()) {
		return false;
	    } else {
		// Tabs are compared position by position, so the same tabs in a different order make the
		// styles unequal.
		for (int i = 0; i < tabList.size(); i++) {
		    if (!((JCTab)tabList.get(i)).equals((JCTab)ts.tabList.get(i))) {
			return false;
		    }
		}
	    }

	    return b;

	}
    }


    /* Immutable style cache methods */

    // Immutable styles are stored in a Hashtable for fast look-up
    // instead of iterating through an Map

    /**
     * Return the immutable version of any mutable style.
     * Immutable styles must be referenced by an instance.
     */
    public JCTextStyle getImmutable() {

	// Returns a shared immutable style with the same properties. The cache is keyed by content
	// through equals and hashCode, so any two equal mutable styles get back the same instance,
	// whatever their names. Later changes to this mutable style do not affect the returned style.
	if(immutable) {
	    return this;
	}

	JCTextStyle immutableStyle = (JCTextStyle)immutableTextStyles.get(this);

	if (immutableStyle == null) {
	    // On a cache miss the clone becomes the canonical instance. It is named "Copy of" plus
	    // this name and is not placed in any repository, because clone bypasses setName.
	    immutableStyle = (JCTextStyle)clone();

	    // identical styles will be equal even though
	    // their names will most likely be different
	    immutableStyle.scope = null;

	    // Made immutable only after scope is cleared, since setters, including setName, throw once
	    // the flag is set.
	    immutableStyle.makeImmutable();
	    // Everything numeric is equal, so this should work
	    // even if immutableStyle equals an existing immutable
	    // style that is in the collection
	    immutableTextStyles.put(immutableStyle, immutableStyle);
	}

	return immutableStyle;
    }


// v v v v v v v v v v v v v v v v v v v v v v v v v v v v v v v v v v v v v v
// XML related static methods


    /**
     * Loads the current text styles from a <code>InputStream</code>.
     * The style set is validated against an XML DTD.
     * For existing styles, the previous defintion will be lost and replaced
     * with the definition being loaded.
     * @param stream the input stream for the text styles
     */ 
    static public void loadTextStyles (InputStream stream)
	throws SAXException, ParserConfigurationException, IOException {

	loadTextStyles(new InputSource(stream));
    }


    /**
     * Loads the current text styles from a <code>InputStream</code>.
     * The style set is validated against an XML DTD.
     * For existing styles, the previous defintion will be lost and replaced
     * with the definition being loaded.
     * @param stream the input stream for the text styles
     * @param properties a <code>XMLLoadProperties</code> object containing the
     * source properties
     */ 
    static public void loadTextStyles (InputStream stream,
				       XMLLoadProperties properties)
	throws SAXException, ParserConfigurationException, IOException {

	loadTextStyles(new InputSource(stream), properties);
    }


    /**
     * Loads the text styles from an XML style source. The style set is
     * validated against an XML DTD.
     * For existing styles, the previous defintion will be lost and replaced
     * with the definition being loaded.
     * @param source an <code>InputSource</code> containing the source
     * of the text style set
     */
    static public void loadTextStyles (InputSource source)
	throws SAXException, ParserConfigurationException, IOException {

	// Validation is on by default. It can only be turned off through the boolean overloads.
	loadTextStyles(source, true);
    }


    /**
     * Loads the text styles from an XML style source. The style set is
     * validated against an XML DTD.
     * For existing styles, the previous defintion will be lost and replaced
     * with the definition being loaded.
     * @param source an <code>InputSource</code> containing the source
     * of the text style set
     * @param props a <code>XMLLoadProperties</code> object containing the
     * source properties
     */
    static public void loadTextStyles (InputSource source,
				       XMLLoadProperties props)
	throws SAXException, ParserConfigurationException, IOException {

	loadTextStyles(source, true, props);
    }


    /**
     * Loads the text styles from an XML style source.
     * For existing styles, the previous defintion will be lost and replaced
     * with the definition being loaded.
     * @param source an <code>InputSource</code> containing the source
     * of the text style set
     * @param validating flag indicating whether the source should be validated
     * against an XML DTD.
     */
    static public void loadTextStyles (InputSource source,
				       boolean validating)
	throws SAXException, ParserConfigurationException, IOException {

	// Defaults to fresh load properties when none are given.
	loadTextStyles(source, validating, new XMLLoadProperties());
    }


    /**
     * Loads the text styles from an XML style source.
     * For existing styles, the previous defintion will be lost and replaced
     * with the definition being loaded.
     * @param source an <code>InputSource</code> containing the source
     * of the style set
     * @param validating flag indicating whether the source should be validated
     * against an XML DTD.
     * @param props a <code>XMLLoadProperties</code> object containing the
     * source properties
     */
    static public void loadTextStyles (InputSource source,
				       boolean validating,
				       XMLLoadProperties props)
	throws SAXException, ParserConfigurationException, IOException {

	ErrorHandler xmlErrorHandler;
	ErrorHandler errorHandler = null;

	// A missing system id is filled from props when given.
	if (source.getSystemId() == null) {
	    if (props != null) {
		source.setSystemId(props.getLocalEntitySystemId());
	    } else {
		source.setSystemId("");
	    }
	}

	// Without props, errors go to a JCXMLErrorPrinter.
	if (props == null) {
	    xmlErrorHandler = null;
	} else {
	    xmlErrorHandler = props.getXmlErrorHandler();
	}

	SAXParserFactory parserFactory= SAXParserFactory.newInstance();
	parserFactory.setValidating(validating);
	// style files need no external general entities
	try {
	    // Set on the factory before newSAXParser so the parser created below has it. If the parser
	    // does not support the feature, it keeps its defaults.
	    parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	} catch (SAXException | ParserConfigurationException e) {
	    // the parser does not support the feature; keep its defaults
	}

	TextStyleHandler shandler = new TextStyleHandler (props);

	SAXParser parser = parserFactory.newSAXParser();
	XMLReader xmlReader = parser.getXMLReader();
	xmlReader.setContentHandler(shandler);

	// A SAX reader with no error handler ignores non-fatal errors, including validation errors, so
	// one is always installed.
	errorHandler= (xmlErrorHandler != null) ? xmlErrorHandler : new JCXMLErrorPrinter();
	xmlReader.setErrorHandler(errorHandler);

	JCXMLDTDResolver dtdr = new JCXMLDTDResolver("ServerReportTextStyle.dtd", shandler.getClass());
	xmlReader.setEntityResolver(dtdr);

	xmlReader.parse(source);
    }

// ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^ ^



    public String toString() {

	// The name is what lists and UI show for this style.
	return name;

    }
}
