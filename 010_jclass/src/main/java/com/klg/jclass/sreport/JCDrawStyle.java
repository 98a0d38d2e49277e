package com.klg.jclass.sreport;

import com.klg.jclass.sreport.xml.DrawStyleHandler;
import com.klg.jclass.util.xml.JCXMLDTDResolver;
import com.klg.jclass.util.xml.JCXMLErrorPrinter;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Sets the style for drawing borders, fills, lines, and drawn shapes.<br><br>
 * <h4>Scope</h4>
 * Same as {@link JCTextStyle}<br><br>
 */
public class JCDrawStyle implements Cloneable {
	// Sometimes it is useful to have a "private" draw style, i.e. one that is not in the
	// draw style list.  Names starting with UNAMED_STYLE_PREFIX are such styles
	// and are not stored in any scope.
	protected String name;
	public static Object styleStorageLock = new Object();	// synchronize here to avoid conflicts on the styles list
	protected Color foreground;
	protected Color fillForeground;
	protected int fillRule;
	protected JCUnit.Measure lineWidth;		// the width of a single line
	protected int lineType;
	protected JCUnit.Measure lineSpacing;	// the distance between the 2 lines for D type lines
	protected JCUnit.Measure dashLength;	// the length for a broken line (black + white) dash
											// we'll use lineWidth for the busted line width
	protected boolean immutable;	// Cannot set a property if this is set

	protected static int styleCount = 0;
	protected Object scope;
	// This is too fast and too convenient to not use this to store styles
	protected static Map instanceCollection = Collections.synchronizedMap(new TreeMap());
	/**
	 * These static maps are declared before the built-in styles below. Those constructors put
	 * themselves into instanceCollection while the class initializes, so the maps must already
	 * exist.
	 */
	protected static Hashtable scopeCollectionTable = new Hashtable();
	protected static Map immutableTextStyles = new Hashtable();


	/**
	 * setFillRule accepts only these two values.
	 */
	public static final int FILL_RULE_EVEN_ODD = 0;
	public static final int FILL_RULE_NON_ZERO_WINDING = 1;


	/**
	 * setLineType accepts only 1 to 4; PLAIN and SINGLE are the same value.
	 */
	public static final int LINE_TYPE_NONE = 1;
	public static final int LINE_TYPE_PLAIN = 2;
	public static final int LINE_TYPE_SINGLE = LINE_TYPE_PLAIN;
	public static final int LINE_TYPE_BROKEN = 3;
	public static final int LINE_TYPE_DOUBLE = 4;


	// JCTextRegion cursor positioning codes
	public static final int DEFAULT_ALIGNMENT = 0;
	/**
	 * Position cursor on baseline, then plot (cursor moves to right)
	 */
	public static final int POSITION_ON_BASELINE = 1;
	/**
	 * Position cursor below baseline, then plot (cursor moves to right)
	 */
	public static final int POSITION_BELOW_BASELINE = 2;
	/**
	 * Position cursor to center string, baseline, then plot (cursor moves to right)
	 */
	public static final int CENTER_ON_BASELINE = 3;
	/**
	 * Position cursor to center string, top of text then plot (cursor moves to right)
	 */
	public static final int CENTER_ABOVE_BASELINE = 4;
	/**
	 * Position cursor to center string inside a line, then plot (cursor moves to right)
	 */
	public static final int CENTER_IN_LINE = 5;

	public static final int ALIGN_TO_TOP = 6;
	public static final int ALIGN_TO_BOTTOM = 7;


	/**
	 * These names register the built-in styles in the global collection. A user style created
	 * under the same name in the global scope replaces that entry.
	 */
	public static final String DEFAULT_LINE = "default line";
	public static final String DEFAULT_1PT_LINE = "default 1pt line";
	public static final String DEFAULT_2PT_LINE = "default 2pt line";
	/**
	 * The prefix for un-named draw styles; the prefix plus an integer count can be
	 * used for creating unique String names
	 */
	protected static final String UNAMED_STYLE_PREFIX = "jcpldrawstyle";
	protected static Map immutableDrawStyles = new Hashtable();

