package com.klg.jclass.sreport;
import com.klg.jclass.cell.EditorRendererRegistry;
import com.klg.jclass.cell.JCCellRenderer;
import com.klg.jclass.cell.JCComponentCellRenderer;
import com.klg.jclass.cell.JCLightCellRenderer;
import com.klg.jclass.sreport.render.BoxRender;
import com.klg.jclass.sreport.render.LineRender;
import com.klg.jclass.sreport.render.Render;
import com.klg.jclass.sreport.render.TableCellRender;
import com.klg.jclass.table.EditableTableDataModel;
import com.klg.jclass.table.TableDataModel;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.ExpressionVariable;
import com.klg.jclass.util.formulae.MathScalar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

/**
 * AbstractPageTable is an abstract table class. It
 * provides methods necessary for adding and retrieving cells to and from any
 * table.
 *
 */
public abstract class AbstractPageTable {

        protected JCDocument document;
        protected JCPageTable header;
        protected AbstractPageTable mainTable;
	protected List rowList;
	protected List columnList;
	protected JCTableStyle tableStyle;
	protected Cell defaultCell;
	protected int alignment;
	protected int borderMode;
	protected int dominance;
	protected int overflowMode;
	protected int columnCount;
	protected int rowCount;
	protected boolean isHeader;
	protected boolean isComplete;
	
    protected EditableTableDataModel tableData;
// Column overflow strategies for tables: the modes listed below
// describe what happens when columns overflow.
	public static final int OVERFLOW_CLIP_COLUMNS = 1;
	/**
	 * Used as the overflowMode value, which describes how columns that don't fit are handled.
	 */
	public static final int OVERFLOW_WRAP_COLUMNS = 2;
	public static final int OVERFLOW_TEAROFF_COLUMNS = 3;
    public static final int OVERFLOW_WRAP_COLUMNS_NEXT = 4;

	protected static final int BORDER_USE_INHERITED = -1;
	public static final int BORDER_USE_INTERNAL = 1;
	public static final int BORDER_USE_EXTERNAL = 2;
	// dominance indicates in what direction cells in a row or column are assigned
	public static final int ROW_DOMINANCE = 1;
	public static final int COLUMN_DOMINANCE = 2;
	// cell alignment modes
	public static final int CELL_ALIGNMENT_NONE = 1;
	public static final int CELL_ALIGNMENT_TOP = 2;
	public static final int CELL_ALIGNMENT_CENTER = 3;
	public static final int CELL_ALIGNMENT_BOTTOM = 4;
	// for use in cell spanning functions; indicates direction for cell span
	public static final int THIS_CELL = 1;
	public static final int NEXT_CELL = 2;
	// Use these constants when you don't know if a row or column is initialised
	public static final Row UNINITIALISED_ROW = null;
	public static final Cell UNINITIALISED_CELL = null;

	public AbstractPageTable(JCDocument document, List widths) {
		// Each table gets its own clone of STYLE_DEFAULT, so its setters never alter the shared
		// default.
		this(document, widths.toArray(), null, (JCTableStyle)(JCTableStyle.STYLE_DEFAULT.clone()));
	}

	public AbstractPageTable(JCDocument document, List widths, JCTableStyle tstyle) {
		this(document, widths.toArray(), null, tstyle);
	}
	
	public AbstractPageTable(JCDocument document, JCUnit.Measure[] widths) {
		this(document, widths, null, (JCTableStyle)(JCTableStyle.STYLE_DEFAULT.clone()));
	}

	public AbstractPageTable(JCDocument document, JCUnit.Measure[] widths, JCTableStyle tstyle) {
		this(document, widths, null, tstyle);
	}

	public AbstractPageTable(JCDocument document, int columnCount, JCUnit.Measure width) {
		this(document, (AbstractPageTable)null, (JCTableStyle)(JCTableStyle.STYLE_DEFAULT.clone()));
		// initTable ran with columnCount 0, and columnCount is set only after all columns exist.
		// While createColumn runs, getColumn therefore rejects every index.
		for (int i = 0; i < columnCount; i++) {
			this.createColumn(width, i);
		}
		this.columnCount = columnCount;
	}

	public AbstractPageTable(JCDocument document, int columnCount, JCUnit.Measure width, JCTableStyle tstyle) {
		this(document, (AbstractPageTable)null, tstyle);
		for (int i = 0; i < columnCount; i++) {
			this.createColumn(width, i);
		}
		this.columnCount = columnCount;
	}

	/**
	 * Creates a table with the given number of columns.
	 * The column widths are 1 inch
	 */
	public AbstractPageTable(JCDocument document, int columnCount) {
		this(document, columnCount, new JCUnit.Measure(JCUnit.INCHES, 1.0));
	}

	/**
	 * Creates a table with the given number of 1 inch columns
	 * and the given table style.
	 *
	 */
	public AbstractPageTable(JCDocument document, int columnCount, JCTableStyle tstyle) {
		this(document, columnCount, new JCUnit.Measure(JCUnit.INCHES, 1.0), tstyle);
	}

	protected AbstractPageTable(JCDocument document, List widths, AbstractPageTable parent, JCTableStyle tstyle) {
		this(document, widths.toArray(), parent, tstyle);
	}

	protected AbstractPageTable(JCDocument document, JCUnit.Measure[] widths, AbstractPageTable parent, JCTableStyle tstyle) {
		this(document, (Object[])widths, parent, tstyle);
	}
	
	protected AbstractPageTable(JCDocument document, Object[] widths, AbstractPageTable parent, JCTableStyle tstyle) {
		this(document, parent, tstyle);

		// Every entry must be a JCUnit.Measure. A List holding anything else fails here with
		// ClassCastException.
		for (int i = 0; i < widths.length; i++) {
			this.createColumn((JCUnit.Measure) widths[i], i);
		}
		this.columnCount = widths.length;
	}

	protected AbstractPageTable(JCDocument document, AbstractPageTable parent, JCTableStyle tstyle) {
		initTable(document, parent, tstyle);
	}
	
	protected void initTable(JCDocument document, AbstractPageTable parent, JCTableStyle tstyle) {
		
		// A non-null parent makes this a header table of that parent. mainTable is set exactly
		// when isHeader is true, and every inheriting getter below relies on that to reach
		// mainTable.
		if (parent != null) {
			this.isHeader = true;
			this.mainTable = parent;
			// borders inherited by default
			this.borderMode = BORDER_USE_INHERITED;
		} else {
			this.isHeader = false;
			parent = null;
			// By default, use external borders
			this.borderMode = BORDER_USE_EXTERNAL;
		}

		this.header = null;
		// The style is stored as given, not copied. The border, colour and enabled setters write
		// into this object, so tables built with one shared style see each other's changes.
		this.tableStyle = tstyle;

		this.rowList = new Vector();
		this.rowCount = 0;
		
		this.columnList = new Vector();

		this.document = document;
		// A header copies its parent's alignment once, at construction. Later changes on the
		// parent reach it only through the parent's header field in setAlignment.
		if (parent != null)
			this.alignment = parent.getAlignment();
		else
			this.alignment = JCTextStyle.ALIGNMENT_CENTER;
		// The default cell holds this table's default alignment, margins and text style. Header
		// tables skip the top alignment and 2pt margins, so those stay unset on their default
		// cell.
		this.defaultCell = new Cell();
		if (parent == null) { // default alignment for subsidiary headers is inherited
			this.defaultCell.setCellAlignment(CELL_ALIGNMENT_TOP);
			final JCUnit.Measure Margin2pt = new JCUnit.Measure(JCUnit.POINTS, 2.0);
			this.defaultCell.setLeftMargin(Margin2pt);
			this.defaultCell.setRightMargin(Margin2pt);
			this.defaultCell.setTopMargin(Margin2pt);
			this.defaultCell.setBottomMargin(Margin2pt);
		}
		// The text style is copied to the default cell only when it is non-null; otherwise the
		// cell's style is left unset.
		if (tstyle.getTextStyle() != null) {
			this.defaultCell.setStyle(tstyle.getTextStyle());
		}
		this.dominance = ROW_DOMINANCE;
		this.isComplete = false;

	}
	
	/**
	 * Narrows or widens all the columns in a table such that
	 * the table's total width equals the <code>width</code>
	 * given in the <code>frame</code> <em>less</em> the indents
	 * given by the <code>style</code>.
	 *
	 * This method changes the widths of all the <code>Column</code>
	 * objects in the table <strong>and</strong> the widths of
	 * all the columns of any header table.
	 *
	 */
	public void fitToFrame(JCFrame frame, JCTextStyle style) {
		// calculate ratios
		JCUnit.Measure usableWidth = (JCUnit.Measure)(frame.getColumnWidth().clone());
		// The frame width was cloned above, so these subtractions leave the frame's own measure
		// unchanged.
		usableWidth.subtract(style.getLeftIndent());
		usableWidth.subtract(style.getRightIndent());
		JCUnit.Measure columnTotal = new JCUnit.Measure();
		JCUnit.Measure totalBorderWidth = new JCUnit.Measure();
		double ratio;
		
		// get external border widths so they can be subtracted off before
		// adjustment ratio is calculated
		JCUnit.Measure[] borders = this.getColumnBorderWidths();
		// The border array has columnCount + 1 entries. Both edges are added here, so the loop
		// must add only the inner entries 1 to columnCount - 1. Adding borders[i + 1] on the last
		// pass as well would count the right edge twice.
		totalBorderWidth.add(borders[0]);
		totalBorderWidth.add(borders[columnCount]);
		
		for (int i = 0; i < columnCount; i++) {
			columnTotal.add(this.getColumn(i).getWidth());
			// add border widths exactly once
			if (i != columnCount - 1) totalBorderWidth.add(borders[i + 1]);
		}
		// adjust target usable width to exclude space taken up by borders
		usableWidth.subtract(totalBorderWidth);
		// Scale factor that makes the columns fill what is left after indents and borders. For
		// example, a 500pt frame column with 10pt indents on each side leaves 480pt, and 4pt of
		// borders leaves 476pt. Four 100pt columns total 400pt, so the ratio is 1.19 and each
		// column becomes 119pt.
		ratio = (usableWidth.getAs(JCUnit.POINTS)) / columnTotal.getAs(JCUnit.POINTS);
		
		// apply ratio when actually modifying column sizes
		for (int i = 0; i < columnCount; i++) {
			Column column = this.getColumn(i);
			// A header column is scaled by the ratio worked out from the body columns alone. It
			// keeps its proportion to body column i rather than being fitted to the frame on its
			// own.
			Column headercolumn = this.getHeadersColumn(i);
			column.getWidth().multiply(ratio);
			if (headercolumn != null) {
				headercolumn.getWidth().multiply(ratio);
			}
		}
		
	} // fitToFrame

	/**
	 * Returns the column corresponding to column [i] in
	 * the header table (or null if no header).
	 *
	 */
	public Column getHeadersColumn(int i) {
		if (this.getHeaders() != null) {
			return this.getHeaders().getColumn(i);
		} else {
			return null;
		}
	}

	/**
	 * Sets the width of a particular column.
	 * @param i Column number (first is zero)
	 * @param w Desired width
	 */
	public void setColumnWidth(int i, JCUnit.Measure w) {
		this.getColumn(i).setWidth(w);
	}

	/**
	 * Convenience method for sub-classing. Use setColumnWidths(JCUnit.Measure[]) instead.
	 * @param widths 
	 */
	public void setColumnWidths(List widths) {
		this.setColumnWidths(widths.toArray());
	}

	/**
	 * Sets the widths of the columns in the
	 * table.
	 */
	public void setColumnWidths(JCUnit.Measure[] widths) {
		this.setColumnWidths((Object[])widths);
	}
	
	/**
	 * Sets the widths of the columns in the table.
	 * 
	 * @param widths Must be <code>JCUnit.Measure[]</code>.
	 */
	protected void setColumnWidths(Object[] widths) {
		// An array longer than columnCount makes getColumn throw IllegalArgumentException after
		// the earlier columns have already been changed. A shorter array leaves the remaining
		// columns as they were.
		for (int i = 0; i < widths.length; i++) {
			// the cast throws ClassCastException for entries that aren't measures
			this.setColumnWidth(i, (JCUnit.Measure)widths[i]);
		}
	} // setColumnWidths

	/**
	 * Returns the widths of the columns in the table as <code>JCUnit.Measure</code>.
	 *
	 */
	public JCUnit.Measure[] getColumnWidths() {
		JCUnit.Measure[] widths = new JCUnit.Measure[columnCount];
		for (int i = 0; i < columnCount; i++) {
			// Each width is cloned, so callers can change the returned measures without altering
			// the columns.
			widths[i] = (JCUnit.Measure)(this.getColumn(i).getWidth().clone());
		}
		return widths;
	}

	public double[] getColumnWidthsAsPoints() {
		double[] widths = new double[columnCount];
		for (int i = 0; i < columnCount; i++) {
			widths[i] = this.getColumn(i).getWidth().getAs(JCUnit.POINTS);
		}
		return widths;
	}

	/**
	 * Returns the widths of the <em>borders</em> on
	 * this table. The j'th entry in the array is the
	 * width of the border between columns j-1 and j.
	 * The zeroth entry is the width of the border on
	 * the left of the table and the <code>columnCount</code>'th
	 * entry is the width of the border on the right
	 * of the table. Note the array returned has
	 * the length <code>columnCount + 1</code>.
	 *
	 */
	public JCUnit.Measure[] getColumnBorderWidths() {
		JCUnit.Measure[] widths = new JCUnit.Measure[columnCount + 1];
		
		// Left edge: the drawn width of the table's left border when it is enabled, otherwise the
		// left border width reported by column 0.
		if (this.isLeftBorderEnabled()) {
			widths[0] = this.getLeftBorder().getDrawnWidth();
		} else {
			widths[0] = this.getColumn(0).calculateLeftBorderWidth();
		}
		if (this.isRightBorderEnabled()) {
			widths[columnCount] = this.getRightBorder().getDrawnWidth();
		} else {
			widths[columnCount] = this.getColumn(columnCount - 1).getBorderWidth();
		}
		// Borders may be taken from the header, in which case
		// compare the border widths and take the greater one
		// for the table
		for (int i = 0; i < columnCount; i++) {
			// Entry i + 1 is the border to the right of column i. With a header, the wider of the
			// two borders is taken, compared in points and returned as a new POINTS measure. For
			// example, a 1pt body border and a 2pt header border give 2pt.
			Column column = this.getColumn(i);
			Column headercolumn = this.getHeadersColumn(i);
			if (headercolumn == null) {
				widths[i + 1] = column.getBorderWidth();
			} else {
				// use the maximum of the two
				double width = Math.max(column.getBorderWidth().getAs(JCUnit.POINTS),
					headercolumn.getBorderWidth().getAs(JCUnit.POINTS));
				widths[i + 1] = new JCUnit.Measure(JCUnit.POINTS, width);
			}
		}
		return widths;
		
	} // getColumnBorderWidths

	public double[] getColumnBorderWidthsAsPoints() {
		JCUnit.Measure[] widths = this.getColumnBorderWidths();
		// Point values, one per border entry, so the length is columnCount + 1.
		double[] dwidths = new double[widths.length];
		for (int i = 0; i < widths.length; i++) {
			dwidths[i] = widths[i].getAs(JCUnit.POINTS);
		}
		return dwidths;
	}

	/**
	 * Adds a new row to the page table composed of the text
	 * elements in <code>body</code>.
	 *
	 * @param body Text for new row
	 */
	public abstract void addRow(String[] body);

	/**
	 * Adds a new row to the page table composed of the text
	 * elements in <code>body</code> and applying the
	 * style <code>rstyle</code> to the cells in this row.
	 *
	 * @param rstyle Text style for new row
	 * @param body Text for new row
	 */
	public abstract void addRow(JCTextStyle rstyle, String[] body);

	/**
	 * Returns the horizontal alignment assigned to this
	 * table. Table alignment follows the conventions used for
	 * flow elements.
	 *
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * Sets the default horizontal alignment for the table. Table
	 * alignment follows the conventions used for flow elements
	 * (see <code>JCFrame</code>). The alignment is also applied
	 * to the header table, if any.
	 *
	 * @param alignment New alignment
	 */
	public void setAlignment(int alignment) {
		// Only values 1 to 5 are accepted. A new value is also passed on to the header table, so
		// both hold the same alignment.
		if (alignment > 0 && alignment <= 5) {
			this.alignment = alignment;
			if (header != null) header.setAlignment(alignment);
		} else {
			throw new IllegalArgumentException("Unrecognised horizontal alignment");
		}
	}

	public boolean isBackgroundColorInherited() {
		return isHeader && (tableStyle.getBackground() == null);
	}

	public Color getBackgroundColor() {
		if (isBackgroundColorInherited()) {
			return mainTable.getBackgroundColor();
		} else {
			return tableStyle.getBackground();
		}
	}

	/**
	 * Sets the background color for this table.
	 *
	 * @param c Background color for table
	 */
	public void setBackgroundColor(Color c) {
		tableStyle.setBackground(c);
	}

	/**
	 * Returns the border drawing mode to be used when a table
	 * straddles a page break. Header tables with an inherited
	 * mode return the main table's mode.
	 *
	 * @return One of AbstractPageTable.BORDER_USE_EXTERNAL
	 *   or AbstractPageTable.BORDER_USE_INTERNAL
	 *
	 * @see #setBorderMode(int)
	 */
	public int getBorderMode() {
		// This reads mainTable's field directly, so it resolves only one level. That is enough
		// because a table without a parent starts with BORDER_USE_EXTERNAL, and setBorderMode
		// never stores BORDER_USE_INHERITED.
		if (borderMode == BORDER_USE_INHERITED) {
			return mainTable.borderMode;
		} else {
			return borderMode;
		}
	}

	/**
	 * Sets the border drawing mode for this table when it
	 * straddles a page boundary.
	 *
	 * @param newBorderMode One of
	 * 	<code>AbstractPageTable.BORDER_USE_INTERNAL</code> or
	 *      <code>AbstractPageTable.BORDER_USE_EXTERNAL</code>
	 *
	 * @see #getBorderMode()
	 */
	public void setBorderMode(int newBorderMode) {
		// Only 1 (BORDER_USE_INTERNAL) and 2 (BORDER_USE_EXTERNAL) are accepted.
		// BORDER_USE_INHERITED is -1 and is assigned only by initTable, for header tables.
		if (newBorderMode > 0 && newBorderMode <= BORDER_USE_EXTERNAL) {
			this.borderMode = newBorderMode;
		} else {
			throw new IllegalArgumentException("Unrecognised border mode");
		}
	}

	/**
	 * A header table whose style has no top border uses the main table's. A main table returns its
	 * style value as is, even when that value is null.
	 */
	public JCDrawStyle getTopBorder() {
		if (isTopBorderInherited()) {
			return mainTable.getTopBorder();
		} else {
			return tableStyle.getTopBorder();
		}
	}

	public boolean isTopBorderInherited() {
		return isHeader && (tableStyle.getTopBorder() == null);
	}

	/**
	 * Sets the style used to draw the top border.
	 *
	 * @param bstyle New top border style
	 *
	 * @see #getTopBorder()
	 */
	public void setTopBorder(JCDrawStyle bstyle) {
		// The value stored is the one returned by getImmutable, not bstyle itself. A null bstyle
		// throws NullPointerException.
		JCDrawStyle temp = bstyle.getImmutable();
		this.tableStyle.setTopBorder(temp);
	}

	public JCDrawStyle getBottomBorder() {
		if (isBottomBorderInherited()) {
			return mainTable.getBottomBorder();
		} else {
			return tableStyle.getBottomBorder();
		}
	}

	public boolean isBottomBorderInherited() {
		return isHeader && (tableStyle.getBottomBorder() == null);
	}

	/**
	 * Sets the style used to draw the bottom border.
	 * 
	 * @param bstyle New bottom border style
	 *
	 * @see #getBottomBorder()
	 */
	public void setBottomBorder(JCDrawStyle bstyle) {
		JCDrawStyle temp = bstyle.getImmutable();
		this.tableStyle.setBottomBorder(temp);
	}

	public JCDrawStyle getLeftBorder() {
		if (isLeftBorderInherited()) {
			return mainTable.getLeftBorder();
		} else {
			return tableStyle.getLeftBorder();
		}
	}

	public boolean isLeftBorderInherited() {
		return isHeader && (tableStyle.getLeftBorder() == null);
	}

	/**
	 * Sets the style used to draw the left hand border.
	 *
	 * @param bstyle New left border style
	 *
	 * @see #getLeftBorder()
	 */
	public void setLeftBorder(JCDrawStyle bstyle) {
		JCDrawStyle temp = bstyle.getImmutable();
		this.tableStyle.setLeftBorder(temp);
	}

	public JCDrawStyle getRightBorder() {
		if (isRightBorderInherited()) {
			return mainTable.getRightBorder();
		} else {
			return tableStyle.getRightBorder();
		}
	}

	public boolean isRightBorderInherited() {
		return isHeader && (tableStyle.getRightBorder() == null);
	}

	/**
	 * Sets the style used to draw the right hand border.
	 *
	 * @param bstyle New right border style
	 *
	 * @see #getRightBorder()
	 */
	public void setRightBorder(JCDrawStyle bstyle) {
		JCDrawStyle temp = bstyle.getImmutable();
		this.tableStyle.setRightBorder(temp);
	}

	public JCDrawStyle getRowBorder() {
		if (isRowBorderInherited()) {
			return mainTable.getRowBorder();
		} else {
			return tableStyle.getRowBorder();
		}
	}

	public boolean isRowBorderInherited() {
		return isHeader && (tableStyle.getRowBorder() == null);
	}

	/**
	 * Sets the style used to draw the borders between rows.
	 *
	 * @param bstyle New row border style
	 *
	 * @see #getRowBorder()
	 */
	public void setRowBorder(JCDrawStyle bstyle) {
		JCDrawStyle temp = bstyle.getImmutable();
		this.tableStyle.setRowBorder(temp);
	}

	public JCDrawStyle getColumnBorder() {
		if (isColumnBorderInherited()) {
			return mainTable.getColumnBorder();
		} else {
			return tableStyle.getColumnBorder();
		}
	}

	public boolean isColumnBorderInherited() {
		return isHeader && (tableStyle.getColumnBorder() == null);
	}

	/**
	 * Sets the style used to draw the borders between columns.
	 *
	 * @param bstyle New column border style
	 *
	 * @see #getColumnBorder()
	 */
	public void setColumnBorder(JCDrawStyle bstyle) {
		JCDrawStyle temp = bstyle.getImmutable();
		this.tableStyle.setColumnBorder(temp);
	}

	/**
	 * Returns the style for the header border.
	 *
	 */
	public JCDrawStyle getHeaderBorder() {
		// A header table always returns the main table's header border, and its own style value is
		// never read here, even when set.
		if (this.isHeader()) {
			return mainTable.getHeaderBorder();
		} else {
			return tableStyle.getHeaderBorder();
		}
	}

	/**
	 * Returns true if the header border is inherited
	 * and false if otherwise (i.e. borders may be inherited
	 * if they have not been set explicitly for a subsidiary
	 * header).
	 *
	 * Note: if this object is really the main table header (as
	 * opposed to a subheader), the return value is always <code>false</code>.
	 *
	 * @return True iff the header border was not explicitly set for
	 * 	this subheader.
	 */
	public boolean isHeaderBorderInherited() {
		return isHeader && (tableStyle.getHeaderBorder() == null);
	}

	/**
	 * Sets the style for the header border that separates the
	 * headers for the table from the table's contents. Only
	 * the main table's header border can be set explicitly;
	 * trying to set it on a subheader will cause an exception
	 * to be thrown.
	 *
	 * @param bstyle New header border style (non-null)
	 *
	 * @exception IllegalArgumentException above
	 */
	public void setHeaderBorder(JCDrawStyle bstyle) {
		// Don't allow the header border to be explicitly set on a subheader.
		// Trying to do this is an error.
		if (this.isHeader()) {
			throw new IllegalArgumentException("Must set the header border on the main table");
		}
		JCDrawStyle temp = bstyle.getImmutable();
		this.tableStyle.setHeaderBorder(temp);
	}

	/**
	 * Sets the styles used to draw all borders in a table.
	 *
	 * Note that this method sets the header border's style,
	 * which throws an exception on a subheader.
	 *
	 * @param bstyle New border styles
	 *
	 * @see #setRowBorder(JCDrawStyle)
	 * @see #setColumnBorder(JCDrawStyle)
	 * @see #setEdgeBorders(JCDrawStyle)
	 */
	public void setAllBorders(JCDrawStyle bstyle) {
		// Order matters here. setHeaderBorder runs last and throws on a header table, and by then
		// the other six borders have already been changed.
		JCDrawStyle temp = bstyle.getImmutable();
		this.setBottomBorder(temp);
		this.setTopBorder(temp);
		this.setLeftBorder(temp);
		this.setRightBorder(temp);
		this.setRowBorder(temp);
		this.setColumnBorder(temp);
		this.setHeaderBorder(temp);
	}

	/**
	 * Sets the styles used to draw the edge borders of a table
	 * in a uniform fashion. The edge styles are:
	 *
	 * <ul>
	 * <li>The border at the bottom of the table
	 * <li>The border at the top of the table
	 * <li>The border on the left of the table
	 * <li>The border on the right of the table
	 * </ul>
	 *
	 * @param bstyle New edge border styles
	 *
	 * @see #setBottomBorder(JCDrawStyle)
	 * @see #setTopBorder(JCDrawStyle)
	 * @see #setLeftBorder(JCDrawStyle)
	 * @see #setRightBorder(JCDrawStyle)
	 */
	public void setEdgeBorders(JCDrawStyle bstyle) {
		// The header border is not touched, so unlike setAllBorders this never throws on a header
		// table.
		JCDrawStyle temp = bstyle.getImmutable();
		this.setBottomBorder(temp);
		this.setTopBorder(temp);
		this.setLeftBorder(temp);
		this.setRightBorder(temp);
	}

	/**
	 * Sets the style used to draw all horizontal borders in a table.
	 * The horizontal borders are the:
	 *
	 * <ul>
	 * <li>Bottom border of the table
	 * <li>Top border of the table
	 * <li>Header border
	 * <li>Row borders
	 * </ul>
	 *
	 * @param bstyle New border style
	 *
	 * @see #setEdgeBorders(JCDrawStyle)
	 * @see #setVerticalBorders(JCDrawStyle)
	 * @see #setInternalBorders(JCDrawStyle)
	 */
	public void setHorizontalBorders(JCDrawStyle bstyle) {
		JCDrawStyle temp = bstyle.getImmutable();
		this.setBottomBorder(temp);
		this.setTopBorder(temp);
		// On a header table this throws after the bottom and top borders are set, so the row
		// border is left unchanged.
		this.setHeaderBorder(temp);
		this.setRowBorder(temp);
	}

