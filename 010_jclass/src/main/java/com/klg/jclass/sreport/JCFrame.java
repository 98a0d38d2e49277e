package com.klg.jclass.sreport;

import com.klg.jclass.sreport.JCUnit.Dimension;
import com.klg.jclass.sreport.JCUnit.Measure;
import com.klg.jclass.sreport.JCUnit.Point;
import com.klg.jclass.sreport.render.HRuleMarker;
import com.klg.jclass.sreport.render.ImageRender;
import com.klg.jclass.sreport.render.LocationMarker;
import com.klg.jclass.sreport.render.MacroRender;
import com.klg.jclass.sreport.render.Render;
import com.klg.jclass.sreport.render.Splitable;
import com.klg.jclass.sreport.render.StringRender;
import com.klg.jclass.sreport.render.SymbolRender;
import com.klg.jclass.sreport.render.TextRender;
import com.klg.jclass.sreport.resources.LocaleBundle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
  * <p>A rectangular area of a page into which content is laid out.
  * <p>Text, macros, tabs, embedded images, icons and components are
  * collected into lines. A line is filled up to the width of the
  * current column (less the text style's indents), broken at word
  * boundaries, aligned as its text style says, and placed below the
  * previous line. A frame can have several columns; when a line does
  * not fit below the last one, it moves to the next column, and when
  * there is no column left an <code>EndOfFrameException</code> carries
  * the pending line to the next frame of the flow.
  * <p>Tables are laid out a block of rows at a time: as many rows as fit
  * in the rest of the column are drawn, with the table's headers above
  * them, and the exception tells the flow where to continue.
  * <p>All positions are in frame space: the origin is the top-left corner
  * of the frame, and the margins and border lie inside the frame's size.
  * A frame whose height is {@link #FLEXIBLE_SIZE} (the frame of a table
  * cell) never runs out of room; it grows with its content.
  */
public class JCFrame extends PageArea implements Cloneable {

	/**
	  * Header/footer type of a frame used on every page.
	  */
	public static final int NON_FACING_PAGE = 0;
	/**
	  * Header/footer type of a frame used on left-hand pages.
	  */
	public static final int FACING_LEFT_PAGE = 1;
	/**
	  * Header/footer type of a frame used on right-hand pages.
	  */
	public static final int FACING_RIGHT_PAGE = 2;
	/**
	  * Header/footer type of a frame used on the first page of a section.
	  */
	public static final int FIRST_PAGE_IN_SECTION = 4;
	/**
	  * The height of a frame that grows with its content.
	  */
	public static final Measure FLEXIBLE_SIZE = new Measure(JCUnit.POINTS, -1.0);

	/**
	  * Column height of a flexible frame: more than any page.
	  */
	protected static final double UNLIMITED = 1.0e7;

	/** Rounding tolerance, in points, of the fit tests. */
	protected static final double EPSILON = 1.0e-6;

	/** Default distance between tab stops. */
	protected static final Measure DEFAULT_TAB_INTERVAL = new Measure(JCUnit.INCHES, 0.5);

	/** Graphics used to measure text when the frame has no printer. */
	private static Graphics2D measuringGraphics;

	protected JCDrawStyle border;
	protected double contentsRotation;
	protected int columnCount = 1;
	protected Measure columnSpace = new Measure(JCUnit.POINTS, 0.0);
	protected Measure columnWidth = new Measure(JCUnit.POINTS, 0.0);
	protected Measure columnHeight = new Measure(JCUnit.POINTS, 0.0);
	protected JCUnit.Margins margin;
	protected JCUnit.Margins clipMask;
	protected JCUnit.Margins effectiveMargin;
	protected Dimension effectiveSize;
	/**
	  * The lowest point reached by the frame's content.
	  */
	protected Measure yExtent = new Measure(JCUnit.POINTS, 0.0);
	protected JCFlowInfo info;
	protected Vector renderList;
	/**
	  * The hyperlink begun on this frame, if any.
	  */
	protected HyperlinkInfo hyperlinkInfo;
	/**
	  * While drawing: the hyperlink of the renders being drawn, and the union of their
	  * rectangles in page space.
	  */
	protected HyperlinkInfo trackingLinkInfo;
	protected Rectangle2D trackingUnionRect;
	/**
	  * Horizontal alignment of floats printed without one.
	  */
	protected int floatAlignment = JCTextStyle.ALIGNMENT_CENTER;
	protected JCPage page;
	protected int headerFooterType = NON_FACING_PAGE;

	/**
	  * The style whose indents and alignment apply to the current line.
	  */
	protected JCTextStyle lineStyle;
	/**
	  * The current line ends a paragraph when it is broken.
	  */
	protected boolean paragraphEnd;
	/**
	  * Start of the text that a right, centre or decimal tab aligns.
	  */
	protected double tabSegmentStart;
	/**
	  * True once the layout state has been set up for the current geometry.
	  */
	protected boolean started;
	private boolean completeReported;

	/**
	  * Constructs an empty frame.
	  */
	public JCFrame() {
		super();
		init();
	}

	/**
	  * Constructs an empty frame with a document owner.
	  * @param frameDocument the document object that owns this frame
	  */
	public JCFrame(JCDocument frameDocument) {
		super(frameDocument);
		init();
	}

	/**
	  * Constructs a frame with a name.
	  * @param frameName the name given to the frame object.
	  */
	public JCFrame(String frameName) {
		super(frameName);
		init();
	}

	/**
	  * Constructs a frame with a name and a document owner.
	  * @param frameName the name given to the frame object.
	  * @param frameDocument the document object that owns this frame
	  */
	public JCFrame(String frameName, JCDocument frameDocument) {
		super(frameName, frameDocument);
		init();
	}

	/**
	  * Constructs a frame with a name, location and size.
	  * @param frameName the name given to the frame object.
	  * @param location the location of the frame's top-left corner on the page
	  * @param size the dimensions (width and height) of the frame
	  */
	public JCFrame(String frameName, Point location, Dimension size) {
		super(frameName, location, size);
		init();
	}

	/**
	  * Constructs a frame with a name, document owner, location and size.
	  * @param frameName the name given to the frame object.
	  * @param frameDocument the document object that owns this frame
	  * @param location the location of the frame's top-left corner on the page
	  * @param size the dimensions (width and height) of the frame
	  */
	public JCFrame(String frameName, JCDocument frameDocument, Point location, Dimension size) {
		super(frameName, frameDocument, location, size);
		init();
	}

	private void init() {
		info = new JCFlowInfo();
		renderList = new Vector();
		computeEffectiveSize();
		computeEffectiveMargins();
	}

	// ------------------------------------------------------------------ geometry

	/**
	  * Sets the frame's size and recomputes its columns. Content already laid out keeps its
	  * place.
	  */
	public void setSize(Dimension size) {
		super.setSize(size);
		computeEffectiveSize();
		computeEffectiveMargins();
	}

	/**
	  * Returns the margins set on the frame, or zero margins.
	  */
	public JCUnit.Margins getMargins() {
		return margin != null ? margin : new JCUnit.Margins(JCUnit.POINTS, 0.0, 0.0, 0.0, 0.0);
	}

	/**
	  * Sets the space between the frame's edges and its content.
	  */
	public void setMargins(JCUnit.Margins margins) {
		margin = margins;
		computeEffectiveMargins();
	}

	/**
	  * Returns a copy of the margins in effect: the frame's margins, widened by its border.
	  */
	public JCUnit.Margins getEffectiveMargins() {
		return (JCUnit.Margins) margins().clone();
	}

	/**
	  * The margins in effect, in points; none when they have not been computed.
	  */
	protected JCUnit.Margins margins() {
		return effectiveMargin != null ? effectiveMargin : new JCUnit.Margins(JCUnit.POINTS, 0.0, 0.0, 0.0, 0.0);
	}

	/**
	  * Returns a copy of the size in effect.
	  */
	public Dimension getEffectiveSize() {
		return (Dimension) (effectiveSize != null ? effectiveSize : new Dimension(JCUnit.POINTS)).clone();
	}

	/**
	  * internal method - computes the size in effect from the frame's size.
	  */
	protected void computeEffectiveSize() {
		effectiveSize = (size != null) ? (Dimension) size.clone() : new Dimension(JCUnit.POINTS);
		computeColumns();
	}

	/**
	  * internal method - computes the margins in effect from the margins and the border.
	  */
	protected void computeEffectiveMargins() {
		JCUnit.Margins m = getMargins();
		double b = (border != null) ? border.getDrawnWidth().getAs(JCUnit.POINTS) : 0.0;
		effectiveMargin = new JCUnit.Margins(JCUnit.POINTS,
			m.getTop().getAs(JCUnit.POINTS) + b, m.getBottom().getAs(JCUnit.POINTS) + b,
			m.getLeft().getAs(JCUnit.POINTS) + b, m.getRight().getAs(JCUnit.POINTS) + b);
		computeColumns();
	}

	/**
	  * Tells whether the frame grows with its content.
	  */
	protected boolean isFlexible() {
		return effectiveSize == null || effectiveSize.height < 0.0;
	}

	/**
	  * Derives the column width and height from the size, margins, column count and spacing.
	  */
	protected void computeColumns() {
		if (effectiveSize == null)
			return;
		JCUnit.Margins m = margins();
		double space = columnSpace.getAs(JCUnit.POINTS);
		double width = effectiveSize.getWidth().getAs(JCUnit.POINTS) - m.left - m.right;
		width = (width - (columnCount - 1) * space) / columnCount;
		columnWidth = new Measure(JCUnit.POINTS, Math.max(width, 0.0));
		double height = isFlexible() ? UNLIMITED
			: effectiveSize.getHeight().getAs(JCUnit.POINTS) - m.top - m.bottom;
		columnHeight = new Measure(JCUnit.POINTS, Math.max(height, 0.0));
		if (!started || isEmpty())
			started = false;
		else
			setColumnEdges(info.currentColumn);
	}

	/**
	  * Nothing has been laid out yet.
	  */
	protected boolean isEmpty() {
		return renderList.isEmpty() && info.currentLine.isEmpty() && info.currentColumn == 0
			&& points(info.insertion.getY()) <= columnTop() + EPSILON;
	}

	public int getColumnCount() {
		return columnCount;
	}

	/**
	  * Sets the number of columns, at least one.
	  */
	public void setColumnCount(int count) {
		if (count < 1)
			throw new IllegalArgumentException("Column count must be >= 1");
		columnCount = count;
		computeColumns();
	}

	/**
	  * Returns the space between columns.
	  */
	public Measure getColumnSpace() {
		return (Measure) columnSpace.clone();
	}

	public void setColumnSpace(Measure space) {
		columnSpace = (Measure) space.clone();
		computeColumns();
	}

	/**
	  * Returns the width of one column.
	  */
	public Measure getColumnWidth() {
		return (Measure) columnWidth.clone();
	}

	public JCDrawStyle getBorder() {
		return border;
	}

	/**
	  * Sets the line drawn around the frame; the content keeps clear of it.
	  */
	public void setBorder(JCDrawStyle border) {
		this.border = border;
		computeEffectiveMargins();
	}

	/**
	  * Returns the visible part of the frame (left, top, width, height), or null for all of it.
	  */
	public JCUnit.Margins getClipMask() {
		return clipMask;
	}

	public void setClipMask(JCUnit.Margins clipMask) {
		this.clipMask = clipMask;
	}

	/**
	  * Returns the angle, in degrees clockwise, by which the content is turned about the frame's
	  * centre.
	  */
	public double getContentsRotation() {
		return contentsRotation;
	}

	public void setContentsRotation(double degrees) {
		contentsRotation = degrees;
	}

	public int getHeaderFooterType() {
		return headerFooterType;
	}

	/**
	  * Sets on which pages a header or footer frame is used: NON_FACING_PAGE,
	  * FACING_LEFT_PAGE, FACING_RIGHT_PAGE or FIRST_PAGE_IN_SECTION.
	  */
	public void setHeaderFooterType(int type) {
		headerFooterType = type;
	}

	public JCPage getPage() {
		return page;
	}

	/**
	  * Sets the page the frame is on; the frame takes the page's document.
	  */
	public void setPage(JCPage page) {
		this.page = page;
		if (page != null && page.getDocument() != null)
			document = page.getDocument();
	}

	/**
	  * Returns the live list of laid-out renders.
	  */
	public List getRenderList() {
		return renderList;
	}

	/**
	  * Returns the live layout state.
	  */
	public JCFlowInfo getFlowInfo() {
		return info;
	}

	/**
	  * Same as {@link #getFlowInfo}.
	  */
	public JCFlowInfo getInfo() {
		return info;
	}

	public int getCurrentColumn() {
		return info.currentColumn;
	}

	/**
	  * Returns a copy of the insertion point: the left of the current line, or where the next
	  * item goes on it, and the top of that line.
	  */
	public Point getInsertionPoint() {
		return (Point) info.insertion.clone();
	}

	/**
	  * Moves the insertion point, for content placed by the caller.
	  */
	public void setInsertionPoint(Point p) {
		ensureStarted();
		info.insertion = (Point) p.clone();
		noteExtent(points(p.getY()));
	}

	/**
	  * Returns the height, in points, left in the current column below the insertion point.
	  */
	public double getRemainingHeight() {
		ensureStarted();
		return columnBottom() - points(info.insertion.getY());
	}

	/**
	  * Returns the height, in points, left in the current column below y.
	  */
	public double getRemainingHeight(double y) {
		return columnBottom() - y;
	}

	/**
	  * Returns the width, in points, left in the current column right of x.
	  */
	public double getRemainingWidth(double x) {
		ensureStarted();
		return points(info.rightOfColumn) - x;
	}

	/**
	  * Tells whether nothing has been placed in the current column yet.
	  */
	protected boolean isTopOfFrame() {
		ensureStarted();
		return info.currentLine.isEmpty() && points(info.insertion.getY()) <= columnTop() + EPSILON;
	}

	/**
	  * Returns the distance from the insertion point down to where the first line of a column
	  * starts: none, lines start at the insertion point.
	  */
	public Measure getFirstLineOffset(JCTextStyle textStyle) {
		return new Measure(JCUnit.POINTS, 0.0);
	}

	protected static double points(Measure m) {
		return m.getAs(JCUnit.POINTS);
	}

	protected double columnTop() {
		return margins().top;
	}

	protected double columnBottom() {
		return margins().top + columnHeight.getAs(JCUnit.POINTS);
	}

	protected double columnLeft(int column) {
		return margins().left + column * (points(columnWidth) + points(columnSpace));
	}

	protected void setColumnEdges(int column) {
		info.currentColumn = column;
		info.leftOfColumn = new Measure(JCUnit.POINTS, columnLeft(column));
		info.rightOfColumn = new Measure(JCUnit.POINTS, columnLeft(column) + points(columnWidth));
	}

	protected void noteExtent(double y) {
		if (y > points(yExtent))
			yExtent = new Measure(JCUnit.POINTS, y);
	}

	// ------------------------------------------------------------------ layout state

	/**
	  * Sets up the layout state for a frame that starts a paragraph in its first column.
	  */
	public void initialiseInfo() {
		initialiseInfo(true);
	}

	/**
	  * Sets up the layout state of the first column.
	  * @param firstLine whether the first line starts a paragraph, so that it is indented
	  */
	public void initialiseInfo(boolean firstLine) {
		setColumnEdges(0);
		info.topOfFirstLine = new Measure(JCUnit.POINTS, columnTop());
		info.insertion = new Point(JCUnit.POINTS, columnLeft(0), columnTop());
		info.currentLine.clear();
		info.firstLine = firstLine;
		resetLine();
		started = true;
	}

	protected void ensureStarted() {
		if (!started)
			initialiseInfo(info.firstLine);
	}

	/**
	  * Forgets the current line's measures; the next item starts a new line.
	  */
	protected void resetLine() {
		info.lineBegin = new Measure(JCUnit.INTERNAL, -1.0);
		info.lineEnd = new Measure(JCUnit.INTERNAL, -1.0);
		info.ascender = new Measure(JCUnit.POINTS, 0.0);
		info.descender = new Measure(JCUnit.POINTS, 0.0);
		info.leading = new Measure(JCUnit.POINTS, 0.0);
		info.height = new Measure(JCUnit.POINTS, 0.0);
		info.currentTab = null;
		info.tabIndex = -1;
		info.tabSymbol = null;
		info.tabUsed = false;
		info.insertion.setX(info.leftOfColumn);
		lineStyle = null;
		paragraphEnd = false;
	}

	protected boolean isLineStarted() {
		return info.lineBegin.distance >= 0.0;
	}

	/**
	  * Starts a line at the insertion point with the indents of the current text style.
	  */
	protected void startLine() {
		lineStyle = currentStyle();
		double left = points(info.leftOfColumn) + points(lineStyle.getLeftIndent());
		if (info.firstLine)
			left += points(lineStyle.getParagraphIndent());
		double right = points(info.rightOfColumn) - points(lineStyle.getRightIndent());
		info.lineBegin = new Measure(JCUnit.POINTS, left);
		info.lineEnd = new Measure(JCUnit.POINTS, Math.max(right, left));
		info.insertion.setX(info.lineBegin);
	}

	protected JCTextStyle currentStyle() {
		if (info.currentTextStyle == null)
			info.currentTextStyle = JCTextStyle.stringToStyle("default text");
		return info.currentTextStyle;
	}

	/**
	  * Lays out the renders of a line carried over from another frame.
	  * @exception EndOfFrameException if they do not all fit; the exception carries the rest
	  */
	public void setCurrentLine(Vector line) throws EndOfFrameException {
		ensureStarted();
		Graphics2D g = getPrinterGraphics();
		List items = new ArrayList(line);
		for (int i = 0; i < items.size(); i++) {
			try {
				flowPrint(g, (Render) items.get(i), false);
			} catch (EndOfFrameException e) {
				if (e.getFlowInfo() != null)
					e.getFlowInfo().currentLine.addAll(items.subList(i + 1, items.size()));
				throw e;
			}
		}
	}

	/**
	  * Returns the graphics of the document's printer, which measures text as the output will;
	  * a frame without a printer measures with an off-screen image.
	  */
	protected Graphics2D getPrinterGraphics() {
		Graphics g = (document != null) ? document.getPrinterGraphics() : null;
		if (g != null)
			return (Graphics2D) g;
		synchronized (JCFrame.class) {
			if (measuringGraphics == null) {
				measuringGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
				measuringGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			}
			return measuringGraphics;
		}
	}

	// ------------------------------------------------------------------ text

	/**
	  * Prints text in the given style, wrapping it at the column width.
	  * @param iTextStyle the text style
	  * @param iString the text; line breaks in it are not interpreted (see
	  * {@link #printWithNewlines})
	  * @exception EndOfFrameException if the text runs past the last column; the exception
	  * carries the text not laid out
	  */
	public void print(JCTextStyle iTextStyle, String iString) throws EndOfFrameException {
		ensureStarted();
		JCTextStyle style = iTextStyle.getImmutable();
		info.currentTextStyle = style;
		if (iString == null || iString.length() == 0)
			return;
		Graphics2D g = getPrinterGraphics();
		StringRender r = new StringRender(g, iString, style);
		r.setHyperlinkInfo(getActiveHyperlink());
		flowPrint(g, r, false);
	}

	/**
	  * Prints text in which "\n" starts a new line.
	  * @exception EndOfFrameException if the text runs past the last column
	  */
	public void printWithNewlines(JCTextStyle iTextStyle, String iString) throws EndOfFrameException {
		String[] lines = iString.split("\r\n|\n|\r", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0)
				newLine(iTextStyle);
			print(iTextStyle, lines[i]);
		}
	}

	/**
	  * Evaluates a macro, such as the page number, and prints its text. A macro whose value is
	  * not known yet is evaluated again when the page's layout is updated.
	  * @exception EndOfFrameException if the text runs past the last column
	  */
	public void print(JCTextStyle macroTextStyle, TextMacro textMacro) throws EndOfFrameException {
		ensureStarted();
		JCTextStyle style = macroTextStyle.getImmutable();
		info.currentTextStyle = style;
		Graphics2D g = getPrinterGraphics();
		MacroRender r = new MacroRender(g, textMacro, style);
		r.evaluateMacro(null, page);
		r.setHyperlinkInfo(getActiveHyperlink());
		flowPrint(g, r, false);
	}

	/**
	  * Prints a macro the flow has evaluated.
	  * @exception EndOfFrameException if the text runs past the last column
	  */
	public void print(JCTextStyle macroTextStyle, MacroRender macroRender) throws EndOfFrameException {
		ensureStarted();
		info.currentTextStyle = macroTextStyle;
		macroRender.setLayoutStatus(macroRender.getStatus());
		macroRender.setHyperlinkInfo(getActiveHyperlink());
		flowPrint(getPrinterGraphics(), macroRender, false);
	}

	/**
	  * Ends the current line; on an empty line, leaves a blank line of the style's height. The
	  * line gets a new-line symbol, which marks the break for output that has its own lines.
	  */
	public void newLine(JCTextStyle textStyle) {
		ensureStarted();
		addSymbol(SymbolRender.NEWLINE_SYMBOL, textStyle);
		doLineBreak(textStyle, false);
	}

	/**
	  * Ends the current paragraph: the line is followed by the style's paragraph spacing, and
	  * the next line gets the paragraph indent.
	  */
	public void newParagraph(JCTextStyle textStyle) {
		ensureStarted();
		addSymbol(SymbolRender.NEWPARAGRAPH_SYMBOL, textStyle);
		paragraphEnd = true;
		doLineBreak(textStyle, false);
		info.firstLine = true;
	}

	/**
	  * Puts a line or paragraph break symbol at the end of the current line.
	  */
	protected void addSymbol(int type, JCTextStyle textStyle) {
		if (!isLineStarted()) {
			info.currentTextStyle = textStyle;
			startLine();
		}
		SymbolRender symbol = new SymbolRender(type, textStyle.getImmutable());
		symbol.setSize(new Dimension(JCUnit.POINTS, 0.0, 0.0));
		place(getPrinterGraphics(), symbol, points(info.insertion.getX()));
	}

	/**
	  * Ends the current line and moves to the top of the next column.
	  * @exception EndOfFrameException if this is the last column
	  */
	public void newColumn(JCTextStyle textStyle) throws EndOfFrameException {
		newColumn(textStyle, true);
	}

	/**
	  * internal method
	  * @param isForced unused here; the line is always ended
	  */
	protected void newColumn(JCTextStyle textStyle, boolean isForced) throws EndOfFrameException {
		ensureStarted();
		if (!info.currentLine.isEmpty())
			doLineBreak(textStyle, false);
		if (info.currentColumn + 1 < columnCount)
			moveToColumn(info.currentColumn + 1);
		else
			throw endOfFrame("End of frame");
	}

	/**
	  * Ends the current line.
	  * @param breakDueToOverflow true when the line is full, which lets justified text spread
	  * over the whole line
	  */
	public void doLineBreak(JCTextStyle textStyle, boolean breakDueToOverflow) {
		doLineBreak(textStyle, breakDueToOverflow, false);
	}

	/**
	  * internal method - places the current line below the previous one.
	  */
	protected void doLineBreak(JCTextStyle textStyle, boolean breakDueToOverflow, boolean hyphenated) {
		if (info.currentLine.isEmpty()) {
			resetLine();
			return;
		}
		Graphics2D g = getPrinterGraphics();
		JCTextStyle style = (lineStyle != null) ? lineStyle : currentStyle();
		finishTab(g);
		List line = info.currentLine;
		double ascent = points(info.ascender);
		double descent = points(info.descender);
		double leading = points(info.leading);
		if (ascent + descent <= 0.0) {
			double[] m = fontMetrics(g, style, false);
			ascent = m[0];
			descent = m[1];
			leading = m[2];
		}
		double top = points(info.insertion.getY());
		double baseline = top + ascent;
		alignLine(g, style, breakDueToOverflow);
		for (int i = 0; i < line.size(); i++) {
			Render r = (Render) line.get(i);
			double x = points(r.getLocation().getX());
			double[] m = itemMetrics(g, r);
			if (r instanceof TextRender) {
				double shift = m[3];
				r.setLocation(new Point(JCUnit.POINTS, x, baseline + shift));
				double textAscent = fontMetrics(g, textStyle(r), true)[0];
				((TextRender) r).setTextLocation(new Point(JCUnit.POINTS, x, baseline + shift - textAscent));
			} else if (r instanceof SymbolRender) {
				r.setLocation(new Point(JCUnit.POINTS, x, baseline));
			} else if (r instanceof HRuleMarker) {
				double h = points(r.getSize().getHeight());
				r.setLocation(new Point(JCUnit.POINTS, x, top + (ascent + descent - h) / 2.0));
			} else if (r instanceof ImageRender) {
				r.setLocation(new Point(JCUnit.POINTS, x, baseline - m[0]));
			} else {
				r.setLocation(new Point(JCUnit.POINTS, x, top));
			}
			renderList.add(r);
		}
		line.clear();
		double spacing = paragraphEnd ? style.getParagraphSpacing() : style.getLineSpacing();
		double y = top + (ascent + descent + leading) * spacing;
		info.insertion.setY(new Measure(JCUnit.POINTS, y));
		noteExtent(Math.max(y, top + ascent + descent));
		info.firstLine = false;
		resetLine();
		if (!info.suspendFloats && !info.floatList.isEmpty())
			pasteFloats(false);
	}

	/**
	  * Moves the items of the current line for the line's alignment: right, centred, or, for a
	  * full justified line, spread from edge to edge.
	  */
	protected void alignLine(Graphics2D g, JCTextStyle style, boolean full) {
		List line = info.currentLine;
		if (!isLineStarted() || line.isEmpty())
			return;
		double begin = points(info.lineBegin);
		double end = points(info.lineEnd);
		double used = lineRight(g) - begin;
		int alignment = style.getAlignment();
		double shift = 0.0;
		if (alignment == JCTextStyle.ALIGNMENT_RIGHT)
			shift = end - begin - used;
		else if (alignment == JCTextStyle.ALIGNMENT_CENTER)
			shift = (end - begin - used) / 2.0;
		else if (alignment == JCTextStyle.ALIGNMENT_JUSTIFY && full) {
			justify(g, end - begin - used);
			return;
		}
		if (shift > 0.0)
			shiftItems(0, shift);
	}

	/**
	  * Returns the right edge of the line's content, without trailing white space.
	  */
	protected double lineRight(Graphics2D g) {
		double right = points(info.lineBegin);
		List line = info.currentLine;
		for (int i = 0; i < line.size(); i++) {
			Render r = (Render) line.get(i);
			double x = points(r.getLocation().getX());
			double w = (i == line.size() - 1) ? trimWidth(g, r) : width(r);
			right = Math.max(right, x + w);
		}
		return right;
	}

	/**
	  * Spreads the extra width over the gaps between the words of the line.
	  */
	protected void justify(Graphics2D g, double extra) {
		if (extra <= 0.0)
			return;
		List words = new ArrayList();
		for (int i = 0; i < info.currentLine.size(); i++) {
			Render r = (Render) info.currentLine.get(i);
			if (r instanceof Splitable && !r.isAtomic()) {
				List w = ((Splitable) r).splitIntoWords();
				// the words come last word first
				for (int j = w.size() - 1; j >= 0; j--)
					words.add(w.get(j));
			} else {
				words.add(r);
			}
		}
		if (words.size() < 2)
			return;
		double gap = extra / (words.size() - 1);
		for (int i = 1; i < words.size(); i++) {
			Render r = (Render) words.get(i);
			Point p = r.getLocation();
			r.setLocation(new Point(JCUnit.POINTS, points(p.getX()) + i * gap, points(p.getY())));
		}
		info.currentLine.clear();
		info.currentLine.addAll(words);
	}

	protected void shiftItems(int from, double shift) {
		List line = info.currentLine;
		for (int i = from; i < line.size(); i++) {
			Render r = (Render) line.get(i);
			Point p = r.getLocation();
			r.setLocation(new Point(JCUnit.POINTS, points(p.getX()) + shift, points(p.getY())));
			if (r instanceof SymbolRender && ((SymbolRender) r).getLeaderStart() != null) {
				SymbolRender s = (SymbolRender) r;
				s.setLeaderStart(new Measure(JCUnit.POINTS, points(s.getLeaderStart()) + shift));
				s.setLeaderEnd(new Measure(JCUnit.POINTS, points(s.getLeaderEnd()) + shift));
			}
		}
	}

	/**
	  * internal method - adds the render to the current line, wrapping it when it does not fit.
	  * @exception EndOfFrameException if the line does not fit below the last line of the last
	  * column; the exception carries the line and what is left of the render
	  */
	protected void flowPrint(Graphics2D g, Render obj, boolean expandLine) throws EndOfFrameException {
		ensureStarted();
		Render r = obj;
		while (r != null) {
			if (r instanceof StringRender && ((StringRender) r).getText().length() == 0)
				return;
			if (!isLineStarted())
				startLine();
			double x = points(info.insertion.getX());
			double avail = points(info.lineEnd) - x;
			Render rest = null;
			if (trimWidth(g, r) > avail + EPSILON) {
				if (r instanceof Splitable && !r.isAtomic() && avail > 0.0) {
					Splitable s = (Splitable) r;
					Measure room = new Measure(JCUnit.POINTS, avail);
					Render piece = s.splitBefore(g, room);
					if (width(piece) <= 0.0) {
						if (!info.currentLine.isEmpty()) {
							doLineBreak(lineStyle, true, false);
							continue;
						}
						// a word longer than the line is broken inside
						piece = s.forceSplit(g, room);
					}
					rest = s.splitAfter(g, room);
					r = piece;
				} else if (!info.currentLine.isEmpty()) {
					doLineBreak(lineStyle, true, false);
					continue;
				}
			}
			place(g, r, x);
			checkLineFits(rest);
			if (rest != null)
				doLineBreak(lineStyle, true, false);
			r = rest;
		}
	}

	/**
	  * Puts the render on the current line at x.
	  */
	protected void place(Graphics2D g, Render r, double x) {
		r.setLocation(new Point(JCUnit.POINTS, x, points(info.insertion.getY())));
		info.currentLine.add(r);
		double[] m = itemMetrics(g, r);
		if (m[0] > points(info.ascender))
			info.ascender = new Measure(JCUnit.POINTS, m[0]);
		if (m[1] > points(info.descender))
			info.descender = new Measure(JCUnit.POINTS, m[1]);
		if (m[2] > points(info.leading))
			info.leading = new Measure(JCUnit.POINTS, m[2]);
		info.height = new Measure(JCUnit.POINTS, points(info.ascender) + points(info.descender));
		info.insertion.setX(new Measure(JCUnit.POINTS, x + width(r)));
	}

	/**
	  * Checks that the current line fits in the column. A line that does not, and is not the
	  * first of its column, goes to the next column, or to the next frame.
	  * @param rest what is left of the render being laid out, carried with the line
	  */
	protected void checkLineFits(Render rest) throws EndOfFrameException {
		double top = points(info.insertion.getY());
		if (top + points(info.height) <= columnBottom() + EPSILON || top <= columnTop() + EPSILON)
			return;
		if (info.currentColumn + 1 < columnCount) {
			double shift = columnLeft(info.currentColumn + 1) - columnLeft(info.currentColumn);
			setColumnEdges(info.currentColumn + 1);
			shiftItems(0, shift);
			info.lineBegin = new Measure(JCUnit.POINTS, points(info.lineBegin) + shift);
			info.lineEnd = new Measure(JCUnit.POINTS, points(info.lineEnd) + shift);
			info.insertion = new Point(JCUnit.POINTS, points(info.insertion.getX()) + shift, columnTop());
			return;
		}
		if (rest != null)
			info.currentLine.add(rest);
		throw endOfFrame("End of frame");
	}

	/**
	  * Returns the exception that hands the pending line and floats to the next frame, and
	  * clears them here.
	  */
	protected EndOfFrameException endOfFrame(String msg) {
		finishTab(getPrinterGraphics());
		EndOfFrameException e = new EndOfFrameException(info, msg);
		info.currentLine.clear();
		info.floatList.clear();
		boolean first = info.firstLine;
		resetLine();
		info.firstLine = first;
		return e;
	}

	protected void moveToColumn(int column) {
		setColumnEdges(column);
		info.insertion = new Point(JCUnit.POINTS, columnLeft(column), columnTop());
		resetLine();
		if (!info.suspendFloats && !info.floatList.isEmpty())
			pasteFloats(false);
	}

	protected static double width(Render r) {
		return points(r.getSize().getWidth());
	}

	/**
	  * The width of the render without trailing white space.
	  */
	protected static double trimWidth(Graphics2D g, Render r) {
		if (r instanceof Splitable && !r.isAtomic())
			return points(((Splitable) r).getTrimWidth(g));
		return width(r);
	}

	/**
	  * Returns ascent, descent and leading of the style's font, in points; with reduced true,
	  * of the smaller font used for subscripts and superscripts.
	  */
	protected static double[] fontMetrics(Graphics2D g, JCTextStyle style, boolean reduced) {
		Font f = style.getFont();
		int offset = style.getBaselineOffset();
		if (reduced && (offset == JCTextStyle.OFFSET_SUBSCRIPT || offset == JCTextStyle.OFFSET_SUPERSCRIPT))
			f = FontBase.deriveFont(f, (float) (FontBase.getSize2D(f) * style.getSubscriptRatio()));
		FontMetrics fm = g.getFontMetrics(f);
		return new double[] {fm.getAscent(), fm.getDescent(), fm.getLeading()};
	}

	/**
	  * Returns how far the render reaches above and below the baseline, the leading it needs,
	  * and, for text, how far its baseline lies below the line's.
	  */
	protected double[] itemMetrics(Graphics2D g, Render r) {
		if (r instanceof TextRender) {
			JCTextStyle style = textStyle(r);
			double[] full = fontMetrics(g, style, false);
			double[] m = fontMetrics(g, style, true);
			double shift = 0.0;
			if (style.getBaselineOffset() == JCTextStyle.OFFSET_SUPERSCRIPT)
				shift = -(full[0] - m[0]);
			else if (style.getBaselineOffset() == JCTextStyle.OFFSET_SUBSCRIPT)
				shift = full[1];
			return new double[] {m[0] - shift, m[1] + shift, m[2], shift};
		}
		if (r instanceof SymbolRender) {
			double[] m = fontMetrics(g, ((SymbolRender) r).getStyle(), false);
			return new double[] {m[0], m[1], m[2], 0.0};
		}
		if (r instanceof HRuleMarker) {
			double[] m = fontMetrics(g, currentStyle(), false);
			double h = points(r.getSize().getHeight());
			return new double[] {Math.max(m[0], h), m[1], m[2], 0.0};
		}
		if (r instanceof ImageRender) {
			double h = points(r.getSize().getHeight());
			double[] t = fontMetrics(g, currentStyle(), false);
			double above;
			switch (((ImageRender) r).getVerticalAlignment()) {
				case JCDrawStyle.POSITION_ON_BASELINE: above = h; break;
				case JCDrawStyle.POSITION_BELOW_BASELINE: above = 0.0; break;
				case JCDrawStyle.CENTER_ABOVE_BASELINE: above = (h + t[0]) / 2.0; break;
				case JCDrawStyle.CENTER_IN_LINE: above = (h + t[0] - t[1]) / 2.0; break;
				case JCDrawStyle.ALIGN_TO_TOP: above = t[0]; break;
				case JCDrawStyle.ALIGN_TO_BOTTOM: above = h - t[1]; break;
				default: above = h / 2.0; break;
			}
			above = Math.max(0.0, Math.min(h, above));
			return new double[] {above, h - above, 0.0, 0.0};
		}
		return new double[] {0.0, 0.0, 0.0, 0.0};
	}

	/**
	  * The style of a text render.
	  */
	protected static JCTextStyle textStyle(Render r) {
		return (r instanceof StringRender) ? ((StringRender) r).getStyle() : ((MacroRender) r).getStyle();
	}

	// ------------------------------------------------------------------ tabs

	/**
	  * Moves to the next tab stop of the style, or, past the style's stops, to the next multiple
	  * of half an inch from the column's left edge.
	  */
	public JCTab nextTab(JCTextStyle textStyle) {
		ensureStarted();
		double left = points(info.leftOfColumn);
		double x = points(info.insertion.getX()) - left;
		List tabs = textStyle.getTabs();
		for (int i = 0; tabs != null && i < tabs.size(); i++) {
			JCTab tab = (JCTab) tabs.get(i);
			if (points(tab.getPosition()) > x + EPSILON)
				return tab;
		}
		double interval = points(DEFAULT_TAB_INTERVAL);
		double next = (Math.floor(x / interval + EPSILON) + 1.0) * interval;
		return new JCTab(new Measure(JCUnit.POINTS, next));
	}

	/**
	  * Moves the insertion point to the next tab stop. Text after a right, centre or decimal tab
	  * is aligned to the stop when the next tab or the end of the line comes.
	  */
	public void tab(JCTextStyle iTextStyle) {
		ensureStarted();
		Graphics2D g = getPrinterGraphics();
		info.currentTextStyle = iTextStyle;
		if (!isLineStarted())
			startLine();
		finishTab(g);
		JCTab tab = nextTab(iTextStyle);
		double stop = points(info.leftOfColumn) + points(tab.getPosition());
		double x = points(info.insertion.getX());
		if (stop > points(info.lineEnd) + EPSILON) {
			doLineBreak(iTextStyle, true);
			return;
		}
		SymbolRender symbol = new SymbolRender(SymbolRender.TAB_SYMBOL, iTextStyle.getImmutable());
		symbol.setLeaderFill(tab.getTabFill());
		symbol.setLeaderStart(new Measure(JCUnit.POINTS, x));
		symbol.setLeaderEnd(new Measure(JCUnit.POINTS, stop));
		if (tab.getTabAlignment() == JCTab.TAB_ALIGNMENT_LEFT) {
			symbol.setSize(new Dimension(JCUnit.POINTS, stop - x, 0.0));
			place(g, symbol, x);
		} else {
			symbol.setSize(new Dimension(JCUnit.POINTS, 0.0, 0.0));
			place(g, symbol, x);
			info.currentTab = tab;
			info.tabSymbol = symbol;
			info.tabIndex = info.currentLine.size();
			info.tabUsed = true;
			tabSegmentStart = x;
		}
	}

	/**
	  * Aligns the text after a pending right, centre or decimal tab to its stop.
	  */
	protected void finishTab(Graphics2D g) {
		if (!info.tabUsed || info.currentTab == null)
			return;
		JCTab tab = info.currentTab;
		double stop = points(info.leftOfColumn) + points(tab.getPosition());
		List line = info.currentLine;
		double end = tabSegmentStart;
		for (int i = info.tabIndex; i < line.size(); i++) {
			Render r = (Render) line.get(i);
			end = Math.max(end, points(r.getLocation().getX()) + trimWidth(g, r));
		}
		double shift;
		if (tab.getTabAlignment() == JCTab.TAB_ALIGNMENT_CENTER) {
			shift = stop - (tabSegmentStart + end) / 2.0;
		} else {
			shift = stop - end;
			if (tab.getTabAlignment() == JCTab.TAB_ALIGNMENT_DECIMAL) {
				for (int i = info.tabIndex; i < line.size(); i++) {
					Render r = (Render) line.get(i);
					if (r instanceof StringRender && ((StringRender) r).hasDecimal()) {
						shift = stop - points(r.getLocation().getX()) - points(((StringRender) r).getDecimalPosition());
						break;
					}
				}
			}
		}
		shift = Math.min(shift, points(info.lineEnd) - end);
		if (shift > 0.0) {
			shiftItems(info.tabIndex, shift);
			info.insertion.setX(new Measure(JCUnit.POINTS, points(info.insertion.getX()) + shift));
			SymbolRender s = info.tabSymbol;
			s.setLeaderEnd(new Measure(JCUnit.POINTS, points(s.getLeaderStart()) + shift));
			s.setSize(new Dimension(JCUnit.POINTS, shift, 0.0));
		}
		info.currentTab = null;
		info.tabSymbol = null;
		info.tabIndex = -1;
		info.tabUsed = false;
	}

	// ------------------------------------------------------------------ rules

	/**
	  * Draws a horizontal rule on a line of its own.
	  * @param percentWidth the length of the rule, in percent of the column width
	  * @exception EndOfFrameException if the rule does not fit in the frame
	  */
	public void hRule(JCTextStyle iTextStyle, JCDrawStyle iStroke, double percentWidth) throws EndOfFrameException {
		hRule(iTextStyle, iStroke, new Measure(JCUnit.POINTS, points(columnWidth) * percentWidth / 100.0));
	}

	/**
	  * Draws a horizontal rule on a line of its own, placed as the text style aligns text.
	  * @param lineWidth the length of the rule; at most the width of the line
	  * @exception EndOfFrameException if the rule does not fit in the frame
	  */
	public void hRule(JCTextStyle iTextStyle, JCDrawStyle iStroke, Measure lineWidth) throws EndOfFrameException {
		ensureStarted();
		if (!info.currentLine.isEmpty())
			newLine(iTextStyle);
		info.currentTextStyle = iTextStyle;
		startLine();
		double room = points(info.lineEnd) - points(info.lineBegin);
		Measure length = (points(lineWidth) > room) ? new Measure(JCUnit.POINTS, room) : lineWidth;
		flowPrint(getPrinterGraphics(), new HRuleMarker(iTextStyle, iStroke, length), false);
		doLineBreak(iTextStyle, false);
	}

	// ------------------------------------------------------------------ tables

	/**
	  * Prints a whole table at the insertion point.
	  * @exception EndOfFrameException if the table does not fit in the frame
	  */
	public void print(JCPageTable iTable) throws EndOfFrameException {
		print(iTable, 0, 0, iTable.getRowCount() - 1, iTable.getColumnCount() - 1);
	}

	/**
	  * Prints rows and columns of a table below the current line, repeating its headers at the
	  * top of each column it continues into. Columns that do not fit the column width are dropped
	  * (overflow mode 1), printed further down (mode 2), or printed in the next column (mode 4)
	  * or frame (mode 3).
	  * @param startRow first row (inclusive)
	  * @param startColumn first column (inclusive)
	  * @param endRow last row (inclusive)
	  * @param endColumn last column (inclusive)
	  * @exception EndOfFrameException if the rows do not all fit; the exception tells the row and
	  * columns to go on with
	  */
	public void print(JCPageTable iTable, int startRow, int startColumn, int endRow, int endColumn) throws EndOfFrameException {
		ensureStarted();
		if (!info.currentLine.isEmpty())
			doLineBreak(info.currentTextStyle, false);
		iTable.completeLayout();
		if (endRow < startRow || endColumn < startColumn)
			return;
		int mode = iTable.getOverflowMode();
		int firstColumn = startColumn;
		while (true) {
			Measure tableWidth = new Measure(JCUnit.POINTS);
			int lastColumn = Math.min(iTable.getColumnSet(firstColumn, columnWidth, tableWidth), endColumn);
			tableWidth = iTable.getColumnRangeWidth(firstColumn, lastColumn);
			double header = 0.0;
			if (iTable.hasHeaders() && iTable.getHeaders().getRowCount() > 0)
				header = points(iTable.getHeaders().getRowRangeHeight(0, iTable.getHeaders().getRowCount() - 1));
			int row = startRow;
			while (row <= endRow) {
				double avail = columnBottom() - points(info.insertion.getY());
				Measure rowsHeight = new Measure(JCUnit.POINTS);
				int lastRow = iTable.getRowSet(row, new Measure(JCUnit.POINTS, avail - header), rowsHeight);
				if (lastRow > endRow) {
					lastRow = endRow;
					rowsHeight = iTable.getRowRangeHeight(row, lastRow);
				}
				if (header + points(rowsHeight) > avail + EPSILON && !isTopOfFrame()) {
					if (info.currentColumn + 1 < columnCount) {
						moveToColumn(info.currentColumn + 1);
						continue;
					}
					EndOfFrameException e = endOfFrame("Table continues in the next frame");
					if (lastColumn < endColumn)
						e.setTableFlow(iTable, row, firstColumn, lastColumn);
					else
						e.setTableFlow(iTable, row, firstColumn);
					throw e;
				}
				placeTablePart(iTable, row, firstColumn, lastRow, lastColumn, true, true, header, points(rowsHeight), tableWidth);
				row = lastRow + 1;
			}
			if (lastColumn >= endColumn || mode == AbstractPageTable.OVERFLOW_CLIP_COLUMNS)
				return;
			firstColumn = lastColumn + 1;
			if (mode == AbstractPageTable.OVERFLOW_WRAP_COLUMNS_NEXT && info.currentColumn + 1 < columnCount) {
				moveToColumn(info.currentColumn + 1);
			} else if (mode != AbstractPageTable.OVERFLOW_WRAP_COLUMNS) {
				EndOfFrameException e = endOfFrame("Table continues in the next frame");
				e.setTableFlow(iTable, startRow, firstColumn);
				throw e;
			}
		}
	}

	/**
	  * Prints rows of a table that is flowed a row at a time. Columns that do not fit the column
	  * width are dropped.
	  * @param showHeaderRowOrColumn whether the rows start a section of the table, with its
	  * headers above them
	  * @exception EndOfFrameException if the rows do not all fit; the exception tells the row to
	  * go on with
	  */
	public void print(JCFlowTable iTable, int startRow, int startColumn, int endRow, int endColumn, boolean showHeaderRowOrColumn) throws EndOfFrameException {
		ensureStarted();
		if (!info.currentLine.isEmpty())
			doLineBreak(info.currentTextStyle, false);
		iTable.completeLayout(true, startRow, endRow);
		if (endRow < startRow)
			return;
		Measure tableWidth = new Measure(JCUnit.POINTS);
		int lastColumn = Math.min(iTable.getColumnSet(startColumn, columnWidth, tableWidth), endColumn);
		tableWidth = iTable.getColumnRangeWidth(startColumn, lastColumn);
		boolean top = showHeaderRowOrColumn;
		int row = startRow;
		while (row <= endRow) {
			double header = 0.0;
			if (top && iTable.hasHeaders() && iTable.getHeaders().getRowCount() > 0)
				header = points(iTable.getHeaders().getRowRangeHeight(0, iTable.getHeaders().getRowCount() - 1));
			double avail = columnBottom() - points(info.insertion.getY());
			Measure rowsHeight = new Measure(JCUnit.POINTS);
			boolean bottom = (endRow == iTable.getRowCount() - 1);
			int lastRow = iTable.getRowSet(row, endRow, top, bottom, new Measure(JCUnit.POINTS, avail - header), rowsHeight);
			if (header + points(rowsHeight) > avail + EPSILON && !isTopOfFrame()) {
				if (info.currentColumn + 1 < columnCount) {
					moveToColumn(info.currentColumn + 1);
					top = true;
					continue;
				}
				EndOfFrameException e = endOfFrame("Table continues in the next frame");
				e.setTableFlow(iTable, row, startColumn);
				throw e;
			}
			placeTablePart(iTable, row, startColumn, lastRow, lastColumn, top, lastRow == iTable.getRowCount() - 1,
				header, points(rowsHeight), tableWidth);
			row = lastRow + 1;
			top = false;
		}
	}

	/**
	  * Draws a block of a table at the insertion point and moves the insertion point below it.
	  */
	protected void placeTablePart(AbstractPageTable table, int startRow, int startColumn, int endRow, int endColumn,
			boolean hasTopRow, boolean hasBottomRow, double header, double rows, Measure tableWidth) {
		info.insertion.setX(info.leftOfColumn);
		table.drawTablePart(this, startRow, startColumn, endRow, endColumn, hasTopRow, hasBottomRow, false,
			new Measure(JCUnit.POINTS, header), new Measure(JCUnit.POINTS, rows), tableWidth);
		double y = points(info.insertion.getY()) + header + rows;
		info.insertion.setY(new Measure(JCUnit.POINTS, y));
		noteExtent(y);
		info.firstLine = true;
	}

	// ------------------------------------------------------------------ embedded items

	/**
	  * @exception EndOfFrameException if the image does not fit
	  */
	public void embedImage(JCTextStyle embedStyle, Image embedImage) throws EndOfFrameException {
		embedItem(embedStyle, embedImage, -1, null);
	}

	/**
	  * @param valign the vertical alignment in the line (1 to 7)
	  * @exception EndOfFrameException if the image does not fit
	  */
	public void embedImage(JCTextStyle embedStyle, Image embedImage, int valign) throws EndOfFrameException {
		embedItem(embedStyle, embedImage, valign, null);
	}

	/**
	  * @exception EndOfFrameException if the image does not fit
	  */
	public void embedImage(JCTextStyle embedStyle, Image embedImage, Dimension dimension) throws EndOfFrameException {
		embedItem(embedStyle, embedImage, -1, dimension);
	}

	/**
	  * @exception EndOfFrameException if the image does not fit
	  */
	public void embedImage(JCTextStyle embedStyle, Image embedImage, int valign, Dimension dimension) throws EndOfFrameException {
		embedItem(embedStyle, embedImage, valign, dimension);
	}

	/**
	  * @exception EndOfFrameException if the icon does not fit
	  */
	public void embedIcon(JCTextStyle embedStyle, Icon embedIcon) throws EndOfFrameException {
		embedItem(embedStyle, embedIcon, -1, null);
	}

	/**
	  * @exception EndOfFrameException if the icon does not fit
	  */
	public void embedIcon(JCTextStyle embedStyle, Icon embedIcon, int valign) throws EndOfFrameException {
		embedItem(embedStyle, embedIcon, valign, null);
	}

	/**
	  * @exception EndOfFrameException if the icon does not fit
	  */
	public void embedIcon(JCTextStyle embedStyle, Icon embedIcon, Dimension dimension) throws EndOfFrameException {
		embedItem(embedStyle, embedIcon, -1, dimension);
	}

	/**
	  * @exception EndOfFrameException if the icon does not fit
	  */
	public void embedIcon(JCTextStyle embedStyle, Icon embedIcon, int valign, Dimension dimension) throws EndOfFrameException {
		embedItem(embedStyle, embedIcon, valign, dimension);
	}

	/**
	  * @exception EndOfFrameException if the component does not fit
	  */
	public void embedComponent(JCTextStyle embedStyle, Component embedComponent) throws EndOfFrameException {
		embedItem(embedStyle, embedComponent, -1, null);
	}

	/**
	  * @exception EndOfFrameException if the component does not fit
	  */
	public void embedComponent(JCTextStyle embedStyle, Component embedComponent, int valign) throws EndOfFrameException {
		embedItem(embedStyle, embedComponent, valign, null);
	}

	/**
	  * @exception EndOfFrameException if the component does not fit
	  */
	public void embedComponent(JCTextStyle embedStyle, Component embedComponent, Dimension dimension) throws EndOfFrameException {
		embedItem(embedStyle, embedComponent, -1, dimension);
	}

	/**
	  * @exception EndOfFrameException if the component does not fit
	  */
	public void embedComponent(JCTextStyle embedStyle, Component embedComponent, int valign, Dimension dimension) throws EndOfFrameException {
		embedItem(embedStyle, embedComponent, valign, dimension);
	}

	/**
	  * internal method - puts an image, icon or component in the current line.
	  * @param dimension the size to draw it at, or null for its own size
	  * @exception ObjectWillNotFitException if it is larger than a column
	  * @exception EndOfFrameException if its line does not fit in the frame
	  */
	protected void embedItem(JCTextStyle style, Object item, int valign, Dimension dimension) throws EndOfFrameException {
		ensureStarted();
		if (item instanceof Component)
			checkComponent((Component) item);
		info.currentTextStyle = style;
		Graphics2D g = getPrinterGraphics();
		Dimension d = dimension;
		if (item instanceof Component) {
			Dimension own = sizeComponent((Component) item, g, (dimension != null) ? (int) points(dimension.getWidth()) : 0,
				(dimension != null) ? (int) points(dimension.getHeight()) : 0);
			if (d == null)
				d = own;
		} else {
			d = sizeItem(item, dimension);
		}
		ImageRender embed = new ImageRender(item, d, style.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		if (dimension != null && document != null)
			embed.setScaleImage(!document.getPrinter().isImageScalable());
		if (valign > 0)
			embed.setVerticalAlignment(valign);
		if (d.getWidth().greaterThan(columnWidth) || d.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		flowPrint(g, embed, false);
	}

	/**
	  * internal method - puts the visible region of an item in the current line.
	  * @param displayDimension the size of the whole item
	  * @param location the top-left corner of the region, in the item
	  * @param bitmapDimension the size of the region
	  * @exception EndOfFrameException if the region does not fit
	  */
	protected void embedPartialItem(JCTextStyle embedStyle, Object embedItem, int valign, Dimension displayDimension, Point location, Dimension bitmapDimension) throws EndOfFrameException {
		if (!(embedItem instanceof Image) && !(embedItem instanceof Icon) && !(embedItem instanceof Component))
			return;
		ensureStarted();
		if (embedItem instanceof Component)
			checkComponent((Component) embedItem);
		info.currentTextStyle = embedStyle;
		ImageRender embed = new ImageRender(embedItem, sizeItem(embedItem, displayDimension), embedStyle.getAlignment());
		embed.setHyperlinkInfo(getActiveHyperlink());
		if (document != null)
			embed.setScaleImage(!document.getPrinter().isImageScalable());
		if (valign > 0)
			embed.setVerticalAlignment(valign);
		embed.setDrawRegion(location, bitmapDimension);
		if (bitmapDimension.getWidth().greaterThan(columnWidth) || bitmapDimension.getHeight().greaterThan(columnHeight))
			throw new ObjectWillNotFitException(info, embed, "Object will not fit");
		flowPrint(getPrinterGraphics(), embed, false);
	}

	public void embedFittedImage(JCTextStyle embedStyle, Image embedObject, int float_alignment, Dimension embedDimension, int fitMethod) {
		embedFittedItem(embedStyle, embedObject, float_alignment, embedDimension, fitMethod);
	}

	public void embedFittedIcon(JCTextStyle embedStyle, Icon embedObject, int float_alignment, Dimension embedDimension, int fitMethod) {
		embedFittedItem(embedStyle, embedObject, float_alignment, embedDimension, fitMethod);
	}

	public void embedFittedComponent(JCTextStyle embedStyle, Component embedObject, int float_alignment, Dimension embedDimension, int fitMethod) {
		embedFittedItem(embedStyle, embedObject, float_alignment, embedDimension, fitMethod);
	}

	/**
	  * Embeds an item shrunk to fit the room left in the column.
	  * @param float_alignment the vertical alignment in the line, or -1
	  * @param fitMethod OverflowRules.FIT, FIT_MAINTAIN_HORIZONTAL, FIT_MAINTAIN_VERTICAL or
	  * FIT_MAINTAIN_ASPECT
	  */
	protected void embedFittedItem(JCTextStyle embedStyle, Object embedObject, int float_alignment, Dimension embedDimension, int fitMethod) {
		ensureStarted();
		Dimension d = calcOverflowSize(fitMethod, sizeItem(embedObject, embedDimension));
		try {
			embedItem(embedStyle, embedObject, float_alignment, d);
		} catch (EndOfFrameException e) {
			// the fitted size takes the room left, so only a full frame refuses it
		}
	}

	public void embedTruncatedImage(JCTextStyle embedStyle, Image embedObject, int float_alignment, Dimension embedDimension) throws EndOfFrameException {
		embedTruncatedItem(embedStyle, embedObject, float_alignment, embedDimension);
	}

	public void embedTruncatedIcon(JCTextStyle embedStyle, Icon embedObject, int float_alignment, Dimension embedDimension) throws EndOfFrameException {
		embedTruncatedItem(embedStyle, embedObject, float_alignment, embedDimension);
	}

	public void embedTruncatedComponent(JCTextStyle embedStyle, Component embedObject, int float_alignment, Dimension embedDimension) throws EndOfFrameException {
		embedTruncatedItem(embedStyle, embedObject, float_alignment, embedDimension);
	}

	/**
	  * Embeds the part of an item, from its top-left corner, that fits in the room left in the
	  * column.
	  * @param float_alignment the vertical alignment in the line, or -1
	  * @exception EndOfFrameException if even that part does not fit
	  */
	protected void embedTruncatedItem(JCTextStyle embedStyle, Object embedObject, int float_alignment, Dimension embedDimension) throws EndOfFrameException {
		ensureStarted();
		Dimension d = sizeItem(embedObject, embedDimension);
		double w = Math.min(points(d.getWidth()), points(columnWidth));
		double h = Math.min(points(d.getHeight()), roomBelowLine());
		embedPartialItem(embedStyle, embedObject, float_alignment, d, new Point(JCUnit.POINTS, 0.0, 0.0),
			new Dimension(JCUnit.POINTS, w, h));
	}

	/**
	  * The height left for an item on a new line: to the bottom of the column, or the whole
	  * column when nothing is in it yet.
	  */
	protected double roomBelowLine() {
		if (isTopOfFrame())
			return points(columnHeight);
		return Math.max(0.0, getRemainingHeight());
	}

	/**
	  * internal method - the size an item is shrunk to by a fit method.
	  */
	protected Dimension calcOverflowSize(int fitMethod, Dimension embedDimension) {
		return calcOverflowSize(fitMethod, embedDimension, points(columnWidth), roomBelowLine());
	}

	/**
	  * internal method - the size an item is shrunk to so that it is at most width by height:
	  * FIT shrinks each side on its own, FIT_MAINTAIN_HORIZONTAL only the height,
	  * FIT_MAINTAIN_VERTICAL only the width, and FIT_MAINTAIN_ASPECT both by one factor.
	  */
	protected Dimension calcOverflowSize(int fitMethod, Dimension embedDimension, double width, double height) {
		double w = points(embedDimension.getWidth());
		double h = points(embedDimension.getHeight());
		switch (fitMethod) {
			case OverflowRules.FIT_MAINTAIN_HORIZONTAL:
				h = Math.min(h, height);
				break;
			case OverflowRules.FIT_MAINTAIN_VERTICAL:
				w = Math.min(w, width);
				break;
			case OverflowRules.FIT_MAINTAIN_ASPECT:
				double f = Math.min(1.0, Math.min(w > 0 ? width / w : 1.0, h > 0 ? height / h : 1.0));
				w *= f;
				h *= f;
				break;
			default:
				w = Math.min(w, width);
				h = Math.min(h, height);
				break;
		}
		return new Dimension(JCUnit.POINTS, w, h);
	}

	/**
	  * Returns the given size, or the item's own size: the pixel size of an image or icon and
	  * the size of a component, one pixel to a point.
	  */
	public Dimension sizeItem(Object item, Dimension dimension) {
		if (dimension != null)
			return dimension;
		if (item instanceof Image) {
			Icon icon = new ImageIcon((Image) item);
			return new Dimension(JCUnit.POINTS, icon.getIconWidth(), icon.getIconHeight());
		}
		if (item instanceof Icon)
			return new Dimension(JCUnit.POINTS, ((Icon) item).getIconWidth(), ((Icon) item).getIconHeight());
		if (item instanceof Component)
			return sizeComponent((Component) item, getPrinterGraphics(), 0, 0);
		return new Dimension(JCUnit.POINTS, 0.0, 0.0);
	}

	/**
	  * Gives a component the requested size, or its preferred size when it has none, lays it out,
	  * and returns its size in points.
	  */
	protected Dimension sizeComponent(Component component, Graphics2D g, int width, int height) {
		if (width > 0 && height > 0) {
			component.setSize(width, height);
		} else if (component.getWidth() <= 0 || component.getHeight() <= 0) {
			component.setSize(component.getPreferredSize());
		}
		component.doLayout();
		if (component instanceof Container)
			((Container) component).validate();
		return new Dimension(JCUnit.POINTS, component.getWidth(), component.getHeight());
	}

	/**
	  * Warns about components that may not print correctly: one shown on screen, or one with
	  * child components.
	  */
	protected void checkComponent(Component component) {
		if (document == null || document.getSuppressWarningMessages())
			return;
		if (component.isShowing())
			System.err.println(LocaleBundle.string(LocaleBundle.COMPONENT_SHOWING_WARNING, document.getLocale()));
		if (component instanceof Container && ((Container) component).getComponentCount() > 0)
			System.err.println(LocaleBundle.string(LocaleBundle.COMPONENT_HAS_CHILDREN_WARNING, document.getLocale()));
	}

	// ------------------------------------------------------------------ positioned items

	/**
	  * Draws an image at a point of the frame, outside the flow of lines.
	  */
	public void pasteImage(Image embedObject, Point location) {
		pasteItem(embedObject, null, location, null, null);
	}

	public void pasteImage(Image embedObject, Dimension dimension, Point location) {
		pasteItem(embedObject, dimension, location, null, null);
	}

	public void pasteIcon(Icon embedObject, Point location) {
		pasteItem(embedObject, null, location, null, null);
	}

	public void pasteIcon(Icon embedObject, Dimension dimension, Point location) {
		pasteItem(embedObject, dimension, location, null, null);
	}

	public void pasteComponent(Component embedObject, Point location) {
		pasteItem(embedObject, null, location, null, null);
	}

	public void pasteComponent(Component embedObject, Dimension dimension, Point location) {
		pasteItem(embedObject, dimension, location, null, null);
	}

	public void pastePartialImage(Image embedObject, Dimension displayDimension, Point location, Point bitmapLocation, Dimension bitmapDimension) {
		pastePartialItem(embedObject, displayDimension, location, bitmapLocation, bitmapDimension);
	}

	public void pastePartialIcon(Icon embedObject, Dimension displayDimension, Point location, Point bitmapLocation, Dimension bitmapDimension) {
		pastePartialItem(embedObject, displayDimension, location, bitmapLocation, bitmapDimension);
	}

	public void pastePartialComponent(Component embedObject, Dimension displayDimension, Point location, Point bitmapLocation, Dimension bitmapDimension) {
		pastePartialItem(embedObject, displayDimension, location, bitmapLocation, bitmapDimension);
	}

	/**
	  * Draws a region of an item at a point of the frame.
	  * @param displayDimension the size of the whole item
	  * @param location where the region goes in the frame
	  * @param bitmapLocation the top-left corner of the region, in the item
	  * @param bitmapDimension the size of the region
	  */
	protected void pastePartialItem(Object embedObject, Dimension displayDimension, Point location, Point bitmapLocation, Dimension bitmapDimension) {
		pasteItem(embedObject, displayDimension, location, bitmapLocation, bitmapDimension);
	}

	protected void pasteItem(Object item, Dimension dimension, Point location, Point regionLocation, Dimension regionSize) {
		if (!(item instanceof Image) && !(item instanceof Icon) && !(item instanceof Component))
			return;
		ensureStarted();
		if (item instanceof Component)
			checkComponent((Component) item);
		ImageRender r = new ImageRender(item, sizeItem(item, dimension), 2);
		if (document != null)
			r.setScaleImage(!document.getPrinter().isImageScalable());
		if (regionSize != null)
			r.setDrawRegion(regionLocation, regionSize);
		r.setLocation(location);
		r.setHyperlinkInfo(getActiveHyperlink());
		renderList.add(r);
		noteExtent(points(location.getY()) + points(r.getSize().getHeight()));
	}

	// ------------------------------------------------------------------ floats

	public void floatImage(Image float_image) {
		floatItem(float_image, -1, null);
	}

	public void floatImage(Image float_image, int float_alignment) {
		floatItem(float_image, float_alignment, null);
	}

	public void floatImage(Image float_image, Dimension float_dimension) {
		floatItem(float_image, -1, float_dimension);
	}

	public void floatImage(Image float_image, int float_alignment, Dimension float_dimension) {
		floatItem(float_image, float_alignment, float_dimension);
	}

	public void floatIcon(Icon float_image) {
		floatItem(float_image, -1, null);
	}

	public void floatIcon(Icon float_image, int float_alignment) {
		floatItem(float_image, float_alignment, null);
	}

	public void floatIcon(Icon float_image, Dimension float_dimension) {
		floatItem(float_image, -1, float_dimension);
	}

	public void floatIcon(Icon float_image, int float_alignment, Dimension float_dimension) {
		floatItem(float_image, float_alignment, float_dimension);
	}

	public void floatComponent(Component float_image) {
		floatItem(float_image, -1, null);
	}

	public void floatComponent(Component float_image, int float_alignment) {
		floatItem(float_image, float_alignment, null);
	}

	public void floatComponent(Component float_image, Dimension float_dimension) {
		floatItem(float_image, -1, float_dimension);
	}

	public void floatComponent(Component float_image, int float_alignment, Dimension float_dimension) {
		floatItem(float_image, float_alignment, float_dimension);
	}

	/**
	  * Queues an item to be placed between lines, across the column, as soon as there is room
	  * for it: at the next line break, in the next column, or in the next frame.
	  * @param float_alignment its horizontal alignment in the column (2 left, 3 right, 4 centre),
	  * or -1 for the frame's float alignment
	  */
	protected void floatItem(Object floatObject, int float_alignment, Dimension float_dimension) {
		if (!(floatObject instanceof Image) && !(floatObject instanceof Icon) && !(floatObject instanceof Component))
			return;
		ensureStarted();
		if (floatObject instanceof Component)
			checkComponent((Component) floatObject);
		ImageRender r = new ImageRender(floatObject, sizeItem(floatObject, float_dimension),
			float_alignment < 0 ? floatAlignment : float_alignment);
		if (float_dimension != null && document != null)
			r.setScaleImage(!document.getPrinter().isImageScalable());
		r.setHyperlinkInfo(getActiveHyperlink());
		for (int i = 0; i < info.floatMarkerList.size(); i++) {
			// the destination is where the float is placed, like a next-location mark
			LocationMarker marker = new LocationMarker(((LocationMarker) info.floatMarkerList.get(i)).getLocationName(),
				LocationMarker.NEXT_LOCATION);
			marker.setAssociatedFloat(r);
			info.floatList.add(marker);
		}
		info.floatMarkerList.clear();
		info.floatList.add(r);
		if (info.currentLine.isEmpty() && !info.suspendFloats)
			pasteFloats(false);
	}

	/**
	  * Takes over the floats another frame could not place.
	  */
	public void addFloats(JCFlowInfo iFlowInfo) {
		if (iFlowInfo != null && iFlowInfo != info)
			info.floatList.addAll(iFlowInfo.floatList);
	}

	/**
	  * Places the queued floats, in order, below the last line while they fit in the column. At
	  * the top of a column the first float is placed even if it is too tall.
	  * @param suspendLocalFloats unused here
	  */
	protected void pasteFloats(boolean suspendLocalFloats) {
		ensureStarted();
		List floats = info.floatList;
		while (!floats.isEmpty()) {
			Render r = (Render) floats.get(0);
			if (r instanceof LocationMarker) {
				r.setLocation(info.insertion);
				renderList.add(r);
				floats.remove(0);
				continue;
			}
			double top = points(info.insertion.getY());
			double h = points(r.getSize().getHeight());
			double w = points(r.getSize().getWidth());
			if (top + h > columnBottom() + EPSILON && top > columnTop() + EPSILON)
				return;
			double left = points(info.leftOfColumn);
			double x = left;
			int alignment = ((ImageRender) r).getAlignment();
			if (alignment == JCTextStyle.ALIGNMENT_RIGHT)
				x = left + points(columnWidth) - w;
			else if (alignment == JCTextStyle.ALIGNMENT_CENTER || alignment == JCTextStyle.ALIGNMENT_JUSTIFY)
				x = left + (points(columnWidth) - w) / 2.0;
			r.setLocation(new Point(JCUnit.POINTS, x, top));
			renderList.add(r);
			floats.remove(0);
			info.insertion.setY(new Measure(JCUnit.POINTS, top + h));
			noteExtent(top + h);
		}
	}

	// ------------------------------------------------------------------ links and locations

	/**
	  * Starts a hyperlink; the content printed until endHyperlink links to the reference.
	  * @param highlight whether linked text is drawn blue and underlined
	  */
	public void beginHyperlink(String reference, boolean external, boolean highlight) {
		hyperlinkInfo = new HyperlinkInfo(reference, external, highlight, null);
		info.hyperlinkInfo = hyperlinkInfo;
	}

	/**
	  * Starts a hyperlink whose text is drawn in the given style.
	  */
	public void beginHyperlink(String reference, boolean external, JCTextStyle altStyle) {
		hyperlinkInfo = new HyperlinkInfo(reference, external, false, altStyle);
		info.hyperlinkInfo = hyperlinkInfo;
	}

	public void endHyperlink() {
		hyperlinkInfo = null;
		info.hyperlinkInfo = null;
	}

	/**
	  * Returns the hyperlink new content belongs to, or null.
	  */
	public HyperlinkInfo getActiveHyperlink() {
		return info.hyperlinkInfo != null ? info.hyperlinkInfo : hyperlinkInfo;
	}

	/**
	  * Names the insertion point as a hyperlink destination.
	  */
	public void markCurrentLocation(String name) {
		addMarker(new LocationMarker(name, LocationMarker.CURRENT_LOCATION));
	}

	/**
	  * Names the place of the next item printed as a hyperlink destination.
	  */
	public void markNextLocation(String name) {
		addMarker(new LocationMarker(name, LocationMarker.NEXT_LOCATION));
	}

	/**
	  * Names the place of the next float as a hyperlink destination.
	  */
	public void markNextFloatLocation(String name) {
		ensureStarted();
		info.floatMarkerList.add(new LocationMarker(name, LocationMarker.NEXT_FLOAT_LOCATION));
	}

	/**
	  * Names a point of the frame as a hyperlink destination.
	  */
	public void markExactLocation(String name, Point p) {
		LocationMarker marker = new LocationMarker(name, LocationMarker.EXACT_LOCATION);
		marker.setLocation(p);
		renderList.add(marker);
	}

	/**
	  * Names a point of the page as a hyperlink destination.
	  */
	public void markExactPageLocation(String name, Point p) {
		if (page != null)
			page.markExactLocation(name, p);
	}

	protected void addMarker(LocationMarker marker) {
		ensureStarted();
		if (!isLineStarted())
			startLine();
		place(getPrinterGraphics(), marker, points(info.insertion.getX()));
	}

	// ------------------------------------------------------------------ completion and status

	/**
	  * Places the pending line. Called when the flow leaves the frame and before a table cell's
	  * frame is measured; the insertion point is then below the content.
	  */
	public void complete() {
		ensureStarted();
		if (!info.currentLine.isEmpty())
			doLineBreak(currentStyle(), false);
		if (!completeReported && document != null && document.getFlow() != null
				&& document.getFlow().getCurrentFrame() == this) {
			completeReported = true;
			document.getFlow().fireFrameCompleted(this);
		}
	}

	/**
	  * Sets the layout status to the lowest of the renders' and subframes' statuses.
	  */
	protected void calcLayoutStatus() {
		super.calcLayoutStatus();
		int status = layoutStatus;
		for (int i = 0; i < renderList.size(); i++) {
			int s = ((Render) renderList.get(i)).getLayoutStatus();
			if (Render.isLayoutLower(status, s))
				status = s;
		}
		layoutStatus = status;
	}

	/**
	  * Evaluates again the macros whose value was not known, such as the number of pages, and
	  * updates the layout status.
	  */
	public void updateLayoutStatus(JCFlow iFlow, JCPage relativePage) {
		if (layoutStatus == TextMacro.MACRO_EVALUATED)
			return;
		int status = updateLayoutStatusOfFrames(iFlow, relativePage);
		for (int i = 0; i < renderList.size(); i++) {
			Render render = (Render) renderList.get(i);
			if (render instanceof MacroRender) {
				MacroRender macroRender = (MacroRender) render;
				if (macroRender.getStatus() != TextMacro.MACRO_EVALUATED)
					macroRender.evaluateMacro(iFlow, relativePage);
			} else {
				render.setLayoutStatus(TextMacro.MACRO_EVALUATED);
			}
			if (Render.isLayoutLower(status, render.getLayoutStatus()))
				status = render.getLayoutStatus();
		}
		layoutStatus = status;
	}

	// ------------------------------------------------------------------ drawing

	/**
	  * Draws the frame: its background, its border, its renders in order, then its subframes
	  * (the cells of its tables). Hyperlinks and destinations are passed to the printer.
	  * @param g graphics whose origin is the frame's top-left corner
	  */
	public void draw(Graphics2D g) {
		double width = points(getEffectiveSize().getWidth());
		double height = isFlexible() ? points(yExtent) : points(effectiveSize.getHeight());
		if (contentsRotation != 0.0)
			g.rotate(Math.toRadians(contentsRotation), width / 2.0, height / 2.0);
		if (color != null) {
			g.setColor(color);
			g.fill(new Rectangle2D.Double(0.0, 0.0, width, height));
		}
		if (border != null && border.getForegroundColor() != null && border.getLineType() != JCDrawStyle.LINE_TYPE_NONE) {
			double b = points(border.getDrawnWidth()) / 2.0;
			double[][] corners = {{b, b}, {width - b, b}, {width - b, height - b}, {b, height - b}, {b, b}};
			Point[] p = new Point[corners.length];
			for (int i = 0; i < corners.length; i++)
				p[i] = new Point(JCUnit.POINTS, corners[i][0], corners[i][1]);
			new com.klg.jclass.sreport.render.LineRender(p, border).draw(g);
		}
		JCPrinter printer = (document != null) ? document.getPrinter() : null;
		boolean links = printer != null && printer.supportsHyperlinks() && !(g instanceof Markup);
		trackingLinkInfo = null;
		trackingUnionRect = null;
		for (int i = 0; i < renderList.size(); i++) {
			Render r = (Render) renderList.get(i);
			if (links)
				trackLink(g, printer, r);
			r.draw(g);
		}
		if (links)
			endLink(printer);
		for (Iterator it = frameList.iterator(); it.hasNext();) {
			JCFrame f = (JCFrame) it.next();
			Graphics2D g2 = (Graphics2D) g.create();
			if (g2 instanceof Graphics2DBase)
				((Graphics2DBase) g2).setFrameRoot();
			double x = points(f.getLocation().getX());
			double y = points(f.getLocation().getY());
			g2.clip(new Rectangle2D.Double(x, y, points(f.getSize().getWidth()), Math.max(0.0, points(f.getSize().getHeight()))));
			g2.translate(x, y);
			JCUnit.Margins mask = f.getClipMask();
			if (mask != null)
				g2.clip(new Rectangle2D.Double(points(mask.getLeft()), points(mask.getTop()), points(mask.getRight()), points(mask.getBottom())));
			f.draw(g2);
			g2.dispose();
		}
	}

	/**
	  * Hands destinations to the printer, and gathers runs of renders with the same hyperlink
	  * into one rectangle.
	  */
	protected void trackLink(Graphics2D g, JCPrinter printer, Render r) {
		AffineTransform t = g.getTransform();
		if (r instanceof LocationMarker) {
			LocationMarker marker = (LocationMarker) r;
			if (marker.getLocationType() != LocationMarker.NEXT_FLOAT_LOCATION) {
				Point2D.Double p = getRenderLocation(r, true, true);
				t.transform(p, p);
				printer.addHyperlinkLocation(p, marker.getLocationName());
			}
			return;
		}
		HyperlinkInfo link = r.getHyperlinkInfo();
		if (link != trackingLinkInfo)
			endLink(printer);
		if (link == null)
			return;
		Point2D.Double p1 = getRenderLocation(r, true, true);
		Point2D.Double p2 = getRenderLocation(r, false, false);
		t.transform(p1, p1);
		t.transform(p2, p2);
		Rectangle2D.Double rect = new Rectangle2D.Double(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y),
			Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
		if (trackingUnionRect == null) {
			trackingLinkInfo = link;
			trackingUnionRect = rect;
		} else {
			trackingUnionRect.add(rect);
		}
	}

	protected void endLink(JCPrinter printer) {
		if (trackingLinkInfo != null && trackingUnionRect != null) {
			Rectangle2D b = trackingUnionRect.getBounds2D();
			printer.addHyperlink(new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight()), trackingLinkInfo);
		}
		trackingLinkInfo = null;
		trackingUnionRect = null;
	}

	/**
	  * Returns a copy of the frame with copies of its renders, layout state and subframes, and
	  * no document.
	  */
	public Object clone() {
		JCFrame f;
		try {
			f = (JCFrame) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		if (margin != null)
			f.margin = (JCUnit.Margins) margin.clone();
		if (clipMask != null)
			f.clipMask = (JCUnit.Margins) clipMask.clone();
		if (effectiveMargin != null)
			f.effectiveMargin = (JCUnit.Margins) effectiveMargin.clone();
		if (effectiveSize != null)
			f.effectiveSize = (Dimension) effectiveSize.clone();
		f.renderList = new Vector(renderList.size());
		for (int i = 0; i < renderList.size(); i++)
			f.renderList.add(((Render) renderList.get(i)).clone());
		JCFlowInfo fi = new JCFlowInfo();
		fi.currentTextStyle = info.currentTextStyle;
		fi.leftOfColumn = (Measure) info.leftOfColumn.clone();
		fi.rightOfColumn = (Measure) info.rightOfColumn.clone();
		fi.topOfFirstLine = (Measure) info.topOfFirstLine.clone();
		fi.lineBegin = (Measure) info.lineBegin.clone();
		fi.lineEnd = (Measure) info.lineEnd.clone();
		fi.insertion = (Point) info.insertion.clone();
		fi.currentColumn = info.currentColumn;
		fi.firstLine = info.firstLine;
		fi.ascender = (Measure) info.ascender.clone();
		fi.descender = (Measure) info.descender.clone();
		fi.leading = (Measure) info.leading.clone();
		fi.height = (Measure) info.height.clone();
		fi.hyperlinkInfo = info.hyperlinkInfo;
		for (int i = 0; i < info.currentLine.size(); i++)
			fi.currentLine.add(((Render) info.currentLine.get(i)).clone());
		f.info = fi;
		f.page = null;
		f.completeReported = false;
		f.trackingLinkInfo = null;
		f.trackingUnionRect = null;
		return f;
	}
}
