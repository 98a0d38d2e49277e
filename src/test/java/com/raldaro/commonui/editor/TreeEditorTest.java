/*
 * Scripts one edit of a one-option settings page inside a real TreeEditorPropertySheet dialog:
 * click the check box, press Apply, then cancel. Afterwards it checks the Apply button's state at
 * each step, the stored value, and the number of settings events. The check box's action listener
 * reports dirty to the editor, which is registered as the dirty listener, and that is what should
 * enable Apply.
 */
package com.raldaro.commonui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.options.BasicMutableSettings;
import com.klg.dratafen.options.EditableOption;
import com.raldaro.commonui.editor.views.BooleanCheckBoxView;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Assume;
import org.junit.Test;

/**
 * An options page edited in a property sheet: the edit enables Apply, and Apply puts the edited
 * value into the settings, which tell their listeners. Needs a display (e.g. xvfb-run).
 */
public class TreeEditorTest {

    /** One boolean option, like the console's option pages. */
    static class FlagOptions extends BasicMutableSettings {

        /**
         * The Editable is created once and cached. Every getEditable call then returns the same
         * instance, so the check box clicked by the test is the one createView put the listener
         * on.
         */
        private Editable mEditable;

        FlagOptions() {
            // The option Flag starts as Boolean.FALSE, so finding TRUE afterwards shows that Apply
            // stored the edit.
            super("Flags", "", new Object[] {"Flag", Boolean.FALSE});
        }

        protected Component createView() {
            JCheckBox check = (JCheckBox) getEditable(0).getView();
            check.addActionListener(e -> notifyDirtyListener(true));
            return check;
        }

        public int getEditableCount() {
            return 1;
        }

        /**
         * The id is ignored, because the page has exactly one editable.
         */
        public Editable getEditable(int id) {
            if (mEditable == null) {
                mEditable = new EditableOption("Flag", "", new BooleanCheckBoxView(), this, "Flag", Boolean.class);
            }
            return mEditable;
        }
    }

    @Test
    public void appliedEditReachesSettingsAndTheirListener() throws Exception {
        // The test shows a real dialog, so it is skipped on a headless JVM rather than failing.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        FlagOptions options = new FlagOptions();
        List events = new ArrayList();
        options.addSettingsListener(events::add);
        // These hold Apply's enabled state before the edit, after the check-box click and after
        // Apply.
        boolean[] applyEnabled = new boolean[3];

        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        root.add(new EditablesTreeNode(options.getEditables()));
        TreeEditorPropertySheet editor = new TreeEditorPropertySheet(null, "Options", root) {
            private JButton mApply;

            // The override keeps a reference to the Apply button that the sheet creates, so the
            // scripted steps can read and click it.
            protected JButton createApplyButton() {
                mApply = super.createApplyButton();
                return mApply;
            }

            protected void initDialog(JDialog dialog) {
                super.initDialog(dialog);
                // invokeLater runs the steps on the event thread after the dialog is set up.
                // doCancel then closes the dialog so the test can continue past edit().
                SwingUtilities.invokeLater(() -> {
                    applyEnabled[0] = mApply.isEnabled();
                    ((JCheckBox) options.getEditable(0).getView()).doClick();
                    applyEnabled[1] = mApply.isEnabled();
                    mApply.doClick();
                    applyEnabled[2] = mApply.isEnabled();
                    doCancel();
                });
            }
        };
        // Without this registration, notifyDirtyListener(true) from the check box would not reach
        // the editor, and Apply would stay disabled.
        options.addDirtyListener(editor);
        editor.edit();

        assertFalse(applyEnabled[0]);
        assertTrue(applyEnabled[1]);
        assertFalse(applyEnabled[2]);
        assertEquals(Boolean.TRUE, options.get("Flag"));
        assertTrue(options.getBoolean("Flag"));
        // Exactly one settings event is expected, from the single Apply.
        assertEquals(1, events.size());
    }
}
