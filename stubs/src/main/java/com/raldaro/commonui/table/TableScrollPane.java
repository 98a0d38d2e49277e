// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * A scroll pane for tables: the area below the last row has the table's background.
 */
public class TableScrollPane extends JScrollPane {

    public TableScrollPane() {
        getViewport().setBackground(UIManager.getColor("Table.background"));
    }
}
