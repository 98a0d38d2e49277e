/*
 * Stand-in for the cell renderer interface of the maker's separately sold cell renderer library
 * (com.klg.jclass.cell), which is not available.
 */
package com.klg.jclass.cell;

/**
 * Marks an object that draws cell values.
 */
public interface JCCellRenderer {
}