	/**
	 * Specifies default value for unspecified stroke widths
	 */
	private static final JCUnit.Measure DEFAULT_WIDTH = null;
	/**
	 * Null spacing and dash mean the defaults chosen by setLineSpacing and setDashLength.
	 */
	private static final JCUnit.Measure DEFAULT_SPACING = null;
	private static final JCUnit.Measure DEFAULT_DASH = null;
	/**
	 * The same attribute key holds the style map in a request, a session or a servlet context.
	 */
	protected static final String COLLECTION_ATTRIBUTE_KEY = "ServerReport DrawStyle Collection";
	/**
	 * Style with no foreground color - useful to get "no border"
	 * on a box for instance.
	 */
	public static final JCDrawStyle BLANK = new JCDrawStyle("default blank", null, JCDrawStyle.FILL_RULE_EVEN_ODD, JCDrawStyle.LINE_TYPE_SINGLE, DEFAULT_WIDTH, DEFAULT_SPACING, DEFAULT_DASH, true);

	/**
	 * Create a solid, black line with a 0.1pt width.  The foreground is black.
	 * @see com.klg.jclass.sreport.JCUnit.Measure
	 */
	public static final JCDrawStyle LINE = new JCDrawStyle(JCDrawStyle.DEFAULT_LINE, Color.black, JCDrawStyle.FILL_RULE_EVEN_ODD, JCDrawStyle.LINE_TYPE_SINGLE, DEFAULT_WIDTH, DEFAULT_SPACING, DEFAULT_DASH, true);
	/**
	 * Create a double, black line with a 0.1pt width and a 1 pt space between lines.  The foreground is black.
	 * @see com.klg.jclass.sreport.JCUnit.Measure
	 */
	public static final JCDrawStyle LINE_DOUBLE = new JCDrawStyle("default double line", Color.black, JCDrawStyle.FILL_RULE_EVEN_ODD, JCDrawStyle.LINE_TYPE_DOUBLE, DEFAULT_WIDTH, new JCUnit.Measure(JCUnit.POINTS, 1.0), DEFAULT_DASH, true);
	/**
	 * Create a solid, black line with a 1pt width.  The foreground is black.
	 * @see com.klg.jclass.sreport.JCUnit.Measure
	 */
	public static final JCDrawStyle LINE_1POINT = new JCDrawStyle(JCDrawStyle.DEFAULT_1PT_LINE, Color.black, JCDrawStyle.FILL_RULE_EVEN_ODD, JCDrawStyle.LINE_TYPE_SINGLE, new JCUnit.Measure(JCUnit.POINTS, 1.0), DEFAULT_SPACING, DEFAULT_DASH, true);
	/**
	 * Create a solid, black line with a 2pt width.  The foreground is black.
	 * @see com.klg.jclass.sreport.JCUnit.Measure
	 */
	public static final JCDrawStyle LINE_2POINT = new JCDrawStyle(JCDrawStyle.DEFAULT_2PT_LINE, Color.black, JCDrawStyle.FILL_RULE_EVEN_ODD, JCDrawStyle.LINE_TYPE_SINGLE, new JCUnit.Measure(JCUnit.POINTS, 2.0), DEFAULT_SPACING, DEFAULT_DASH, true);
	/**
	 * Create a dashed, black line with a 0.1pt width and a 9pt dash length.  The foreground is black.
	 * @see com.klg.jclass.sreport.JCUnit.Measure
	 */
	public static final JCDrawStyle LINE_DASHED = new JCDrawStyle("dashed line", Color.black, JCDrawStyle.FILL_RULE_EVEN_ODD, JCDrawStyle.LINE_TYPE_BROKEN, DEFAULT_WIDTH, DEFAULT_SPACING, new JCUnit.Measure(JCUnit.POINTS, 9.0), true);
	/**
	 * Create a draw style
	 * @param name   The style name for later reference
	 * @param clr1   Stroke color
	 * @param fillRule   Fill rule
	 * @param lineType   Type of line to draw
	 * @param lineWidth  Width of line
	 * @param lineSpacing  Space between the lines of a double line
	 * @param dashLength  Dash length of a broken line
	 * @see com.klg.jclass.sreport.JCUnit
	 */
	public JCDrawStyle(String name, Color clr1, int fillRule, int lineType, JCUnit.Measure lineWidth, JCUnit.Measure lineSpacing, JCUnit.Measure dashLength, boolean immutable, Object scope)
	{
		this.name = name;
		setForegroundColor(clr1);
		setFillRule(fillRule);
		setLineWidth(lineWidth);
		setLineSpacing(lineSpacing);
		setDashLength(dashLength);
		// setLineType must run after setLineWidth and setDashLength, because for a broken line it
		// reads both to derive a missing dash length.
		setLineType(lineType);
		// immutable is assigned only after every setter has run, since each setter throws once it
		// is set.
		this.immutable = immutable;
		this.scope = scope;
		// Names starting with UNAMED_STYLE_PREFIX are never put in any collection; this test is
		// the same as startsWith. The name must not be null here, or regionMatches throws.
		if (!name.regionMatches(0, UNAMED_STYLE_PREFIX, 0, UNAMED_STYLE_PREFIX.length()))
			addToScope(this.scope);
	}
	public JCDrawStyle(String name, Color clr1, int fillRule, int lineType, JCUnit.Measure lineWidth, JCUnit.Measure lineSpacing, JCUnit.Measure dashLength, boolean immutable)
	{
		this(name, clr1, fillRule, lineType, lineWidth, lineSpacing, dashLength, immutable, null);
	}

