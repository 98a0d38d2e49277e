/*
 * Stand-in for the table model interface of the maker's separately sold table library
 * (com.klg.jclass.table), which is not available. Only the members the report writer calls.
 */
package com.klg.jclass.table;

/**
 * A grid of data items with optional row and column labels.
 */
public interface TableDataModel {

    /** Returns the number of rows. */
    public int getNumRows();

    /** Returns the number of columns. */
    public int getNumColumns();

    /** Returns the item at the given row and column, or null. */
    public Object getTableDataItem(int row, int column);

    /** Returns the label of the given row, or null. */
    public Object getTableRowLabel(int row);

    /** Returns the label of the given column, or null. */
    public Object getTableColumnLabel(int column);
}
