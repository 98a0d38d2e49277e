// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.tree.TreeNode;

/**
 * A {@link TreeEditor} for property pages that report when they are edited: Apply is enabled
 * only while there are edits that have not been applied.
 */
public class TreeEditorPropertySheet extends TreeEditor {

    public TreeEditorPropertySheet(Frame owner, String title, TreeNode root) {
        super(owner, title, root);
    }

    /**
     * Called by the pages: true when they have been edited, false once the edits are applied.
     */
    public void setDirty(boolean dirty) {
        if (mApplyButton != null) {
            mApplyButton.setEnabled(dirty);
        }
    }

    /** The views have just been reset to the stored values, so nothing is edited yet. */
    protected void initDialog(JDialog dialog) {
        super.initDialog(dialog);
        setDirty(false);
    }

    protected void doApply() {
        super.doApply();
        setDirty(!checkAllEdits());
    }
}
