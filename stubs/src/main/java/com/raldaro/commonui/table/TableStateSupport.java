// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

/**
 * The saved layout of a table: column order, widths, visibility and sort.
 */
public interface TableStateSupport {

    /** Marks whether the state holds nothing saved yet. */
    void setEmptyState(boolean emptyState);

    boolean isEmptyState();

    /** Reads the saved state and applies it to the table. */
    Object getState();

    /** Takes the table's current state and saves it. */
    void setState(Object state);
}
