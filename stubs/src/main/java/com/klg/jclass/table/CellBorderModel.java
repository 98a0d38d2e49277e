/*
 * Stand-in for the cell border interface of the maker's separately sold table library
 * (com.klg.jclass.table), which is not available.
 */
package com.klg.jclass.table;

/**
 * The border drawn around a table cell.
 */
public interface CellBorderModel {
}