	/**
	 * Sets the style used to draw all internal borders in a table.
	 * The internal borders are the row-to-row borders and the
	 * column-to-column borders.
	 *
	 * @param bstyle New border style
	 *
	 * @see #setEdgeBorders(JCDrawStyle)
	 * @see #setVerticalBorders(JCDrawStyle)
	 * @see #setHorizontalBorders(JCDrawStyle)
	 */
	public void setInternalBorders(JCDrawStyle bstyle) {
		JCDrawStyle temp = bstyle.getImmutable();
		this.setRowBorder(temp);
		this.setColumnBorder(temp);
	}

	/**
	 * Sets the style used to draw all vertical borders in a table.
	 * The vertical borders are the:
	 *
	 * <ul>
	 * <li>Left border of the table
	 * <li>Right border of the table
	 * <li>Column borders
	 * </ul>
	 *
	 * @param bstyle New border style
	 *
	 * @see #setEdgeBorders(JCDrawStyle)
	 * @see #setHorizontalBorders(JCDrawStyle)
	 * @see #setInternalBorders(JCDrawStyle)
	 */
	public void setVerticalBorders(JCDrawStyle bstyle) {
		JCDrawStyle temp = bstyle.getImmutable();
		this.setLeftBorder(temp);
		this.setRightBorder(temp);
		this.setColumnBorder(temp);
	}

	public void setTopBorderEnabled(boolean enable) {
		tableStyle.setTopBorderEnabled(enable);
	}

	/**
	 * Queries whether the top border is enabled. Header
	 * tables with an inherited setting use the main
	 * table's value.
	 *
	 */
	public boolean isTopBorderEnabled() {
		// Inheritance of an enabled flag is decided by the style's own inherited marker, not by a
		// null value as with the border styles.
		if (isHeader && (tableStyle.isTopBorderEnabledInherited())) {
			return mainTable.isTopBorderEnabled();
		} else {
			return tableStyle.isTopBorderEnabled();
		}
	}

	public void setBottomBorderEnabled(boolean enable) {
		tableStyle.setBottomBorderEnabled(enable);
	}
	
	public boolean isBottomBorderEnabled() {
		if (isHeader && (tableStyle.isBottomBorderEnabledInherited())) {
			return mainTable.isBottomBorderEnabled();
		} else {
			return tableStyle.isBottomBorderEnabled();
		}
	}

	public void setLeftBorderEnabled(boolean enable) {
		tableStyle.setLeftBorderEnabled(enable);
	}

	/**
	 * Queries whether the left border is enabled. Header
	 * tables with an inherited setting use the main
	 * table's value.
	 *
	 */
	public boolean isLeftBorderEnabled() {
		if (isHeader && (tableStyle.isLeftBorderEnabledInherited())) {
			return mainTable.isLeftBorderEnabled();
		} else {
			return tableStyle.isLeftBorderEnabled();
		}
	}

	public void setRightBorderEnabled(boolean enable) {
		tableStyle.setRightBorderEnabled(enable);
	}

	public boolean isRightBorderEnabled() {
		if (isHeader && (tableStyle.isRightBorderEnabledInherited())) {
			return mainTable.isRightBorderEnabled();
		} else {
			return tableStyle.isRightBorderEnabled();
		}
	}

	/**
	 * Must be set only on the main table; calling on a subheader
	 * table causes an exception to be thrown <strong>instead</strong>
	 * of setting the header border draw property to true/false.
	 *
	 * @exception IllegalArgumentException above
	 */
	public void setHeaderBorderEnabled(boolean enable) {
		if (this.isHeader()) {
			throw new IllegalArgumentException("Must set the header border properties on the main table");
		}
		tableStyle.setHeaderBorderEnabled(enable);
	}

	/**
	 * Returns whether the header border is enabled for
	 * this <strong>table</strong>. Subheaders always return
	 * the same value as their parent table; their local
	 * setting is ignored.
	 *
	 */
	public boolean isHeaderBorderEnabled() {
		if (this.isHeader()) {
			return mainTable.isHeaderBorderEnabled();
		} else {
			return tableStyle.isHeaderBorderEnabled();
		}
	}

	public void setEdgeBordersEnabled(boolean enable) {
		this.setTopBorderEnabled(enable);
		this.setBottomBorderEnabled(enable);
		this.setLeftBorderEnabled(enable);
		this.setRightBorderEnabled(enable);
	}

	/**
	 * Returns the cell at position (i, j) in the
	 * table where i represents the ith row and j represents
	 * the j'th column.
	 *
	 * @param i Row index of cell to return
	 * @param j Column index of cell to return
	 */
	protected abstract Cell getCell(int i, int j);

	public boolean isDefaultCellAlignmentInherited() {
		return isHeader && defaultCell.isCellAlignmentInherited();
	}

	/**
	 * Returns the default cell vertical alignment for this
	 * table. Note that individual cell alignments do not
	 * set this property.
	 *
	 * @see AbstractPageTable#setDefaultCellAlignment(int)
	 * @see AbstractPageTable.Cell#getCellAlignment()
	 */
	public int getDefaultCellAlignment() {
		if (isDefaultCellAlignmentInherited()) {
			return mainTable.getDefaultCellAlignment();
		} else {
			return defaultCell.getCellAlignment();
		}
	}

	/**
	 * Sets the default cell vertical alignment for the whole table.
	 * Note that individual cell alignments do not set this property.
	 *
	 * @param newAlign One of <code>AbstractPageTable.CELL_ALIGNMENT_NONE,
	 * AbstractPageTable.CELL_ALIGNMENT_TOP, AbstractPageTable.CELL_ALIGNMENT_CENTER,
	 * AbstractPageTable.CELL_ALIGNMENT_BOTTOM</code>
	 *
	 * @see AbstractPageTable#getDefaultCellAlignment()
	 * @see AbstractPageTable.Cell#setCellAlignment(int)
	 */
	
	public void setDefaultCellAlignment(int newAlign) {
		defaultCell.setCellAlignment(newAlign);
	}

	public Column getColumn(int i) {
		// The bound is columnCount, not the list size, so any entries in columnList beyond
		// columnCount cannot be reached.
		if (i < 0 || i >= columnCount) {
			throw new IllegalArgumentException("column index out of range");
		}
		return (Column) columnList.get(i);
	}

	/**
	 * Returns the number of columns in this table.
	 *
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Returns a list of the <code>Column</code> instances in
	 * this table.
	 *
	 */
	public List getColumnList() {
		// This is the live list, not a copy. Changes made through it do not update columnCount.
		return columnList;
	}

	/**
	 * Returns true if this is a header table whose default
	 * text style is inherited from the main table.
	 *
	 */
	public boolean isDefaultStyleInherited() {
		// Both conditions must hold. A main table has no mainTable, so even if its default cell
		// reports an inherited style, its own value is returned.
		return defaultCell.isStyleInherited() && this.isHeader;
	}


	/**
	 * Returns the default text style for this table. Specific
	 * Row and Cell objects can be further qualified in their
	 * own text styles.
	 *
	 */
	public JCTextStyle getDefaultStyle() {
		if (isDefaultStyleInherited()) {
			return mainTable.getDefaultStyle();
		} else {
			return defaultCell.getStyle();
		}
	}

	/**
	 * Sets the default text style for this table. Specific
	 * Row and Cell objects can be further qualified in their
	 * own text styles.
	 *
	 * @param style Default text style for table.
	 *
	 */
	public void setDefaultStyle(JCTextStyle style) {
		defaultCell.setStyle(style);
	}

	/**
	 * Returns true if this is a header table whose default
	 * bottom margin is inherited from the main table.
	 *
	 * @see AbstractPageTable#setDefaultBottomMargin(JCUnit.Measure)
	 * @see AbstractPageTable.Cell#setBottomMargin(JCUnit.Measure)
	 */
	public boolean isDefaultBottomMarginInherited() {
		return defaultCell.isBottomMarginInherited() && this.isHeader;
	}


	public JCUnit.Measure getDefaultBottomMargin() {
		if (isDefaultBottomMarginInherited()) {
			return mainTable.getDefaultBottomMargin();
		} else {
			return defaultCell.getBottomMargin();
		}
	}

	/**
	 * Sets the default bottom margin for the cells in this table.
	 *
	 * @param newMargin New default bottom margin for cells
	 *
	 * @see AbstractPageTable#setDefaultTopMargin(JCUnit.Measure)
	 * @see AbstractPageTable.Cell#setBottomMargin(JCUnit.Measure)
	 */
	public void setDefaultBottomMargin(JCUnit.Measure newMargin) {
		defaultCell.setBottomMargin(newMargin);
	}

	public boolean isDefaultTopMarginInherited() {
		return defaultCell.isTopMarginInherited() && this.isHeader;
	}

	/**
	 * Returns the default top margin for the table's cells
	 * (recall that every cell has its own margins).
	 *
	 * <p>See also: <code>setDefaultTopMargin</code>.</p>
	 *
	 * @see AbstractPageTable#setDefaultTopMargin(JCUnit.Measure)
	 * @see AbstractPageTable.Cell#setTopMargin(JCUnit.Measure)
	 */
	public JCUnit.Measure getDefaultTopMargin() {
		if (this.isDefaultTopMarginInherited()) {
			return mainTable.getDefaultTopMargin();
		} else {
			return defaultCell.getTopMargin();
		}
	}

	/**
	 * Sets the default top margin for the cells in this table.
	 *
	 * @param newMargin New default top margin for cells
	 *
	 * @see AbstractPageTable#setDefaultBottomMargin(JCUnit.Measure)
	 * @see AbstractPageTable.Cell#setTopMargin(JCUnit.Measure)
	 */
	public void setDefaultTopMargin(JCUnit.Measure newMargin) {
		defaultCell.setTopMargin(newMargin);
	}

	public boolean isDefaultLeftMarginInherited() {
		return defaultCell.isLeftMarginInherited() && this.isHeader;
	}

	/**
	 * Returns the default left margin for the table's cells
	 * (recall that every cell has its own margins).
	 *
	 * <p>See also: <code>setDefaultLeftMargin</code>.</p>
	 *
	 * @see AbstractPageTable#setDefaultRightMargin(JCUnit.Measure)
	 * @see AbstractPageTable.Cell#setLeftMargin(JCUnit.Measure)
	 */
	public JCUnit.Measure getDefaultLeftMargin() {
		if (this.isDefaultLeftMarginInherited()) {
			return mainTable.getDefaultLeftMargin();
		} else {
			return defaultCell.getLeftMargin();
		}
	}

	/**
	 * Sets the default left margin for the cells in this table.
	 *
	 * @param newMargin New default left margin for cells
	 *
	 * @see AbstractPageTable#setDefaultRightMargin(JCUnit.Measure)
	 * @see AbstractPageTable.Cell#setLeftMargin(JCUnit.Measure)
	 */
	public void setDefaultLeftMargin(JCUnit.Measure newMargin) {
		defaultCell.setLeftMargin(newMargin);
	}

	public boolean isDefaultRightMarginInherited() {
		return defaultCell.isRightMarginInherited() && this.isHeader;
	}

	/**
	 * Returns the default right margin for the table's cells
	 * (recall that every cell has its own margins).
	 *
	 * <p>See also: <code>setDefaultRightMargin</code>.</p>
	 *
	 * @see AbstractPageTable#setDefaultLeftMargin(JCUnit.Measure)
	 * @see AbstractPageTable.Cell#setRightMargin(JCUnit.Measure)
	 */
	public JCUnit.Measure getDefaultRightMargin() {
		if (this.isDefaultRightMarginInherited()) {
			return mainTable.getDefaultRightMargin();
		} else {
			return defaultCell.getRightMargin();
		}
	}

	/**
	 * Sets the default right margin for the cells in this table.
	 *
	 * @param newMargin New default right margin for cells
	 *
	 * @see AbstractPageTable#setDefaultLeftMargin(JCUnit.Measure)
	 * @see AbstractPageTable.Cell#setRightMargin(JCUnit.Measure)
	 */
	public void setDefaultRightMargin(JCUnit.Measure newMargin) {
		defaultCell.setRightMargin(newMargin);
	}

	/**
	 * Returns the table data model holding the tabular data
	 * of this table, or null if there is none.
	 *
	 */
	public TableDataModel getTableData() {
		return tableData;
	}

	/**
	 * Returns the <code>JCDocument</code> associated with
	 * this PageTable.
	 *
	 */
	public JCDocument getDocument() {
		return document;
	}
    
