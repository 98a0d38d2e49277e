package com.klg.jclass.sreport;
import com.klg.jclass.sreport.render.Render;
import com.klg.jclass.sreport.render.TableCellRender;
import com.klg.jclass.table.EditableTableDataModel;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.ExpressionVariable;
import com.klg.jclass.util.formulae.MathScalar;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

public abstract class AbstractPageTable
{
    protected AbstractPageTable   mainTable;

    /**
     * The value 1 draws and favors vertical borders; any other value favors horizontal ones.
     */
    protected int   dominance;
    protected int   columnCount;
    protected int   rowCount;
    protected boolean	isHeader;
    protected EditableTableDataModel tableData;
    /**
     * @exclude
     */
    public static final Cell UNINITIALISED_CELL = null;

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

	if ((getBorderMode() != 2) &&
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
        if (borderMode != 2)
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
	if (dominance == 1)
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
	if (dominance == 1)
	{
	    if (isLeftBorderEnabled())
	    {
		if (region.startColumn == 0 || borderMode == 2)
		{
		    drawColumnBorder(frame, region.startColumn - 1, region, columnPoint, rowPoint, rowBorders, startingBottom);
		}
	    }
	    if (isRightBorderEnabled() && (region.endColumn + 1 == columnCount || borderMode == 2))
	    {
		drawColumnBorder(frame, region.endColumn, region, columnBorderTotal, rowPoint, rowBorders, startingBottom);
	    }
	    if (hasHeaders() == false && isTopBorderEnabled() && (region.hasTopRow == true && (region.startRow == 0 || borderMode == 2)))
	    {
		drawRowBorder(frame, region.startRow - 1, region, columnPoint, rowPoint, columnBorders);
	    }
	    if ((isHeader == false && isBottomBorderEnabled())
                || (isHeader == true && isHeaderBorderEnabled()))
	    {
		if (region.endRow + 1 == rowCount || borderMode == 2)
		{
		    drawRowBorder(frame, region.endRow, region, columnPoint, rowBorderTotal, columnBorders);
		}
	    }
	}
	else
	{
	    if (hasHeaders() == false && isTopBorderEnabled() && (region.hasTopRow == true && (region.startRow == 0 || borderMode == 2)))
	    {
		drawRowBorder(frame, region.startRow - 1, region, columnPoint, rowPoint, columnBorders);
	    }
            if ((isHeader == false && isBottomBorderEnabled())
                || (isHeader == true && isHeaderBorderEnabled()))
	    {
		if (region.endRow + 1 == rowCount || borderMode == 2)
		{
		    drawRowBorder(frame, region.endRow, region, columnPoint, rowBorderTotal, columnBorders);
		}
	    }
	    if (isLeftBorderEnabled())
	    {
		if (region.startColumn == 0 || borderMode == 2)
		{
		    drawColumnBorder(frame, region.startColumn - 1, region, columnPoint, rowPoint, rowBorders, startingBottom);
		}
	    }
	    if (isRightBorderEnabled() && (region.endColumn + 1 == columnCount || borderMode == 2))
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

	if (dominance == 1)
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

		if (dominance == 1)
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
			    frame.getRenderList().add((Render) render);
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
	protected int cellAlignment = 1;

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
                if (dominance == 1) {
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
        
    }

}
