/*
 * Stand-in for the editable table model interface of the maker's separately sold table library
 * (com.klg.jclass.table), which is not available. Only the members the report writer calls.
 */
package com.klg.jclass.table;

/**
 * A table model whose items can be replaced.
 */
public interface EditableTableDataModel extends TableDataModel {

    /**
     * Stores an item at the given row and column.
     * @return true if the stored value changed
     */
    public boolean setTableDataItem(Object item, int row, int column);
}