	/**
	 * Create a draw style with blank values for all parameters.  The current count of "styleCount"
	 * is used to generate a unique name, which can be retrieved with getName().
	 */
	public JCDrawStyle ()
	{
		// The width is zero internal units, not the 0.1pt null default. The style is mutable and,
		// being unnamed, stored nowhere.
		this(UNAMED_STYLE_PREFIX + (++styleCount), Color.black, JCDrawStyle.FILL_RULE_EVEN_ODD, JCDrawStyle.LINE_TYPE_SINGLE, new JCUnit.Measure(JCUnit.INTERNAL, 0.0), DEFAULT_SPACING, DEFAULT_DASH, false, null);
	}

	/**
	 * Create a mutable draw style
	 * @param name   The style name for later reference
	 */
	public JCDrawStyle (String name)
	{
		this();
		// setName puts the style into the global collection under the new name, replacing any
		// entry with that name.
		setName(name);
	}
	public JCDrawStyle (String name, Object scope)
	{
		this();
		// The scope is set before setName so the style is registered in that scope, not the global
		// one. this() registers nothing because of its unnamed prefix.
		this.scope = scope;
		setName(name);
	}
	/**
	 * Get the draw style name.
	 * @return name
	 */
	public String getName() {return name;}
	/**
	 * (re)Set the style name, useful when using constructor that doesn't specify a name
	 */
	public void setName(String name) {
		if (immutable)
			throw new IllegalArgumentException("Set only on mutable objects");
		removeFromScope(scope);
		this.name = name;
		if (!name.regionMatches(0, UNAMED_STYLE_PREFIX, 0, UNAMED_STYLE_PREFIX.length()))
			addToScope(scope);
	}
	public Object getScope() {return scope;}
	public void setScope(Object scope) {
		if (this.scope == scope)
			return;
		// An unnamed style only gets its scope field changed, because it lives in no collection.
		if (!name.regionMatches(0, UNAMED_STYLE_PREFIX, 0, UNAMED_STYLE_PREFIX.length())) {
			removeFromScope(this.scope);
			addToScope(scope);
		}
		this.scope = scope;
	}
	public void setNameAndScope(String name, Object scope) {
		// The old scope is left first. setName then removes from the new scope, which only takes
		// out an entry that is this same object, and adds the style there.
		removeFromScope(this.scope);
		this.scope = scope;
		setName(name);
	}
	protected void addToScope(Object iscope) {
		if (iscope == null) {
			instanceCollection.put(name, this);
		} else if (iscope instanceof JCDocument) {
			((JCDocument)iscope).drawStyleInstanceCollection.put(name, this);
		} else if (iscope instanceof ServletRequest) {
			ServletRequest r = (ServletRequest)iscope;
			// The lock on the request makes sure two threads cannot each create a map, where one
			// would lose its entries. A put replaces any style already stored under the same name.
			synchronized (r) {
				Map m = (Map)r.getAttribute(COLLECTION_ATTRIBUTE_KEY);
				if (m == null) {
					m = Collections.synchronizedMap(new TreeMap());
					r.setAttribute(COLLECTION_ATTRIBUTE_KEY, m);
				}
				m.put(name, this);
			}
		} else if (iscope instanceof ServletContext) {
			ServletContext r = (ServletContext)iscope;
			synchronized (r) {
				Map m = (Map)r.getAttribute(COLLECTION_ATTRIBUTE_KEY);
				if (m == null) {
					m = Collections.synchronizedMap(new TreeMap());
					r.setAttribute(COLLECTION_ATTRIBUTE_KEY, m);
				}
				m.put(name, this);
			}
		} else if (iscope instanceof HttpSession) {
			HttpSession r = (HttpSession)iscope;
			synchronized (r) {
				Map m = (Map)r.getAttribute(COLLECTION_ATTRIBUTE_KEY);
				if (m == null) {
					m = Collections.synchronizedMap(new TreeMap());
					r.setAttribute(COLLECTION_ATTRIBUTE_KEY, m);
				}
				m.put(name, this);
			}
		} else {
			// Other scope objects are looked up in scopeCollectionTable by their equals and
			// hashCode. The lock is on the scope object itself.
			synchronized (iscope) {
				Map cm = (Map)scopeCollectionTable.get(iscope);
				if (cm == null) {
					cm = Collections.synchronizedMap(new TreeMap());
					scopeCollectionTable.put(iscope, cm);
				}
				cm.put(name, this);
			}
		}
	}
	protected void removeFromScope(Object iscope) {
		Map collection = getScopedInstanceCollection(iscope);
		if (collection != null && collection.containsKey(name)) {
			// The identity check keeps a different style that now owns this name in the
			// collection.
			if (collection.get(name) == this)	// only remove the entry if it is this style
				collection.remove(name);
		}
	}
	public static void cleanup(Object iscope) {
		if (iscope == null) {
			// Clearing the global scope also removes BLANK, LINE and the other built-in styles, so
			// stringToStyle on their names then returns null.
			instanceCollection.clear();
		} else if (iscope instanceof JCDocument) {
			((JCDocument)iscope).drawStyleInstanceCollection.clear();
		} else if (iscope instanceof ServletRequest) {
			ServletRequest r = (ServletRequest)iscope;
			synchronized (r) {
				Map m = (Map)r.getAttribute(COLLECTION_ATTRIBUTE_KEY);
				if (m != null) {
					m.clear();
					r.removeAttribute(COLLECTION_ATTRIBUTE_KEY);
				}
			}
		} else if (iscope instanceof ServletContext) {
			ServletContext r = (ServletContext)iscope;
			synchronized (r) {
				Map m = (Map)r.getAttribute(COLLECTION_ATTRIBUTE_KEY);
				if (m != null) {
					m.clear();
					r.removeAttribute(COLLECTION_ATTRIBUTE_KEY);
				}
			}
		} else if (iscope instanceof HttpSession) {
			HttpSession r = (HttpSession)iscope;
			synchronized (r) {
				Map m = (Map)r.getAttribute(COLLECTION_ATTRIBUTE_KEY);
				if (m != null) {
					m.clear();
					r.removeAttribute(COLLECTION_ATTRIBUTE_KEY);
				}
			}
		} else {
			synchronized (iscope) {
				Map cm = (Map)scopeCollectionTable.get(iscope);
				if (cm != null) {
					cm.clear();
					scopeCollectionTable.remove(iscope);
				}
			}
		}
	}
	/**
	 * Get the draw style attribute, type Color.
	 * @return Stroke color
	 */
	public Color getForegroundColor() {return foreground;}
	/**
	 * Set the draw style attribute, type Color.
	 * @param fg Stroke color
	 */
	public void setForegroundColor(Color fg) {
		if (immutable)
			throw new IllegalArgumentException("Set only on mutable objects");
		foreground = fg;
	}
	/**
	 * Get the draw style attribute, type Color.
	 * @return Fill color
	 */
	public Color getFillForegroundColor() {return fillForeground;}
	/**
	 * Set the draw style attribute, type Color.
	 * @param fg Fill color
	 */
	public void setFillForegroundColor(Color fg) {
		if (immutable)
			throw new IllegalArgumentException("Set only on mutable objects");
		fillForeground = fg;
	}
	/**
	 * Get the draw style attribute, type int.
	 * @return current fill rule for the line
	 */
	public int getFillRule() {return fillRule;}
	/**
	 * Set the draw style attribute, type int.
	 * @param fr the new fill rule for the line
	 */
	public void setFillRule(int fr) {
		if (immutable)
			throw new IllegalArgumentException("Set only on mutable objects");
		if ((fr != FILL_RULE_NON_ZERO_WINDING) && (fr != FILL_RULE_EVEN_ODD))
			throw new IllegalArgumentException("Unrecognized fill rule: " + fr);
		fillRule = fr;
	}

