/*
 * Builds a dialog-local set of the three print settings objects and edits them in a tree property
 * sheet opened by editOptions, with the content and header/footer pages nested under the main
 * print page. The inner OptionsEditor relabels its buttons for printing, updates context help as
 * the tree selection changes, and records cancellation in the static didCancel flag. OK sets each
 * settings object's save flag to false before the superclass handles it. Apply sets the flag to
 * true, then reloads the application-wide print settings and refreshes their UI so they reflect
 * what was applied.
 */
package com.klg.dratafen.options;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPJavaHelp;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.raldaro.commonui.editor.Editables;
import com.raldaro.commonui.editor.EditablesTreeNode;
import com.raldaro.commonui.editor.TreeEditor;
import com.raldaro.commonui.editor.TreeEditorPropertySheet;

import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TemporaryPrintOptions extends Options {
    private JDialog optionsDialog;
    /**
     * Reset to false whenever an OptionsEditor is constructed and set true only in doCancel, so it
     * describes the most recent dialog.
     */
    public static boolean didCancel = false;

    public TemporaryPrintOptions() {
        // Each settings object is registered in the inherited map under a fixed name, separate
        // from the application-wide instances reached through DrataFen.app.getOptions().
        this.mOptionsMap = new HashMap();
        this.mPrintOptions = new PrintOptions();
        this.mPrintContentOptions = new PrintContentOptions();
        this.mPrintHeaderFooterOptions = new PrintHeaderFooterOptions();
        this.mOptionsMap.put("PrintOptions", this.mPrintOptions);
        this.mOptionsMap.put("PrintContentOptions", this.mPrintContentOptions);
        this.mOptionsMap.put("PrintHeaderFooterOptions", this.mPrintHeaderFooterOptions);
    }

    public void editOptions() {
        // Only the three settings nodes carry editables; the plain root node just holds the main
        // node, which in turn holds the other two.
        EditablesTreeNode mainNode = new EditablesTreeNode(getPrintOptions().getEditables());
        EditablesTreeNode contentNode = new EditablesTreeNode(getPrintContentOptions().getEditables());
        EditablesTreeNode headerFooterNode = new EditablesTreeNode(getPrintHeaderFooterOptions().getEditables());
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        root.add(mainNode);
        mainNode.add(contentNode);
        mainNode.add(headerFooterNode);
        this.mEditor = new OptionsEditor(root);
        this.mEditor.setIsResizable(false);
        // Registering the editor on all three objects lets their notifyDirtyListener calls reach
        // it.
        this.mPrintOptions.addDirtyListener(this.mEditor);
        this.mPrintContentOptions.addDirtyListener(this.mEditor);
        this.mPrintHeaderFooterOptions.addDirtyListener(this.mEditor);
        this.mEditor.edit();
    }

    protected class OptionsEditor extends TreeEditorPropertySheet implements TreeSelectionListener {
        protected JButton helpButton;

        protected OptionsEditor(TreeNode optionsTree) {
            super(JPApplication.appl.getTopFrame(), JPResourceManager.getInstance().getString("PrintOptionsDialogTitle"), optionsTree);
            TemporaryPrintOptions.didCancel = false;
        }

        protected void initDialog(JDialog dialog) {
            super.initDialog(dialog);
            // The fixed 575 by 575 size goes with setIsResizable(false) in editOptions.
            dialog.setSize(575, 575);
            // Kept so setHelpForPath can attach help to this dialog.
            TemporaryPrintOptions.this.optionsDialog = dialog;
            JTree tree = ((TreeEditor.EditorComponent) (Object) getEditorComponent()).getTree();
            // Help is set for any selection that already exists before the listener is added, so
            // the first page has help without waiting for a selection event.
            if (tree.getSelectionPath() != null) {
                setHelpForPath(tree.getSelectionPath());
            }
            tree.addTreeSelectionListener(this);
        }

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            if (e.getPath() != null) {
                setHelpForPath(e.getPath());
            }
        }

        /**
         * Matches the selected node's Editables by identity against each editor view and uses the
         * first match's help key. A NullPointerException from the help calls is swallowed so the
         * dialog keeps working without help.
         */
        protected void setHelpForPath(TreePath path) {
            Editables selectedEditables = ((EditablesTreeNode) path.getLastPathComponent()).getEditables();
            if (selectedEditables == null) {
                return;
            }
            int viewCount = getEditorViewCount();
            for (int i = 0; i < viewCount; i++) {
                if (getEditorView(i).getEditables() == selectedEditables) {
                    BasicMutableSettings settings = (BasicMutableSettings) getEditorView(i);
                    JPJavaHelp javaHelp = JPApplication.appl.getHelp();
                    String mainHelpKey = JPResourceManager.getInstance().getHelp(settings.getHelpKey());
                    try {
                        javaHelp.enableHelp(TemporaryPrintOptions.this.optionsDialog, mainHelpKey);
                        javaHelp.enableButtonHelp(mainHelpKey, this.helpButton);
                    } catch (NullPointerException e) {
                    }
                    return;
                }
            }
        }

        protected JButton createOkButton() {
            JButton btn = new JButton();
            btn.setText(JPUtil.removeMnemonic(JPResourceManager.getInstance().getString("printButton"), btn));
            return btn;
        }

        protected JButton createCancelButton() {
            JButton btn = new JButton();
            btn.setText(JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("cancel"), btn));
            return btn;
        }

        protected JButton createApplyButton() {
            JButton btn = new JButton();
            btn.setText(JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("printApply"), btn));
            // Apply starts disabled.
            btn.setEnabled(false);
            return btn;
        }

        protected JButton createHelpButton() {
            this.helpButton = super.createHelpButton();
            this.helpButton.setText(JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("mainHelp")));
            return this.helpButton;
        }

        protected void doOkay() {
            // The save flags are turned off before the superclass OK handling and turned on before
            // Apply.
            TemporaryPrintOptions.this.mPrintOptions.setSaveSettings(false);
            TemporaryPrintOptions.this.mPrintContentOptions.setSaveSettings(false);
            TemporaryPrintOptions.this.mPrintHeaderFooterOptions.setSaveSettings(false);
            super.doOkay();
        }

        protected void doCancel() {
            TemporaryPrintOptions.didCancel = true;
            super.doCancel();
        }

        protected void doApply() {
            TemporaryPrintOptions.this.mPrintOptions.setSaveSettings(true);
            TemporaryPrintOptions.this.mPrintContentOptions.setSaveSettings(true);
            TemporaryPrintOptions.this.mPrintHeaderFooterOptions.setSaveSettings(true);
            super.doApply();
            // Passing null reloads the application-wide print settings so they pick up the values
            // Apply just handled; refreshUI then updates their views.
            DrataFen.app.getOptions().getPrintOptions().loadSettings(null);
            DrataFen.app.getOptions().getPrintContentOptions().loadSettings(null);
            DrataFen.app.getOptions().getPrintHeaderFooterOptions().loadSettings(null);
            DrataFen.app.getOptions().getPrintOptions().refreshUI();
            DrataFen.app.getOptions().getPrintContentOptions().refreshUI();
            DrataFen.app.getOptions().getPrintHeaderFooterOptions().refreshUI();
        }
    }
}
