// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a {@link TreeEditor}'s tree; it is labelled with the name of its {@link Editables}.
 */
public class EditablesTreeNode extends DefaultMutableTreeNode {

    public EditablesTreeNode(Editables editables) {
        super(editables);
    }

    public Editables getEditables() {
        return (Editables) getUserObject();
    }

    public String toString() {
        return getEditables() == null ? "" : getEditables().getName();
    }
}