	/**
	 * Get the draw style attribute, type JCUnit.
	 * @return the current line width
	 */
	public JCUnit.Measure getLineWidth() { return lineWidth; }
	/**
	 * Set the draw style attribute, type JCUnit.
	 * @param jw the line width
	 */
	public void setLineWidth(JCUnit.Measure jw) {
		if (immutable)
			throw new IllegalArgumentException("Set only on mutable objects");
		// A null width means 0.1pt. Zero is allowed and negative is rejected. The argument is
		// cloned, so later changes by the caller do not reach this style.
		if (jw == null)
			lineWidth = new JCUnit.Measure(JCUnit.POINTS, 0.1);
		else {
			if (jw.distance < 0)
				throw new IllegalArgumentException("Line width must be >= 0");
			lineWidth = (JCUnit.Measure)jw.clone();
		}
	}

	/**
	 * Get the draw style attribute, type int.
	 * @return current line type
	 */
	public int getLineType() {return lineType;}
	/**
	 * Set the draw style attribute, type int.
	 * @param t Type of line to draw
	 */
	public void setLineType(int t) {
		if (immutable)
			throw new IllegalArgumentException("Set only on mutable objects");
		if (t <= 0 || t > LINE_TYPE_DOUBLE)
			throw new IllegalArgumentException("Unrecognized line type");
		lineType = t;
		// A zero dash length on a broken line is replaced. With no width it becomes 2pt; otherwise
		// it is ten widths, so the 0.1pt default width gives a 1pt dash. assign changes dashLength
		// in place, which is safe because setDashLength always stores a fresh or cloned Measure.
		if (t == LINE_TYPE_BROKEN && dashLength.isZero()) {
			if (lineWidth.isZero())
				dashLength = new JCUnit.Measure(JCUnit.POINTS, 2.0);
			else {
				dashLength.assign(lineWidth);
				dashLength.multiply(10.0);
			}
		}
	}

