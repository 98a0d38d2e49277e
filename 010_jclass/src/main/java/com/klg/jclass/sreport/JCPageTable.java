package com.klg.jclass.sreport;

import java.awt.Point;
import java.util.List;

/**
 *  Table component for the printer.
 */

public class JCPageTable extends AbstractPageTable {

	public JCPageTable(JCDocument doc, List columns) {
		// The header is null and the style is a clone of JCTableStyle.STYLE_DEFAULT, so this table
		// never holds the shared default instance itself.
		super(doc, columns.toArray(), null, (JCTableStyle)JCTableStyle.STYLE_DEFAULT.clone());
	}

	public JCPageTable(JCDocument doc, List columns, JCTableStyle style) {
		super(doc, columns, style);
	}

	public JCPageTable(JCDocument doc, JCUnit.Measure[] columnWidths) {
		super(doc, columnWidths);
	}

	public JCPageTable(JCDocument doc, JCUnit.Measure[] columnWidths, JCTableStyle style) {
		super(doc, columnWidths, style);
	}

	public JCPageTable(JCDocument doc, int columns, JCUnit.Measure total_width) {
		super(doc, columns, total_width);
	}

	public JCPageTable(JCDocument doc, int columns, JCUnit.Measure total_width, JCTableStyle style) {
		super(doc, columns, total_width, style);
	}

	public JCPageTable(JCDocument doc, int columns) {
		super(doc, columns);
	}

	public JCPageTable(JCDocument doc, int columns, JCTableStyle style) {
		super(doc, columns, style);
	}

	protected JCPageTable(JCDocument doc, List columns,
			AbstractPageTable table_header, JCTableStyle style) {
		super(doc, columns, table_header, style);
	}

	protected JCPageTable(JCDocument doc, JCUnit.Measure[] columnWidths,
			AbstractPageTable table_header, JCTableStyle style) {
		super(doc, columnWidths, table_header, style);
	}

	protected JCPageTable(JCDocument doc, Object[] columns,
			AbstractPageTable table_header, JCTableStyle style) {
		super(doc, columns, table_header, style);
	}

	protected JCPageTable(JCDocument doc, AbstractPageTable table_header,
			JCTableStyle style) {
		super(doc, table_header, style);
	}

	protected void initTable(JCDocument doc, AbstractPageTable table_header, JCTableStyle style) {
		// The superclass must run first, because the row-0 border and the data source set below
		// act on the state it prepares.
		super.initTable(doc, table_header, style);
		// getRow(0) creates the first row if none exists yet, so this also works on an empty
		// table.
		if (!style.getShowFirstRowTopBorder()) {
			getRow(0).setBorderStyle(JCDrawStyle.BLANK);
		}
		tableData = new PageTableVectorDataSource(this); 
		overflowMode = 2;
	}

	/**
	 * Add a row to the table and fill up the first n cells, where n is either
	 * the value length parameter, or the number of columns in the table,
	 * whichever is smaller. In the latter case, the row will be truncated to
	 * table width. Null or empty strings are skipped.
	 * @param row_values vector of strings to form the row
	 * @see #addRow(int,String[])
	 * @see #addRow(Object[])
	 * @see #addRow(JCTextStyle,String[])
	 */
	public void addRow(String[] row_values) {
		// getRow(rowCount) always appends a new row one past the current end. A cell with no text
		// style of its own is printed in "default text". An EndOfFrameException from print is
		// ignored, so the call returns normally once a cell frame is full.
		JCPageTable.Row row = getRow(rowCount);
		int n = row_values.length;
		if (n > columnCount) {
			n = columnCount; // quietly truncate
		}
		for (int i = 0; i < n; i++) {
			if (row_values[i] != null && row_values[i].length() != 0) {
				JCPageTable.Cell cell = row.getCell(i);
				JCFrame frame = cell.getFrame();
				JCTextStyle text_style = cell.getStyle();
				if (text_style == null) {
					text_style = JCTextStyle.stringToStyle("default text");
				}
				try {
					frame.print(text_style, row_values[i]);
				} catch (EndOfFrameException e) {;}
			}
		}
	}

