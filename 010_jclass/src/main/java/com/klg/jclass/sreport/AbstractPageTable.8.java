package com.klg.jclass.sreport;

import com.klg.jclass.table.EditableTableDataModel;

import java.awt.Color;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

/**
 * Base of a paged table. Its inner Row is not static, so every Row belongs to one table and falls
 * back to that table for any value it does not set itself.
 */
public abstract class AbstractPageTable
{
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
                        if (rowNumber-spanPoint.y < cell.getSpanRows()-1)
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
                if (getRowColumnDominance() == 1)       // row dominant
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
            if (rowNumber != getRowCount()-1 && bcell != 2)
                result = rw;
            else
                result = (JCUnit.Measure)edge.clone();
        }
        else
        {
            // When spans continue below, mode 1 keeps the row rule. Otherwise the wider of rule
            // and edge is taken, and for a final row it is averaged with the edge. For example,
            // rule 2 pt and edge 1 pt give (2 + 1) / 2 = 1.5 pt.
            if (bcell == 1)                             // use the rule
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
            if (bcell == 1                              // use the rule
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
    } //  ===========   end Row  ==========

    //---------------------------------------------------------------------------
    //
    //  Attributes
    //
    //---------------------------------------------------------------------------

    protected EditableTableDataModel        tableData;
    protected int                           borderMode;
    protected int                           columnCount;
    protected boolean                       isHeader;

    /**
     * A null sentinel for a slot that has no Cell yet, so comparing with it is a null check.
     */
    public static final Cell   UNINITIALISED_CELL   = null;
}