	/**
	 * Get the draw style attribute, type JCUnit.
	 * @return the distance of space between lines of the D line type
	 */
	public JCUnit.Measure getLineSpacing() { return lineSpacing; }
	/**
	 * Set the draw style attribute, type JCUnit.  The distance between two lines of
	 * type d
	 * @param jw the spacing between the lines
	 */
	public void setLineSpacing(JCUnit.Measure jw) {
		if (immutable)
			throw new IllegalArgumentException("Set only on mutable objects");
		// Unlike width, an explicit spacing must be strictly positive; only null selects the
		// default.
		if (jw == null)
			lineSpacing = new JCUnit.Measure();
		else
		{
			if (jw.distance <= 0)
				throw new IllegalArgumentException("Line spacing must be > 0");
			lineSpacing = (JCUnit.Measure)jw.clone();
		}
	}

	/**
	 * Get the drawn width of the line.  For a double line the spacing between
	 * the two lines is included.
	 * @return the total width of the line, including spaces
	 */
	public JCUnit.Measure getDrawnWidth() {
		switch (lineType)
		{
		case LINE_TYPE_DOUBLE:
			// The width is two strokes plus the gap between them. For LINE_DOUBLE that is 2 ×
			// 0.1pt + 1pt = 1.2pt, in internal units.
			double n = 2 * lineWidth.internal() + lineSpacing.internal();
			return new JCUnit.Measure(JCUnit.INTERNAL, n);
		default:
			// A copy is returned, so callers may change it freely.
			return (JCUnit.Measure)lineWidth.clone();
		}
	}