	/**
	 * Fill up the first n cells of the given row, where n is either
	 * the value length parameter, or the number of columns in the table,
	 * whichever is smaller. If values does not extend to the end of the row, then
	 * the remaining cells are left untouched. In the latter case, the row
	 * will be truncated to table width.
	 * @param row index of row to add values to
	 * @param row_values vector of strings to form the row
	 * @see #addRow(String[])
	 * @see #addRow(int,Object[])
	 * @exception IllegalArgumentException  thrown if row < 0
	 */
	public void addRow(int row, String[] row_values) {
		// The rules are the same as for addRow(String[]), but the row is chosen by index. An index
		// past the end creates that row and fills the gap with placeholder rows.
		JCPageTable.Row temp_row = getRow(row);
		int n = row_values.length;
		if (n > columnCount) {
			n = columnCount; // quietly truncate
		}
		for (int i = 0; i < n; i++) {
			if (row_values[i] != null && row_values[i].length() != 0) {
				JCPageTable.Cell cell = temp_row.getCell(i);
				JCFrame frame = cell.getFrame();
				JCTextStyle text_style = cell.getStyle();
				if (text_style == null) {
					text_style = JCTextStyle.stringToStyle("default text");
				}
				try {
					frame.print(text_style, row_values[i]);
				} catch (EndOfFrameException e) {;}
			}
		}
	}

	/**
	 * Fill up cells of the given row, starting at column, and up to
	 *  table width. If values does not extend to the end of the row, then
	 *   the remaining cells are left untouched.
	 * <p>
	 *  This allows a row to be formed from several calls to addRow
	 * @param row index of row to add values to
	 * @param column index of the column to place first value
	 * @param row_values vector of strings to form the row
	 * @see #addRow(String[])
	 * @see #addRow(int,Object[])
	 * @exception IllegalArgumentException  thrown if row < 0
	 */
	public void addRow(int row, int column, String[] row_values) {
		JCPageTable.Row temp_row = getRow(row);
		int n = row_values.length;
		// With 5 columns, column 3 and four values, n becomes 2 and only cells 3 and 4 are
		// written. A column at or past the last column gives n <= 0, so nothing is written.
		if (n > columnCount - column) {
			n = columnCount - column; // quietly truncate
		}
		for (int i = 0; i < n; i++) {
			if (row_values[i] != null && row_values[i].length() != 0) {
				JCPageTable.Cell cell = temp_row.getCell(i + column);
				JCFrame frame = cell.getFrame();
				JCTextStyle text_style = cell.getStyle();
				if (text_style == null) {
					text_style = JCTextStyle.stringToStyle("default text");
				}
				try {
					frame.print(text_style, row_values[i]);
				} catch (EndOfFrameException e) {;}
			}
		}
	}

	/**
	 * Add a row to the table and fill up the first n cells, where n is either
	 * the value length parameter, or the number of columns in the table,
	 * whichever is smaller. In the latter case, the row will be truncated to
	 * table width.
	 * @param text_style JCTextStyle for row
	 * @param row_values vector of strings to form the row
	 * @see #addRow(String[])
	 * @see #addRow(int,Object[])
	 */
	public void addRow(JCTextStyle text_style, String[] row_values) {
		// Unlike the other String overloads, no value is skipped here. Null and empty strings are
		// passed to print, and the given style is used instead of each cell's own style.
		JCPageTable.Row temp_row = getRow(rowCount);
		int n = row_values.length;
		if (n > columnCount) {
			n = columnCount; // quietly truncate
		}
		for (int i = 0; i < n; i++) {
			JCPageTable.Cell cell = temp_row.getCell(i);
			JCFrame frame = cell.getFrame();
			try {
				frame.print(text_style, row_values[i]);
			} catch (EndOfFrameException e) {;}
		}
	}

	/**
	 * Add a row to the table and fill up the first n cells, where n is either
	 * the value length parameter, or the number of columns in the table,
	 * whichever is smaller. If values does not extend to the end of the row, then
	 * the remaining cells are left untouched. In the latter case, the row
	 * will be truncated to table width. Null values are skipped.
	 * @param row_values vector of objects to form the row
	 * @see #addRow(String[])
	 * @see #addRow(int,String[])
	 */
	public void addRow(Object[] row_values) {
		// Values are stored with setCellValue rather than printed into the frame. Only null
		// entries are skipped.
		JCPageTable.Row temp_row = getRow(rowCount);
		int n = row_values.length;
		if (n > columnCount) {
			n = columnCount; // quietly truncate
		}
		for (int i = 0; i < n; i++) {
			if (row_values[i] != null) {
				temp_row.getCell(i).setCellValue(row_values[i]);
			}
		}
	}

