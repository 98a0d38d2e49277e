package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.ErrorDescription;
import com.klg.dratafen.ErrorDialog;
import com.klg.dratafen.ErrorPanel;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.wizard.VMPanel;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This is a dialog prompting the user for a valid JVM.
 */
public class GetJVMDialog extends JPDialog implements TableModelListener {
    private boolean gotValidJVM;
    private VMPanel jvmPanel;

    public GetJVMDialog() {
        super("PromptForJVMDialog", true, false);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout());
        northPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
        JPTextArea text = new JPTextArea("PromptForJVMText", 20, true);
        text.setBackground(mainPanel.getBackground());
        northPanel.add(text, "Center");
        mainPanel.add(northPanel, "North");

        // Listens to the JVM table so the OK state follows the user's edits.
        jvmPanel = new VMPanel(this, false);
        jvmPanel.getTableModel().addTableModelListener(this);
        mainPanel.add(jvmPanel, "Center");
        setDrawingArea(mainPanel);
        // OK starts enabled only when the panel already holds a non-empty JVM path.
        okButton.setEnabled(jvmPanel.getJVM().length() != 0);
        setResizable(false);
    }

    public void actionPerformed(ActionEvent e) {
        if (this.getButtonHit(e) == OK) {
            String jvm = jvmPanel.getJVM();
            File file = new File(jvm);
            // Rejects only a path that exists but cannot be executed. A path that does not exist
            // passes this check.
            if (file.exists() && !SystemInterface.canExecute(jvm)) {
                ErrorPanel panel = new ErrorPanel("CannotExecuteJVMHelp", new PreferredHeightPanel());
                ErrorDescription ed = new ErrorDescription("CannotExecuteJVMLabel", panel);
                Vector v = new Vector();
                v.add(ed);
                ErrorDialog dialog = new ErrorDialog("CreateConfigurationErrors", v);
                dialog.pack();
                dialog.setVisible(true);
                // Returns before the base handler, so the dialog stays open and the flag is not
                // set.
                return;
            }
            // Set only on OK after the check passes, and never reset afterwards.
            gotValidJVM = true;
        }
        super.actionPerformed(e);
    }

    /**
     * Call this method to determine if the user entered a valid java executable.  This
     * method is ONLY useful if the user clicked the 'Ok' button.
     *
     * @return boolean   true if user entered valid JVM, false otherwise
     */
    public boolean gotValidJVM() {
        return gotValidJVM;
    }

    /**
     * Call this method to get the java executable the user entered
     *
     * @return String the java executable the user entered
     */
    public String getJVM() {
        // Reads the panel's current value each time, not a copy taken when OK was pressed.
        return jvmPanel.getJVM();
    }

    public void tableChanged(TableModelEvent e) {
        okButton.setEnabled(jvmPanel.getJVM().length() != 0);
    }
}
