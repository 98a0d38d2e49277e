/*
 * Wizard step that asks for J2EE elements. Its body adds a question text and an initially empty
 * elements table, and on leaving the step it stores the table's elements in the wizard variable
 * "j2eeElements". createBody must run before exit, because exit reads the table field.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.WizardPanel;
import com.klg.dratafen.launchpad.J2EEElementsTable;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class AppServerElements extends SettingsWizardPanel {
    private J2EEElementsTable j2eeTable;

    protected JComponent createBody() {
        JComponent description = super.createBody();
        description.add(createTextArea("j2eeElementsQuestion"), BorderLayout.NORTH);
        j2eeTable = new J2EEElementsTable(new Vector());
        JPanel panel = new PreferredHeightPanel();
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(j2eeTable, BorderLayout.CENTER);
        description.add(panel, BorderLayout.CENTER);
        return description;
    }

    protected void exit(WizardPanel direction) {
        super.exit(direction);
        // The elements are stored whatever direction is passed in.
        wizard.setVariable("j2eeElements", j2eeTable.getElements());
    }

    public String getHelpText() {
        return "elements_toc.html";
    }

    public String getTitle() {
        return "step1applicationTitle";
    }

    public String getNext() {
        // The next page is named by its fully qualified class name.
        return "com.klg.dratafen.wizard.WizConfigurationPage";
    }
}
