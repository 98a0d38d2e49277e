/*
 * Stand-in for the cell style interface of the maker's separately sold table library
 * (com.klg.jclass.table), which is not available. Only the members the report writer calls.
 */
package com.klg.jclass.table;

import java.awt.Color;
import java.awt.Font;

/**
 * The look of a table cell.
 */
public interface CellStyleModel {

    public Color getBackground();

    public Color getForeground();

    public Font getFont();

    /** A javax.swing.SwingConstants horizontal alignment. */
    public int getHorizontalAlignment();

    public CellBorderModel getCellBorder();
}
