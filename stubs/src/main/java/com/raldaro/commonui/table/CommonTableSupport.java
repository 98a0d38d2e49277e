// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

/**
 * What a table built on this library offers its columns and states.
 */
public interface CommonTableSupport {

    /** @return true if some column can show bar charts. */
    boolean hasAnyBarChartColumns();
}