	/**
	 * Get the draw style attribute, type JCUnit.  Applies to broken line styles
	 * @return the dash length
	 */
	public JCUnit.Measure getDashLength() { return dashLength; }
	/**
	 * Set the draw style attribute, type JCUnit.  Applies to broken line styles
	 * @param jw the dash length
	 */
	public void setDashLength(JCUnit.Measure jw) {
		if (immutable)
			throw new IllegalArgumentException("Set only on mutable objects");
		// A null dash length is stored as zero, which marks it as unset so setLineType can derive
		// one.
		if (jw == null)
			dashLength = new JCUnit.Measure(JCUnit.POINTS, 0.0);
		else
		{
			if (jw.distance <= 0)
				throw new IllegalArgumentException("Dash length must be > 0");
			dashLength = (JCUnit.Measure)jw.clone();
		}
	}

	public boolean isMutable() { return !immutable; }
	public void makeImmutable() { immutable = true; }
	public void makeImmutableAndStore()
	{
		// Only the global collection is checked and filled, whatever this style's scope is.
		if (instanceCollection.containsKey(name) && instanceCollection.get(name) != this)
			throw new DuplicateNameException("Style name already exists: " + name);
		instanceCollection.put(name, this);
		immutable = true;
	}
	public void makeImmutableAndOverride()
	{
		// Unlike makeImmutableAndStore, an existing entry with this name is replaced without
		// error.
		if (instanceCollection.containsKey(name))
			instanceCollection.remove(name);
		instanceCollection.put(name, this);
		immutable = true;
	}

	public Object clone()
	{
		JCDrawStyle theClonee;
		try
		{
			theClonee = (JCDrawStyle) super.clone();
		}
		catch (CloneNotSupportedException e) { return null; }

		// Object references are each allocated separate storage
		theClonee.name = new String(this.name);
		// The Measures are cloned so that changes to the copy, including assign in setLineType, do
		// not alter the original.
		theClonee.lineWidth = (JCUnit.Measure)this.lineWidth.clone();
		theClonee.lineSpacing = (JCUnit.Measure)this.lineSpacing.clone();
		theClonee.dashLength = (JCUnit.Measure)this.dashLength.clone();
		// leave color aliased
		theClonee.immutable = false;
		getScopedInstanceCollection(theClonee.scope);
		// The copy keeps the original's scope field but is in no collection until setName or
		// setScope registers it.
		theClonee.name = new String("Copy of " + this.name);
		return theClonee;
	}

