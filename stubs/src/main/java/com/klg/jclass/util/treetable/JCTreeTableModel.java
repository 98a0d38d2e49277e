// Stand-in for the maker's tree-table library (treetable package): only what the console calls.
package com.klg.jclass.util.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes have a value in each column; column 0 is the tree column.
 */
public interface JCTreeTableModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(Object node, int column);

    boolean isCellEditable(Object node, int column);

    void setValueAt(Object value, Object node, int column);
}
