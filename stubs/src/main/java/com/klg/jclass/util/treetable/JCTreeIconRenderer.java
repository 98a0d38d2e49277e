// Stand-in for the maker's tree-table library (treetable package): only what the console calls.
package com.klg.jclass.util.treetable;

import javax.swing.Icon;
import javax.swing.tree.TreeModel;

/**
 * Chooses the icon shown before a node in the tree column.
 */
public interface JCTreeIconRenderer {

    /**
     * @param model the tree model.
     * @param node the node.
     * @param value the node's value in the tree column.
     * @param columnClass the class of the tree column.
     * @param isSelected whether the node's row is selected.
     * @param isOpen whether the node is expanded.
     * @param defaultIcon the icon shown when no other applies.
     * @return the icon to show, or null for none.
     */
    Icon getNodeIcon(TreeModel model, Object node, Object value, Class columnClass, boolean isSelected,
                     boolean isOpen, Icon defaultIcon);
}