	/**
	 * see if two styles look the same in a border.
	 */
	public boolean isEqualBorder(JCDrawStyle s) {
		if (s == null)
			return false;
		// Only what shows in a border is compared: fill color and fill rule are ignored. Spacing
		// matters only for double lines and dash length only for broken ones.
		if (lineType != s.getLineType())
			return false;
		if (!lineWidth.equals(s.getLineWidth()))
			return false;
		Color c1 = s.getForegroundColor();
		// Two null colors match; one null and one set do not.
		if ((foreground == null || c1 == null) && foreground != c1)
			return false;
		if (foreground != null && !foreground.equals(c1))
			return false;
		if (lineType == LINE_TYPE_DOUBLE && !lineSpacing.equals(s.getLineSpacing()))
			return false;
		if (lineType == LINE_TYPE_BROKEN && !dashLength.equals(s.getDashLength()))
			return false;
		return true;
	}

	public static Iterator getStyles() {
		return getStyles(null);
	}
	public static Iterator getStyles(Object scope) {
		Map m = getScopedInstanceCollection(scope);
		// Returns null for a servlet or other scope that has never had a style added. The global
		// scope always has a map.
		if (m != null)
			return m.entrySet().iterator();
		return null;
	}
	public static Map getStyleList() {
		return getStyleList(null);
	}
	public static Map getStyleList(Object scope) {
		return getScopedInstanceCollection(scope);
	}

	/*
	 * Returns null if style not found
	 */
	public static JCDrawStyle stringToStyle(String style) {
		return stringToStyle(style, null);
	}
	public static JCDrawStyle stringToStyle(String style, Object scope) {
		Map m = getScopedInstanceCollection(scope);
		if (m != null && m.containsKey(style))
			return (JCDrawStyle) m.get(style);
		return null;
	}

	protected static Map getScopedInstanceCollection(Object scope) {
		Map collection = null;
		if (scope == null)
			collection = instanceCollection;
		else if (scope instanceof JCDocument) {
			collection = ((JCDocument)scope).drawStyleInstanceCollection;
		} else if (scope instanceof ServletRequest) {
			collection = (Map)((ServletRequest)scope).getAttribute(COLLECTION_ATTRIBUTE_KEY);
		} else if (scope instanceof ServletContext) {
			collection = (Map)((ServletContext)scope).getAttribute(COLLECTION_ATTRIBUTE_KEY);
		} else if (scope instanceof HttpSession) {
			collection = (Map)((HttpSession)scope).getAttribute(COLLECTION_ATTRIBUTE_KEY);
		} else {
			collection = (Map)scopeCollectionTable.get(scope);
		}
		return collection;
	}
	/**
		returns the first style with the supplied name from the supplied list of scopes
		or null if not found
	*/
	public static JCDrawStyle stringToStyleFromScopeList(String style, List scopeList) {
		// Scopes are searched in list order and the first match wins. A null entry in the list
		// means the global scope. A null or empty list gives null.
		if (scopeList == null)
			return null;
		JCDrawStyle s = null;
		Iterator it = scopeList.iterator();
		while (it.hasNext()) {
			s = stringToStyle(style, it.next());
			if (s != null)
				break;
		}
		return s;
	}

