package com.klg.dratafen.wizard;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.WizardPanel;
import com.klg.dratafen.launchpad.J2SEFilterGenerator;
import com.klg.dratafen.launchpad.J2SEFilterTableModel;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/** Display a screen to allow users to input top level application classes and packages */
public abstract class WizJ2SEFilters extends SettingsWizardPanel implements TableModelListener {
    private FilterPanel filterPanel;
    /**
     * Created on the first Generate Defaults click and reused after that.
     */
    private J2SEFilterGenerator filterGenerator;
    private JButton generateDefaultsButton;
    /**
     * Constructor
     */
    public WizJ2SEFilters() {
        super();
    }

    /**
        * Create the body of this panel
        */
    protected JComponent createBody() {
        JComponent task = super.createBody();
        task.add(createTextArea("WizGPQuestion"),BorderLayout.NORTH);

        // "MainClass" is read once here; enter() passes later values through updateMainClassName.
        filterPanel = new FilterPanel(getRunSettings(),12,
                                      (String) wizard.getVariable("MainClass"),getAnalysisType());
		
		// Add filter generation button
		JPanel buttonPanel = new PreferredHeightPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		generateDefaultsButton=new JButton(JPResourceManager.getInstance().getString("GenerateDefaults"));
		generateDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(filterGenerator == null) {
					filterGenerator=new J2SEFilterGenerator(filterPanel);
				}
				//Set the cursor wait
				try {
					JPApplication.appl.setWaitCursor(true);
					// "j2seElements" is read at click time, so it follows the configuration chosen
					// most recently.
					filterGenerator.generateFilterDefaults((Vector)wizard.getVariable("j2seElements"));
				}finally {
					JPApplication.appl.setWaitCursor(false);
				}
			}
			});
	
		buttonPanel.add(generateDefaultsButton);
	
        JPanel subPanel = new PreferredHeightPanel();
        subPanel.setLayout(new BorderLayout());
        subPanel.add(filterPanel,BorderLayout.CENTER);
		subPanel.add(buttonPanel,BorderLayout.SOUTH);
        task.add(subPanel);
        ((J2SEFilterTableModel) filterPanel.getTable().getModel()).ensureMainClassFilter();
        // Any edit to the table re-evaluates the Next button.
        filterPanel.getTable().getModel().addTableModelListener(this);
        return task;
    }

    protected abstract int getAnalysisType();

    /**
        * Enter the panel
        */
    protected void enter(WizardPanel from) {
        super.enter(from);
        updateNextButton();
		Vector elements = (Vector)wizard.getVariable("j2seElements");
		// A null element list counts as empty and disables Generate Defaults.
		if(elements == null || elements.size() == 0) {
			generateDefaultsButton.setEnabled(false);
		} else {
			generateDefaultsButton.setEnabled(true);
		}
        // ensure that the main class is in the panel always
        filterPanel.updateMainClassName((String) wizard.getVariable("MainClass"));
        // A multi-row selection collapses to the first row; a single selection or no selection is
        // left alone.
        if(filterPanel.getTable().getSelectedRowCount() > 1) {
            filterPanel.getTable().setRowSelectionInterval(0,0);
        }
    }

    /**
        * Exit the panel
        */
    protected void exit(WizardPanel to) {
        // make sure any cell editing finishes
        filterPanel.getTable().editingStopped(null);

        // copy filters to where they are needed
        FilterTableModel ftm = (FilterTableModel) filterPanel.getTable().getModel();
        // Must follow editingStopped so a pending cell edit is saved. This runs on Back as well as
        // Next.
        ftm.saveSettings(getRunSettings());

        super.exit(to);
    }

    /**
        * Get the name of the next panel from us
        */
    protected String getNext() {
        return "com.klg.dratafen.wizard.WizJ";
    }

    /**
        * Return the Title
        */
    public String getTitle() {
        return "step3applicationTitle";
    }

    //#################################################################
    //
    //                   TableModelListener implementation
    //
    //#################################################################
    /**
        * The data in the table has changed
        */
    public void tableChanged(TableModelEvent e) {
        updateNextButton();
    }

    /**
        * Update the next button based on the number of elements in the table
        */
    public void updateNextButton() {
        // must be at least one element in the table for a next button
        nextButton.setEnabled(!filterPanel.getTable().isEmpty());
    }

    /**
        * The wizard has completed
        */
    public void wizardStopped() {
        // update application settings
        if(wizard.terminatedNormally() && getRunSettings().getFunction() == getAnalysisType()) {
            // Saves only on a normal finish, and only when the run's function matches this
            // subclass, so a filter panel that does not apply leaves the settings alone.
            filterPanel.saveSettings(getRunSettings());
        }
    }
}
