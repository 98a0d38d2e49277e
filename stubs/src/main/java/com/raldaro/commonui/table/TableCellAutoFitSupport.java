// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

import javax.swing.JTable;

/**
 * A renderer that tells the auto-fit how wide a value needs its cell to be.
 */
public interface TableCellAutoFitSupport {

    /** @return the width in pixels that <code>value</code> needs in <code>table</code>. */
    int getFormattedValueWidth(JTable table, Object value);
}