	/**
	 * The overridden hashCode method, non-trivial overriding here to reduce overhead in the
	 * use of HashSet(s) and HashMap(s) of JCDrawStyle objects.
	 */
	public int hashCode()
	{
		// name, scope and immutable are left out, matching equals, so styles that draw the same
		// are equal whatever their names.
		int result;
		result = (foreground != null ? foreground.hashCode() : 0);
		result = 29 * result + (fillForeground != null ? fillForeground.hashCode() : 0);
		result = 29 * result + fillRule;
		result = 29 * result + (lineWidth != null ? lineWidth.hashCode() : 0);
		result = 29 * result + lineType;
		result = 29 * result + (lineSpacing != null ? lineSpacing.hashCode() : 0);
		result = 29 * result + (dashLength != null ? dashLength.hashCode() : 0);
		return result;
	}
	/**
	 * The overridden equals method, non-trivial overriding here to reduce overhead in the
	 * use of HashSet(s) and HashMap(s) of JCDrawStyle objects.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof JCDrawStyle)) return false;

		JCDrawStyle that = ((JCDrawStyle) o);

		if (this.fillRule != that.fillRule) return false;
		if (this.lineType != that.lineType) return false;
		if (this.dashLength != null ? !this.dashLength.equals(that.dashLength) : that.dashLength != null) return false;
		if (this.fillForeground != null ? !this.fillForeground.equals(that.fillForeground) : that.fillForeground != null) return false;
		if (this.foreground != null ? !this.foreground.equals(that.foreground) : that.foreground != null) return false;
		if (this.lineSpacing != null ? !this.lineSpacing.equals(that.lineSpacing) : that.lineSpacing != null) return false;
		if (this.lineWidth != null ? !this.lineWidth.equals(that.lineWidth) : that.lineWidth != null) return false;

		return true;
	}
	public JCDrawStyle getImmutable() {
		if (immutable)
			return this;
		// The cache is keyed by look, since equals and hashCode ignore name, scope and mutability.
		// Mutable styles that look alike therefore share one immutable copy.
		JCDrawStyle style = (JCDrawStyle)immutableDrawStyles.get(this);
		if (style == null) {
			// The copy is named "Copy of ..." and has a null scope. It is never put in any style
			// collection, so stringToStyle cannot find it.
			style = (JCDrawStyle)this.clone();
			style.scope = null;
			style.makeImmutable();
			immutableDrawStyles.put(this, style);
		}
		return style;
	}

	/**
	 * Load the draw styles in the stream.
	 */
	public static void loadDrawStyles(InputStream is) throws SAXException, ParserConfigurationException, IOException
	{
		loadDrawStyles(new InputSource(is));
	}
	public static void loadDrawStyles(InputStream is, XMLLoadProperties ip) throws SAXException, ParserConfigurationException, IOException
	{
		loadDrawStyles(new InputSource(is), ip);
	}
	public static void loadDrawStyles(InputSource is) throws SAXException, ParserConfigurationException, IOException
	{
		loadDrawStyles(is, true);
	}
	public static void loadDrawStyles(InputSource is, XMLLoadProperties ip) throws SAXException, ParserConfigurationException, IOException
	{
		loadDrawStyles(is, true, ip);
	}
	public static void loadDrawStyles(InputSource is, boolean doValidation) throws SAXException, ParserConfigurationException, IOException
	{
		loadDrawStyles(is, doValidation, new XMLLoadProperties());
	}
	public static void loadDrawStyles(InputSource is, boolean doValidation, XMLLoadProperties ip) throws SAXException, ParserConfigurationException, IOException
	{
		// A system id is always set so that relative references in the document can resolve; with
		// load properties, their local entity system id is used.
		if (is.getSystemId() == null)
		{
			if (ip != null)
				is.setSystemId(ip.getLocalEntitySystemId());
			else
				is.setSystemId("");
		}
		XMLReader parser = null;
		JCXMLDTDResolver resolver = null;

		// Set up to read the XML file
		SAXParserFactory xmlFactory = SAXParserFactory.newInstance();
		xmlFactory.setValidating(doValidation);
		// external entities are not resolved; the DTD comes from the entity resolver
		xmlFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// Note: the file must parse against the linked DTD when validation is set
		DrawStyleHandler defHandler = new DrawStyleHandler(ip);
		parser = xmlFactory.newSAXParser().getXMLReader();
		parser.setContentHandler(defHandler);

		// The caller's error handler is used when one is given; otherwise errors go to a printer.
		ErrorHandler eh = (ip==null) ? null : ip.getXmlErrorHandler();
		if (eh == null)
			eh = new JCXMLErrorPrinter();
		parser.setErrorHandler(eh);

		// The DTD is supplied by this resolver, looked up relative to the handler's class.
		resolver = new JCXMLDTDResolver("ServerReportDrawStyle.dtd", defHandler.getClass());
		parser.setEntityResolver(resolver);

		parser.parse(is);
	}

	public String toString() {return name;}
}
