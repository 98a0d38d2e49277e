/*
 * Stand-in for the cell range of the maker's separately sold table library
 * (com.klg.jclass.table), which is not available. Only the members the report writer reads.
 */
package com.klg.jclass.table;

/**
 * An inclusive block of cells.
 */
public class JCCellRange {

    public int start_row;
    public int start_column;
    public int end_row;
    public int end_column;

    public JCCellRange(int start_row, int start_column, int end_row, int end_column) {
        this.start_row = start_row;
        this.start_column = start_column;
        this.end_row = end_row;
        this.end_column = end_column;
    }
}
