/*
 * Stand-in for the editable vector data source of the maker's separately sold table library
 * (com.klg.jclass.table.data), which is not available. It really holds the cells: a Vector of row
 * Vectors, grown on demand, with optional row and column labels.
 */
package com.klg.jclass.table.data;

import com.klg.jclass.table.EditableTableDataModel;

import java.util.Vector;

/**
 * An editable table model kept in memory.
 */
public class JCEditableVectorDataSource extends AbstractVectorDataSource implements EditableTableDataModel {

    protected Vector cells = new Vector();
    protected Vector rowLabels = new Vector();
    protected Vector columnLabels = new Vector();
    protected int rows;
    protected int columns;

    public int getNumRows() {
        return rows;
    }

    public int getNumColumns() {
        return columns;
    }

    /** The live cell storage: one Vector (or null) per row. */
    public Vector getCells() {
        return cells;
    }

    /** Tells whether a value is stored at the position. */
    public boolean isValidCell(int row, int column) {
        if (row < 0 || column < 0 || row >= cells.size()) {
            return false;
        }
        Vector r = (Vector) cells.elementAt(row);
        return r != null && column < r.size();
    }

    public Object getTableDataItem(int row, int column) {
        return isValidCell(row, column) ? ((Vector) cells.elementAt(row)).elementAt(column) : null;
    }

    public boolean setTableDataItem(Object item, int row, int column) {
        if (row < 0 || column < 0) {
            return false;
        }
        if (row >= cells.size() || cells.elementAt(row) == null) {
            setElementAt(cells, row, createVector(column + 1));
        }
        Vector r = (Vector) cells.elementAt(row);
        Object old = column < r.size() ? r.elementAt(column) : null;
        setElementAt(r, column, item);
        if (row >= rows) {
            rows = row + 1;
        }
        if (column >= columns) {
            columns = column + 1;
        }
        setDataChanged(row, column, 1, 0, 1);
        return old == null ? item != null : !old.equals(item);
    }

    public Object getTableRowLabel(int row) {
        return row >= 0 && row < rowLabels.size() ? rowLabels.elementAt(row) : null;
    }

    public Object getTableColumnLabel(int column) {
        return column >= 0 && column < columnLabels.size() ? columnLabels.elementAt(column) : null;
    }

    public void setRowLabel(int row, Object label) {
        setElementAt(rowLabels, row, label);
    }

    public void setColumnLabel(int column, Object label) {
        setElementAt(columnLabels, column, label);
    }

    /**
     * Reports a change of the data; the arguments are the row, the column, the number of rows and
     * columns changed, and the kind of change. Nothing listens here.
     */
    public void setDataChanged(int row, int column, int numRows, int numColumns, int command) {
    }
}
