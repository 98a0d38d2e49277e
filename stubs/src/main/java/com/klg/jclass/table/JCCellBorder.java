/*
 * Stand-in for the cell border of the maker's separately sold table library
 * (com.klg.jclass.table), which is not available. Only the members the report writer calls.
 */
package com.klg.jclass.table;

/**
 * A cell border of a given type; type 0 means no border.
 */
public class JCCellBorder implements CellBorderModel {

    protected int borderType;

    public JCCellBorder(int borderType) {
        this.borderType = borderType;
    }

    public int getBorderType() {
        return borderType;
    }
}