	/**
	 * Fill up the first n cells of the given row, where n is either
	 * the value length parameter, or the number of columns in the table,
	 * whichever is smaller. If values does not extend to the end of the row, then
	 * the remaining cells are left untouched. In the latter case, the row
	 * will be truncated to table width.
	 * @param row index of row to add values to
	 * @param row_values vector of objects to form the row
	 * @see #addRow(String[])
	 * @see #addRow(int,String[])
	 * @exception IllegalArgumentException  thrown if row < 0
	 */
	public void addRow(int row, Object[] row_values) {
		JCPageTable.Row temp_row = getRow(row);
		int n = row_values.length;
		if (n > columnCount) {
			n = columnCount; // quietly truncate
		}
		for (int i = 0; i < n; i++) {
			if (row_values[i] != null) {
				temp_row.getCell(i).setCellValue(row_values[i]);
			}
		}
	}

	/**
	 * Fill up cells of the given row, starting at column, and up to
	 *  table width. If values does not extend to the end of the row, then
	 *   the remaining cells are left untouched.
	 * <p>
	 *  This allows a row to be formed from several calls to addRow
	 * @param row index of row to add values to
	 * @param column index of the column to place first value
	 * @param row_values vector of objects to form the row
	 * @see #addRow(String[])
	 * @see #addRow(int,Object[])
	 * @exception IllegalArgumentException  thrown if row < 0
	 */
	public void addRow(int row, int column, Object[] row_values) {
		JCPageTable.Row temp_row = getRow(row);
		int n = row_values.length;
		if (n > columnCount - column) {
			n = columnCount - column; // quietly truncate
		}
		for (int i = 0; i < n; i++) {
			if (row_values[i] != null) {
				temp_row.getCell(i + column).setCellValue(row_values[i]);
			}
		}
	}

	/**
	 * Get Cell at given row and column. For a spanned cell, the origin cell of
	 * the span is returned.
	 * @param row row
	 * @param column column
	 * @return The cell
	 * @exception IllegalArgumentException  thrown if row or column < 0, or column is past the last column
	 */
	public JCPageTable.Cell getCell(int row, int column) {
		// Only the column has an upper bound here. A row past the end is created by getRow, so
		// reading a cell can grow the table.
		if (row < 0 || column < 0 || column >= columnCount) {
			throw new IllegalArgumentException("cell position out of range");
		}
		JCPageTable.Cell cell = getRow(row).getCell(column);
		if (!cell.isSpanned()) {
			return cell;
		}
		// Every cell of a span, the origin included, carries the same origin (see spanCells). The
		// recursive call therefore lands on the origin cell and returns there without recursing
		// again.
		Point span_origin = cell.getSpanOrigin();
		if (span_origin.x != column || span_origin.y != row) {
			cell = getCell(span_origin.y, span_origin.x);
		}
		return cell;
	}

	/**
	 * Get the frame of the cell at row and column.
	 * Equivalent to <code>getCell(row, column).<a href="JCPageTable.Cell.html#getFrame()">getFrame()</a></code>
	 * @param row row
	 * @param column column
	 * @return The frame of the selected cell
	 * @exception IllegalArgumentException  thrown if row or column < 0
	 */
	public JCFrame getCellFrame(int row, int column) {
		return getCell(row, column).getFrame();
	}

	/**
	 * Places text in a cell.
	 * <p>
	 * The text style of the cell is used; if the cell has none, the
	 * "default text" style is used.
	 * @param row The row to write in.
	 * @param column The column to write in.
	 * @param string The text being written.
	 * @exception IllegalArgumentException  thrown if row  < 0 or column  < 0
	 */
	public void printToCell(int row, int column, String string) {
		// This goes through getCell, so text aimed at any cell of a span lands in the span's
		// origin cell.
		JCPageTable.Cell cell = getCell(row, column);
		JCFrame frame = cell.getFrame();
		JCTextStyle text_style = cell.getStyle();
		if (text_style == null) {
			text_style = JCTextStyle.stringToStyle("default text");
		}
		try {
			frame.print(text_style, string);
		} catch (EndOfFrameException e) {;}
	}
	
