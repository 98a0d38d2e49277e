package com.klg.jclass.sreport;
import com.klg.jclass.table.EditableTableDataModel;
import com.klg.jclass.table.TableDataModel;

import java.awt.Color;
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
			this.alignment = 4;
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

} // AbstractPageTable