    public void setDocument( JCDocument aDoc) {
	document = aDoc;
	// Walks the whole rowCount by columnCount grid. UNINITIALISED_CELL is null, so the test skips
	// empty positions before getFrameRaw is called, and cells without a frame are left unchanged.
	for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                com.klg.jclass.sreport.AbstractPageTable.Cell c = getCellRaw(i, j);
		if (c != AbstractPageTable.UNINITIALISED_CELL && c.getFrameRaw() != null) {
                    c.getFrameRaw().setDocument( aDoc );
                }
            }
        }
    }
	

	/**
	 * Returns the dominance mode for this table, such as row
	 * dominance, or column dominance.
	 *
	 */
	public int getRowColumnDominance() {
		return dominance;
	}

    public void setRowColumnDominance(int dominance) {
        if (dominance <= 0 || dominance > 2) {
            throw new IllegalArgumentException("Unrecognised row/column dominance");
        }

        this.dominance = dominance;
    }

    public JCPageTable getHeaders() {
        return this.header;
    }

    public JCPageTable createHeaders() {
        if (this.isHeader) {
            throw new IllegalArgumentException("Can't create headers for headers");
        }

        List widths = new Vector();

        for(int index = 0; index < this.columnCount; ++index) {
            widths.add(((Column)this.columnList.get(index)).getWidth());
        }

        this.header = new JCPageTable(this.document, widths, this, this.tableStyle.getHeaderStyle());
        return this.header;
    }

    public boolean hasHeaders() {
        return this.header != null;
    }

    public boolean isHeader() {
        return this.isHeader;
    }

    public int getOverflowMode() {
        return this.overflowMode;
    }

    public void setOverflowMode(int mode) {
        if (mode > 0 && mode <= 4 && mode != 3) {
            this.overflowMode = mode;
        } else {
            throw new IllegalArgumentException("Unrecognised overflow mode");
        }
    }

    protected abstract AbstractPageTable.Row getRow(int rowIndex);

    public int getRowCount() {
        return this.rowCount;
    }

    protected List getRowList() {
        return this.rowList;
    }

    public JCUnit.Measure getColumnRangeWidth(int startColumn, int endColumn) {
        if (startColumn >= 0 && endColumn < this.columnCount) {
            AbstractPageTable.Column column = this.getColumn(startColumn);
            JCUnit.Measure width = column.getLeftBorderWidth(true);

            for(int index = startColumn + 1; index <= endColumn; ++index) {
                width.add(column.getWidth());
                width.add(column.getBorderWidth());
                column = this.getColumn(index);
            }

            width.add(column.getWidth());
            width.add(column.getRightBorderWidth(true));
            return width;
        } else {
            throw new IllegalArgumentException("Invalid column range");
        }
    }

    /**
     * Returns the last column that fits in width, starting at startColumn, and writes the width
     * actually used into calculatedWidth. A range whose width equals the available width counts as
     * fitting. If even startColumn alone is too wide, it is still returned with its own width, so
     * the caller always advances. For example, with range widths 1, 2 and 3 and width 2.5, the
     * loop stops at range 0..2, backs off to column 1, and calculatedWidth becomes 2.
     */
    public int getColumnSet(int startColumn, JCUnit.Measure width, JCUnit.Measure calculatedWidth) {
        int endColumn = startColumn;

        JCUnit.Measure fittingWidth;
        JCUnit.Measure rangeWidth;
        // fittingWidth trails one step behind rangeWidth, so after the loop it holds the width of
        // the last range known to fit.
        for(fittingWidth = new JCUnit.Measure(); width.greaterThan(rangeWidth = this.getColumnRangeWidth(startColumn, endColumn)) && endColumn < this.columnCount - 1; ++endColumn) {
            fittingWidth = rangeWidth;
        }

        // The loop also stops at the last column, so the last range may still fit. It is kept only
        // when width is not less than it.
        if (width.lessThan(rangeWidth) && endColumn > startColumn) {
            --endColumn;
        } else {
            fittingWidth = rangeWidth;
        }

        calculatedWidth.assign(fittingWidth);
        return endColumn;
    }

    public void drawTablePart(JCFrame frame, int startRow, int startColumn, int endRow, int endColumn, boolean hasTopRow, boolean hasBottomRow, boolean isOverhang, JCUnit.Measure cursorY, JCUnit.Measure availableHeight, JCUnit.Measure availableWidth) {
        this.drawTablePart(frame, new AbstractPageTable.TableRegion(startRow, endRow, startColumn, endColumn, hasTopRow, hasBottomRow), isOverhang, cursorY, availableHeight, availableWidth);
    }

    public void drawTablePart(JCFrame frame, AbstractPageTable.TableRegion region, boolean hasOverhang, JCUnit.Measure cursorY, JCUnit.Measure availableHeight, JCUnit.Measure availableWidth) {
        int tableAlignment = this.isHeader ? this.mainTable.getAlignment() : this.alignment;
        JCFlowInfo flowInfo = frame.getFlowInfo();
        JCUnit.Measure tableLeft = (JCUnit.Measure)flowInfo.leftOfColumn.clone();
        JCUnit.Measure insertionY = flowInfo.insertion.getY();
        // Alignment 3 puts the table's right edge on the right edge of the frame column.
        // Alignments 4 and 5 centre it: with a column width of 6 and availableWidth of 4, the
        // table starts 1 in from the column's left.
        if (this.alignment == JCTextStyle.ALIGNMENT_RIGHT) {
            tableLeft.add(frame.getColumnWidth());
            tableLeft.subtract(availableWidth);
        } else if (this.alignment == JCTextStyle.ALIGNMENT_CENTER || this.alignment == JCTextStyle.ALIGNMENT_JUSTIFY) {
            JCUnit.Measure offset = (JCUnit.Measure)frame.getColumnWidth().clone();
            offset.subtract(availableWidth);
            offset.divide(2.0);
            tableLeft.add(offset);
        }

        JCUnit.Measure otherWidth;
        JCUnit.Measure bottomBorderWidth;
        JCUnit.Measure leftBorderWidth;
        JCUnit.Measure rightBorderWidth;
        // Edges that are interior to the table use the column border. In border mode 2 every piece
        // of a split table gets the outer table border instead. Where header and body meet, the
        // wider of the two widths is used so the edges line up.
        if (region.startColumn != 0 && this.getBorderMode() != BORDER_USE_EXTERNAL) {
            leftBorderWidth = this.getColumn(region.startColumn).getCachedLeftBorderWidth();
            if (this.isHeader) {
                otherWidth = this.mainTable.getColumn(region.startColumn).getCachedLeftBorderWidth();
                if (otherWidth.greaterThan(leftBorderWidth)) {
                    leftBorderWidth = otherWidth;
                }
            } else if (this.hasHeaders() && region.hasTopRow) {
                otherWidth = this.header.getColumn(region.startColumn).getCachedLeftBorderWidth();
                if (otherWidth.greaterThan(leftBorderWidth)) {
                    leftBorderWidth = otherWidth;
                }
            }
        } else {
            if (this.isLeftBorderEnabled()) {
                leftBorderWidth = this.getLeftBorder().getDrawnWidth();
            } else {
                leftBorderWidth = this.getColumn(region.startColumn).getCachedLeftBorderWidth();
            }

            if (this.isHeader) {
                if (this.mainTable.isLeftBorderEnabled()) {
                    otherWidth = this.mainTable.getLeftBorder().getDrawnWidth();
                } else {
                    otherWidth = this.mainTable.getColumn(region.startColumn).getCachedLeftBorderWidth();
                }

                if (otherWidth.greaterThan(leftBorderWidth)) {
                    leftBorderWidth = otherWidth;
                }
            } else if (this.hasHeaders() && region.hasTopRow) {
                if (this.header.isLeftBorderEnabled()) {
                    otherWidth = this.header.getLeftBorder().getDrawnWidth();
                } else {
                    otherWidth = this.header.getColumn(region.startColumn).getCachedLeftBorderWidth();
                }

                if (otherWidth.greaterThan(leftBorderWidth)) {
                    leftBorderWidth = otherWidth;
                }
            }
        }

        // Only half of a border lies inside the table area, so only half shifts the cells.
        leftBorderWidth.divide(2.0);
        if (region.endColumn != this.columnCount - 1 && this.getBorderMode() != BORDER_USE_EXTERNAL) {
            rightBorderWidth = this.getColumn(region.endColumn).getBorderWidth();
            if (this.isHeader) {
                otherWidth = this.mainTable.getColumn(region.endColumn).getBorderWidth();
                if (otherWidth.greaterThan(rightBorderWidth)) {
                    rightBorderWidth = otherWidth;
                }
            } else if (this.hasHeaders() && region.hasTopRow) {
                otherWidth = this.header.getColumn(region.endColumn).getBorderWidth();
                if (otherWidth.greaterThan(rightBorderWidth)) {
                    rightBorderWidth = otherWidth;
                }
            }
        } else {
            if (this.isRightBorderEnabled()) {
                rightBorderWidth = this.getRightBorder().getDrawnWidth();
            } else {
                rightBorderWidth = this.getColumn(region.endColumn).getBorderWidth();
            }

            if (this.isHeader) {
                if (this.mainTable.isRightBorderEnabled()) {
                    otherWidth = this.mainTable.getRightBorder().getDrawnWidth();
                } else {
                    otherWidth = this.mainTable.getColumn(region.endColumn).getBorderWidth();
                }

                if (otherWidth.greaterThan(rightBorderWidth)) {
                    rightBorderWidth = otherWidth;
                }
            } else if (this.hasHeaders() && region.hasTopRow) {
                if (this.header.isRightBorderEnabled()) {
                    otherWidth = this.header.getRightBorder().getDrawnWidth();
                } else {
                    otherWidth = this.header.getColumn(region.endColumn).getBorderWidth();
                }

                if (otherWidth.greaterThan(rightBorderWidth)) {
                    rightBorderWidth = otherWidth;
                }
            }
        }

        rightBorderWidth.divide(2.0);
        JCUnit.Measure cellsLeft = (JCUnit.Measure)tableLeft.clone();
        cellsLeft.add(leftBorderWidth);
        JCUnit.Measure cellsRight = (JCUnit.Measure)tableLeft.clone();
        cellsRight.add(availableWidth);
        cellsRight.subtract(rightBorderWidth);
        // The first row of this piece is flagged so that it draws a top edge even when it is not
        // row 0.
        if (region.hasTopRow) {
            this.getRow(region.startRow).isTopOfSection = true;
        }

        JCUnit.Measure topBorderWidth = new JCUnit.Measure();
        JCUnit.Measure topOffset;
        // When headers are drawn above this piece, the header supplies the top edge, so the body
        // cells start with no offset.
        if (this.hasHeaders() && region.hasTopRow) {
            topOffset = new JCUnit.Measure();
            topBorderWidth.assign(topOffset);
        } else if (region.startRow != 0 && (!region.hasTopRow || this.getBorderMode() != BORDER_USE_EXTERNAL)) {
            if (!hasOverhang && (!region.hasTopRow || this.getBorderMode() != BORDER_USE_INTERNAL)) {
                // The border belongs to the previous row, so the cells start above it
                topOffset = this.getRow(region.startRow).calculateTopBorderWidth();
                topBorderWidth.assign(topOffset);
                topOffset.multiply(-1.0);
            } else {
                topOffset = this.getRow(region.startRow).calculateTopBorderWidth();
                topBorderWidth.assign(topOffset);
            }
        } else {
            if (this.isTopBorderEnabled()) {
                topOffset = this.getTopBorder().getDrawnWidth();
            } else {
                topOffset = this.getRow(region.startRow).calculateTopBorderWidth();
            }

            topBorderWidth.assign(topOffset);
        }

        JCUnit.Measure halfTopOffset = (JCUnit.Measure)topOffset.clone();
        halfTopOffset.divide(2.0);
        JCUnit.Measure halfTopBorder = (JCUnit.Measure)topBorderWidth.clone();
        halfTopBorder.divide(2.0);
        // A header's bottom edge is the separator from the body. It uses the header border if
        // enabled, otherwise the last header row's border.
        if (this.isHeader) {
            if (this.isHeaderBorderEnabled()) {
                bottomBorderWidth = this.getHeaderBorder().getDrawnWidth();
            } else {
                bottomBorderWidth = this.getRow(this.rowCount - 1).getBorderWidth();
            }
        } else if (region.endRow != this.rowCount - 1 && (!region.hasBottomRow || this.getBorderMode() != BORDER_USE_EXTERNAL)) {
            bottomBorderWidth = this.getRow(region.endRow).getBorderWidth();
        } else if (this.isBottomBorderEnabled()) {
            bottomBorderWidth = this.getBottomBorder().getDrawnWidth();
        } else {
            bottomBorderWidth = this.getRow(region.endRow).getBorderWidth();
        }

        JCUnit.Measure halfBottomBorder = (JCUnit.Measure)bottomBorderWidth.clone();
        halfBottomBorder.divide(2.0);
        JCUnit.Measure cellsTop = (JCUnit.Measure)insertionY.clone();
        cellsTop.add(cursorY);
        cellsTop.add(halfTopOffset);
        JCUnit.Measure cellsBottom = (JCUnit.Measure)insertionY.clone();
        cellsBottom.add(cursorY);
        cellsBottom.add(availableHeight);
        cellsBottom.subtract(halfBottomBorder);
        // Backgrounds are added to the render list first, then the header, then borders, then cell
        // contents. Each later item comes after those drawn beneath it.
        this.drawTableBackgrounds(frame, region, cellsLeft, cellsTop, cellsRight, cellsBottom);
        if (region.hasTopRow && this.hasHeaders()) {
            int lastHeaderRow = this.header.getRowCount() - 1;
            AbstractPageTable.TableRegion headerRegion = new AbstractPageTable.TableRegion(0, lastHeaderRow, region.startColumn, region.endColumn, true, true, region);
            // The header gets a zero cursor and cursorY as its available height, so it fills the
            // space above this piece's cursor.
            this.header.drawTablePart(frame, headerRegion, true, new JCUnit.Measure(), cursorY, availableWidth);
        }

        this.drawTableBorders(frame, region, cellsLeft, cellsTop);
        // This adds the second half of the left border, so contents begin past the full border
        // width.
        cellsLeft.add(leftBorderWidth);
        cellsTop.add(halfTopBorder);
        this.pasteCells(frame, region.startRow, region.startColumn, region.endRow, region.endColumn, cellsLeft, cellsTop);
    }

    /**
     * Columns are appended, so index must equal the current size of columnList. Alternating column
     * colours apply only when the style alternates by column: even indexes get c1 and odd indexes
     * get c2.
     */
    protected void createColumn(JCUnit.Measure width, int index) {
        AbstractPageTable.Column column;
        this.columnList.add(column = new AbstractPageTable.Column(width, index));
        if (this.tableStyle.getAlternate() != null && !this.tableStyle.getAlternate().rowOriented) {
            if (index % 2 == 0) {
                column.setBackgroundColor(this.tableStyle.getAlternate().c1);
            } else {
                column.setBackgroundColor(this.tableStyle.getAlternate().c2);
            }
        }

    }

    /**
     * Returns the widest left border among this table, its header and its main table, so stacked
     * header and body edges match.
     */
    protected JCUnit.Measure getLeftBorderWidth() {
        JCUnit.Measure width = this.getLeftBorder().getDrawnWidth();
        JCUnit.Measure otherWidth;
        if (this.hasHeaders()) {
            otherWidth = this.header.getLeftBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        if (this.isHeader) {
            otherWidth = this.mainTable.getLeftBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        return width;
    }

    protected JCUnit.Measure getRightBorderWidth() {
        JCUnit.Measure width = this.getRightBorder().getDrawnWidth();
        JCUnit.Measure otherWidth;
        if (this.hasHeaders()) {
            otherWidth = this.header.getRightBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        if (this.isHeader) {
            otherWidth = this.mainTable.getRightBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        return width;
    }

    protected JCUnit.Measure getColumnBorderWidth() {
        JCUnit.Measure width = this.getColumnBorder().getDrawnWidth();
        JCUnit.Measure otherWidth;
        if (this.hasHeaders()) {
            otherWidth = this.header.getColumnBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        if (this.isHeader) {
            otherWidth = this.mainTable.getColumnBorder().getDrawnWidth();
            if (otherWidth.greaterThan(width)) {
                width = otherWidth;
            }
        }

        return width;
    }

    /**
     * A missing row and a row whose cell list is shorter than columnIndex both give
     * UNINITIALISED_CELL. Out-of-range indexes return null, which compares equal to it.
     */
    protected AbstractPageTable.Cell getCellRaw(int rowIndex, int columnIndex) {
        if (rowIndex >= 0 && rowIndex < this.rowCount && columnIndex >= 0 && columnIndex < this.columnCount) {
            AbstractPageTable.Row row;
            if ((row = (AbstractPageTable.Row)this.rowList.get(rowIndex)) == UNINITIALISED_ROW) {
                return UNINITIALISED_CELL;
            } else {
                List cellList;
                if (columnIndex >= (cellList = row.getCellList()).size()) {
                    return UNINITIALISED_CELL;
                } else {
                    return (AbstractPageTable.Cell)cellList.get(columnIndex);
                }
            }
        } else {
            return null;
        }
    }

    protected JCDrawStyle getRawBottomBorder(int rowIndex, int columnIndex, AbstractPageTable.TableRegion region) {
        // For the row just above a piece that starts a page, the edge comes from the header's last
        // row if there is one. Otherwise it comes from the top edge of the first cell of the
        // piece.
        if (region.hasTopRow && rowIndex < region.startRow && (columnIndex >= 0 || columnIndex < this.columnCount)) {
            if (this.hasHeaders()) {
                return this.header.getRawBottomBorder(this.header.rowCount - 1, columnIndex, new AbstractPageTable.TableRegion(0, this.header.rowCount - 1, region.startColumn, region.endColumn, true, true, region));
            } else {
                AbstractPageTable.Cell belowCell = this.getCellRaw(rowIndex + 1, columnIndex);
                return (belowCell == UNINITIALISED_CELL ? this.getRow(rowIndex + 1).getTopBorderStyle() : belowCell.getTopEdgeStyle(region));
            }
        } else if (rowIndex >= 0 && rowIndex < this.rowCount && columnIndex >= 0 && columnIndex < this.columnCount) {
            AbstractPageTable.Cell cell;
            // An empty cell falls back to the row's border style.
            return (cell = this.getCellRaw(rowIndex, columnIndex)) == UNINITIALISED_CELL ? this.getRow(rowIndex).getBorderStyle() : cell.getBottomEdgeStyle(region);
        } else {
            return null;
        }
    }

    private JCDrawStyle getRawRightBorder(int rowIndex, int columnIndex, AbstractPageTable.TableRegion region) {
        // For the column just left of the region, the edge is the left edge of the first cell in
        // the region. If that cell is empty, the column's left border style is used.
        if (columnIndex < region.startColumn && (rowIndex >= 0 || rowIndex < this.rowCount)) {
            AbstractPageTable.Cell nextCell = this.getCellRaw(rowIndex, columnIndex + 1);
            return (nextCell == UNINITIALISED_CELL ? this.getColumn(columnIndex + 1).getLeftBorderStyle() : nextCell.getLeftEdgeStyle(region));
        } else if (rowIndex >= 0 && rowIndex < this.rowCount && columnIndex >= 0 && columnIndex < this.columnCount) {
            AbstractPageTable.Cell cell;
            return (cell = this.getCellRaw(rowIndex, columnIndex)) == UNINITIALISED_CELL ? this.getColumn(columnIndex).getBorderStyle() : cell.getRightEdgeStyle(region);
        } else {
            return null;
        }
    }

    private void drawBackground(JCFrame frame, Color color, JCUnit.Measure left, JCUnit.Measure top, JCUnit.Measure right, JCUnit.Measure bottom) {
        JCDrawStyle style;
        // One immutable fill style is created per colour, under a name built from the colour, and
        // is then reused by later calls.
        if ((style = JCDrawStyle.stringToStyle("__tableFillStyle" + color.toString())) == null) {
            (style = new JCDrawStyle("__tableFillStyle" + color.toString())).setFillForegroundColor(color);
            style.makeImmutable();
        }

        JCUnit.Point topLeft;
        // The point takes the horizontal measure's units, so the vertical value is converted into
        // them when the units differ.
        if (left.units == top.units) {
            topLeft = new JCUnit.Point(left.units, left.distance, top.distance);
        } else {
            topLeft = new JCUnit.Point(left.units, left.distance, top.getAs(left.units));
        }

        JCUnit.Point bottomRight;
        if (right.units == bottom.units) {
            bottomRight = new JCUnit.Point(right.units, right.distance, bottom.distance);
        } else {
            bottomRight = new JCUnit.Point(right.units, right.distance, bottom.getAs(right.units));
        }

        List renderList = frame.getRenderList();
        BoxRender render;
        (render = new BoxRender(topLeft, bottomRight, style.getImmutable())).setFilled(true);
        renderList.add(render);
    }

    /**
     * This throws on an empty or out-of-range row or column range. Each row is drawn from the
     * bottom of the previous one.
     */
    private void drawCellBackgrounds(JCFrame frame, int startRow, int startColumn, int endRow, int endColumn, boolean hasTopRow, boolean hasBottomRow, JCUnit.Measure originX, JCUnit.Measure originY) {
        if (startRow >= 0 && endRow < this.rowCount && startRow <= endRow) {
            if (startColumn >= 0 && endColumn < this.columnCount && startColumn <= endColumn) {
                JCUnit.Measure cellLeft = new JCUnit.Measure();
                JCUnit.Measure cellTop = (JCUnit.Measure)originY.clone();
                JCUnit.Measure cellRight = new JCUnit.Measure();
                JCUnit.Measure cellBottom = new JCUnit.Measure();
                JCUnit.Measure[] columnWidths = new JCUnit.Measure[endColumn - startColumn + 1];
                JCUnit.Measure headerBorderOffset;
                // On a piece that starts below headers, the first row's background is raised by
                // half the header separator, so no gap shows under it.
                if (hasTopRow && this.hasHeaders()) {
                    if (this.isHeaderBorderEnabled()) {
                        headerBorderOffset = this.getHeaderBorder().getDrawnWidth();
                    } else {
                        headerBorderOffset = this.header.getRow(this.header.rowCount - 1).getBorderWidth();
                    }

                    headerBorderOffset.divide(2.0);
                } else {
                    headerBorderOffset = new JCUnit.Measure();
                }

                for(int rowIndex = startRow; rowIndex <= endRow; ++rowIndex) {
                    cellBottom.assign(cellTop);
                    // cellBottom is set before cellTop is raised, so only the first row's
                    // background grows by the offset.
                    cellBottom.add(this.getRow(rowIndex).getDrawnHeight(hasTopRow && rowIndex == startRow, hasBottomRow && rowIndex == endRow));
                    if (rowIndex == startRow) {
                        cellTop.subtract(headerBorderOffset);
                    }

                    cellLeft.assign(originX);

                    for(int columnIndex = startColumn; columnIndex <= endColumn; ++columnIndex) {
                        // Column widths are computed on the first row and reused for the rest. The
                        // first and last columns of the piece get their edge-adjusted widths.
                        if (rowIndex == startRow) {
                            columnWidths[columnIndex - startColumn] = this.getColumn(columnIndex).getDrawnWidth(columnIndex == startColumn, columnIndex == endColumn);
                        }

                        cellRight.assign(cellLeft);
                        cellRight.add(columnWidths[columnIndex - startColumn]);
                        AbstractPageTable.Cell cell;
                        if ((cell = this.getCellRaw(rowIndex, columnIndex)) != UNINITIALISED_CELL) {
                            // A spanned position is resolved to the owning cell through getCell,
                            // so the spanning cell's colour fills each covered slot.
                            if (cell.isSpanned()) {
                                cell = this.getCell(rowIndex, columnIndex);
                            }

                            // Cells that inherit their colour are skipped, since the row or column
                            // background is drawn separately. Spanned cells are always painted.
                            if (cell.isSpanned() || !cell.isBackgroundColorInherited()) {
                                Color backgroundColor;
                                if ((backgroundColor = cell.getBackgroundColor()) == null) {
                                    // With no cell colour, the frame colour is used. If that is
                                    // also null, nothing is drawn.
                                    backgroundColor = frame.getColor();
                                }

                                if (backgroundColor != null) {
                                    this.drawBackground(frame, backgroundColor, cellLeft, cellTop, cellRight, cellBottom);
                                }
                            }
                        }

                        cellLeft.assign(cellRight);
                    }

                    cellTop.assign(cellBottom);
                }

            } else {
                throw new IllegalArgumentException("Invalid column range");
            }
        } else {
            throw new IllegalArgumentException("Invalid row range");
        }
    }

	/**
	 * Paints a set of row backgrounds for this portion of the table.
	 *
	 * @param abs    The frame to render into.
	 * @param rowNum The starting row to draw backgrounds for (inclusive).
	 * @param lastRow The last row to draw backgrounds for (inclusive).
	 * @param startCol The starting column to draw backgrounds for (inclusive).
	 * @param lastCol The last column to draw backgrounds for (inclusive).
	 * @param includeTop Whether the table begins with a repeating top row.
	 * @param includeBottom Whether the table ends with a repeating bottom row.
	 * @param rowOrigin The horizontal offset at which the first column will be drawn.
	 * @param colOrigin The vertical offset at which the first row will be drawn.
	 * @param width   Unused.
	 */
	private void drawRowBackgrounds(JCFrame abs, int rowNum,
								   int lastRow, int startCol,
								   int lastCol, boolean includeTop,
								   boolean includeBottom,
								   JCUnit.Measure rowOrigin,
								   JCUnit.Measure colOrigin,
								   JCUnit.Measure width)
	{
		// Rows must satisfy 0 <= rowNum <= lastRow < rowCount. An empty range throws rather than
		// drawing nothing. Columns are not checked here.
		if (rowNum < 0 || lastRow >= rowCount || rowNum > lastRow)
			throw new IllegalArgumentException("Invalid row range");

		// Cloned because top is advanced row by row; the caller's origin stays put.
		JCUnit.Measure top = (JCUnit.Measure)colOrigin.clone();
		int row;
		JCUnit.Measure height = new JCUnit.Measure();

		/*
		** If the top row is included below headers, then we pull up by
		** half the header border width.
		*/
		JCUnit.Measure halfHeaderHeight;
		if (!includeTop || !hasHeaders())
			halfHeaderHeight = new JCUnit.Measure();
		else {
			if (isHeaderBorderEnabled())
				halfHeaderHeight =
					getHeaderBorder().getDrawnWidth();
			else
				halfHeaderHeight =
					header.getRow(header.rowCount-1).getBorderWidth();
			// For example, a 4pt header line lifts the first row's top by 2pt, so its colour meets
			// the centre of that line.
			halfHeaderHeight.divide(2.0);
		}

		/*
		** We key off of the background color for the row and draw it in
		** runs of unspanned cells, starting from the left-hand side.
		*/
		for (row = rowNum; row <= lastRow; row++) {
			Row rowObj = getRow(row);
			// height holds the row's bottom edge, not a size: top plus drawn height. The
			// repeating-row flags apply only to the first and last rows.
			height.assign(top);
			height.add(rowObj.getDrawnHeight(
				includeTop && row == rowNum,
				includeBottom && row == lastRow));

			// This runs after the bottom edge is fixed, so only the top moves up and the row grows
			// by half the header line.
			if (includeTop && row == rowNum)
				top.subtract(halfHeaderHeight);

			/* If there's no row color, don't even look at it. */
			if (!rowObj.isBackgroundColorInherited()) {
				Color color = rowObj.getBackgroundColor();
				JCUnit.Measure leftStart =
						(JCUnit.Measure)rowOrigin.clone();
				JCUnit.Measure leftRun = (JCUnit.Measure)leftStart.clone();
				int col;
				// -1 means no run is open. Any other value only marks an open run.
				int runSt = -1;

				for (col = startCol; col <= lastCol; col++) {
					Cell cell = getCellRaw(row, col);
					// Null cells count as unspanned and are painted. Spanned cells break the run
					// but still advance leftRun.
					if (cell == UNINITIALISED_CELL ||
					    !cell.isSpanned()) {
						if (runSt < 0)
							leftStart =
								(JCUnit.Measure)leftRun.clone();
						leftRun.add(getColumn(col).getDrawnWidth(
							col == startCol,
							col == lastCol));
						runSt = col;
					} else {
						/* We need to flush the background. */
						if (runSt >= 0) {
							// drawBackground takes left, top, right and bottom edges. leftRun is
							// the run's right edge.
							drawBackground(abs, color,
								leftStart,
								top,
								leftRun,
								height);
							runSt = -1;
							leftStart =
								(JCUnit.
								 Measure)leftRun
								   .clone();
						}

						/*
						** We also need to account for
						** the size of this column
						** since it isn't colored.
						*/
						leftRun.add(getColumn(col).getDrawnWidth(
							col == startCol,
							col == lastCol));
					}
				}

				// Flushes a run that reaches lastCol.
				if (runSt >= 0)
					drawBackground(abs, color, leftStart, top,
						leftRun, height);

			} /* else the row color is inherited, don't draw */

			/*
			** Now we have drawn this row, and we need to
			** move down.
			*/
			top.assign(height);

		}
	}

	/**
	 * Paints a set of column backgrounds for this portion of the table.
	 *
	 * @param abs        The frame to render into.
	 * @param colNum     The starting column to draw backgrounds for (inclusive).
	 * @param lastCol    The last column to draw backgrounds for (inclusive).
	 * @param startRow   The starting row to draw backgrounds for (inclusive).
	 * @param lastRow    The last row to draw backgrounds for (inclusive).
	 * @param includeTop Whether the table begins with a repeating top row.
	 * @param includeBottom Whether the table ends with a repeating bottom row.
	 * @param rowOrigin   The horizontal offset at which the first column will be drawn.
	 * @param colOrigin   The vertical offset at which the first row will be drawn.
	 * @param width      Unused.
	 */
	private void drawColumnBackgrounds(JCFrame abs, int colNum,
									   int lastCol, int startRow,
									   int lastRow, boolean includeTop,
									   boolean includeBottom,
									   JCUnit.Measure rowOrigin,
									   JCUnit.Measure colOrigin,
									   JCUnit.Measure width)
	{
		if (colNum < 0 || lastCol >= columnCount || colNum > lastCol)
			throw new IllegalArgumentException("Invalid column range");
		JCUnit.Measure left = (JCUnit.Measure)rowOrigin.clone();
		int col;
		JCUnit.Measure right = new JCUnit.Measure();

		/*
		** If the top row is included below headers, then we pull up by
		** half the header border width.
		*/
		if (includeTop && hasHeaders()) {
			// Computes colOrigin minus half the header line. For example, 72pt and a 4pt line give
			// 70pt.
			JCUnit.Measure origin = colOrigin;
			if (isHeaderBorderEnabled())
				colOrigin = getHeaderBorder().getDrawnWidth();
			else
				colOrigin = header.getRow(header.rowCount-1)
					.getBorderWidth();
			colOrigin.divide(-2.0);
			colOrigin.add(origin);
		}

		/*
		** We key off of the background color for the column and draw it in
		** runs of unspanned cells, starting from the top.
		*/
		for (col = colNum; col <= lastCol; col++) {
			Column column = getColumn(col);
			right.assign(left);
			right.add(column.getDrawnWidth(
				col == colNum,
				col == lastCol));
			boolean backgroundInherited = column.isBackgroundColorInherited();
			// An inherited header column falls back to the main table's column, so mainTable must
			// have column col.
			if (backgroundInherited && isHeader()) {
				backgroundInherited =
					mainTable.getColumn(col).isBackgroundColorInherited();
			}

			/* If there's no column color, don't even look at it. */
			if (!backgroundInherited) {
				Color color = column.getBackgroundColor();
				JCUnit.Measure topStart =
					(JCUnit.Measure)colOrigin.clone();
				JCUnit.Measure topRun = (JCUnit.Measure)topStart.clone();
				int row;
				int runSt = -1;

				for (row = startRow; row <= lastRow; row++) {
					Cell cell = getCellRaw(row, col);
					if (cell == null ||
					    !cell.isSpanned()) {
						if (runSt < 0)
							topStart =
								(JCUnit.Measure)topRun.clone();

						Row rowObj = getRow(row);
						topRun.add(rowObj.getDrawnHeight(
							includeTop && row == startRow,
							includeBottom && row == lastRow));
						runSt = row;
					} else {
						/* We need to flush the background. */
						if (runSt >= 0) {
							// left and right stay fixed for the column. topStart and topRun are
							// the run's top and bottom edges.
							drawBackground(abs, color, left,
								topStart,
								right,
								topRun);
							runSt = -1;
							topStart =
								(JCUnit.
								 Measure)topRun
								   .clone();
						}

						/*
						** We also need to account for the size of this row
						** since it isn't colored.
						*/
						Row rowObj = getRow(row);
						topRun.add(rowObj.getDrawnHeight(
							includeTop && row == startRow,
							includeBottom && row == lastRow));

					}
				}

				if (runSt >= 0)
					drawBackground(abs, color, left, topStart,
						right, topRun);
			} /* else the column color is inherited, don't draw */

				/*
				** Now we have drawn this column, and we need to move right.
				*/
			left.assign(right);
		}
	}

	/**
	 * Renders the background color for one or more tables. To do this, we draw
	 * the background in a specific order (specified by dominance), and then we
	 * render all the cell backgrounds.
	 *
	 * @param abs    The frame to render into.
	 * @param reg    The region to render backgrounds for.
	 * @param rowOrigin The horizontal offset at which the table will be drawn.
	 * @param colOrigin The vertical offset at which the table will be drawn.
	 * @param width  The right edge of the table background.
	 * @param height The bottom edge of the table background.
	 */
	private void drawTableBackgrounds(JCFrame abs, TableRegion reg,
								   JCUnit.Measure rowOrigin,
								   JCUnit.Measure colOrigin,
								   JCUnit.Measure width,
								   JCUnit.Measure height)
	{
		JCUnit.Measure topHeaderBorder; // a.k.a. halfHeight

		// Lifts the table colour by half the header line so it meets that line, as the row
		// backgrounds do.
		if (!reg.hasTopRow || !hasHeaders())
			topHeaderBorder = new JCUnit.Measure();
		else {
			if (isHeaderBorderEnabled())
				topHeaderBorder = getHeaderBorder().getDrawnWidth();
			else
				topHeaderBorder =
					header.getRow(header.rowCount-1).getBorderWidth();
			topHeaderBorder.divide(2.0);
		}

		/*
		** If a color was set, draw that first.
		*/
		Color backgroundColor = getBackgroundColor();
		// A null colour skips the table fill. Rows, columns and cells are still drawn.
		if (backgroundColor != null) {
			JCUnit.Measure adjustedTop = (JCUnit.Measure)colOrigin.clone();
			adjustedTop.subtract(topHeaderBorder);
			drawBackground(abs, backgroundColor, rowOrigin, adjustedTop,
				       	width, height);
		}

		/* Dominance 1 draws columns first, rows on top of them. */
		if (dominance == ROW_DOMINANCE) {
			// Whatever is painted later covers overlaps, so rows win here. Cell backgrounds come
			// after both and cover them.
			drawColumnBackgrounds(abs, reg.startColumn, reg.endColumn,
					      reg.startRow, reg.endRow,
					      reg.hasTopRow, reg.hasBottomRow,
					      rowOrigin, colOrigin, height);
			drawRowBackgrounds(abs, reg.startRow, reg.endRow,
					   reg.startColumn, reg.endColumn,
					   reg.hasTopRow, reg.hasBottomRow,
					   rowOrigin, colOrigin, width);
		} else {
			// Columns are painted last here, so columns win at overlaps.
			drawRowBackgrounds(abs, reg.startRow, reg.endRow,
					   reg.startColumn, reg.endColumn,
					   reg.hasTopRow, reg.hasBottomRow,
					   rowOrigin, colOrigin, width);
			drawColumnBackgrounds(abs, reg.startColumn, reg.endColumn,
					      reg.startRow, reg.endRow,
					      reg.hasTopRow, reg.hasBottomRow,
					      rowOrigin, colOrigin, height);
		}

		/* Now draw the cell backgrounds, too. */
		drawCellBackgrounds(abs, reg.startRow, reg.startColumn,
				    reg.endRow, reg.endColumn,
				    reg.hasTopRow, reg.hasBottomRow,
				    rowOrigin, colOrigin);
	}

	/**
	 * Picks the wider style and copies its drawn width into width. Equal non-zero widths favour
	 * cur. A null style counts as zero width.
	 */
	private JCDrawStyle selectDominantStyle(JCDrawStyle cur, JCDrawStyle prev,
					       JCUnit.Measure width)
	{
		JCUnit.Measure cw, pw;
		if (cur != null)
			cw = cur.getDrawnWidth();
		else
			cw = new JCUnit.Measure();
		if (prev != null)
			pw = prev.getDrawnWidth();
		else
			pw = new JCUnit.Measure();
		if (cw.greaterThan(pw)) {
			width.assign(cw);
			return cur;
		} else if (cw.lessThan(pw)) {
			width.assign(pw);
			return prev;
		} else if (!cw.isZero()) {
			/* They're both non-zero.  Cur dominates. */
			width.assign(cw);
			return cur;
		} else {
			/* They're both zero.  If cur has line type 1, return
			   prev, otherwise cur. */
			width.assign(cw);
			// With both widths zero, cur wins unless it is null, or has line type 1 while prev
			// exists. Two nulls return null.
			return cur != null &&
				(prev == null ||
				 cur.getLineType() != JCDrawStyle.LINE_TYPE_NONE) ?
				cur : prev;
		}
	}

	/**
	 * Each end point is an (x, y) pair: the first two measures give the start and the last two
	 * give the end.
	 */
	private void drawBorder(JCFrame abs, JCDrawStyle s,
			       JCUnit.Measure leftTop, JCUnit.Measure rightTop,
			       JCUnit.Measure leftBtm, JCUnit.Measure rightBtm)
	{
		JCUnit.Point [] p = new JCUnit.Point[2];

		// A style without a foreground colour draws nothing.
		if (s.getForegroundColor() == null)
			return;

		// A point carries one unit, so y is converted to x's unit when they differ.
		if (leftTop.units == rightTop.units)
			p[0] = new JCUnit.Point(
				leftTop.units,
				leftTop.distance,
				rightTop.distance);
		else
			p[0] = new JCUnit.Point(
				leftTop.units,
				leftTop.distance,
				rightTop.getAs(leftTop.units));

		if (leftBtm.units == rightBtm.units)
			p[1] = new JCUnit.Point(
				leftBtm.units,
				leftBtm.distance,
				rightBtm.distance);
		else
			p[1] = new JCUnit.Point(
				leftBtm.units,
				leftBtm.distance,
				rightBtm.getAs(leftBtm.units));

		abs.getRenderList().add(new LineRender(p, s.getImmutable()));
	}

	/**
	 * Draws the line under row; startRow-1 is the region's top edge. leftBorder is the starting x,
	 * rightBorder the line's y. colWidths is indexed by absolute column, so it must reach
	 * endColumn.
	 */
	protected void drawRowBorder(JCFrame abs, int row,
				     TableRegion reg,
				     JCUnit.Measure leftBorder, JCUnit.Measure rightBorder,
				     JCUnit.Measure [] colWidths)
	{
		JCUnit.Measure leftHalf, rightHalf, left, right, pos;
		JCDrawStyle defStyle, curStyle;
		int col;
		boolean skip, prevSkip;
		JCUnit.Measure width, prevWidth;

		prevSkip = false;
		right = new JCUnit.Measure();

		/*
		** If the left border isn't enabled, we have to skip what the
		** intersection there would eat up.
		*/
		if (!isLeftBorderEnabled() || reg.startColumn != 0 &&
		    getBorderMode() != BORDER_USE_EXTERNAL)
			leftHalf = getIntersectionBorderOffset(row,
			    reg.startColumn-1, true, reg);
		else
			leftHalf = getLeftBorder().getDrawnWidth();

		/* Same deal for the right border. */
		if (!isRightBorderEnabled() || reg.endColumn != columnCount-1 &&
		    getBorderMode() != BORDER_USE_EXTERNAL)
			rightHalf = getIntersectionBorderOffset(row,
			   reg.endColumn, true, reg);
		else
			rightHalf = getRightBorder().getDrawnWidth();

		/*
		** We force any widths below one point to be just 0.0.
		*/
		JCUnit.Measure onePoint = new JCUnit.Measure(JCUnit.POINTS, 1.0);
		JCUnit.Measure nothing = new JCUnit.Measure(JCUnit.POINTS, 0.0);
		// Widths under one point count as zero, so hairline intersections never move run ends.
		if (leftHalf.lessThan(onePoint))
			leftHalf.assign(nothing);
		if (rightHalf.lessThan(onePoint))
			rightHalf.assign(nothing);

		// For example, a 3pt intersection puts 1.5pt on each side, and a 0.5pt one puts nothing.
		leftHalf.divide(2.0);
		rightHalf.divide(2.0);

		// The first run starts half the left intersection before leftBorder.
		left = (JCUnit.Measure)leftBorder.clone();
		left.subtract(leftHalf);
		// defStyle is the open run's style. It starts as the first column's style, so that column
		// never closes a run.
		defStyle = getEffectiveRowBorder(row, reg.startColumn, reg);
		pos = (JCUnit.Measure)leftBorder.clone();
		// prevWidth is half the intersection at pos. It starts at zero because the left half is
		// already applied.
		prevWidth = new JCUnit.Measure(JCUnit.INCHES, 0.0);

		/*
		** We walk through the horizontal and draw any spans that we
		** need to draw.
		*/
		for (col = reg.startColumn; col <= reg.endColumn; col++) {
			/*
			** Without a visible border here, the cells can't
			** override it, so nothing is skipped.
			*/
			curStyle = getEffectiveRowBorder(row, col, reg);
			// skip is true when a cell on either side of this edge sets its own border instead of
			// inheriting it.
			if (curStyle == null ||
			    curStyle.getLineType() == JCDrawStyle.LINE_TYPE_NONE ||
			    curStyle.getForegroundColor() == null)
				skip = false;
			else if (row >= reg.startRow &&
			         row < reg.endRow ||
				 row == reg.endRow && !reg.hasBottomRow) {
				// A last row without a bottom row reads row+1, which must exist in the table.
				Cell cell = getCell(row, col);
				Cell below = getCell(row+1, col);
				skip = !cell.isBottomBorderInherited() ||
				       !below.isTopBorderInherited();
			} else if (!isTopBorderEnabled() && reg.hasTopRow &&
				   row == reg.startRow-1) {
				Cell below = getCell(reg.startRow, col);
				skip = !below.isTopBorderInherited();
			} else if (!isBottomBorderEnabled() && row == reg.endRow &&
				   reg.hasBottomRow) {
				Cell cell = getCell(row, col);
				skip = !cell.isBottomBorderInherited();
			} else
				skip = false;

			// This is the intersection at the right end of column col, used when the next column
			// starts.
			width = getIntersectionBorderOffset(row, col,
							    true, reg);

			if (width.lessThan(onePoint))
				width.assign(nothing);

			/*
			** Only half of the intersection lies on each side.
			*/
			width.divide(2.0);

			/*
			** A change of style ends the current run.
			*/
			if (curStyle != null && !curStyle.equals(defStyle) ||
			    curStyle == null && defStyle != null) {
				if (defStyle != null) {
					/* Draw it! */
					right.assign(pos);
					// The end at pos moves out by half the intersection when this column is not
					// skipped. It moves in when only this column is skipped, and stays put when
					// both are.
					if (!skip) {
						right.add(prevWidth);
					} else {
						if (!prevSkip)
							right.subtract(prevWidth);
					}
					drawBorder(abs, defStyle, left, rightBorder,
						   right, rightBorder);
				}

				// The new run's start uses the same adjustment, so adjacent runs meet or leave the
				// same gap.
				defStyle = curStyle;
				left.assign(pos);
				if (!skip) {
					left.add(prevWidth);
				} else {
					if (!prevSkip)
						left.subtract(prevWidth);
				}
			}

			prevWidth = width;
			prevSkip = skip;
			pos.add(colWidths[col]);
		}

		/*
		** Finish the last run.
		*/
		if (defStyle != null) {
			// The last run reaches half the right intersection past the final column.
			pos.add(rightHalf);
			drawBorder(abs, defStyle, left, rightBorder,
				   pos, rightBorder);
		}
	}

	/**
	 * Gets the border that should be drawn below the specified row. This is
	 * very much dependent on the position and border settings.
	 *
	 * @param row The row to get the bottom border for.
	 * @param reqCol The column to get the bottom border for.
	 * @param reg The region being drawn.
	 *
	 * @return The border style, or null if none is drawn.
	 */
	private JCDrawStyle getEffectiveRowBorder(int row, int reqCol,
				    	         TableRegion reg)
	{
		JCDrawStyle border;
		// Rows strictly inside the region always use their own bottom border.
		if (row >= reg.startRow && row < reg.endRow)
			return getRawBottomBorder(row, reqCol, reg);

		/*
		** Unless border mode 2 is in use, rows inside the table use
		** their own bottom border.
		*/
		if (getBorderMode() != BORDER_USE_EXTERNAL && row >= 0 && row < rowCount-1)
			return getRawBottomBorder(row, reqCol, reg);

		// This is the region's top edge: the header border, then the top border, then the row's
		// own border.
		if (row < reg.startRow) {
			if (hasHeaders())
				if (isHeaderBorderEnabled())
					border = getHeaderBorder();
				else
					border = getRawBottomBorder(
				                row, reqCol, reg);
			else if (isTopBorderEnabled())
				border = getTopBorder();
			else
				border = getRawBottomBorder(
			                row, reqCol, reg);

			// The table's top edge (row -1) and rows under headers return directly. Other rows go
			// through the raw-border check below.
			if (row == -1 || hasHeaders()) return border;
		} else if (row+1 >= reg.endRow) {
			// This is the region's bottom edge: the header border for header sections, and the
			// bottom border only when the region has the bottom row.
			if (isHeader()) {
				if (isHeaderBorderEnabled())
					border = getHeaderBorder();
				else
					border = getRawBottomBorder(
				                row, reqCol, reg);
			} else if (reg.hasBottomRow &&
					isBottomBorderEnabled())
					border = getBottomBorder();
			else
				border = getRawBottomBorder(
			                row, reqCol, reg);
		
			if (row+1 == reg.endRow)
				return border;
		} else
			throw new IllegalArgumentException(
				"Invalid row address to get border");

		/*
		** Without a raw border there is nothing to paint.
		*/
		if (getRawBottomBorder(row, reqCol, reg) == null)
			return null;

		// Reached only when the row has a raw bottom border of its own.
		return border;
	}

	/**
	 * Paints the border along the right side of a column for this portion
	 * of the table.
	 *
	 * @param abs    The frame to render into.
	 * @param col    The column to draw the border along its right side.
	 * @param reg    The region to render borders for.
	 * @param topBorder The horizontal position of the border line.
	 * @param bottomBorder The vertical position at which the border starts.
	 * @param rowHeights The heights of the rows, starting at rowStart.
	 * @param rowStart The row that the first entry of rowHeights belongs to.
	 */
	protected void drawColumnBorder(JCFrame abs, int col,
				     TableRegion reg,
				     JCUnit.Measure topBorder, JCUnit.Measure bottomBorder,
				     JCUnit.Measure [] rowHeights, int rowStart)
	{
		JCUnit.Measure top, bottom, pos, upperHalf, lowerHalf;
		JCDrawStyle defStyle, curStyle;
		int row;
		boolean skip, prevSkip;
		JCUnit.Measure height, prevHeight;

		prevSkip = false;
		bottom = new JCUnit.Measure();

		/*
		** If the top border isn't enabled, we have to skip what the
		** intersection there would eat up.
		*/
		if (hasHeaders()) {
			// With headers, the upper end is sized by the header line when the region has the top
			// row, otherwise by the intersection above startRow.
			if (reg.hasTopRow) {
				if (isHeaderBorderEnabled())
					upperHalf = getHeaderBorder()
							.getDrawnWidth();
				else
					upperHalf = header.getRow(
					    header.getRowCount()-1)
				    			.getBorderWidth();
			} else
				upperHalf = getIntersectionBorderOffset(
				    reg.startRow-1, col, false, reg); 
		} else if (!isTopBorderEnabled() || !reg.hasTopRow ||
		           reg.startRow != 0 &&
			   getBorderMode() != BORDER_USE_EXTERNAL)
			if (reg.hasTopRow)
				upperHalf = getIntersectionBorderOffset(
				    reg.startRow-1, col, false, reg);
			else
				upperHalf = getRow(reg.startRow)
						.getBorderWidth(false);
		else
			upperHalf = getTopBorder().getDrawnWidth();

		// In a header section, the lower end uses the header border in place of the bottom border.
		if (isHeader()) {
			if (!isHeaderBorderEnabled() ||
			    !reg.hasBottomRow ||
			    reg.endRow != rowCount-1 &&
			    getBorderMode() != BORDER_USE_EXTERNAL)
				lowerHalf = getIntersectionBorderOffset(
				    reg.endRow, col, false, reg);
			else
				lowerHalf = getHeaderBorder().getDrawnWidth();
		} else if (!isBottomBorderEnabled() ||
			   !reg.hasBottomRow ||
		           reg.endRow != rowCount-1 &&
			   getBorderMode() != BORDER_USE_EXTERNAL) {
			if (reg.hasBottomRow)
				lowerHalf = getIntersectionBorderOffset(
				    reg.endRow, col, false, reg);
			else
				lowerHalf = getRow(reg.endRow)
						.getBorderWidth(false);
		} else
			lowerHalf = getBottomBorder().getDrawnWidth();

		/*
		** We force any widths below one point to be just 0.0.
		*/
		JCUnit.Measure onePoint = new JCUnit.Measure(JCUnit.POINTS, 1.0);
		JCUnit.Measure nothing = new JCUnit.Measure(JCUnit.POINTS, 0.0);
		if (upperHalf.lessThan(onePoint))
			upperHalf.assign(nothing);
		if (lowerHalf.lessThan(onePoint))
			lowerHalf.assign(nothing);

		upperHalf.divide(2.0);
		lowerHalf.divide(2.0);

		// bottomBorder is where the line starts vertically. The first run begins half the upper
		// intersection above it.
		top = (JCUnit.Measure)bottomBorder.clone();
		top.subtract(upperHalf);
		defStyle = getEffectiveColumnBorder(reg.startRow, col, reg);
		pos = (JCUnit.Measure)bottomBorder.clone();
		prevHeight = new JCUnit.Measure(JCUnit.INCHES, 0.0);

		/*
		** We walk down the vertical and draw any spans that we
		** need to draw.
		*/
		for (row = reg.startRow; row <= reg.endRow; row++) {
			/*
			** Without a visible border here, the cells can't
			** override it, so nothing is skipped.
			*/
			curStyle = getEffectiveColumnBorder(row, col, reg);
			if (curStyle == null ||
			    curStyle.getLineType() == JCDrawStyle.LINE_TYPE_NONE ||
			    curStyle.getForegroundColor() == null)
				skip = false;
			else if (col >= reg.startColumn &&
			    col < reg.endColumn) {
				// Checks the edge between col and col+1, so col+1 must exist.
				Cell cell = getCell(row, col);
				Cell right = getCell(row, col+1);
				skip = !cell.isRightBorderInherited() ||
				       !right.isLeftBorderInherited();
			} else if (!isLeftBorderEnabled() && 
				    col == reg.startColumn-1) {
				// This is the region's left edge, drawn only when the table's left border is off.
				Cell right = getCell(row, reg.startColumn);
				skip = !right.isLeftBorderInherited();
			} else if (!isRightBorderEnabled() && col == reg.endColumn) {
				Cell cell = getCell(row, col);
				skip = !cell.isRightBorderInherited();
			} else
				skip = false;

			height = getIntersectionBorderOffset(row, col,
							     false, reg);

			if (height.lessThan(onePoint))
				height.assign(nothing);

			/*
			** Only half of the intersection lies on each side.
			*/
			height.divide(2.0);

			/*
			** A change of style ends the current run.
			*/
			if (curStyle != null && !curStyle.equals(defStyle) ||
			    curStyle == null && defStyle != null) {
				if (defStyle != null) {
					/* Draw it! */
					bottom.assign(pos);
					if (!skip) {
						bottom.add(prevHeight);
					} else {
						if (!prevSkip)
							bottom.subtract(prevHeight);
					}
					drawBorder(abs, defStyle, topBorder, top,
						   topBorder, bottom);
				}

				defStyle = curStyle;
				top.assign(pos);
				if (!skip) {
					top.add(prevHeight);
				} else {
					if (!prevSkip)
						top.subtract(prevHeight);
				}
			}

			prevHeight = height;
			prevSkip = skip;
			// rowHeights starts at rowStart; for example, with rowStart 10, row 12 reads index 2.
			pos.add(rowHeights[row-rowStart]);
		}

		/*
		** Finish the last run.
		*/
		if (defStyle != null) {
			// The last run reaches half the lower intersection past the final row.
			pos.add(lowerHalf);
			drawBorder(abs, defStyle, topBorder, top,
				   topBorder, pos);
		}
	}

    /**
     * Right-side border of the given column as seen from the region. Columns inside the region use
     * their own raw border, and so does any column short of the table's last outside mode 2.
     * Column -1 and columns past the region use the outer left or right border when it is enabled.
     */
    private JCDrawStyle getEffectiveColumnBorder(int rowNumber,
 	int columnNumber, TableRegion region)
    {
	JCDrawStyle effective = null;

	if (columnNumber >= region.startColumn &&
	    columnNumber < region.endColumn)
	{
	    return getRawRightBorder(rowNumber, columnNumber, region);
	}

	if ((getBorderMode() != BORDER_USE_EXTERNAL) &&
	    (columnNumber >= 0 && columnNumber < columnCount - 1))
	{
	    return getRawRightBorder(rowNumber, columnNumber, region);
	}

	// Everything else is an edge case
	if (columnNumber < region.startColumn)
	{
	    if (isLeftBorderEnabled())
	    {
		effective = getLeftBorder();
	    }
	    else
	    {
		effective = getRawRightBorder(rowNumber, columnNumber, region);
	    }
	    if (columnNumber == -1)
	    {
		return effective;
	    }
	}
	else
	{
	    if (columnNumber + 1 < region.endColumn)
	    {
		throw new IllegalArgumentException("Invalid column address to get border");
	    }
	    if (isRightBorderEnabled())
	    {
		effective = getRightBorder();
	    }
	    else
	    {
		effective = getRawRightBorder(rowNumber, columnNumber, region);
	    }
	    if (columnNumber + 1 == region.endColumn)
	    {
		return effective;
	    }
	}

	// For the remaining columns the outer style applies only where the column has a raw right
	// border of its own.
	return (getRawRightBorder(rowNumber, columnNumber, region) == null) ? null : effective;
    }

    /*
     * Helper method for drawing borders
     */
    protected JCUnit.Measure getIntersectionBorderOffset(int rowNumber,
	int columnNumber, boolean rightBorder, TableRegion region)
    {
	// Returns the wider of the two border widths meeting at an intersection. That is the right
	// border of this row and the row below, or the bottom border of this column and the next. A
	// negative row or column, or the last row or column, contributes no style. Two missing styles
	// give a default Measure.
	JCDrawStyle style;
	JCUnit.Measure result;
	JCUnit.Measure comparison;

	JCDrawStyle cmpStyle = null;
	result = null;

	if (rightBorder)
	{
	    style = (rowNumber < 0) ? null : getRawRightBorder(rowNumber, columnNumber, region);
	}
	else
	{
	    style = (columnNumber < 0) ? null : getRawBottomBorder(rowNumber, columnNumber, region);
	}
	if (style != null)
	{
	    result = style.getDrawnWidth();
	}
	else
	{
	    result = new JCUnit.Measure();
	}

	// Now check whether the adjacent border is wider than the one
	// currently owning the intersection
	if (rightBorder)
	{
	    cmpStyle = (rowNumber + 1 < rowCount) ?
			getRawRightBorder(rowNumber + 1, columnNumber, region) : null;
	}
	else
	{
	    cmpStyle = (columnNumber + 1 < columnCount) ?
			getRawBottomBorder(rowNumber, columnNumber + 1, region) :
			null;
	}
	if (cmpStyle != null)
	{
	    comparison = cmpStyle.getDrawnWidth();
	    if (comparison.greaterThan(result))
	    {
		result.assign(comparison);
	    }
	}

	return result;

    }

    /**
     * Draw the cell borders of the region, their intersections and the
     * top, left, right and bottom table borders.
     */
    protected void drawTableBorders(JCFrame frame, TableRegion region,
	JCUnit.Measure columnPoint, JCUnit.Measure rowPoint)
    {
	int startingBottom, borderMode, rowsUsed;

	JCUnit.Measure columnBorders[];
	JCUnit.Measure rowBorders[];
	JCUnit.Measure columnBorderTotal;
	JCUnit.Measure rowBorderTotal;

	borderMode = getBorderMode();

	// Get column border widths for each relevant table column
	columnBorders = new JCUnit.Measure[columnCount];

	// Row border widths, with an extra leading entry for the row above the region
	rowsUsed = region.endRow - region.startRow + 1;
	// Row widths are stored relative to startingBottom, which leaves slot 0 for the row above the
	// region when the region has one. Example: rows 3 to 5 give rowsUsed 4 and startingBottom 2,
	// so rows 3..5 use slots 1..3 and row 2 uses slot 0.
	startingBottom = region.startRow;
	if (startingBottom > 0 || region.hasTopRow)
	{
	    startingBottom--;
	    rowsUsed++;
	}
	rowBorders = new JCUnit.Measure[rowsUsed];

	// Clones keep columnPoint and rowPoint unchanged, since both are reused below as the region's
	// origin.
	columnBorderTotal = (JCUnit.Measure) columnPoint.clone();
	rowBorderTotal = (JCUnit.Measure) rowPoint.clone();

	for (int tmpRow = region.startRow; tmpRow <= region.endRow; tmpRow++)
	{
	    rowBorders[tmpRow - startingBottom] = getRow(tmpRow).getDrawnHeight(region.hasTopRow && (tmpRow == region.startRow), region.hasBottomRow && (tmpRow == region.endRow));
	}

	for (int tmpColumn = region.startColumn; tmpColumn <= region.endColumn; tmpColumn++)
	{
	    // columnBorders is indexed by absolute column number, so region.endColumn must be below
	    // columnCount.
	    columnBorders[tmpColumn] = getColumn(tmpColumn).getDrawnWidth(tmpColumn == region.startColumn, tmpColumn == region.endColumn);
	}

	int tmpRow = region.startRow;
	int endRow = region.endRow;
	int tmpColumn = region.startColumn;
	int endColumn = region.endColumn;

	// Adjust extended cases where column borders should be drawn further along top or left!
        if (borderMode != BORDER_USE_EXTERNAL)
	{
	    // Outside mode 2 the region also draws the line left of its first column, unless that line
	    // is the table's enabled outer left border. Column startColumn-1 gets an empty width so
	    // its line sits at columnPoint.
	    if ((region.startColumn > 0 || (region.startColumn == 0 && !isLeftBorderEnabled())))
	    {
		tmpColumn = region.startColumn - 1;
		if (tmpColumn >= 0)
		{
		    columnBorders[tmpColumn] = new JCUnit.Measure();
		}
	    }

	    // The last column's right edge is left to the outer right border drawn at the end.
	    if ((region.endColumn + 1 == columnCount) && (isRightBorderEnabled()))
	    {
		endColumn = region.endColumn - 1;
	    }

	    // The row above the region is included the same way, except when the table has headers.
	    // Slot 0 gets an empty height so that line sits at rowPoint.
	    if ((region.hasTopRow) && (region.startRow > 0 || region.startRow == 0 && !isTopBorderEnabled()) && !hasHeaders())
	    {
		tmpRow = region.startRow - 1;
		rowBorders[0] = new JCUnit.Measure();
	    }

            // A header table's bottom edge follows the header border setting instead of the bottom
            // border setting.
            if(!isHeader()) {
		if ((region.endRow + 1 == rowCount) && (isBottomBorderEnabled()))
		{
		    endRow = region.endRow - 1;
		}
            } else {
		if ((region.endRow + 1 == rowCount) && (isHeaderBorderEnabled()))
		{
		    endRow = region.endRow - 1;
		}
            }
	}
	else
	{
	    // In mode 2 every region carries its own outer borders. The last row and column are
	    // excluded by default and brought back only when the matching outer border is disabled.
	    tmpRow = region.startRow;
	    endRow = region.endRow-1;

	    tmpColumn = region.startColumn;
	    endColumn = region.endColumn-1;

	    if(!isLeftBorderEnabled()) {
		tmpColumn--;
		if(tmpColumn >=0) {
		    columnBorders[tmpColumn] = new JCUnit.Measure();
		}
	    }

	    if(!isRightBorderEnabled()) {
		endColumn++;
	    }

	    if(!isHeader()) {
		if(region.hasTopRow && !isTopBorderEnabled() && !hasHeaders()) {
		    tmpRow--;
		    rowBorders[0] = new JCUnit.Measure();
		}
		if(region.hasBottomRow && !isBottomBorderEnabled()) {
		    endRow++;
		}
	    } else {
		if(region.hasTopRow && !isTopBorderEnabled()) {
		    tmpRow--;
		    rowBorders[0] = new JCUnit.Measure();
		}
		if(region.hasBottomRow && !isHeaderBorderEnabled()) {
		    endRow++;
		}
	    }
	}

	/*
	 * Column borders are drawn on the right side of each column and row
	 * borders on the bottom of each row; the dominant direction is drawn first.
	 */
	if (dominance == ROW_DOMINANCE)
	{
	    // For vertical dominance work up the columns...
	    for (int i = tmpColumn; i <= endColumn; i++)
	    {
		// Index -1 is the line left of column 0; it has no width slot and is drawn at the running
		// total unchanged.
		if (i >= 0)
		{
		    columnBorderTotal.add(columnBorders[i]);
		}
		drawColumnBorder(frame, i, region, columnBorderTotal, rowPoint, rowBorders, startingBottom);
	    }

	    // ...and then the rows
	    for (int i = tmpRow; i <= endRow; i++)
	    {
		if (i >= 0)
		{
		    rowBorderTotal.add(rowBorders[i - startingBottom]);
		}
		drawRowBorder(frame, i, region, columnPoint, rowBorderTotal, columnBorders);
	    }
	}
	else
	{
	    // For horizontal dominance work across the rows...
	    for (int i = tmpRow; i <= endRow; i++)
	    {
		if (i >= 0)
		{
		    rowBorderTotal.add(rowBorders[i - startingBottom]);
		}
		drawRowBorder(frame, i, region, columnPoint, rowBorderTotal, columnBorders);
	    }

	    // ...and then the columns
	    for (int i = tmpColumn; i <= endColumn; i++)
	    {
		if (i >= 0)
		{
		    columnBorderTotal.add(columnBorders[i]);
		}
		drawColumnBorder(frame, i, region, columnBorderTotal, rowPoint, rowBorders, startingBottom);
	    }
	}

	/*
	 * Now the intersections of the column and row borders
	 */
	rowBorderTotal.assign(rowPoint);

	// Intersections are checked only for real rows and columns, and each row restarts the x total
	// at columnPoint.
	for (int i = tmpRow; i <= endRow; i++)
	{
	    if (i >= 0)
	    {
		columnBorderTotal.assign(columnPoint);
		rowBorderTotal.add(rowBorders[i - startingBottom]);
		for (int j = tmpColumn; j <= endColumn; j++)
		{
		    if (j >= 0)
		    {
			columnBorderTotal.add(columnBorders[j]);
			checkBorderIntersection(frame, i, j, columnBorderTotal, rowBorderTotal, region);
		    }
		}
	    }
	}
	// When the last row or column was excluded above, its width is added here so the totals reach
	// the region's far edge for the outer bottom and right borders.
	if (endRow < region.endRow)
	{
	    rowBorderTotal.add(rowBorders[region.endRow - startingBottom]);
	}
	if (endColumn < region.endColumn)
	{
	    columnBorderTotal.add(columnBorders[region.endColumn]);
	}


	// Outer borders are drawn after the inner ones, in the same dominance order. In mode 2 they
	// are drawn at every region's edges; otherwise only where the region touches the table's edge.
	// The top border is skipped for a table with headers.
	if (dominance == ROW_DOMINANCE)
	{
	    if (isLeftBorderEnabled())
	    {
		if (region.startColumn == 0 || borderMode == BORDER_USE_EXTERNAL)
		{
		    drawColumnBorder(frame, region.startColumn - 1, region, columnPoint, rowPoint, rowBorders, startingBottom);
		}
	    }
	    if (isRightBorderEnabled() && (region.endColumn + 1 == columnCount || borderMode == BORDER_USE_EXTERNAL))
	    {
		drawColumnBorder(frame, region.endColumn, region, columnBorderTotal, rowPoint, rowBorders, startingBottom);
	    }
	    if (hasHeaders() == false && isTopBorderEnabled() && (region.hasTopRow == true && (region.startRow == 0 || borderMode == BORDER_USE_EXTERNAL)))
	    {
		drawRowBorder(frame, region.startRow - 1, region, columnPoint, rowPoint, columnBorders);
	    }
	    if ((isHeader == false && isBottomBorderEnabled())
                || (isHeader == true && isHeaderBorderEnabled()))
	    {
		if (region.endRow + 1 == rowCount || borderMode == BORDER_USE_EXTERNAL)
		{
		    drawRowBorder(frame, region.endRow, region, columnPoint, rowBorderTotal, columnBorders);
		}
	    }
	}
	else
	{
	    if (hasHeaders() == false && isTopBorderEnabled() && (region.hasTopRow == true && (region.startRow == 0 || borderMode == BORDER_USE_EXTERNAL)))
	    {
		drawRowBorder(frame, region.startRow - 1, region, columnPoint, rowPoint, columnBorders);
	    }
            if ((isHeader == false && isBottomBorderEnabled())
                || (isHeader == true && isHeaderBorderEnabled()))
	    {
		if (region.endRow + 1 == rowCount || borderMode == BORDER_USE_EXTERNAL)
		{
		    drawRowBorder(frame, region.endRow, region, columnPoint, rowBorderTotal, columnBorders);
		}
	    }
	    if (isLeftBorderEnabled())
	    {
		if (region.startColumn == 0 || borderMode == BORDER_USE_EXTERNAL)
		{
		    drawColumnBorder(frame, region.startColumn - 1, region, columnPoint, rowPoint, rowBorders, startingBottom);
		}
	    }
	    if (isRightBorderEnabled() && (region.endColumn + 1 == columnCount || borderMode == BORDER_USE_EXTERNAL))
	    {
		drawColumnBorder(frame, region.endColumn, region, columnBorderTotal, rowPoint, rowBorders, startingBottom);
	    }
	}
    }

    /**
     * Repaints the dominant border across a crossing. This happens only when the two crossing
     * parts differ, and the dominant parts on both sides agree but have a different color from the
     * crossing. With dominance 1 the dominant border is the right border of this row and the row
     * below. Otherwise it is the bottom border of this column and the next. Nothing is done at the
     * last row or column in the dominant direction.
     */
    protected void checkBorderIntersection(JCFrame frame, int row, int column,
	JCUnit.Measure left, JCUnit.Measure top, TableRegion region)
    {
	JCDrawStyle rowBottom = null, rowBottomRight = null;
	JCDrawStyle columnRight = null, columnRightBelow = null;
	Color cmpColor;
	JCUnit.Measure adjusted;
	JCUnit.Measure comparison;

	if (dominance == ROW_DOMINANCE)
	{
	    if (row + 1 >= rowCount)
	    {
		return;
	    }
	    columnRight = getRawRightBorder(row, column, region);
	    columnRightBelow = getRawRightBorder(row + 1, column, region);
	    rowBottom = getRawBottomBorder(row, column, region);
	    rowBottomRight = (column + 1 >= columnCount) ? null : getRawBottomBorder(row, column + 1, region);
	}
	else
	{
	    if (column + 1 >= columnCount)
	    {
		return;
	    }
	    columnRight = getRawBottomBorder(row, column, region);
	    columnRightBelow = getRawBottomBorder(row, column + 1, region);
	    rowBottom = getRawRightBorder(row, column, region);
	    rowBottomRight = (row + 1 >= rowCount) ? null : getRawRightBorder(row + 1, column, region);
	}

	// Nothing to paint where both crossing border parts are the same
	if ((rowBottom == null || !rowBottom.equals(rowBottomRight)) && (rowBottom != rowBottomRight))
	{
	    // Prefer to base color comparison on a style that isn't null...
	    cmpColor = (rowBottomRight != null) ?
		rowBottomRight.getForegroundColor() :
		rowBottom.getForegroundColor();

	    // Repaint only where both dominant border parts agree with each
	    // other but their color differs from the crossing border
	    if (columnRight != null && columnRight.equals(columnRightBelow) &&
		columnRight.getForegroundColor() != null &&
		!columnRight.getForegroundColor().equals(cmpColor))
	    {
		adjusted = new JCUnit.Measure();

		if (rowBottom != null)
		{
		   adjusted.assign(rowBottom.getDrawnWidth());
		}
		if (rowBottomRight != null)
		{
		    comparison = rowBottomRight.getDrawnWidth();
		    if (comparison.greaterThan(adjusted))
		    {
			adjusted.assign(comparison);
		    }
		}
		// The repainted segment covers half the wider crossing width on each side of the crossing
		// line. Example: crossing widths 2 and 4 give 2, so the segment runs from top-2 to top+2.
		adjusted.divide(2.0);

		if (dominance == ROW_DOMINANCE)
		{
		    JCUnit.Measure ulc, brc;
		    ulc = (JCUnit.Measure) top.clone();
		    brc = (JCUnit.Measure) top.clone();

		    ulc.subtract(adjusted);
		    brc.add(adjusted);
		    drawBorder(frame, columnRight, left, ulc, left, brc);
		}
		else
		{
		    JCUnit.Measure ulc, brc;
		    ulc = (JCUnit.Measure) left.clone();
		    brc = (JCUnit.Measure) left.clone();

		    ulc.subtract(adjusted);
		    brc.add(adjusted);
		    drawBorder(frame, columnRight, ulc, top, brc, top);
		}
	    }
	}
    }

    /*
     * Paste the cells of the given row and column range into the frame.
     */
    private void pasteCells(JCFrame frame, int fisrtRow, int fisrtColumn, int lastRow, int lastColumn,
	JCUnit.Measure left, JCUnit.Measure top)
    {
	// Throws IllegalArgumentException unless 0 <= first <= last < count for both rows and columns.
	// Cells are placed from left and top. x advances by column width plus border width and y by
	// row height plus border width. The advance also happens past cells that paste nothing, so
	// later cells keep their place.
	if (!(fisrtRow >= 0 && lastRow < rowCount && fisrtRow <= lastRow))
	{
	    throw new IllegalArgumentException("Invalid row range");
	}

	if (!(fisrtColumn >= 0 && lastColumn < columnCount && fisrtColumn <= lastColumn))
	{
	    throw new IllegalArgumentException("Invalid column range");
	}

	JCUnit.Measure deltax, deltay, rowHeight;

	deltax = new JCUnit.Measure();
	deltay = new JCUnit.Measure();
	rowHeight = new JCUnit.Measure();

	deltay.assign(top);
	for (int rowNumber = fisrtRow; rowNumber <= lastRow; rowNumber++)
	{
	    deltax.assign(left);
	    Row row = getRow(rowNumber);
	    // The layout height is the row height plus its extra height.
	    rowHeight.assign(row.getHeight());
	    rowHeight.add(row.getExtraHeight());
	    for (int columnNumber = fisrtColumn; columnNumber <= lastColumn; columnNumber++)
	    {
		Cell cellRaw = getCellRaw(rowNumber, columnNumber);
		// A header table lays out against the main table's columns, so mainTable must be set
		// whenever isHeader() is true.
		Column column = (this.isHeader())? mainTable.getColumn(columnNumber) : getColumn(columnNumber);
		// UNINITIALISED_CELL is null, so this is a null check.
		if (cellRaw != UNINITIALISED_CELL && cellRaw.getFrameRaw() != null)
		{
		    // A spanned cell is pasted once, from its origin or the first visible cell
                    if(cellRaw.isSpanned() == true) {
			Point spanOrigin = cellRaw.getSpanOrigin();
			if ((spanOrigin.x == columnNumber || columnNumber == fisrtColumn) && (spanOrigin.y == rowNumber || rowNumber == fisrtRow))
			{
			    cellRaw.pasteSpan(frame, rowNumber, columnNumber, lastRow, lastColumn, deltax, deltay);
			}
                    } else {
			cellRaw.paste(frame, deltax, deltay, rowHeight);
                    }
	       }
               else
               {
	           // Cells without a frame are drawn from the table data. With no data model or a null
	           // item nothing is drawn, but the position still advances.
	           if(tableData != null) {
	               Object tableDataItem = tableData.getTableDataItem(rowNumber, columnNumber);
		       if (tableDataItem != null)
		       {
			   if(isTableDataValueInherited(rowNumber, columnNumber)
				   && tableDataItem instanceof Expression)
			   {
				// Assign the variables 'currentRow' and 'currentColumn'
				// to the row and column currently being processed
				// in this table.
 				ExpressionVariable.setVariable(this,
					 "currentRow", new MathScalar(rowNumber));
 				ExpressionVariable.setVariable(this,
					 "currentColumn", new MathScalar(columnNumber));

				// Make sure that each cell gets a different instance
				Expression e = (Expression) tableDataItem;
				try
				{
				   // The clone replaces the shared item at this cell, after currentRow and
				   // currentColumn are set on this table. If cloning is not supported, the shared
				   // instance stays in place.
				   tableData.setTableDataItem( e.clone(), rowNumber, columnNumber);
				}
				catch(CloneNotSupportedException exc) {}
                           }
                           // One render per cell
			    Render render = new TableCellRender(this, rowNumber, columnNumber);

			    // Set location
			    JCUnit.Point pt = new JCUnit.Point(deltax.units);
			    pt.setX(deltax);
			    pt.setY(deltay);
                            render.setLocation(pt);

			    // Set size
			    JCUnit.Dimension dim = new JCUnit.Dimension(rowHeight.units);
			    dim.setWidth(column.getWidth());
			    dim.setHeight(rowHeight);
                            render.setSize(dim);

			    // Each rendered cell gets its own render, sized to the column width and the row's
			    // layout height.
			    frame.getRenderList().add(render);
		        }

                    }
                }
		deltax.add(column.getWidth());
		deltax.add(column.getBorderWidth());
	    }
	    deltay.add(rowHeight);
	    deltay.add(row.getBorderWidth());
	}

        return;
    }

    /**
     * Checks whether the table data value of the given cell is missing from
     * the cells held by the data source, and so is inherited.
     */
    private boolean isTableDataValueInherited(int row, int col)
    {
        // Requires tableData to be a PageTableVectorDataSource; any other model throws
        // ClassCastException. Rows may differ in length, so a position past the end of its row, or
        // a null entry, counts as inherited. An empty data source makes every cell inherited.
        Vector cells = ((PageTableVectorDataSource) this.tableData).getCells();

        if (row >= cells.size())
          return true;

        Vector rowVector = (Vector) cells.elementAt(row);

        if (col >= rowVector.size())
          return true;

        if (rowVector.elementAt(col) == null)
          return true;

        return false;
    }
/**********************************************************************************************************************
 *
 * INNER CLASSES
 *
 **********************************************************************************************************************/

    /**
     * The TableRegion class defines a sub-section of a sreport table.
     *
     * The region may contain the top-most and/or bottom-most row.
     */
    public class TableRegion
    {
        public int startRow;
	public int endRow;
	public int startColumn;
	public int endColumn;
	public boolean	hasTopRow;
	public boolean	hasBottomRow;
        public TableRegion mainTableRegion;

        /**
         * All indexes at -1 mark an unset region. drawTableBorders treats endRow and endColumn as
         * inclusive.
         */
        public TableRegion() {
	    startRow = -1;
	    endRow = -1;
	    startColumn = -1;
	    endColumn = -1;
	    hasTopRow = false;
	    hasBottomRow = false;
        }

        public TableRegion(int startRow, int endRow, int startColumn, int endColumn,
		boolean hasTopRow, boolean hasBottomRow)
	{
	    this.startRow = startRow;
	    this.endRow = endRow;
	    this.startColumn = startColumn;
	    this.endColumn = endColumn;
	    this.hasTopRow = hasTopRow;
	    this.hasBottomRow = hasBottomRow;
	}

        public TableRegion(int startRow, int endRow, int startColumn, int endColumn,
		boolean hasTopRow, boolean hasBottomRow, TableRegion mainTableRegion)
	{
            this (startRow, endRow, startColumn, endColumn, hasTopRow, hasBottomRow);
	    // mainTableRegion stays null unless this constructor is used.
	    this.mainTableRegion = mainTableRegion;
	}

     }

    /**
     * A Cell is a container for a sreport frame and holds its location within
     * the table, spanning, background color, cell borders and text style.  A cell may extend
     * over several rows and columns.
     */
    public class Cell
    {
        // parent column and row
        protected Row rowParent;
        protected int rowNumber;
        protected Column columnParent;
        protected int columnNumber;

        protected boolean isSpanned;
        protected Point spanOrigin;
        protected int spanRows;
        protected int spanColumns;

        protected JCFrame frame;

        protected JCUnit.Measure cellHeight, width;

        protected JCDrawStyle bottomBorder, leftBorder;
        protected JCDrawStyle topBorder, rightBorder;
        protected int bottomBorderPrecedence, rightBorderPrecedence;

        protected Color background;
	protected JCTextStyle textStyle;
        protected JCUnit.Measure topMargin, leftMargin, bottomMargin, rightMargin;
	protected int cellAlignment = CELL_ALIGNMENT_NONE;

	public Cell()
        {
            background = null;

            bottomBorder = null;
            bottomBorderPrecedence = 1;
            rightBorder = null;
            rightBorderPrecedence = 1;

            topBorder = null;
            leftBorder = null;
            textStyle = null;

            topMargin = null;
            leftMargin = null;
            bottomMargin = null;
            rightMargin = null;

            cellHeight = null;
            width = null;
            frame = null;

            isSpanned = false;
            spanRows = 0;
            spanColumns = 0;

            rowParent = null;
            rowNumber = 0;
            columnParent = null;
            columnNumber = 0;
        }

        /**
         * Create a cell in the given row and column.
         */
        public Cell(Row row, int column)
        {
            // width keeps the Measure returned by the column, while a fixed row height is cloned.
            // Without a fixed height cellHeight stays null.
            this();

            rowParent = row;
            rowNumber = rowParent.getRowNumber();
            columnNumber = column;
            columnParent = AbstractPageTable.this.getColumn(column);
            width = columnParent.getWidth();
            if (rowParent.hasFixedHeight() == true) {
                cellHeight = (JCUnit.Measure) rowParent.getHeight().clone();
            }
        }

        public boolean isBackgroundColorInherited()
        {
            return (background == null);
        }
        
        /**
         * Return the background color for this cell.
         */
        public Color getBackgroundColor()
        {
            // A null background means inherited. With dominance 1 a row's own color wins over the
            // column's; otherwise the column's wins. A cell with no row returns null.
            Color returnColor = background;
            if(isBackgroundColorInherited()==true) {
	        if (rowParent == null) return returnColor;
                if (dominance == ROW_DOMINANCE) {
                    returnColor = (rowParent.isBackgroundColorInherited() == true) ?
                        columnParent.getBackgroundColor() : rowParent.getBackgroundColor();
                } else {
                    returnColor = (columnParent.isBackgroundColorInherited() == true) ?
                        rowParent.getBackgroundColor() : columnParent.getBackgroundColor();
                }
            }
            return returnColor;
        }

        /**
         * Sets @link Color for this cell.
         */
        public void setBackgroundColor(Color background)
        {
            // Passing null restores inheritance; an existing frame gets the same value right away.
            this.background = background;
            if (frame != null) {
                frame.setColor(this.background);
            }
        }

        public boolean isBottomBorderInherited()
        {
            return (bottomBorder == null);
        }
        
        /**
         * Return the bottom border style for this cell.
         *
         * @return the @link JCDrawStyle that defines the bottom border style for this cell.
         */
        public JCDrawStyle getBottomBorderStyle()
        {
	    if (isBottomBorderInherited()) {
	        if (rowParent == null) return AbstractPageTable.this.getRowBorder();
		if (isSpanned == false) return rowParent.getBorderStyle();

		// A spanned cell takes the border of the last row of its span
		Cell originCell = AbstractPageTable.this.getCell(spanOrigin.y, spanOrigin.x);
		// Example: an origin in row 2 spanning 3 rows takes row 4's border. spanOrigin must be set
		// whenever isSpanned is true.
		Row originRow = AbstractPageTable.this.getRow(originCell.getRowNumber() + originCell.getSpanRows() - 1);
		return originRow.getBorderStyle();
            }
            return bottomBorder;
        }

        /**
         * @link Sets the JCDrawStyle that defines the border for this cell.
         */
        public void setBottomBorderStyle(JCDrawStyle newStyle)
        {
            // A null style throws NullPointerException, so this setter cannot restore inheritance.
            bottomBorder = newStyle.getImmutable();
        }

        public int getBottomBorderPrecedence()
        {
            return bottomBorderPrecedence;
        }

        public void setBottomBorderPrecedence(int newPrecedence)
        {
            // Only precedence 1 and 2 are accepted; new cells start at 1.
            if(newPrecedence<=0 || newPrecedence > 2)
	    {
		throw  new IllegalArgumentException("Unrecognised border precedence");
	    }
            bottomBorderPrecedence = newPrecedence;
        }

        public boolean isRightBorderInherited()
        {
            return (rightBorder == null);
        }

        /* CELL FEATURES */

        /**
         * Returns the style of the right-hand border of the cell.  If the style is inherited
         * from another cell, no account is made for cell spanning other than finding the
         * entity which owns the bordering style.
         * @return JCDrawStyle value of the right border of the cell.
         */
        public JCDrawStyle getRightBorderStyle() {
            if (isRightBorderInherited()) {
                // A cell with no row falls back to the table-wide column border.
                if (rowParent==null) {
                    return getColumnBorder();
                } else if (isSpanned==false) {
                    return columnParent.getBorderStyle();
                } else {
                    // For a spanned cell the right border comes from the column at the right edge
                    // of the span. For example, origin column 2 with spanColumns 3 gives column 4.
                    Cell cell = getCell(spanOrigin.y, spanOrigin.x);
                    return AbstractPageTable.this.getColumn(cell.getColumnNumber()+cell.getSpanColumns()-1).getBorderStyle();
                }
            } else {
                return rightBorder;
            }
        }

        /**
         * Set the style of the right-hand border of the cell.  Overrides any other default style
         * or inherited style.
         * @param rightBorder The new attributes of the right border.
         */
        public void setRightBorderStyle(JCDrawStyle rightBorder) {
            // The immutable form of the style is stored. A null argument fails on the call, so
            // inheritance cannot be restored through this setter.
            this.rightBorder = rightBorder.getImmutable();
        }

        /**
         * Gets the precedence of the right border elements.
         * @return int value of the precedence of the right borders of the cells.
         */
        public int getRightBorderPrecedence() {
            return this.rightBorderPrecedence;
        }

        /**
         * Sets the precedence of the right borders.
         * @param aPrecedence new value to specify precedence of right borders for the cells (1 or 2).
         */
        public void setRightBorderPrecedence(int aPrecedence) {
            // Only 1 (this cell's border wins) or 2 (the neighbour's border wins) are accepted,
            // matching how getBottomEdgeStyle compares precedence.
            if (aPrecedence>0 && aPrecedence<=2) {
                this.rightBorderPrecedence = aPrecedence;
            } else {
                throw new IllegalArgumentException("Unrecognised border precedence");
            }
        }

        /**
         * Returns <code>true</code> if the top border of the cell is inherited from
         * the row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isTopBorderInherited() {
            return this.topBorder == null;
        }

        /**
         * Returns the style of the top border of the cell.
         * @return JCDrawStyle value of the top border of the cell.
         */
        public JCDrawStyle getTopBorderStyle() {
            if (isTopBorderInherited()) {
                if (rowParent==null) {
                    return getRowBorder();
                } else if (isSpanned==false) {
                    return rowParent.getTopBorderStyle();
                } else {
                    // A spanned cell takes its top border from the row of the span origin, not
                    // from its own row.
                    Cell cell = getCell(spanOrigin.y, spanOrigin.x);
                    return AbstractPageTable.this.getRow(cell.getRowNumber()).getTopBorderStyle();
                }
            } else {
                return topBorder;
            }
        }

        /**
         * Set the style of the top border of the cell.  Overrides any other default style
         * or inherited style.
         * @param topBorder The new attributes of the top border.
         */
        public void setTopBorderStyle(JCDrawStyle topBorder) {
            this.topBorder = topBorder.getImmutable();
        }

        /**
         * Returns <code>true</code> if the left border of the cell is inherited from
         * the column to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isLeftBorderInherited() {
            return this.leftBorder == null;
        }

        /**
         * Returns the style of the left border of the cell.
         * @return JCDrawStyle value of the left border of the cell.
         */
        public JCDrawStyle getLeftBorderStyle() {
            if (isLeftBorderInherited()) {
                if (rowParent==null) {
                    return getColumnBorder();
                } else if (isSpanned==false) {
                    return columnParent.getLeftBorderStyle();
                } else {
                    // A spanned cell takes its left border from the column of the span origin.
                    Cell cell = getCell(spanOrigin.y, spanOrigin.x);
                    return AbstractPageTable.this.getColumn(cell.getColumnNumber()).getLeftBorderStyle();
                }
            } else {
                return leftBorder;
            }
        }

        /**
         * Set the style of the left border of the cell.  Overrides any other default style
         * or inherited style.
         * @param leftBorder The new attributes of the left border.
         */
        public void setLeftBorderStyle(JCDrawStyle leftBorder) {
            this.leftBorder = leftBorder.getImmutable();
        }

        /**
         * Returns <code>true</code> if the cell alignment is inherited from the column
         * or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isCellAlignmentInherited() {
            // The value 1 doubles as the inherited marker, so setting alignment 1 restores
            // inheritance.
            return this.cellAlignment == CELL_ALIGNMENT_NONE;
        }

        /**
         * Returns the cell alignment of the cell.
         * @return int value of the alignment of the cell.
         */
        public int getCellAlignment() {
            if (isCellAlignmentInherited()) {
                if (rowParent==null) {
                    // Without a row parent the stored value, 1, is returned.
                    return cellAlignment;
                } else {
                    // With dominance 1 the row's default is consulted first and the column's is
                    // used only when the row's is itself inherited. Otherwise the roles are
                    // swapped.
                    if (dominance==ROW_DOMINANCE) {
                        if (rowParent.isDefaultCellAlignmentInherited()) {
                            return columnParent.getDefaultCellAlignment();
                        } else {
                            return rowParent.getDefaultCellAlignment();
                        }
                    } else {
                        if (columnParent.isDefaultCellAlignmentInherited()) {
                            return rowParent.getDefaultCellAlignment();
                        } else {
                            return columnParent.getDefaultCellAlignment();
                        }
                    }
                }
            } else {
                return cellAlignment;
            }
        }

        /**
         * Set the alignment of the cell.  Overrides any other default setting
         * or inherited value.
         * @param cellAlignment New alignment of the cell (1 to 4).
         */
        public void setCellAlignment(int cellAlignment) {
            // Only 1 to 4 are accepted; anything else throws and leaves the alignment unchanged.
            if (cellAlignment>0 && cellAlignment<=4) {
                this.cellAlignment = cellAlignment;
            } else {
                throw new IllegalArgumentException("Unrecognised cell alignment");
            }
        }

        /**
         * Returns <code>true</code> if the style of the content of the cell is inherited
         * from the column or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isStyleInherited() {
            return this.textStyle==null;
        }

        /**
         * Returns the text style of the content of the cell.
         * @return JCTextStyle value of the text style/appearance of the content of the cell.
         */
        public JCTextStyle getStyle() {
            if (isStyleInherited()) {
                if (rowParent==null) {
                    return getDefaultStyle();
                } else {
                    // Same row/column dominance rule as alignment: the dominant side wins unless
                    // its default is inherited.
                    if (dominance==ROW_DOMINANCE) {
                        if (rowParent.isDefaultStyleInherited()) {
                            return columnParent.getDefaultStyle();
                        } else {
                            return rowParent.getDefaultStyle();
                        }
                    } else {
                        if (columnParent.isDefaultStyleInherited()) {
                            return rowParent.getDefaultStyle();
                        } else {
                            return columnParent.getDefaultStyle();
                        }
                    }
                }
            } else {
                return textStyle;
            }
        }

        /**
         * Set the style of the content of the cell.  Overrides any other default style
         * or inherited selection.
         * @param textStyle New style of the content of the cell.
         */
        public void setStyle(JCTextStyle textStyle) {
            this.textStyle = textStyle.getImmutable();
        }

        /**
         * Returns <code>true</code> if the bottom margin of the cell is inherited
         * from the column or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isBottomMarginInherited() {
            return this.bottomMargin == null;
        }

        /**
         * Returns the bottom margin of the cell.
         * @return JCUnit.Measure value of the bottom margin of the cell.
         */
        public JCUnit.Measure getBottomMargin() {
            if (isBottomMarginInherited()) {
                if (rowParent==null) {
                    return getDefaultBottomMargin();
                } else {
                    if (dominance==ROW_DOMINANCE) {
                        if (rowParent.isDefaultBottomMarginInherited()) {
                            return columnParent.getDefaultBottomMargin();
                        } else {
                            return rowParent.getDefaultBottomMargin();
                        }
                    } else {
                        if (columnParent.isDefaultBottomMarginInherited()) {
                            return rowParent.getDefaultBottomMargin();
                        } else {
                            return columnParent.getDefaultBottomMargin();
                        }
                    }
                }
            } else {
                return bottomMargin;
            }
        }

        /**
         * Set the bottom margin of the cell precisely.  This will override any inherited
         * value or default system setting.
         * @param bottomMargin value of the bottom margin of the cell.
         */
        public void setBottomMargin(JCUnit.Measure bottomMargin) {
            // Negative margins throw before any state changes. A null argument fails on the call,
            // so inheritance cannot be restored through this setter.
            if (!bottomMargin.isNegative()) {
                this.bottomMargin = bottomMargin;
            } else {
                throw new IllegalArgumentException("Margin width must be non-negative");
            }
        }

        /**
         * Returns <code>true</code> if the top margin of the cell is inherited
         * from the column or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isTopMarginInherited() {
            return this.topMargin == null;
        }

        /**
         * Returns the top margin of the cell.
         * @return JCUnit.Measure value of the top margin of the cell.
         */
        public JCUnit.Measure getTopMargin() {
            if (isTopMarginInherited()) {
                if (rowParent==null) {
                    return getDefaultTopMargin();
                } else {
                    if (dominance==ROW_DOMINANCE) {
                        if (rowParent.isDefaultTopMarginInherited()) {
                            return columnParent.getDefaultTopMargin();
                        } else {
                            return rowParent.getDefaultTopMargin();
                        }
                    } else {
                        if (columnParent.isDefaultTopMarginInherited()) {
                            return rowParent.getDefaultTopMargin();
                        } else {
                            return columnParent.getDefaultTopMargin();
                        }
                    }
                }
            } else {
                return topMargin;
            }
        }

        /**
         * Set the top margin of the cell precisely.  This will override any inherited
         * value or default system setting.
         * @param topMargin value of the top margin of the cell.
         */
        public void setTopMargin(JCUnit.Measure topMargin) {
            if (!topMargin.isNegative()) {
                this.topMargin = topMargin;
            } else {
                throw new IllegalArgumentException("Margin width must be non-negative");
            }
        }

        /**
         * Returns <code>true</code> if the left margin of the cell is inherited
         * from the column or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isLeftMarginInherited() {
            return this.leftMargin == null;
        }

        /**
         * Returns the left margin of the cell.
         * @return JCUnit.Measure value of the left margin of the cell.
         */
        public JCUnit.Measure getLeftMargin() {
            if (isLeftMarginInherited()) {
                if (rowParent==null) {
                    return getDefaultLeftMargin();
                } else {
                    if (dominance==ROW_DOMINANCE) {
                        if (rowParent.isDefaultLeftMarginInherited()) {
                            return columnParent.getDefaultLeftMargin();
                        } else {
                            return rowParent.getDefaultLeftMargin();
                        }
                    } else {
                        if (columnParent.isDefaultLeftMarginInherited()) {
                            return rowParent.getDefaultLeftMargin();
                        } else {
                            return columnParent.getDefaultLeftMargin();
                        }
                    }
                }
            } else {
                return leftMargin;
            }
        }

        /**
         * Set the left margin of the cell precisely.  This will override any inherited
         * value or default system setting, and resizes an existing frame to fit.
         * @param leftMargin value of the left margin of the cell.
         */
        public void setLeftMargin(JCUnit.Measure leftMargin) {
            if (!leftMargin.isNegative()) {
                this.leftMargin = leftMargin;
            } else {
                throw new IllegalArgumentException("Margin width must be non-negative");
            }
            // here, need to reconcile the frame with changes in margin and overall
            // fixed width.
            if (rowParent==null) {
                return;
            }

            // The width is cloned so subtracting the margins does not change the stored cell
            // width.
            JCUnit.Measure temp = (JCUnit.Measure) width.clone();
            temp.subtract(getRightMargin());
            temp.subtract(leftMargin);

            if (frame!=null) {
                JCUnit.Dimension dimension = frame.getSize();
                dimension.setWidth(temp);
                frame.setSize(dimension);
            }
        }

        /**
         * Returns <code>true</code> if the right margin of the cell is inherited
         * from the column or row to which the cell belongs.
         * @return boolean <code>true</code> if inherited, <code>false</code> otherwise.
         */
        public boolean isRightMarginInherited() {
            return this.rightMargin == null;
        }

        /**
         * Returns the right margin of the cell.
         * @return JCUnit.Measure value of the right margin of the cell.
         */
        public JCUnit.Measure getRightMargin() {
            if (isRightMarginInherited()) {
                if (rowParent==null) {
                    return getDefaultRightMargin();
                } else {
                    if (dominance==ROW_DOMINANCE) {
                        if (rowParent.isDefaultRightMarginInherited()) {
                            return columnParent.getDefaultRightMargin();
                        } else {
                            return rowParent.getDefaultRightMargin();
                        }
                    } else {
                        if (columnParent.isDefaultRightMarginInherited()) {
                            return rowParent.getDefaultRightMargin();
                        } else {
                            return columnParent.getDefaultRightMargin();
                        }
                    }
                }
            } else {
                return rightMargin;
            }
        }

        /**
         * Set the right margin of the cell precisely.  This will override any inherited
         * value or default system setting, and resizes an existing frame to fit.
         * @param rightMargin value of the right margin of the cell.
         */
        public void setRightMargin(JCUnit.Measure rightMargin) {
            if (!rightMargin.isNegative()) {
                this.rightMargin = rightMargin;
            } else {
                throw new IllegalArgumentException("Margin width must be non-negative");
            }
            // here, need to reconcile the frame with changes in margin and overall
            // fixed width.
            if (rowParent==null) {
                return;
            }

            // The width is cloned so subtracting the margins does not change the stored cell
            // width.
            JCUnit.Measure temp = (JCUnit.Measure) width.clone();
            temp.subtract(getLeftMargin());
            temp.subtract(rightMargin);

            if (frame!=null) {
                JCUnit.Dimension dimension = frame.getSize();
                dimension.setWidth(temp);
                frame.setSize(dimension);
            }
        }

        /**
         * Indicates whether no cell value is defined at the location in the model.
         * @return boolean <code>true</code> if there is no entry in the model.
         */
        public boolean isCellValueInherited() {
            if (tableData==null) {
                return true;
            }
            // The model must be a PageTableVectorDataSource, or this cast throws. Rows and columns
            // beyond the stored vectors count as having no value.
            Vector allCells = ((PageTableVectorDataSource) tableData).getCells();
            if (rowNumber>=allCells.size()) {
                return true;
            } else {
                Vector rowCells = (Vector) allCells.get(rowNumber);
                if (columnNumber>=rowCells.size()) {
                    return true;
                } else {
                    return rowCells.get(columnNumber)==null;
                }
            }
        }

        /**
         * Returns the data object associated with the cell's row and column
         * location - or null if not set.
         * @return Object data of the cell.
         */
        public Object getCellValue() {
            // A cell not attached to a row, or a table without a model, reads as null and ignores
            // writes.
            if (rowParent==null || tableData==null) {
                return null;
            } else {
                return tableData.getTableDataItem(rowNumber, columnNumber);
            }
        }

        /**
         * Set the data object associated with the row and column location.
         * @param data data for display.
         */
        public void setCellValue(Object data) {
            if (rowParent==null || tableData==null) {
                return;
            } else {
                tableData.setTableDataItem(data, rowNumber, columnNumber);
            }
        }

        /**
         * Returns the row's height if it is fixed, otherwise the cell height if set,
         * otherwise the margins plus the present frame content.
         * @return JCUnit value of the height of the cell.
         */
        public JCUnit.Measure getHeight() {
            // Height priority is the fixed row height, then an explicit cellHeight, then margins
            // plus frame content. rowParent must be set here.
            if (rowParent.hasFixedHeight()) {
                return rowParent.getHeight(); // no frame or cell details here!
            } else {
                if (cellHeight!=null) {
                    return cellHeight;
                } else {
                    JCUnit.Measure total = (JCUnit.Measure) getTopMargin().clone();
                    total.add(getBottomMargin());

                    // add the frame content, if any
                    if (frame!=null) {
                        // For example, top margin 2, bottom margin 2, insertion point Y of 30 and
                        // a frame bottom margin of 1 give a height of 35.
                        JCUnit.Measure contentHeight = frame.getSize().getHeight();
                        if (!contentHeight.equals(JCFrame.FLEXIBLE_SIZE) && contentHeight.greaterThan(new JCUnit.Measure(0.0))) {
                            contentHeight = frame.getSize().getHeight();
                        } else {
                            contentHeight = frame.getInsertionPoint().getY();
                        }
                        contentHeight.add(frame.getEffectiveMargins().getBottom()); // for bottom margin
                        total.add(contentHeight);
                    }

                    return total;
                }
            }
        }

        /**
         * Set the height of the cell.  An existing frame gets the height less the
         * top and bottom margins.
         * @param cellHeight value of the height of the cell.
         */
        public void setHeight(JCUnit.Measure cellHeight) {
            if (!cellHeight.isNegative()) {
                // The cell keeps a clone, so later changes to the caller's measure do not alter
                // the cell. A negative value is rejected before anything changes.
                this.cellHeight = (JCUnit .Measure) cellHeight.clone();
            } else {
                throw new IllegalArgumentException("Invalid cell height");
            }
            // The frame gets the cell height less the top and bottom margins, clamped at zero. For
            // example, 20 - 4 - 4 = 12, while 6 - 4 - 4 becomes 0.
            JCUnit.Measure temp = (JCUnit.Measure) cellHeight.clone();
            if (frame!=null) {
                temp.subtract(getTopMargin());
                temp.subtract(getBottomMargin());
                if (temp.isNegative()) {
                    temp.distance = 0.0;
                }
                JCUnit.Dimension dimension = frame.getSize();
                dimension.setHeight(temp);
                frame.setSize(dimension);
            }
        }

        /**
         * Returns the width of the cell in system measures.  This takes default
         * values at the column level into account.
         * @return JCUnit value of the width of the cell.
         */
        public JCUnit.Measure getWidth() {
            // An unset width falls back to the column's width.
            if (width==null) {
                return this.columnParent.getWidth();
            } else {
                return width;
            }
        }

        /**
         * Set the width of the cell.  An existing frame gets the width less any
         * explicitly set left and right margins.
         * @param width value of the width of the cell.
         */
        public void setWidth(JCUnit.Measure width) {
            if (!width.isNegative()) {
                this.width = (JCUnit.Measure) width.clone();
            } else {
                throw new IllegalArgumentException("Invalid cell width");
            }

            // Only explicitly set margins are subtracted here; inherited margins are not. For
            // example, width 100 with left margin 10 and no right margin gives a frame width of
            // 90.
            JCUnit.Measure temp = (JCUnit.Measure) width.clone();
            if (leftMargin!=null) {
                temp.subtract(leftMargin);
            }
            if (rightMargin!=null) {
                temp.subtract(rightMargin);
            }

            if (temp.isNegative()) {
                temp.distance = 0.0;
            }

            if (frame!=null) {
                JCUnit.Dimension dimension = frame.getSize();
                // The width is converted into the frame dimension's own units before it is stored.
                dimension.width = temp.getAs(dimension.units);
                frame.setSize(dimension);
            }
        }

        /**
         * Returns the frame in which the cell contents are displayed, creating it if
         * needed.  A spanned cell returns the frame of its span origin.
         * @return JCFrame to display contents of cell.
         */
        public JCFrame getFrame() {
            // Every cell of a span other than its origin hands back the origin's frame, so the
            // whole span renders through one frame.
            if (isSpanned && (spanOrigin.y!=rowNumber || spanOrigin.x!=columnNumber)) {
                // span is origin, always reference this record.
                Cell spanOwnerCell = getCell(spanOrigin.y, spanOrigin.x);
                return spanOwnerCell.getFrame();
            }

            // generate.
            if (frame==null) {
                // get the effective available space size
                JCUnit.Measure width = (JCUnit.Measure) this.width.clone();
                width.subtract(getLeftMargin());
                width.subtract(getRightMargin());
                // Margins wider than the cell clamp the frame width to zero. For example, width 20
                // with margins 12 and 12 gives 0 rather than -4.
                if (width.isNegative()) {
                    width.distance = 0.0;
                }

                JCUnit.Dimension dimension = new JCUnit.Dimension(width.units);
                dimension.setWidth(width);

                JCUnit.Measure height;
                if (cellHeight!=null) {
                    height = (JCUnit.Measure) cellHeight.clone();
                    height.subtract(getTopMargin());
                    height.subtract(getBottomMargin());
                    if (height.isNegative()) {
                        height.distance = 0.0;
                    }
                } else {
                    // Without an explicit cell height the frame starts at FLEXIBLE_SIZE and grows
                    // with its content. getHeight and fixHeight detect this by comparing with
                    // FLEXIBLE_SIZE.
                    height = (JCUnit.Measure) JCFrame.FLEXIBLE_SIZE.clone();
                }
                dimension.setHeight(height);

                String frameName = "cell_frame_" + rowNumber + "_" + columnNumber;
                // Output type 0 creates a plain JCFrame and 1 a JCFluidFrame.
                int outputType = getDocument().getOutputType();
                if (outputType==0) {
                    frame = new JCFrame(frameName, getDocument());
                } else if (outputType==1) {
                    frame = new JCFluidFrame(frameName, getDocument());
                }
                frame.setSize(dimension);
            }
            return frame;
        }

        /**
         * Returns the frame object as it is, without generating it - may be null.
         */
        public JCFrame getFrameRaw() {
            return frame;
        }

        /**
         * Indicates whether cell content must be displayed in a span across several other cells.
         * @return boolean <code>true</code> if the cell is part of a span.
         */
        public boolean isSpanned() {
            return isSpanned;
        }

        /**
         * Returns a point towards the upper-left cell of a span cell.
         * If not a span cell, returns (-1, -1).
         * @return Point to cell responsible for extent.
         */
        public Point getSpanOrigin() {
            if (isSpanned==false) {
                // Callers can read x and y without a null check; -1 marks the absence of a span.
                return new Point(-1, -1); // returns bad rather than null
            } else {
                return spanOrigin;
            }
        }

        /**
         * Set span details with a point.
         * @param spanOrigin location of upper-left cell
         */
        public void setSpanOrigin(Point spanOrigin) {
            // The point is copied, so later changes to the caller's point do not move the span.
            this.spanOrigin = new Point(spanOrigin);
            this.isSpanned = true;
        }

        /**
         * Set span details with absolute values.
         * @param row value of row in upper left cell
         * @param column value of column in upper left cell
         */
        public void setSpanOrigin(int row, int column) {
            // Point stores the column as x and the row as y, so the arguments are swapped here.
            this.spanOrigin = new Point(column, row);
            this.isSpanned = true;
        }

        /**
         * Returns the number of rows spanned by the present cell.
         * @return int size of span.
         */
        public int getSpanRows() {
            return this.spanRows;
        }

        /**
         * Returns the number of columns spanned by the present cell.
         * @return int size of span.
         */
        public int getSpanColumns() {
            return this.spanColumns;
        }

        /**
         * Sets the number of rows and columns spanned by the present cell.
         */
        public void setSpanSize(int rows, int columns) {
            // Rows must be at least 1. Columns must be from 1 up to the table's column count. Rows
            // are not checked against the row count.
            if (rows>=1 && columns>=1 && columns<=getColumnCount()) {
                this.spanRows = rows;
                this.spanColumns = columns;
            } else {
                throw new IllegalArgumentException("Invalid span size");
            }
        }

        /* OTHER REFERENCE */

        /**
         * Returns the column definition to which the cell belongs.
         * @return Column on which the cell appears.
         */
        public Column getColumn() {
            return this.columnParent;
        }

        /**
         * Returns absolute column number of the cell relative to
         * the present page table.
         * @return int value of the column in the present page table.
         */
        public int getColumnNumber() {
            return columnNumber;
        }

        /**
         * Returns the row definition to which the cell belongs.
         * @return Row on which the cell appears.
         */
        public Row getRow() {
            return this.rowParent;
        }

        /**
         * Returns absolute row number of the cell relative to
         * the present page table.
         * @return int value of the row in the present page table.
         */
        public int getRowNumber() {
            return rowNumber;
        }

        /**
         * Locks this cell's height to whatever will be needed to accommodate the
         * content at the present moment.
         * @return JCUnit.Measure height of the cell.
         */
        public JCUnit.Measure fixHeight() {
            // Margins are counted in the total whether the height comes from a frame, from a
            // renderer, or from nothing.
            JCUnit.Measure total = (JCUnit.Measure) getTopMargin().clone();
            total.add(getBottomMargin());

            if (frame!=null) {
                // The frame is completed before it is measured, so all pending content is included
                // in its insertion point.
                frame.complete();
                JCUnit.Measure contentHeight = frame.getSize().getHeight();
                // A fixed positive frame height is used as is. A flexible or zero height is
                // replaced by how far content has been laid down (the insertion point's Y) plus
                // the frame's bottom margin.
                if (!contentHeight.equals(JCFrame.FLEXIBLE_SIZE) && contentHeight.greaterThan(new JCUnit.Measure(0.0))) {
                    contentHeight = frame.getSize().getHeight();
                } else {
                    contentHeight = frame.getInsertionPoint().getY();
                }
                contentHeight.add(frame.getEffectiveMargins().getBottom()); // for bottom margin
                JCUnit.Dimension dimension = frame.getSize();
                // The measured content height is written back to the frame, so the frame no longer
                // reports a flexible size after this call.
                dimension.setHeight(contentHeight);
                frame.setSize(dimension);
                total.add(contentHeight);
            } else if (tableData!=null) {
                // check out what's in the cell
                Object cellValue = tableData.getTableDataItem(rowNumber, columnNumber);
                if (cellValue!=null) {
                    // find renderer and add its preferred height
                    Class cellValueClass = cellValue.getClass();
                    // With no frame yet, the height comes from the preferred height of the
                    // renderer registered for the value's class, taken as points.
                    EditorRendererRegistry reg = EditorRendererRegistry.getCentralRegistry();
                    JCCellRenderer renderer = reg.getCellRendererInstance(cellValueClass, null);
                    Dimension size;
                    PageTableCellInfo info = new PageTableCellInfo(AbstractPageTable.this, rowNumber, columnNumber);
                    if (renderer instanceof JCComponentCellRenderer) {
                        size = ((JCComponentCellRenderer) renderer).
                                getRendererComponent(info, cellValue, false).getPreferredSize();
                    } else {
                        // Any renderer that is not a component renderer is cast to a light
                        // renderer, which needs the printer's Graphics to measure itself.
                        JCLightCellRenderer lightRenderer = (JCLightCellRenderer) renderer;
                        Graphics g = document.getPrinter().getGraphics();
                        size = lightRenderer.getPreferredSize(g, info, cellValue);
                    }
                    total.add(new JCUnit.Measure(JCUnit.POINTS, size.height));
                }
            }

            // A fixed row height still overrides the measured total, and an already stored
            // cellHeight is returned unchanged. The total becomes cellHeight only on the first
            // call without either, so later calls return that locked value.
            if (rowParent.hasFixedHeight()) {
                return rowParent.getHeight(); // no frame or cell details here!
            } else {
                if (cellHeight!=null) {
                    return cellHeight;
                } else {
                    cellHeight = total;
                    return cellHeight;
                }
            }
        }

        /**
         * Returns the style of the bottom edge of the cell, resolving it against the
         * top border of the cell below.
         * @param region TableRegion - can be main or header.
         * @return edgeStyle to draw depending on context, or null if not the last row of a span.
         */
        protected JCDrawStyle getBottomEdgeStyle(TableRegion region) {
            // A cell that is not on the last row of its span returns null, so only the bottom row
            // of a span draws the shared bottom edge. For example, a span with origin row 3 and
            // spanRows 2 ends on row 4, so row 3 returns null.
            Cell nextCell = null, spanCell = null;
            AbstractPageTable sourceTable = null;
            JCDrawStyle edgeStyle = null;
            int precedence;
            if (isSpanned) {
                spanCell = getCell(spanOrigin.y, spanOrigin.x);
                if (spanOrigin.y + spanCell.getSpanRows() - 1 > rowNumber) {
                    return null; // not the last row of the span
                }
            }
            // The row below is the first row past the span: origin row 3 plus spanRows 2 gives row
            // 5. An unspanned cell just uses the next row.
            int testIndex;
            if (isSpanned) {
                testIndex = spanOrigin.y + spanCell.getSpanRows();
            } else {
                testIndex = rowNumber + 1;
            }
            // Without a bottom row the region runs to the table's row count, exclusive. With a
            // bottom row it runs to endRow, inclusive. A header's last row instead looks at the
            // first row of the main table's region, so the two tables meet on one resolved edge.
            if ((!region.hasBottomRow && testIndex<getRowCount()) || (region.hasBottomRow &&
                        testIndex<=region.endRow)) {
                // the row just below is still in this table's region
                sourceTable = AbstractPageTable.this;
                nextCell = sourceTable.getCell(testIndex, columnNumber);
            } else if (region.hasBottomRow && rowNumber==region.endRow && isHeader()) {
                // last row of a header: the cell below is in the main table
                sourceTable = mainTable;
                nextCell = sourceTable.getCell(region.mainTableRegion.startRow, columnNumber);
            }

            if (nextCell!=null) {
                // If the neighbour below is part of a span, its top border is read from its span
                // origin, because only the origin's own top border counts for the whole span.
                if (nextCell!=null && nextCell.isSpanned) {
                    // just get the origin
                    Cell spOrCell = sourceTable.getCell(nextCell.spanOrigin.y, nextCell.spanOrigin.x);
                    // Only an explicitly set top border on the cell below competes with this edge;
                    // an inherited one is ignored.
                    if (!spOrCell.isTopBorderInherited()) {
                        edgeStyle = spOrCell.getTopBorderStyle();
                    }
                } else if (!nextCell.isTopBorderInherited()) {
                    edgeStyle = nextCell.getTopBorderStyle();
                }
            }
            JCDrawStyle thisCellBottom;
            boolean inherited;
            // A spanned cell resolves its bottom edge with the origin's style, inheritance flag
            // and precedence, so every column of the span agrees.
            if (isSpanned) {
                thisCellBottom = spanCell.getBottomBorderStyle();
                inherited = spanCell.isBottomBorderInherited();
                precedence = spanCell.getBottomBorderPrecedence();
            } else {
                thisCellBottom = getBottomBorderStyle();
                inherited = isBottomBorderInherited();
                precedence = getBottomBorderPrecedence();
            }
            // If only one side sets a style explicitly, that style wins. If both do, precedence 1
            // keeps this cell's bottom and 2 takes the cell below's top. If neither does, or
            // precedence is any other value, this cell's own (possibly inherited) bottom style is
            // used.
            if (edgeStyle==null && !inherited) {
                return thisCellBottom;
            } else if (edgeStyle!=null && inherited) {
                return edgeStyle;
            } else if (edgeStyle!=null && !inherited) {
                if (precedence==1) {
                    return thisCellBottom;
                } else if (precedence==2) {
                    return edgeStyle;
                }
            }
            return thisCellBottom;
        }


        /**
         * Only the first row of a region with a top row uses this cell's own top border. Other
         * rows ask the cell above for its bottom edge, so each shared edge is resolved once.
         */
        protected JCDrawStyle getTopEdgeStyle(TableRegion r) {
            JCDrawStyle style = null;
            if (r.hasTopRow && rowNumber <= r.startRow) {
                Cell c;
                if (isSpanned) {
                    c = AbstractPageTable.this.getCell(spanOrigin.y, spanOrigin.x);
                    // Rows of a span below its origin are interior and draw no top edge.
                    if (spanOrigin.y < rowNumber) {
                        //no top edge
                        return null;
                    } else {
                        style = c.getTopBorderStyle();
                    }
                } else {
                    style = getTopBorderStyle();
                }
            } else { //go to the cell before
                Cell c = AbstractPageTable.this.getCell(rowNumber - 1, columnNumber);
                style = c.getBottomEdgeStyle(r);
            }

            return style;
        }

        protected JCDrawStyle getRightEdgeStyle(TableRegion r) {
            JCDrawStyle leftborder   = null;
            JCDrawStyle rightborder = null;
            boolean border_inherited = false;
            int border_precedence=0;
            Cell this_cell;

            if (isSpanned) {
                this_cell = AbstractPageTable.this.getCell(spanOrigin.y, spanOrigin.x);
                // Only the column at the right end of a span draws its right edge; interior
                // columns of the span have none.
                if (spanOrigin.x + this_cell.getSpanColumns() - 1 > columnNumber) {
                    //no right edge for this
                    return null;
                }

            } else {
                this_cell = this;
            }

            int next_column;

            if (isSpanned) {
                next_column = spanOrigin.x + this_cell.getSpanColumns();
            } else {
                next_column = columnNumber + 1;
            }

            //check if the next cell is inside this tableregion, and if it is,
            //take its left border unless that border is inherited
            if (next_column <= r.endColumn) {
                Cell lcell = AbstractPageTable.this.getCell(rowNumber, next_column);

                if (lcell != null && lcell.isSpanned) {
                    Cell lleft_cell = AbstractPageTable.this.getCell(lcell.spanOrigin.y, lcell.spanOrigin.x);
                    if (!lleft_cell.isLeftBorderInherited()) {
                        leftborder = lleft_cell.getLeftBorderStyle();
                    }
                } else if (!lcell.isLeftBorderInherited()) {
                    leftborder = lcell.getLeftBorderStyle();
                }
            }

            if (isSpanned) {
                rightborder     = this_cell.getRightBorderStyle();
                border_inherited = this_cell.isRightBorderInherited();
                border_precedence = this_cell.getRightBorderPrecedence();
            } else {
                rightborder     = getRightBorderStyle();
                border_inherited = isRightBorderInherited();
                border_precedence = getRightBorderPrecedence();
            }

            // A shared vertical edge is resolved here: a missing or inherited neighbour border
            // yields this cell's right border, and an inherited right border yields to the
            // neighbour's.
            if (leftborder == null && !border_inherited) {
                return rightborder;
            }

            if (leftborder != null && border_inherited) {
                return leftborder;
            }

            // When neither side is inherited, precedence 2 lets the neighbour's left border win
            // and 1 keeps this cell's right border; any other value also keeps this cell's own
            // border.
            if (leftborder != null && !border_inherited) {
                if (border_precedence == 2) {
                    return leftborder;
                } else if (border_precedence == 1) {
                    return rightborder;
                }
            }

            return rightborder;
        }

        protected JCDrawStyle getLeftEdgeStyle(TableRegion r) {
            JCDrawStyle style = null;
            Cell c2;

            // An interior column takes the left neighbour's right edge, so shared edges match
            // getRightEdgeStyle.
            if (columnNumber > r.startColumn) {
                c2 = AbstractPageTable.this.getCell(rowNumber, columnNumber - 1);
                return c2.getRightEdgeStyle(r);
            } else {
                if (isSpanned) {
                    c2 = AbstractPageTable.this.getCell(spanOrigin.y, spanOrigin.x);
                    // Only the span's first column draws a left edge.
                    if (spanOrigin.x < columnNumber) {
                        //no left edge for this
                        return null;
                    } else {
                        style = c2.getLeftBorderStyle();
                    }
                } else {
                    style = getLeftBorderStyle();
                }
            }

            return style;
        }


        protected void paste(JCFrame a, JCUnit.Measure x, JCUnit.Measure y) {
            // A clone is placed and added, so the cell's own frame keeps its location.
            JCFrame frame2 = (JCFrame) frame.clone();
            JCUnit.Point fp = new JCUnit.Point(x.units, x.distance, y.distance);

            // The point carries one unit, so y is converted to x's units.
            if (y.units != x.units) {
                fp.y = y.getAs(x.units);
            }
            frame2.setLocation(fp);
            a.getFrameList().add(frame2);
        }

        protected void paste(JCFrame a, JCUnit.Measure x, JCUnit.Measure y, JCUnit.Margins m) {
            JCFrame frame2 = (JCFrame) frame.clone();
            JCUnit.Point fp = new JCUnit.Point(x.units, x.distance, y.distance);

            if (y.units != x.units) {
                fp.y = y.getAs(x.units);
            }
            frame2.setLocation(fp);
            frame2.setClipMask(m);
            a.getFrameList().add(frame2);
        }

        protected void paste(JCFrame a, JCUnit.Measure x, JCUnit.Measure y, JCUnit.Measure colHeight) {
            JCUnit.Measure r = (JCUnit.Measure) x.clone();
            JCUnit.Measure c = (JCUnit.Measure) y.clone();
            JCUnit.Measure offsetY;

            JCUnit.Measure top_margin = getTopMargin();
            JCUnit.Measure bot_margin = getBottomMargin();
            JCUnit.Measure left_margin = getLeftMargin();
            JCUnit.Measure right_margin = getRightMargin();
            JCUnit.Measure height = frame.getSize().getHeight();
            JCUnit.Measure width = frame.getSize().getWidth();

            JCUnit.Measure offsetX = (JCUnit.Measure) left_margin.clone();

            JCUnit.Margins clip = null;
            int align = getCellAlignment();

            // Any other value uses the top margin. With colHeight 20, margins 2 and 2, and frame
            // height 10, centre gives (20-2-2-10)/2 + 2 = 5 and bottom gives 20 - 2 - 10 = 8.
            if (align == CELL_ALIGNMENT_TOP) {
                offsetY = (JCUnit.Measure) top_margin.clone();
            } else if (align == CELL_ALIGNMENT_CENTER) {
                offsetY = colHeight;
                offsetY = (JCUnit.Measure) offsetY.clone();
                offsetY.subtract(top_margin);
                offsetY.subtract(bot_margin);
                offsetY.subtract(height);
                offsetY.divide(2);
                offsetY.add(top_margin);
            } else if (align == CELL_ALIGNMENT_BOTTOM) {
                offsetY = colHeight;
                offsetY = (JCUnit.Measure) offsetY.clone();
                offsetY.subtract(bot_margin);
                offsetY.subtract(height);
            } else {
                offsetY = (JCUnit.Measure) top_margin.clone();
            }

            JCUnit.Measure clipInHeight = (JCUnit.Measure) height.clone();
            JCUnit.Measure clipTop = new JCUnit.Measure();

            //check top
            if (top_margin.greaterThan(offsetY)) {
                clipTop.assign(top_margin);
                clipTop.subtract(offsetY);
                clipInHeight.subtract(clipTop);
            }

            JCUnit.Measure bot = (JCUnit.Measure) height.clone();

            bot.add(offsetY);
            JCUnit.Measure max_height = (JCUnit.Measure) colHeight.clone();

            max_height.subtract(bot_margin);
            // The bottom cutoff is colHeight less the bottom margin. With the numbers above and a
            // frame of 18, bottom alignment gives 20 - 18 + 18 = 20 > 18, so 2 is trimmed.
            if (bot.greaterThan(max_height)) {
                //bot is past, so subtract the difference between
                //it and the cutoff from clipInHeight, and add back the portion
                //above the cutoff;
                clipInHeight.subtract(bot);
                clipInHeight.add(max_height);
            }
            JCUnit.Measure clipInWidth = (JCUnit.Measure) width.clone();
            JCUnit.Measure clipLeft = new JCUnit.Measure();

            //check left
            if (left_margin.greaterThan(offsetX)) {
                clipLeft.assign(left_margin);
                clipLeft.subtract(offsetX);
                clipInWidth.subtract(clipLeft);
            }
            JCUnit.Measure rght = (JCUnit.Measure) width.clone();

            rght.add(offsetX);
            // Horizontally, the cutoff is the cell width less the right margin.
            max_height = (JCUnit.Measure) getWidth().clone();
            max_height.subtract(right_margin);
            if (rght.greaterThan(max_height)) {
                //rght is past, so subtract the difference between
                //it and the cutoff from clipInWidth, and add back the portion
                //left of the cutoff;
                clipInWidth.subtract(rght);
                clipInWidth.add(max_height);
            }

            r.add(offsetX);
            c.add(offsetY);

            clip = new JCUnit.Margins(clipLeft.units);
            clip.left = clipLeft.distance;
            clip.top  = clipTop.getAs(clipLeft.units);
            clip.right = clipInWidth.getAs(clipLeft.units);
            clip.bottom  = clipInHeight.getAs(clipLeft.units);

            paste(a, r, c, clip);
        }

        protected void pasteSpan(JCFrame a, int top, int left, int bottom, int right,
                JCUnit.Measure x, JCUnit.Measure y) {

            if (!isSpanned) {
                // An unspanned cell is aligned within its row's height plus extra height.
                JCUnit.Measure frame_height = (JCUnit.Measure) rowParent.getHeight().clone();

                frame_height.add(rowParent.getExtraHeight());
                paste(a, x, y, frame_height);
                return;
            }

            JCUnit.Measure row_height    = null;
            JCUnit.Measure column_width  = null;

            JCUnit.Measure top_clipoff   = new JCUnit.Measure();
            JCUnit.Measure bot_clipoff   = new JCUnit.Measure();
            JCUnit.Measure left_clipoff  = new JCUnit.Measure();
            JCUnit.Measure right_clipoff = new JCUnit.Measure();

            if (!(spanOrigin.y == rowNumber && spanOrigin.x == columnNumber)) {
                // only the origin cell of a span pastes its frame
                Cell c = AbstractPageTable.this.getCell(spanOrigin.y, spanOrigin.x);
                c.pasteSpan(a, top, left, bottom, right, x, y);
                return;
            }

            Row r = AbstractPageTable.this.getRow(spanOrigin.y);

            row_height = (JCUnit.Measure) r.getHeight().clone();
            row_height.add(r.getExtraHeight());
            JCUnit.Measure border_width;

            // Rows below the span origin are summed with one border width between each pair, so
            // row_height ends as the full span height. With two rows of 10 and a border of 2, the
            // total is 22.
            for (int x1 = spanOrigin.y + 1; x1 < spanOrigin.y + spanRows; x1++) {
                border_width = r.getBorderWidth();

                // Reaching the first visible row records the height above it plus half the
                // separating border; with the numbers above, top_clipoff is 10 + 1 = 11.
                if (x1 == top) {
                    top_clipoff.assign(row_height);
                    // The border width is halved only for this sum and doubled again before the
                    // full width is added to row_height.
                    border_width.divide(2);
                    top_clipoff.add(border_width);
                    border_width.multiply(2);
                }

                // This holds the height down to the middle of the border after the last visible
                // row; line 319 turns it into the amount hidden below.
                if (x1 == bottom + 1) {
                    bot_clipoff.assign(row_height);
                    border_width.divide(2);
                    bot_clipoff.add(border_width);
                    border_width.multiply(2);
                }
                row_height.add(border_width);
                r = AbstractPageTable.this.getRow(x1);
                row_height.add(r.getHeight());
                row_height.add(r.getExtraHeight());
            }

            // A zero clipoff means that side is not cut, so only a set value is converted. 22 - 11
            // = 11 would be cut from the example span's bottom.
            if (!bot_clipoff.isZero()) {
                bot_clipoff.subtract(row_height);
                bot_clipoff.multiply(-1);
            }

            Column c = AbstractPageTable.this.getColumn(spanOrigin.x);

            column_width = (JCUnit.Measure) c.getWidth().clone();

            // The left cut is the width of the columns before the first visible one, taken before
            // the border is added. The right cut ends after the border of the last visible column.
            for (int x1 = spanOrigin.x + 1; x1 < spanOrigin.x + spanColumns; x1++) {
                if (x1 == left) {
                    left_clipoff.assign(column_width);
                }

                column_width.add(c.getBorderWidth());

                if (x1 == right + 1) {
                    right_clipoff.assign(column_width);
                }
                c = AbstractPageTable.this.getColumn(x1);
                column_width.add(c.getWidth());
            }

            if (!right_clipoff.isZero()) {
                right_clipoff.subtract(column_width);
                right_clipoff.multiply(-1);
            }

            // If any side of the span falls outside the visible rows or columns, the frame is
            // shifted and clipped to show only the visible part.
            if (!top_clipoff.isZero() ||
                    !bot_clipoff.isZero() ||
                    !left_clipoff.isZero() ||
                    !right_clipoff.isZero()) {

                //dirty, so do our clipping routine
                //is a rehash of paste(a, x, y, colHeight);

                JCUnit.Measure height = frame.getSize().getHeight();
                JCUnit.Measure width = frame.getSize().getWidth();

                JCUnit.Measure left_margin = getLeftMargin();
                JCUnit.Measure top_margin = getTopMargin();
                JCUnit.Measure bot_margin = getBottomMargin();
                JCUnit.Measure offsetX = left_margin;
                JCUnit.Measure offsetY;
                JCUnit.Margins clip = null;
                int align = getCellAlignment();

                if (align == CELL_ALIGNMENT_TOP) {
                    offsetY = (JCUnit.Measure) top_margin.clone();
                } else if (align == CELL_ALIGNMENT_CENTER) {
                    offsetY = row_height;
                    offsetY = (JCUnit.Measure) offsetY.clone();
                    offsetY.subtract(top_margin);
                    offsetY.subtract(bot_margin);
                    offsetY.subtract(height);
                    offsetY.divide(2);
                    offsetY.add(top_margin);
                } else if (align == CELL_ALIGNMENT_BOTTOM) {
                    offsetY = row_height;
                    offsetY = (JCUnit.Measure) offsetY.clone();
                    offsetY.subtract(bot_margin);
                    offsetY.subtract(height);
                } else {
                    offsetY = (JCUnit.Measure) top_margin.clone();
                }

                JCUnit.Measure clipInHeight = (JCUnit.Measure) height.clone();
                JCUnit.Measure clipTop = (JCUnit.Measure) top_clipoff.clone();

                // A negative result means the frame starts below the cut, so nothing is trimmed
                // from the top.
                clipTop.subtract(offsetY);
                if (clipTop.isNegative()) {
                    clipTop.distance=0D;
                } else {
                    clipInHeight.subtract(clipTop);
                }

                JCUnit.Measure bot = (JCUnit.Measure) height.clone();

                bot.add(offsetY);
                JCUnit.Measure max_height = (JCUnit.Measure) row_height.clone();

                max_height.subtract(bot_clipoff);

                if (bot.greaterThan(max_height)) {
                    //bot is past, so subtract the difference between
                    //it and the cutoff from clipInHeight, and add back the portion
                    //above the cutoff;
                    clipInHeight.subtract(bot);
                    clipInHeight.add(max_height);
                }

                JCUnit.Measure clipInWidth = (JCUnit.Measure) width.clone();
                JCUnit.Measure clipLeft = (JCUnit.Measure) left_clipoff.clone();

                clipLeft.subtract(left_margin);
                if (clipLeft.isNegative()) {
                    clipLeft.distance = 0D;
                } else {
                    clipInWidth.subtract(clipLeft);
                }

                JCUnit.Measure rght = (JCUnit.Measure) width.clone();

                rght.add(left_margin);
                max_height = (JCUnit.Measure) column_width.clone();

                max_height.subtract(right_clipoff);

                if (rght.greaterThan(max_height)) {
                    //rght is past, so subtract the difference between
                    //it and the cutoff from clipInWidth, and add back the portion
                    //left of the cutoff;
                    clipInWidth.subtract(rght);
                    clipInWidth.add(max_height);
                }

                // Left and top are the amounts trimmed; right and bottom hold the visible width
                // and height. All four use clipLeft's units.
                clip = new JCUnit.Margins(clipLeft.units);
                clip.left = clipLeft.distance;
                clip.top  = clipTop.getAs(clipLeft.units);

                clip.right = clipInWidth.getAs(clipLeft.units);
                clip.bottom  = clipInHeight.getAs(clipLeft.units);

                // Moving the frame back by the hidden width and height puts its visible part at x,
                // y.
                JCUnit.Measure r2 = (JCUnit.Measure) x.clone();

                r2.add(offsetX);
                r2.subtract(left_clipoff);

                JCUnit.Measure c2 = (JCUnit.Measure) y.clone();

                c2.add(offsetY);
                c2.subtract(top_clipoff);

                paste(a, r2, c2, clip);

            } else { //nothing clipped, paste the whole span
                paste(a, x, y, row_height);
            }
        }
    }

/**
 * inner classes
 */ 

	public class Column {

		protected JCDrawStyle rightBorder = null;
		protected JCDrawStyle leftBorder = null;
		protected Color background = null;
		protected Cell defaultCell;
		protected JCUnit.Measure width;
		protected int columnNumber;
		protected JCUnit.Measure borderWidth;
		protected JCUnit.Measure leftBorderWidth;
		protected JCDrawStyle topCellTopBorder;
		protected int arrivingSpans;
		protected int departingSpans;

		/**
		 * columnNumber -1 marks a column with no position, so header-to-main lookups are skipped.
		 */
		public Column() {
			defaultCell = new Cell();
			width = null;
			borderWidth = null;
			columnNumber = -1;
			arrivingSpans = 0;
			departingSpans = 0;
		}

		public Column(int number) {
			this();
			columnNumber = number;
		}

		public Column(JCUnit.Measure width, int number) {
			this();
			setWidth(width);
			columnNumber = number;
		}

		/** Controls which value is to be used for this column's background color. 
		* @return true if the background color is inherited
		*/
		public boolean isBackgroundColorInherited() {
			return (background == null);
		}
	
		/** Returns the actual (or default if applicable) value of this column's background color.
	 	* @return the background color
		*/
		public Color getBackgroundColor() {
			if (isBackgroundColorInherited()) {
				// A header column first falls back to the main table column with the same number,
				// then to the table default. Number -1 skips that lookup.
				if (isHeader() && (columnNumber != -1)) {
					if (!mainTable.getColumn(columnNumber).isBackgroundColorInherited()) 
						return mainTable.getColumn(columnNumber).getBackgroundColor();
					else
						return AbstractPageTable.this.getBackgroundColor();
				} else {
					return AbstractPageTable.this.getBackgroundColor();
				}
			} else {
				return background;
			}
		}
	
		/** Sets this column's background color.
	 	*/
		public void setBackgroundColor(Color background) {
			this.background = background;
		}
	
		/** Controls which value is to be used for this column's border style. 
	 	*/
		public boolean isBorderStyleInherited() {
			return (rightBorder == null);
		}
	
		/** Returns the actual (or default if applicable) value of this column's border style. 
	 	* @return the border style
	 	*/
		public JCDrawStyle getBorderStyle() {
			if (isBorderStyleInherited()) {
				if (isHeader() && !(columnNumber == -1)) {
					return mainTable.getColumn(columnNumber).getBorderStyle();
				} else {
					return getColumnBorder();
				}
			} else {
				return rightBorder;
			}
		}
	
		/** Sets this column's border style.
	 	*/
		public void setBorderStyle(JCDrawStyle borderStyle) {
			// A null style throws, so this setter cannot return a column to the inherited state.
			rightBorder = borderStyle.getImmutable();
		}
	
		/** Controls which value is to be used for this column's left border style. 
	 	*/
		public boolean isLeftBorderStyleInherited() {
			// For columns past the first, the left border is the previous column's right border,
			// so inheritance is read from there.
			if (columnNumber > 0) return getColumn(columnNumber-1).isBorderStyleInherited();
			else return (leftBorder == null);
		}
	
		/** Returns the actual (or default if applicable) value of this column's left border style. 
	 	* @return the left border style
	 	*/
		public JCDrawStyle getLeftBorderStyle() {
			if (columnNumber > 0) return getColumn(columnNumber-1).getBorderStyle();
			if (isLeftBorderStyleInherited()) {
				if (isHeader() && !(columnNumber == -1)) {
					return mainTable.getColumn(columnNumber).getLeftBorderStyle();
				} else {
					return getColumnBorder();
				}
			} else {
				return leftBorder;
			}
		}
	
		/** Sets this column's left border style.
	 	*/
		public void setLeftBorderStyle(JCDrawStyle borderStyle) {
			// Past column 0 this writes the previous column's right border, not this column's
			// leftBorder.
			if (columnNumber > 0) getColumn(columnNumber-1).setBorderStyle(borderStyle);
			else leftBorder = borderStyle.getImmutable();
		}
	
		/** Controls which value is to be used for this column's default alignment. 
	 	*/
		public boolean isDefaultCellAlignmentInherited() {
			return (defaultCell.isCellAlignmentInherited());
 		} 
	
		/** Returns the actual (or default if applicable) value of this column's default alignment. 
	 	* @return the alignment
	 	*/
		public int getDefaultCellAlignment() {
			if (isDefaultCellAlignmentInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultCellAlignment();
				} else {
					return AbstractPageTable.this.getDefaultCellAlignment();
				}
			} else if (!isHeader && (defaultCell.getCellAlignment() == CELL_ALIGNMENT_NONE)) {
				return CELL_ALIGNMENT_TOP;
			} else {
				return defaultCell.getCellAlignment();
			}
		}
	
		/** Sets this column's default alignment.	
		*/
		public void setDefaultCellAlignment(int cellAlignment) {
			defaultCell.setCellAlignment(cellAlignment);
		}
	
		/** Controls which value is to be used for this column's default style. 
	 	*/
		public boolean isDefaultStyleInherited() {
			return (defaultCell.isStyleInherited());
 		} 
			
		/** Returns the actual (or default if applicable) value of this column's default style. 
	 	* @return the style
	 	*/
		public JCTextStyle getDefaultStyle() {
			if (isDefaultStyleInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultStyle();
				} else {
					return AbstractPageTable.this.getDefaultStyle();
				}
			} else {
				return defaultCell.getStyle();
			}
		}
	
		/** Sets this column's default style.	
		*/
		public void setDefaultStyle(JCTextStyle style) {
			defaultCell.setStyle(style);
		}		
	
		public boolean isDefaultBottomMarginInherited() {
			return (defaultCell.isBottomMarginInherited());
		} 
	
		public JCUnit.Measure getDefaultBottomMargin() {
			if (isDefaultBottomMarginInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultBottomMargin();
				} else {
					return AbstractPageTable.this.getDefaultBottomMargin();
				}
			} else {
				return defaultCell.getBottomMargin();
			}
		}
	
		public void setDefaultBottomMargin(JCUnit.Measure margin) {
			defaultCell.setBottomMargin(margin);
		}	

		public boolean isDefaultTopMarginInherited() {
			return (defaultCell.isTopMarginInherited());
		} 
	
		public JCUnit.Measure getDefaultTopMargin() {
			if (isDefaultTopMarginInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultTopMargin();
				} else {
					return AbstractPageTable.this.getDefaultTopMargin();
				}
			} else {
				return defaultCell.getTopMargin();
			}
		}
	
		public void setDefaultTopMargin(JCUnit.Measure margin) {
			defaultCell.setTopMargin(margin);
		}

		public boolean isDefaultLeftMarginInherited() {
			return (defaultCell.isLeftMarginInherited());
		} 
	
		public JCUnit.Measure getDefaultLeftMargin() {
			if (isDefaultLeftMarginInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultLeftMargin();
				} else {
					return AbstractPageTable.this.getDefaultLeftMargin();
				}
			} else {
				return defaultCell.getLeftMargin();
			}
		}
	
		public void setDefaultLeftMargin(JCUnit.Measure margin) {
			defaultCell.setLeftMargin(margin);
		}

		public boolean isDefaultRightMarginInherited() {
			return (defaultCell.isRightMarginInherited());
		} 
	
		public JCUnit.Measure getDefaultRightMargin() {
			if (isDefaultRightMarginInherited()) {
				if (isHeader() && (columnNumber != -1)) {
					return mainTable.getColumn(columnNumber).getDefaultRightMargin();
				} else {
					return AbstractPageTable.this.getDefaultRightMargin();
				}
			} else {
				return defaultCell.getRightMargin();
			}
		}
	
		public void setDefaultRightMargin(JCUnit.Measure margin) {
			defaultCell.setRightMargin(margin);
		}

		/** Controls which value is to be used for the default cellValue of this column. 
	 	*/
		public boolean isDefaultCellValueInherited() {
			// With no data model, or a null label, the value counts as inherited.
			return (tableData == null) ? true : (tableData.getTableColumnLabel(columnNumber) == null);
		}

		/** Returns the actual (or default if applicable) value of the default cellValue of this column. 
	 	* @return the default cellValue
	 	*/
		public Object getDefaultCellValue() {
			return (tableData == null) ? null : tableData.getTableColumnLabel(columnNumber);
		}
	
		/** Sets the default cellValue of this column.
		*/
		public void setDefaultCellValue(Object columnLabel) {
			// The data model must be a PageTableVectorDataSource, or the cast throws. With no data
			// model the call does nothing.
			if (tableData != null) ((PageTableVectorDataSource)tableData).setColumnLabel(columnNumber, columnLabel);
		}
	
		/** Returns this column's width.
	 	* @return the width 
		*/
		public JCUnit.Measure getWidth() {
			return width;
		}
	
		/** Sets this column's width. 
		* @param width This column's width. The object provided will be copied.
		*/
		public void setWidth(JCUnit.Measure width) {
			// A null width throws NullPointerException. Zero is accepted. The value is cloned, so
			// later changes to the caller's Measure have no effect.
			if(width.isNegative()) throw new IllegalArgumentException("Invalid column width");
			this.width = (JCUnit.Measure)width.clone();
		}
	
		/** Returns the actual column number.
	 	* @return the column number 
		*/
		public int getColumnNumber() {
			return columnNumber;
		}

    	/**
    	 * These counts only ever grow. A non-zero count switches the border width code to the span
    	 * rules.
    	 */
    	protected void addArrivingSpan() {
			arrivingSpans ++;
		}

		protected int getArrivingSpans() {
			return arrivingSpans;
		}

		protected void addDepartingSpan() {
			departingSpans ++;
		}

		protected int getDepartingSpans() {
			return departingSpans;
		}

		private JCUnit.Measure calculateLeftBorderWidth() {
			// The wider of this table's and the partner table's left edge is used, so header and
			// body agree.
			JCUnit.Measure drawnWidth = calculateTableLeftBorderWidth();			
			if (isHeader()) {
				JCUnit.Measure headerWidth = mainTable.getColumn(columnNumber).calculateTableLeftBorderWidth();
				if (headerWidth.greaterThan(drawnWidth)) drawnWidth = headerWidth;
			} else if (hasHeaders()) {
				JCUnit.Measure headerWidth = header.getColumn(columnNumber).calculateTableLeftBorderWidth();
				if (headerWidth.greaterThan(drawnWidth)) drawnWidth = headerWidth;
			}
			return drawnWidth;			
		}

		private JCUnit.Measure calculateTableLeftBorderWidth() {
			JCUnit.Measure drawnWidth = getLeftBorderStyle().getDrawnWidth();
			List rowList = getRowList();
			int size = rowList.size();
			for (int i=0; i < size; i++) {
				Row row = (Row)rowList.get(i);
				Cell cell = getCell(row.getRowNumber(), columnNumber);
				// Only cells with their own left border can widen the column's value.
				if (!cell.isLeftBorderInherited()) {
					JCUnit.Measure cellWidth = cell.getLeftBorderStyle().getDrawnWidth();
					if (cellWidth.greaterThan(drawnWidth)) drawnWidth = cellWidth;
				}
			}
			return drawnWidth;
		}	

		private JCUnit.Measure calculateBorderWidth() {
			JCUnit.Measure drawnWidth = getBorderStyle().getDrawnWidth();
			List rowList = getRowList();
			int size = rowList.size();		
			// A body column is at least as wide as the matching header column's border, so both
			// tables draw the same line.
			if (!isHeader() && (header != null)) {
				JCUnit.Measure borderWidth = header.getColumn(columnNumber).getBorderWidth();
				if (borderWidth.greaterThan(drawnWidth)) drawnWidth = borderWidth;			
			}
			for (int i=0; i < size; i++) {
				Row row = (Row)rowList.get(i);
				if (row != UNINITIALISED_ROW) {
					List cellList = row.getCellList();
					if (cellList.size() > columnNumber) {
						Cell cell = (Cell)cellList.get(columnNumber);
						if (cell != UNINITIALISED_CELL) {
							// a spanned cell counts only in the span's last column
							if (cell.isSpanned()) {
								Point origin = cell.getSpanOrigin();
								// Rows below the span origin are skipped, so each span's right
								// border is counted once.
								if (origin.y != i) continue;
								cell = getCell(origin.y, origin.x);
								// The origin cell holds the span size. For example, origin.x 2
								// spanning 3 columns counts only in column 4.
								if (origin.x + cell.getSpanColumns() - 1 != columnNumber) continue;
							}
							if (!cell.isRightBorderInherited()) {
								JCUnit.Measure cellWidth = cell.getRightBorderStyle().getDrawnWidth();
									if (cellWidth.greaterThan(drawnWidth)) drawnWidth = cellWidth;
							}
						}
					}
				}
			}
			return drawnWidth;
		}

		protected JCUnit.Measure getLeftBorderWidth() {
			return getLeftBorderWidth(true);
		}

		/**
		 * True only if neither this column nor its partner column (main table for a header, header
		 * for a body) has arriving spans. A body table without headers always gets false, so it
		 * always takes the span path.
		 */
		protected boolean noArrivingSpans() {
			boolean noArrivingSpans = (arrivingSpans == 0);
			boolean noArrivingSpansHeader = false;
			if (isHeader()) noArrivingSpansHeader = (mainTable.getColumn(columnNumber).getArrivingSpans() == 0);
			else if (hasHeaders()) noArrivingSpansHeader = (header.getColumn(columnNumber).getArrivingSpans() == 0);
			return (noArrivingSpans && noArrivingSpansHeader);
		}

		protected boolean noDepartingSpans() {
			boolean noDepartingSpans = (departingSpans == 0);
			boolean noDepartingSpansHeader = false;
			if (isHeader()) noDepartingSpansHeader = (mainTable.getColumn(columnNumber).getDepartingSpans() == 0);
			else if (hasHeaders()) noDepartingSpansHeader = (header.getColumn(columnNumber).getDepartingSpans() == 0);
			return (noDepartingSpans && noDepartingSpansHeader);
		}

		/**
		 * Left half of the border shared with the previous column. In border mode 1 (past column
		 * 0) the previous column's width wins outright. With arriving spans the wider of the two
		 * is taken, then averaged with this side when halfBorder is set. For example, left 2 and
		 * previous 4 gives (4 + 2) / 2 = 3. Column 0 compares against an empty Measure.
		 */
		protected JCUnit.Measure getLeftBorderWidth(boolean halfBorder) {
			JCUnit.Measure finalBorderWidth = null;
			JCUnit.Measure leftBorderWidth = null;
			JCUnit.Measure prevBorderWidth = null;
			if (columnNumber > 0) {
				if (isHeader()) prevBorderWidth =  mainTable.getColumn(columnNumber-1).getBorderWidth();
				else prevBorderWidth = getColumn(columnNumber-1).getBorderWidth();
			} else prevBorderWidth = new JCUnit.Measure();
			int borderMode = getBorderMode();
			if (isLeftBorderEnabled()) leftBorderWidth = AbstractPageTable.this.getLeftBorderWidth();
			else if (columnNumber == 0) leftBorderWidth = calculateLeftBorderWidth();
			else leftBorderWidth = prevBorderWidth;
			if ((borderMode == BORDER_USE_INTERNAL) && (columnNumber > 0)) finalBorderWidth = prevBorderWidth;
			else {
				if (noArrivingSpans()) finalBorderWidth = (JCUnit.Measure)leftBorderWidth.clone();
				else {
					if (leftBorderWidth.greaterThan(prevBorderWidth)) finalBorderWidth = (JCUnit.Measure)leftBorderWidth.clone();
					else finalBorderWidth = prevBorderWidth;
					if (halfBorder) {
						finalBorderWidth.add(leftBorderWidth);
						finalBorderWidth.divide(2.0);
					}
				}
			}
			// Without halfBorder the chosen width is simply halved. prevBorderWidth is already a
			// copy (getBorderWidth clones), so dividing it here changes no cache.
			if (!halfBorder) finalBorderWidth.divide(2.0);
			return finalBorderWidth;
		}

		protected JCUnit.Measure getRightBorderWidth() {
			return getRightBorderWidth(true);
		}
	
		/**
		 * Mirrors getLeftBorderWidth for the right edge. For example, own width 4 and table right
		 * border 2 with departing spans gives (4 + 2) / 2 = 3 when halfBorder is set.
		 */
		protected JCUnit.Measure getRightBorderWidth(boolean halfBorder) {
			JCUnit.Measure finalBorderWidth = null;
			JCUnit.Measure rightBorderWidth = null;
			JCUnit.Measure myBorderWidth = null;
			int borderMode = getBorderMode();
			rightBorderWidth = AbstractPageTable.this.getRightBorderWidth();
			if (isHeader()) myBorderWidth = mainTable.getColumn(columnNumber).getBorderWidth();
			else myBorderWidth = getBorderWidth();
			if (noDepartingSpans())	{
				// The last column, or any column when the right border is enabled in border mode
				// 2, takes the table's right border width instead of its own.
				if ((columnNumber == (getColumnCount()-1)) || (isRightBorderEnabled() && (borderMode == BORDER_USE_EXTERNAL)))
  					finalBorderWidth = (JCUnit.Measure)rightBorderWidth.clone();
				else finalBorderWidth = myBorderWidth;
			} else {
				if (borderMode == BORDER_USE_INTERNAL) finalBorderWidth =  myBorderWidth;
				else {
					if (myBorderWidth.greaterThan(rightBorderWidth)) finalBorderWidth = myBorderWidth;
					else finalBorderWidth = (JCUnit.Measure)rightBorderWidth.clone();
					if (halfBorder) {
						finalBorderWidth.add(rightBorderWidth);
						finalBorderWidth.divide(2.0);
					}
				}
			}
			if (!halfBorder) finalBorderWidth.divide(2.0);
			return finalBorderWidth;
		}

		/**
		 * Width plus the borders on each side. An unshared side adds half the neighbouring column
		 * border width. For example, width 100 with borders 2 and 4 gives 1 + 100 + 2 = 103.
		 * shareLeft must be true for column 0, since the other branch looks up column -1.
		 */
		protected JCUnit.Measure getDrawnWidth(boolean shareLeft, boolean shareRight) {
			JCUnit.Measure drawnWidth = null;
			JCUnit.Measure myBorderWidth = null;
			if (shareLeft) drawnWidth = getLeftBorderWidth(false);
			else {
				if (isHeader()) myBorderWidth = mainTable.getColumn(columnNumber-1).getBorderWidth();
				else myBorderWidth = getColumn(columnNumber-1).getBorderWidth();
				// Safe to divide in place because getBorderWidth returns a fresh clone on every
				// call.
				myBorderWidth.divide(2.0);
				drawnWidth = myBorderWidth;
			}
			drawnWidth.add(width);
			if (shareRight) drawnWidth.add(getRightBorderWidth(false));
			else {
				if (isHeader()) myBorderWidth = mainTable.getColumn(columnNumber).getBorderWidth();
				else myBorderWidth = getBorderWidth();
				myBorderWidth.divide(2.0);
				drawnWidth.add(myBorderWidth);
			}
			return drawnWidth;
		}

   		/**
   		 * Computed once and cached. Every call returns a clone so callers may add or divide the
   		 * result freely. The cache is never cleared here, so later border changes are not picked
   		 * up once it is set.
   		 */
   		protected JCUnit.Measure getBorderWidth() {
		if (borderWidth == null) {
				JCUnit.Measure calcBorderWidth;
				// The last column with the table's right border enabled uses that border instead
				// of scanning the cells.
				if ((columnNumber+1 == getColumnCount()) && isRightBorderEnabled()) 
					calcBorderWidth = getRightBorder().getDrawnWidth();
				else	calcBorderWidth = calculateBorderWidth();			
				borderWidth = (JCUnit.Measure)calcBorderWidth.clone();
		}	
		return (JCUnit.Measure)borderWidth.clone();
    	}

		/**
		 * Same caching and cloning rule as getBorderWidth, applied to the left edge.
		 */
		protected JCUnit.Measure getCachedLeftBorderWidth() {
			if (leftBorderWidth == null) {
				JCUnit.Measure calcBorderWidth;
				if ((columnNumber == 0) && isLeftBorderEnabled())
					calcBorderWidth = getLeftBorder().getDrawnWidth();
				else	calcBorderWidth = calculateLeftBorderWidth();
				leftBorderWidth = (JCUnit.Measure)calcBorderWidth.clone();
			}
			return(JCUnit.Measure)leftBorderWidth.clone();
	    }
	}
    //---------------------------------------------------------------------------
    //  Inner classes
    //---------------------------------------------------------------------------

    public class Row

    //---------------------------------------------------------------------------
    //
    //  NAME:  AbstractPageTable.Row
    //
    //---------------------------------------------------------------------------
    {

    //---------------------------------------------------------------------------

    // Row variables

    protected Cell                  defaultCell;
    /**
     * Indexed by column number; an entry may be UNINITIALISED_CELL.
     */
    protected List                  cellList;
    protected JCUnit.Measure        rowHeight;
    protected JCUnit.Measure        extraHeight;
    protected JCUnit.Measure        borderWidth;
    protected JCDrawStyle           topBorder;
    protected JCDrawStyle           bottomBorder;
    protected Color                 background;
    /**
     * Set to true by setHeight; rowHeight then overrides the calculated height.
     */
    protected boolean               fixedHeight = false;
    protected int                   rowNumber;
    /**
     * Counts of multi-row spans entering from above and leaving below. basicHeight fills them in
     * and the top and bottom border widths read them.
     */
    protected int                   arrivingSpans;
    protected int                   departingSpans;
    /**
     * When true, getDrawnHeight uses this row's own top border instead of half the previous row's
     * border.
     */
    protected boolean               isTopOfSection;
    protected JCDrawStyle           leftCellLeftBorder;

//
//   ---------   Section Row  ---------
//

/**
*   Creates an empty Row.
*/
    public Row()
    {
        super();
        bottomBorder     = null;
        topBorder        = null;
        background       = null;
        // Holds the row-level defaults for alignment, style and margins.
        defaultCell      = new Cell();
        cellList         = new Vector();
        rowHeight        = null;
        extraHeight      = null;
        borderWidth      = null;
        // -1 marks a row built without a number. Border methods then treat it like the first row,
        // since only rowNumber > 0 looks at the row above.
        rowNumber        = -1;
        isTopOfSection   = false;
        arrivingSpans    = 0;
        departingSpans   = 0;
    }

//
//   ---------   Section Row  ---------
//

/**
*   Creates a new Row
*/
    public Row (int rowNumber)
    {
        this();
        this.rowNumber = rowNumber;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Is this Row's background color inherited from the table or not
    */
    public boolean isBackgroundColorInherited()
    {
        // A null background means the table's color is used.
        return background == null;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   gets this Row's background color, or the table's if inherited
    */
    public Color getBackgroundColor()
    {
        if (isBackgroundColorInherited())
            return AbstractPageTable.this.getBackgroundColor();
        return background;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   sets this Row's background color
    */
    public void setBackgroundColor(Color background)
    {
        this.background = background;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Is this Row's borderStyle inherited or not
    */
    public boolean isBorderStyleInherited()
    {
        // Only bottomBorder decides inheritance; when it is null, the table's getRowBorder is
        // used.
        return bottomBorder == null;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   gets this Row's borderStyle
    */
    public JCDrawStyle getBorderStyle()
    {
        if (isBorderStyleInherited())
            return getRowBorder();
        return bottomBorder;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   sets this Row's borderStyle
    */
    public void setBorderStyle(JCDrawStyle borderStyle)
    {
        // A null argument throws NullPointerException because getImmutable is called on it.
        this.bottomBorder = borderStyle.getImmutable();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Is this Row's topBorderStyle inherited or not
    */
    public boolean isTopBorderStyleInherited()
    {
        // For every row but the first, the top border is the bottom border of the row above. Only
        // a row numbered 0, or -1 when built without a number, keeps its own topBorder.
        if (rowNumber > 0)
            return getRow(rowNumber-1).isBorderStyleInherited();
        else
            return topBorder == null;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   gets this Row's topBorderStyle
    */
    public JCDrawStyle getTopBorderStyle()
    {
        if (rowNumber > 0)
            return getRow(rowNumber-1).getBorderStyle();
        else if (isTopBorderStyleInherited())
            return getRowBorder();
        return topBorder;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   sets this Row's topBorderStyle
    */
    public void setTopBorderStyle(JCDrawStyle borderStyle)
    {
        // Setting the top border of row n > 0 changes the bottom border of row n-1, so that row's
        // getBorderStyle changes too.
        if (rowNumber > 0)
            getRow(rowNumber-1).setBorderStyle(borderStyle);
        else
            this.topBorder = borderStyle.getImmutable();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   gets the Cell at the indexed position, or a new one if none was there
    */
    public Cell getCell(int column)
    {
        // Columns are bounded by the table's columnCount, not by the list size; the list grows on
        // demand below.
        if (column < 0 || column >= columnCount)
            throw new IllegalArgumentException("cell position out of range");

        int listSize = cellList.size();
        // Pad with the sentinel up to and including the requested column. For example, size 2 and
        // column 4 adds slots 2, 3 and 4, but only slot 4 then gets a real Cell.
        if (column >= listSize)
            for (int i = listSize; i <= column; i++)
                cellList.add(UNINITIALISED_CELL);
        Cell ret = (Cell)cellList.get(column);
        if (ret == UNINITIALISED_CELL)
        {
            ret = new Cell(this, column);
            cellList.set(column, ret);
        }
        // A cell covered by a span answers for its origin. Point.x is the column and Point.y the
        // row, so the outer lookup takes (y, x). The origin cell itself is returned as is.
        if (ret.isSpanned())        // go through origin if delegated
        {
            Point origin = ret.getSpanOrigin();
            if (origin.x != column || origin.y != rowNumber)
                ret = AbstractPageTable.this.getCell(origin.y, origin.x);
        }
        return ret;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Gets the internal List of Cells.
    */
    public List getCellList()
    {
        // This is the live list, not a copy. It may hold UNINITIALISED_CELL entries, which callers
        // must skip.
        return cellList;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Is the cell alignment inherited in this row's default cell.
    */
    public boolean isDefaultCellAlignmentInherited()
    {
        return defaultCell.isCellAlignmentInherited();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Gets the cell alignment of this row's default cell.
    */
    public int getDefaultCellAlignment()
    {
        // Default-cell properties fall back to the table defaults while the row's default cell has
        // no value of its own.
        if (isDefaultCellAlignmentInherited())
            return AbstractPageTable.this.getDefaultCellAlignment();
        return defaultCell.getCellAlignment();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Sets the cell alignment of this row's default cell.
    */
    public void setDefaultCellAlignment(int defaultCellAlignment)
    {
        defaultCell.setCellAlignment(defaultCellAlignment);
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Is the style inherited in this row's default cell.
    */
    public boolean isDefaultStyleInherited()
    {
        return defaultCell.isStyleInherited();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Gets the style of this row's default cell.
    */
    public JCTextStyle getDefaultStyle()
    {
        if (isDefaultStyleInherited())
            return AbstractPageTable.this.getDefaultStyle();
        return defaultCell.getStyle();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Sets the style of this row's default cell.
    */
    public void setDefaultStyle(JCTextStyle defaultStyle)
    {
        defaultCell.setStyle(defaultStyle);
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Is the bottom margin inherited in this row's default cell.
    */
    public boolean isDefaultBottomMarginInherited()
    {
        return defaultCell.isBottomMarginInherited();
    }

    /**
    *   Return the bottom margin of this row's default cell
    *
    *   @return     the margin
    */
    public JCUnit.Measure getDefaultBottomMargin()
    {
        if (isDefaultBottomMarginInherited())
            return AbstractPageTable.this.getDefaultBottomMargin();
        return defaultCell.getBottomMargin();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Set the bottom margin of this row's default cell
    *
    *   @param  defaultBottomMargin     bottom margin
    */
    public void setDefaultBottomMargin(JCUnit.Measure defaultBottomMargin)
    {
        defaultCell.setBottomMargin(defaultBottomMargin);
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Is the top margin inherited in this row's default cell.
    */
    public boolean isDefaultTopMarginInherited()
    {
        return defaultCell.isTopMarginInherited();
    }

    /**
    *   Return the top margin of this row's default cell
    *
    *   @return     the margin
    */
    public JCUnit.Measure getDefaultTopMargin()
    {
        if (isDefaultTopMarginInherited())
            return AbstractPageTable.this.getDefaultTopMargin();
        return defaultCell.getTopMargin();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Set the top margin of this row's default cell
    *
    *   @param  defaultTopMargin        top margin
    */
    public void setDefaultTopMargin(JCUnit.Measure defaultTopMargin)
    {
        defaultCell.setTopMargin(defaultTopMargin);
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Is the left margin inherited in this row's default cell.
    */
    public boolean isDefaultLeftMarginInherited()
    {
        return defaultCell.isLeftMarginInherited();
    }

    /**
    *   Return the left margin of this row's default cell
    *
    *   @return     the margin
    */
    public JCUnit.Measure getDefaultLeftMargin()
    {
        if (isDefaultLeftMarginInherited())
            return AbstractPageTable.this.getDefaultLeftMargin();
        return defaultCell.getLeftMargin();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Set the left margin of this row's default cell
    *
    *   @param  defaultLeftMargin       left margin
    */
    public void setDefaultLeftMargin(JCUnit.Measure defaultLeftMargin)
    {
        defaultCell.setLeftMargin(defaultLeftMargin);
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Is the right margin inherited in this row's default cell.
    */
    public boolean isDefaultRightMarginInherited()
    {
        return defaultCell.isRightMarginInherited();
    }

    /**
    *   Return the right margin of this row's default cell
    *
    *   @return     the margin
    */
    public JCUnit.Measure getDefaultRightMargin()
    {
        if (isDefaultRightMarginInherited())
            return AbstractPageTable.this.getDefaultRightMargin();
        return defaultCell.getRightMargin();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Set the right margin of this row's default cell
    *
    *   @param  measure         right margin
    */
    public void setDefaultRightMargin(JCUnit.Measure measure)
    {
        defaultCell.setRightMargin(measure);
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Is this row's default cell inheriting its value from
    *   the DataSource or not.
    */
    public boolean isDefaultCellValueInherited()
    {
        // The row label in the data model serves as the default cell value; with no data model,
        // the value is always inherited.
        return tableData == null ? true : tableData.getTableRowLabel(rowNumber) == null;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Get the default value for the cells in this row.
    */
    public Object getDefaultCellValue()
    {
        return tableData == null ? null : tableData.getTableRowLabel(rowNumber);
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Set the default value for the cells in this row.
    */
    public void setDefaultCellValue(Object rowLabel)
    {
        // A non-null data model must be a PageTableVectorDataSource, or the cast throws
        // ClassCastException. With no data model, nothing is stored.
        if (tableData != null)

        ((PageTableVectorDataSource)tableData).setRowLabel(rowNumber, rowLabel);
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   has a non-inherited height
    */
    protected boolean hasFixedHeight()
    {
        return fixedHeight;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Get the height of this row as a Measure.
    *
    *   @return     height
    */
    public JCUnit.Measure getHeight()
    {
        // rowHeight stays null until setHeight or basicHeight has run. A copy is returned, so
        // callers cannot change the row's height through it.
        return (JCUnit.Measure)rowHeight.clone();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Set the height of this row, and reconcile the heights of the
    *   individual cells to fit.
    *
    *   @param  height          height
    */
    public void setHeight(JCUnit.Measure height)
    {
        if (height.isNegative())
            throw new IllegalArgumentException("Invalid row height");
        // Stores its own copy and pushes the height to every existing Cell; slots still holding
        // UNINITIALISED_CELL get no height.
        rowHeight = (JCUnit.Measure)height.clone();
        Cell cell = null;
        int listSize = cellList.size();
        for (int i = 0; i < listSize; i++)
        {
            cell = (Cell)cellList.get(i);
            if (cell != UNINITIALISED_CELL)
                cell.setHeight(rowHeight);
        }
        // From here on, basicHeight returns this height and setExtraHeight refuses changes.
        fixedHeight = true;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Get the internal row number, indexed from zero.
    */
    public int getRowNumber()
    {
        return rowNumber;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Get the extra height spanned by this row.
    *
    *   @return         extra height
    */
    protected JCUnit.Measure getExtraHeight()
    {
        // Created lazily as a zero Measure. The field itself is returned, so a caller's changes
        // alter the row.
        if (extraHeight == null)
            extraHeight = new JCUnit.Measure();
        return extraHeight;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Set an extra height for this row.
    *
    *   @param  height          extra height
    */
    protected void setExtraHeight(JCUnit.Measure height)
    {
        if (height.isNegative())
            throw new IllegalArgumentException("Invalid height");
        // Extra height applies only to rows whose height is calculated.
        if (fixedHeight)
            throw new IllegalArgumentException(
                    "Can't adjust height of fixed row");
        extraHeight = (JCUnit.Measure)height.clone();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Get the number of spans coming in to this row
    *   (used for borders).
    *
    *   @return         arriving spans
    */
    protected int getArrivingSpans()
    {
        return arrivingSpans;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Get the number of spans going out of this row
    *   (used for borders).
    *
    *   @return         departing spans
    */
    protected int getDepartingSpans()
    {
        return departingSpans;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Calculates the basic height of the row, HEURISTICALLY
    *   as the maximum height of all the cells in the row.
    *   Cells whose span covers more than one row are deemed
    *   to be zero high.
    *
    *   @return     basic height
    */
    protected JCUnit.Measure basicHeight()
    {
        JCUnit.Measure result = new JCUnit.Measure(JCUnit.POINTS, 0.0);
        // The loop runs even for fixed-height rows, so the span counters are updated for them too.
        // getTopBorderWidth and getBottomBorderWidth read those counters, so basicHeight must run
        // first. The counters start at zero in the constructor and are only ever incremented.
        for (int i = 0, listSize = cellList.size(); i < listSize; i++)
        {
            Cell cell = (Cell)cellList.get(i);
            JCUnit.Measure height = null;
            if (cell != UNINITIALISED_CELL)
            {
                // Cells in a multi-row span count as zero height here, so one tall merged cell
                // does not enlarge each row it covers.
                if (cell.isSpanned())
                {
                    Point spanPoint = cell.getSpanOrigin();
                    if (AbstractPageTable.this.getCell(spanPoint.y, spanPoint.x).getSpanRows() > 1)
                    {
                        height = new JCUnit.Measure();      // zero height
                        if (spanPoint.y < rowNumber)
                            arrivingSpans++;
                        // Example: a span of 3 rows starting at row 2 covers rows 2 to 4. At row 3
                        // it both arrives and departs (3 - 2 = 1 < 2); at row 4 it only arrives (2
                        // < 2 is false).
                        if (rowNumber-spanPoint.y < AbstractPageTable.this.getCell(spanPoint.y, spanPoint.x).getSpanRows()-1)
                            departingSpans++;
                    }
                    else
                        height = cell.fixHeight();          // fix height if small span
                }
                else
                    height = cell.fixHeight();          // fix height
            }
            else                        // uninitialised cell, size from dominant
            {
                // An untouched slot has no Cell, so its height is the default top plus bottom
                // margin. These come from the row defaults when getRowColumnDominance() is 1 and
                // from the column defaults otherwise.
                if (getRowColumnDominance() == ROW_DOMINANCE)
                {
                    height = (JCUnit.Measure)getDefaultTopMargin().clone();
                    height.add(getDefaultBottomMargin());
                }
                else
                {
                    Column col = getColumn(i);
                    height = (JCUnit.Measure)col.getDefaultTopMargin().clone();
                    height.add(col.getDefaultBottomMargin());
                }
            }
            // Keep the maximum. The clone means result never shares an object with a cell's or a
            // margin's measure.
            if (result.lessThan(height))
                result = (JCUnit.Measure)height.clone();
        }
        // A fixed row ignores the computed maximum. Otherwise the maximum becomes rowHeight, which
        // getHeight and getDrawnHeight read.
        if (fixedHeight)
            return rowHeight;       // they fixed it by setting a row height
        rowHeight = result;         // use the calculated height as if it were a fixed height
        return result;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Calculates the top border width HEURISTICALLY as the maximum
    *   of all cell border widths and the row rule width.
    *
    *   @return         the width
    */
    private JCUnit.Measure calculateTopBorderWidth()
    {
        // Starts from the row's top border width; only cells with their own top border can widen
        // it.
        AbstractPageTable.Row row = AbstractPageTable.this.getRow(rowNumber);
        JCUnit.Measure width = row.getTopBorderStyle().getDrawnWidth();
        for (int column = 0; column < columnCount; column++)
        {
            Cell cell = AbstractPageTable.this.getCell(rowNumber, column);
            if (!cell.isTopBorderInherited())
            {
                JCUnit.Measure tb = cell.getTopBorderStyle().getDrawnWidth();
                if (tb.greaterThan(width))
                    width = tb;
            }
        }
        return width;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Calculates the border width HEURISTICALLY as the maximum
    *   of the row border and all cell bottom border widths.
    *
    *   @param  last        whether this row is the final row or not
    *   @return             the width
    */
    private JCUnit.Measure calculateBorderWidth(boolean last)
    {
        JCUnit.Measure result = getBorderStyle().getDrawnWidth();
        for (int i = 0, listSize = cellList.size(); i < listSize; i++)
        {
            Cell cell = (Cell)cellList.get(i);
            if (cell != UNINITIALISED_CELL)
            {
                if (cell.isSpanned())
                {
                    Point spanPoint = cell.getSpanOrigin();
                    // A merged cell is measured once: only at its origin column, and only in the
                    // row where the span ends. For example, a span from row 1 covering 2 rows adds
                    // its bottom border when row 2 is measured.
                    if (spanPoint.x != i)
                        continue;
                    cell = AbstractPageTable.this.getCell(spanPoint.y, spanPoint.x);
                    if ((spanPoint.y + cell.getSpanRows()-1) != rowNumber)
                        continue;
                }
                JCDrawStyle cellBorder = cell.getBottomEdgeStyle(
                                new TableRegion(rowNumber, rowNumber, 0,
                                                getColumnCount(), false, last));
                if (cellBorder != null)
                {
                    JCUnit.Measure width = cellBorder.getDrawnWidth();
                    if (width.greaterThan(result))
                        result = width;
                }
            }
        }
        return result;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Calculates the border dimension (in points) HEURISTICALLY
    *   as the maximum of the row rule and all the cell borders
    *   that span this row.
    *
    *   @return     the dimension
    */
    protected JCUnit.Measure getBorderWidth()
    {
        // The last row of the table is the one numbered getRowCount() - 1.
        return getBorderWidth(rowNumber + 1 == getRowCount());
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Calculates the border dimension (in points) HEURISTICALLY
    *   as the maximum of the row rule and all the cell borders
    *   that span this row.
    *
    *   @param  last        whether this row is the final row or not
    *   @return     the dimension
    */
    protected JCUnit.Measure getBorderWidth(boolean last)
    {
        // The width is computed once and cached; later calls return the cached value whatever last
        // is. Copies are returned because callers halve it and add to it.
        if (borderWidth == null)
        {
            JCUnit.Measure result = null;
            // For the final row, an enabled table bottom border replaces the row and cell borders.
            if (last && isBottomBorderEnabled())
                result = getBottomBorder().getDrawnWidth();
            else
                result = calculateBorderWidth(last);
            borderWidth = (JCUnit.Measure)result.clone();
        }
        return (JCUnit.Measure)borderWidth.clone();
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Calculates the bottom border dimension (in points) HEURISTICALLY
    *   as the maximum of the row rule and all the cell bottom borders
    *   that span this row.  Uses header border if it's a header row.
    *
    *   @return     the dimension
    */
    protected JCUnit.Measure getBottomBorderWidth()
    {
        return getBottomBorderWidth(true);      // final row
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Calculates the bottom border dimension (in points) HEURISTICALLY
    *   from the row border and the table's bottom or header border.
    *   Uses header border if it's a header row.
    *
    *   @param  finalRow    if false, the width is halved
    *   @return     the dimension
    */
    protected JCUnit.Measure getBottomBorderWidth(boolean finalRow)
    {
        JCUnit.Measure edge = null;
        // edge is the outer border: the header border for a header row, the table bottom border
        // otherwise. When the chosen border is disabled, it falls back to this row's own border
        // width.
        if (isHeader())             // if header use header border setting
        {
            if (isHeaderBorderEnabled())
                edge = getHeaderBorder().getDrawnWidth();
            else
                edge = getBorderWidth(false);
        }
        else                        // otherwise use bottom border setting
        {
            if (isBottomBorderEnabled())
                edge = getBottomBorder().getDrawnWidth();
            else
                edge = getBorderWidth(false);
        }
        int bcell = getBorderMode();
        // getBorderWidth returns a fresh copy, so the add and divide calls below leave the cached
        // borderWidth unchanged.
        JCUnit.Measure rw = getBorderWidth(false);      // row border
        JCUnit.Measure result;
        // With no span leaving downward, an inner row uses its row border unless getBorderMode()
        // is 2; the last row uses the edge.
        if (departingSpans == 0)
        {
            if (rowNumber != getRowCount()-1 && bcell != BORDER_USE_EXTERNAL)
                result = rw;
            else
                result = (JCUnit.Measure)edge.clone();
        }
        else
        {
            // When spans continue below, mode 1 keeps the row rule. Otherwise the wider of rule
            // and edge is taken, and for a final row it is averaged with the edge. For example,
            // rule 2 pt and edge 1 pt give (2 + 1) / 2 = 1.5 pt.
            if (bcell == BORDER_USE_INTERNAL)           // use the rule
                result = rw;
            else
            {
                if (rw.greaterThan(edge))
                    result = rw;
                else
                    result = (JCUnit.Measure)edge.clone();
                if (finalRow)
                {
                    result.add(edge);
                    result.divide(2);
                }
            }
        }
        // A non-final row owns only half of the border it shares with the next row.
        if (!finalRow)
            result.divide(2);
        return result;
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Calculates the top border dimension (in points) HEURISTICALLY
    *   as the maximum of the row rule and all the cell top borders
    *   that span this row.
    *
    *   @return     the dimension
    */
    protected JCUnit.Measure getTopBorderWidth()
    {
        return getTopBorderWidth(true);
    }

//
//   ---------   Section Row  ---------
//

    /**
    *   Calculates the border dimension of the top of the edge,
    *   HEURISTICALLY as the maximum of the row rule and cell
    *   top borders and the table's top border.
    *
    *   @return     the dimension
    */
    protected JCUnit.Measure getTopBorderWidth(boolean topEdge)
    {
        JCUnit.Measure rw = calculateTopBorderWidth();        // row border rule etc.
        JCUnit.Measure result = null;
        // With headers, the top is zero unless a span arrives from above, in which case the row
        // rule is used. The result is halved whether or not topEdge is set.
        if (hasHeaders())
        {
            if (arrivingSpans != 0)
                result = rw;
            else
                result = new JCUnit.Measure();
            if (topEdge)
                result.divide(2);                       // top of edge is half total
        }
        else        // no headers
        {
            int bcell = getBorderMode();                // border mode

            JCUnit.Measure tb = null;
            if (isTopBorderEnabled())
                tb = getTopBorder().getDrawnWidth();
            else
                tb = rw;                               // default to row rule
            // Without headers, mode 1 uses the rule below the first row. A row no span enters uses
            // the table top border, or the rule when that border is disabled. Otherwise the wider
            // of the two is taken and, when topEdge is set, averaged with the top border. For
            // example, top 1 pt and rule 3 pt give (3 + 1) / 2 = 2 pt.
            if (bcell == BORDER_USE_INTERNAL            // use the rule
                    && rowNumber > 0)                       // not at top of table
            {
                result = rw;
            }
            else if (arrivingSpans == 0)                // row top border
                result = (JCUnit.Measure)tb.clone();
            else                                        // some border in the middle of the table
            {
                if (tb.greaterThan(rw))
                    result = (JCUnit.Measure)tb.clone();
                else
                    result = rw;
                if (topEdge)
                {
                    result.add(tb);
                    result.divide(2);
                }
            }
        }
        if (!topEdge)
            result.divide(2);
        return result;
    }
//
//   ---------   Section Row  ---------
//

    /**
    *   Gets the drawn height of this Row: the top border share, the row
    *   height, the extra height and the bottom border share.
    *
    *   @param  top        whether we are at the top of a section
    *   @param  bottom     whether we are at the bottom of a section
    *   @return    the height
    */
    protected JCUnit.Measure getDrawnHeight(boolean top, boolean bottom)
    {
        // Each border between two rows is split, half to each, so consecutive drawn heights count
        // every border once. For example, a 2 pt border above, rowHeight 10 pt, no extra height
        // and a 2 pt border below give 1 + 10 + 0 + 1 = 12 pt.
        JCUnit.Measure result;
        if (top || isTopOfSection)
            result = getTopBorderWidth(false);
        else
        {
            // This needs rowNumber > 0; row 0 must be called with top set or with isTopOfSection
            // true.
            AbstractPageTable.Row previous = getRow(rowNumber - 1);
            result = previous.getBorderWidth();
            result.divide(2);
        }
        // rowHeight must already be set by setHeight or basicHeight.
        result.add(rowHeight);
        result.add(getExtraHeight());
        if (bottom)
            result.add(getBottomBorderWidth(false));
        else
        {
            JCUnit.Measure bottomBorder = getBorderWidth();
            bottomBorder.divide(2);
            result.add(bottomBorder);
        }
        return result;
    }
    }
} // AbstractPageTable