	/**
	 * Places text in a cell using a TextStyle object.
	 * @param row The row to write in.
	 * @param column The column to write in.
	 * @param text_style A TextStyle object for the text data.
	 * @param string The text being written.
	 * @exception IllegalArgumentException  thrown if row  < 0 or column  < 0
	 */
	public void printToCell(int row, int column, JCTextStyle text_style, String string) {
		JCPageTable.Cell cell = getCell(row, column);
		JCFrame frame = cell.getFrame();
		try {
			frame.print(text_style, string);
		} catch (EndOfFrameException e) {;}
	}
	
	//-------------------------------------------------
	/**
	 Get the Row object. If this is past the current
	 end of the row list, then a new row is created and
	 added to the list.
	 <p>
	 Row objects are not fully constructed until
	 {link #completeLayout completeLayout} method
	 is called.
	 @param row
	 @exception <code>IllegalArgumentException</code> thrown if row  < 0
	 */
	public JCPageTable.Row getRow(int row) {
		JCPageTable.Row rw;
		if (row < 0) {
			throw new IllegalArgumentException("row out of range");
		}
		else {
		  // Gaps are filled with UNINITIALISED_ROW placeholders, so a row's list index always
		  // equals its row number. A placeholder is replaced by a real Row the first time its
		  // index is requested. For example, with rowCount 2, getRow(5) adds placeholders at 2, 3
		  // and 4 and a new row at 5, leaving rowCount at 6.
		  if (row >= rowCount) {
				while (rowCount < row) {
					rowList.add(UNINITIALISED_ROW); 
					rowCount++;
				}
				rw = new JCPageTable.Row(row);
				rowList.add(rw);
				rowCount = rowList.size();
			} else {
				rw = (JCPageTable.Row)rowList.get(row);
				if (rw == UNINITIALISED_ROW) {
					rw = new JCPageTable.Row(row);
					rowList.set(row, rw);
				}
			}
		}
		// The alternate colour is applied on every call, existing rows included, so it replaces
		// any background set on the row earlier. Even rows get c1 and odd rows get c2.
		if (tableStyle.getAlternate() != null && tableStyle.getAlternate().rowOriented) { 
      if (row % 2 == 0) {
        rw.setBackgroundColor(tableStyle.getAlternate().c1);
      }
      else {
        rw.setBackgroundColor(tableStyle.getAlternate().c2);
      }
    }
		return rw;
	}

	/**
	 * Span cells.
	 * 
	 * <p>Span the cells indicated starting at the (row, column) position with
	 * <i>rows</i> extending downward starting at the specified row. <i>columns</i>
	 * specifies the number of columns to span, starting at the given column
	 * and extending to the right.
	 * 
	 * <p>The width of the spanned cell is the width of the first column plus,
	 * for each further column, the border width of the first column and the
	 * width of that column.
	 * 
	 * <p>A span of a single cell does nothing.
	 * @param row starting row
	 * @param column starting column
	 * @param rows number of rows spanned
	 * @param columns number of columns spanned
	 * @exception IllegalArgumentException Invalid family of cells
	 */
	public void spanCells(int row, int column, int rows, int columns) {
		int row_count = 0;
		int column_count = 0;
		JCUnit.Measure tmp_meas;
		JCPageTable.Row rw;
		JCPageTable.Cell cell;
		if (row < 0 || column < 0 || column >= columnCount) {
			throw new IllegalArgumentException("Cell position out of range");
		}
		if (rows < 1 || columns < 1 ||
			column + columns > columnCount) {
				throw new IllegalArgumentException("Invalid span range");
		}
		if (rows == 1 && columns == 1) {
			return;
		}
		// check to see that there are no spanned cells in range
		for (row_count = 0; row_count < rows; row_count++) {
			// The check reads rowList directly instead of calling getRow, so validating creates no
			// rows. Rows past the end, placeholder rows and placeholder cells cannot hold a span,
			// so they are passed over.
			if (row + row_count < rowCount) {
				rw = (JCPageTable.Row)rowList.get(row + row_count);
				if (rw != UNINITIALISED_ROW) {
					List cell_list = rw.getCellList();
					int cl_size = cell_list.size();
					for (column_count = 0; column_count < columns; column_count++) {
						if (column + column_count < cl_size) {
							cell = (JCPageTable.Cell)cell_list.get(column + column_count);
							if (cell != UNINITIALISED_CELL && cell.isSpanned()) {
								throw new IllegalArgumentException(
									"Span range conflicts");
							}
						}
					}
				}
			}
		}

		// Span rows past the current end are created here, so computeRowHeights can later read
		// every spanned row straight from rowList.
		for (row_count = 0; row_count < rows; row_count++) {
			rw = getRow(row + row_count);
			for (column_count = 0; column_count < columns; column_count++) {
				cell = rw.getCell(column + column_count);
				cell.setSpanOrigin(row, column);
			}
		}
		// The span size is stored only on the origin cell; the other cells hold just the origin.
		cell = getCell(row, column);
		cell.setSpanSize(rows, columns);
		// The width is cloned because add changes the measure in place and would otherwise alter
		// the column's own width. The border added each time is the first column's. For example,
		// widths 50, 60 and 70 with a first-column border of 2 give 50 + 2 + 60 + 2 + 70 = 184.
		tmp_meas = (JCUnit.Measure)getColumn(column).getWidth().clone();
		for (column_count = 1; column_count < columns; column_count++) {
			tmp_meas.add(getColumn(column).getBorderWidth());
			tmp_meas.add(getColumn(column + column_count).getWidth());
		}
		cell.setWidth(tmp_meas);
	}

