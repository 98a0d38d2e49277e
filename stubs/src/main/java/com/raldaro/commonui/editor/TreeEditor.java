// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * An editor shown as a modal dialog: a tree of {@link EditablesTreeNode}s on the left, the view
 * of the selected node on the right, and OK, Apply, Cancel and Help buttons below. Every node
 * whose {@link Editables} is an {@link EditorView} is installed in this editor.
 */
public class TreeEditor extends Editor {

    /**
     * The editor component: gives access to its tree.
     */
    public interface EditorComponent {

        JTree getTree();
    }

    private final Frame mOwner;
    private final String mTitle;
    private final TreeComponent mComponent;
    private boolean mResizable = true;
    private JDialog mDialog;
    /** The button made by {@link #createApplyButton()} while the dialog is up. */
    JButton mApplyButton;

    public TreeEditor(Frame owner, String title, TreeNode root) {
        mOwner = owner;
        mTitle = title;
        installViews(root);
        mComponent = new TreeComponent(root);
    }

    private void installViews(TreeNode node) {
        if (node instanceof EditablesTreeNode) {
            Editables editables = ((EditablesTreeNode) node).getEditables();
            if (editables instanceof EditorView) {
                ((EditorView) editables).installEditor(this);
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            installViews(node.getChildAt(i));
        }
    }

    public Component getEditorComponent() {
        return mComponent;
    }

    public void setIsResizable(boolean resizable) {
        mResizable = resizable;
    }

    /**
     * Resets the views to the stored values and shows the modal dialog; returns once it is closed.
     */
    public void edit() {
        fireEditEvent(EditEvent.EDIT_RESET);

        JDialog dialog = new JDialog(mOwner, mTitle, true);
        mDialog = dialog;
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                doCancel();
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton[] additional = getAdditionalButtons();
        for (int i = 0; i < additional.length; i++) {
            buttons.add(additional[i]);
        }
        buttons.add(listen(createOkButton(), e -> doOkay()));
        mApplyButton = listen(createApplyButton(), e -> doApply());
        buttons.add(mApplyButton);
        buttons.add(listen(createCancelButton(), e -> doCancel()));
        buttons.add(createHelpButton());

        JPanel content = new JPanel(new BorderLayout());
        content.add(mComponent, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.setResizable(mResizable);
        mComponent.selectFirst();
        dialog.pack();

        initDialog(dialog);
        // the tree keeps its width when initDialog sizes the dialog below its packed size
        mComponent.setDividerLocation(mComponent.getLeftComponent().getPreferredSize().width);
        dialog.setLocationRelativeTo(mOwner);
        dialog.setVisible(true);
    }

    private static JButton listen(JButton button, ActionListener listener) {
        button.addActionListener(listener);
        return button;
    }

    public void disposeEditor() {
        if (mDialog != null) {
            mDialog.dispose();
            mDialog = null;
        }
        mApplyButton = null;
    }

    /** Called once the dialog is built, before it is shown. */
    protected void initDialog(JDialog dialog) {
    }

    /** Applies the edits and closes the dialog; stays open if an edit is invalid. */
    protected void doOkay() {
        if (checkAllEdits()) {
            fireEditEvent(EditEvent.EDIT_APPLIED);
            disposeEditor();
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /** Applies the edits; the dialog stays open. */
    protected void doApply() {
        if (checkAllEdits()) {
            fireEditEvent(EditEvent.EDIT_APPLIED);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /** Drops the edits and closes the dialog. */
    protected void doCancel() {
        fireEditEvent(EditEvent.EDIT_CANCELLED);
        disposeEditor();
    }

    protected JButton createOkButton() {
        return new JButton("OK");
    }

    protected JButton createCancelButton() {
        return new JButton("Cancel");
    }

    protected JButton createApplyButton() {
        return new JButton("Apply");
    }

    protected JButton createHelpButton() {
        return new JButton("Help");
    }

    /** @return buttons shown before OK; none here. */
    protected JButton[] getAdditionalButtons() {
        return new JButton[0];
    }

    /**
     * The tree on the left and the selected node's view on the right.
     */
    private class TreeComponent extends JSplitPane implements EditorComponent {

        private final JTree mTree;
        private final JPanel mPage = new JPanel(new BorderLayout());

        TreeComponent(TreeNode root) {
            mTree = new JTree(root);
            mTree.setRootVisible(false);
            mTree.setShowsRootHandles(true);
            mTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            for (int row = 0; row < mTree.getRowCount(); row++) {
                mTree.expandRow(row);
            }
            mTree.addTreeSelectionListener(e -> showSelectedPage());
            JScrollPane treePane = new JScrollPane(mTree);
            treePane.setPreferredSize(new Dimension(180, 300));
            setLeftComponent(treePane);
            setRightComponent(mPage);
        }

        public JTree getTree() {
            return mTree;
        }

        void selectFirst() {
            if (mTree.getSelectionCount() == 0 && mTree.getRowCount() > 0) {
                mTree.setSelectionRow(0);
            } else {
                showSelectedPage();
            }
        }

        private void showSelectedPage() {
            mPage.removeAll();
            Object node = mTree.getLastSelectedPathComponent();
            if (node instanceof EditablesTreeNode) {
                Editables editables = ((EditablesTreeNode) node).getEditables();
                for (int i = 0; i < getEditorViewCount(); i++) {
                    if (getEditorView(i).getEditables() == editables) {
                        mPage.add(getEditorView(i).getView(), BorderLayout.CENTER);
                        break;
                    }
                }
            }
            mPage.revalidate();
            mPage.repaint();
        }
    }
}
