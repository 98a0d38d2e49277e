package com.klg.jclass.sreport;

import com.klg.jclass.table.data.AbstractVectorDataSource;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.util.Vector;

/**
 * Extension of <code>JCEditableVectorDataSource</code> to deal with table row
 * and column labels. 
*/


public class PageTableVectorDataSource extends JCEditableVectorDataSource {

    protected AbstractPageTable table;

/**
 * Constructor
*/
    public PageTableVectorDataSource(AbstractPageTable table) {
        this.table = table;
    }

/**
 * Constructor for Table.
 * @param initialSize -- The number of columns to be set at startup.
*/
    public PageTableVectorDataSource(AbstractPageTable table, 
                                     int initialSize) {
        this.table = table;
        // Only the column count is set here. The row count keeps the base class value.
        this.columns = initialSize;
    }

/**
 * Retrieve the table stored in the data source.
*/
    public AbstractPageTable getTable() {
        return this.table;
    }

/**
  Returns the value of a cell; an empty cell falls back on its row or
  column label, depending on the table's row/column dominance.
*/
    public Object getTableDataItem(int row, int col) {
        Object s = null;
        // Indexes outside the declared rows and columns yield null. A cell beyond the stored
        // vectors counts as empty and falls back on the labels.
        if (row  < 0 || row >= rows || col < 0 || col >= columns) {
            return null;            
        }
        else {
            if (row < cells.size() && cells.elementAt(row) != null &&
                col < ((Vector) cells.elementAt(row)).size()) {
                s = ((Vector) cells.elementAt(row)).elementAt(col);
            }
            if (s == null) {
                // Dominance 1 tries the row label before the column label. Any other value tries
                // the column label first.
                if (table.getRowColumnDominance() == 1) {
                    s = getTableRowLabel(row);
                    if (s == null) {
                        s = getTableColumnLabel(col);
                    }
                }
                else {
                    s = getTableColumnLabel(col);
                    if (s == null) {
                        s = getTableRowLabel(row);
                    }
                }
            }
            return s;
        }
    }

/**
 * Sets a value at one or more cells in the table.
 * @param row  -- the row to set the value, or a negative constant
 *                (-997 or -998) to set it in every row
 * @param col -- the column to set the value, or a negative constant
 *                (-997 or -998) to set it in every column
 * @param o -- the Object to add to the table
 */
    private void setCellValue(int row, int col, Object o) {

        int startRow = 0;
        int endRow   = rows -1;
        int startCol = 0;
        int endCol   = columns -1;

        if (row >= 0 && col >= 0) {
            // a single cell
            endRow = row;
            startRow = row;
            endCol = col;
            startCol = col;
        }
        else {
            // -997 is treated the same as -998
            if (row == -997) {
                row = -998;
            }
            if (col == -997) {
                col = -998;
            }
            // -998 spans all rows / all columns
            if (row == -998) {
                if (col != -998) {
                    endCol = col;
                    startCol = col;
                }
                startRow = 0;
                endRow = rows - 1;
            }
            if (col == -998) {
                if (row != -998) {
                    endRow = row;
                    startRow = row;
                }
                startCol = 0;
                endCol = columns -1;
            }
            if (row != -998 && col != -998) {
                endRow = row;
                startRow = row;
                endCol = col;
                startCol = col;
            }
            // any other negative value is ignored
            if (startRow < 0 || startCol < 0) {
                return;
            }
        }
        for (int r = startRow; r <= endRow; r++) {
            int c;
            for (c=startCol; c <= endCol; c++) {
                Object oldVal = isValidCell(r, c) ? 
                    ((Vector) cells.elementAt(r)).elementAt(c) : 
                    null;
                if (oldVal != null) {
                    if (oldVal.equals(o)) {
                        continue;
                    }
                    if (isValidCell(r, c)) {
                        AbstractVectorDataSource.setElementAt((Vector) cells.elementAt(r), c, null);
                    }
                }
                // A missing or null row vector is created on demand, sized to hold the target
                // column.
                if ((cells.size() < r + 1) || (cells.elementAt(r) == null)) {
                    AbstractVectorDataSource.setElementAt(this.cells, r, 
                        AbstractVectorDataSource.createVector(c+1));
                }
                AbstractVectorDataSource.setElementAt((Vector) cells.elementAt(r), c, o);
                // A change is reported for every cell that is written. Cells skipped because the
                // value is equal report nothing.
                setDataChanged(r, c, 1, 0, 1);
            }
            // Writing null may strip trailing empty entries from the row and from the outer
            // vector, keeping storage no larger than its contents.
            if (o == null && isValidCell(r, c) && endCol == cells.size() - 1) {
                // trim the row
                AbstractVectorDataSource.strip((Vector) cells.elementAt(r));
                // trim the 2d vector
                AbstractVectorDataSource.strip(cells);
            }
            // Writing a single cell past the last row grows the row count. Writing row 7 into a
            // 5-row source makes rows 8.
            if (endRow >= rows) {
                rows = endRow + 1;
            }
        }
     }

}