	/**
	 * Calculates the height of a range of rows.
	 * <p>
	 * Includes the top border of the first row and the bottom border of the last row.
	 * @param first_row Start of range.
	 * @param last_row  End of range (inclusive).
	 * @exception IllegalArgumentException Invalid row range
	 */
	public JCUnit.Measure getRowRangeHeight(int first_row, int last_row) {
		// last_row is checked against rowCount, but first_row only against 0. When first_row is
		// greater than last_row, the loop does not run and only the first row's height and borders
		// are returned.
		if (first_row < 0 || last_row >= rowCount) {
			throw new IllegalArgumentException("Invalid row range");
		}
		int row = first_row;
		JCPageTable.Row rw = getRow(row);
		// The sum is the top border of the first row, then each row's height and extra height,
		// then that row's border before the next row, and finally the bottom border of the last
		// row.
		JCUnit.Measure height = rw.getTopBorderWidth(true);
		for (int i = row + 1; i <= last_row; i++) {
			height.add(rw.getHeight());
			height.add(rw.getExtraHeight());
			height.add(rw.getBorderWidth());
			rw = getRow(i);
		}
		height.add(rw.getHeight());
		height.add(rw.getExtraHeight());
		height.add(rw.getBottomBorderWidth(true));
		return height;
	}

	/**
	 * Finds the last row, starting at 'first_row', such that the rows from
	 * 'first_row' up to it fit in 'extra_height'.
	 * @return index of the last row of the set
	 * @param first_row First row to consider
	 * @param extra_height JCUnit.Measure of space available
	 * @param adjusted_height JCUnit.Measure receiving the height of the row set
	 */
	public int getRowSet(int first_row, JCUnit.Measure extra_height, JCUnit.Measure adjusted_height) {
		// first_row must be below rowCount, or getRowRangeHeight throws.
		int adjusted_rows = first_row;
		JCUnit.Measure range_height = getRowRangeHeight(first_row, adjusted_rows);
		JCUnit.Measure new_range_height = new JCUnit.Measure();
		// The set grows while the range is strictly shorter than the available space and rows
		// remain. new_range_height trails range_height by one row.
		for (; extra_height.greaterThan(range_height) &&
			adjusted_rows < rowCount - 1;
			adjusted_rows++, range_height = getRowRangeHeight(first_row, adjusted_rows)) {
				new_range_height = range_height;
		}
		// The last row is dropped if it overshoots, but never below first_row. When first_row
		// alone does not fit, it is still returned with its full height, so a caller always gets
		// at least one row. A range exactly equal to the space is kept.
		if (extra_height.lessThan(range_height) &&
			adjusted_rows > first_row) {
				adjusted_rows--;
		} else {
				new_range_height = range_height;
		}
		// The result is copied into the caller's measure, which must not be null.
		adjusted_height.assign(new_range_height);
		return adjusted_rows;
	}

