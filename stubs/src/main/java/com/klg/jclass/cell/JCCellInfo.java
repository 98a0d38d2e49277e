/*
 * Stand-in for the cell information interface of the maker's separately sold cell renderer
 * library (com.klg.jclass.cell), which is not available. Only the members that are called.
 */
package com.klg.jclass.cell;

import java.awt.Font;

/**
 * What a renderer knows about the cell it draws.
 */
public interface JCCellInfo {

    public Font getFont();
}
