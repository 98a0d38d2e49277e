// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

/**
 * A cell renderer that shows values formatted.
 */
public interface TableCellFormatValueSupport {

    /** @return the value as shown in the cell. */
    Object getFormattedValue(Object value);

    /** @return the value rounded as shown in the cell. */
    Object getRoundedValue(Object value);
}