	public void completeLayout() {
		// This runs only once; later calls do nothing, even if rows were added since.
		if (!isComplete) {
			if (hasHeaders()) {
				// The header is laid out first, and a header left with no rows is discarded.
				header.completeLayout();
				if (header.getRowCount() == 0) {header = null;}
			}
			computeRowHeights();
			isComplete = true;
		}
	}

	/**
	 * Computes the basic row heights, registers column spans, and spreads the
	 * height needed by cells spanning several rows over the adjustable rows.
	 */
	private void computeRowHeights() {
		int j;
		Point origin_point;
		// This pass also turns every placeholder row into a real Row. The second pass relies on
		// that when it casts rowList entries and calls their methods.
		for (int i = 0; i < rowCount; i++) {
			getRow(i).basicHeight();
		}
		for (int i = 0; i < rowCount; i++) {
			JCPageTable.Row rw = (JCPageTable.Row)rowList.get(i);
			List cell_list = rw.getCellList();
			int cell_list_size = cell_list.size();
			for (int column = 0; column < cell_list_size; column++) {
				JCPageTable.Cell cell = (JCPageTable.Cell)
					cell_list.get(column);
				// Only the origin cell of each span is handled, so every span is counted once.
				if (cell == UNINITIALISED_CELL ||
					!cell.isSpanned()) {
						continue;
				}
				origin_point = cell.getSpanOrigin();
				if (origin_point.x != column || origin_point.y != i) {
					continue;
				}
				int span_columns = cell.getSpanColumns();
				// For a span over columns 2 to 4, columns 2 and 3 get a departing span and columns
				// 3 and 4 get an arriving one.
				if (span_columns > 1) {
					JCPageTable.Column step_column = getColumn(column);
					for (j = 1; j < span_columns; j++) {
						step_column.addDepartingSpan();
						step_column = getColumn(column + j);
						step_column.addArrivingSpan();
					}
				}
				int span_rows = cell.getSpanRows();
				if (span_rows == 1) {
					continue;
				}
				// height_needed becomes what the span needs beyond the rows' base heights.
				// total_free_height is the extra height those rows already have.
				JCUnit.Measure height_needed = cell.fixHeight();
				JCUnit.Measure total_free_height = new JCUnit.Measure();
				int adjustable_rows_count = 0;
				for (j = 0; j < span_rows; j++) {
					JCPageTable.Row step_row = (JCPageTable.Row)
						rowList.get(j + i);
					height_needed.subtract(step_row.getHeight());
					total_free_height.add(step_row.getExtraHeight());
					if (!step_row.hasFixedHeight()) {
						adjustable_rows_count++;
					}
				}

				// Nothing changes when the existing extra height already covers the need, or when
				// every spanned row has a fixed height.
				if (height_needed.lessThan(total_free_height) ||
					adjustable_rows_count == 0) {
						continue;
				}

				//try to adjust spans

				JCUnit.Measure extra_height = (JCUnit.Measure)
					height_needed.clone();
				// The need is shared equally over the adjustable rows. A row whose existing extra
				// height exceeds its share keeps that height, and the share for the remaining rows
				// is recomputed from what is left. For example, a need of 30 over three rows with
				// extras 0, 15 and 0 gives the first row 10. The second row keeps 15, leaving 5,
				// and the third row gets 5.
				extra_height.divide(adjustable_rows_count);
				JCUnit.Measure zero_height = new JCUnit.Measure();
				for (j = 0; j < span_rows; j++) {
					JCPageTable.Row step_row = (JCPageTable.Row)
						rowList.get(j + i);
					if (step_row.hasFixedHeight()) {
						continue;
					}
					JCUnit.Measure step_height =
						step_row.getExtraHeight();
					adjustable_rows_count--;
					if (extra_height.lessThan(step_height)) {
						height_needed.subtract(step_height);
						if (height_needed.greaterThan(zero_height)) {
							extra_height.assign(height_needed);
							extra_height.divide(adjustable_rows_count);
						}
					} else {
						step_row.setExtraHeight(extra_height);
						height_needed.subtract(extra_height);
					}
				}
			}
		}
	}

	public List getRowList() {
	  return super.getRowList();
	}
}
