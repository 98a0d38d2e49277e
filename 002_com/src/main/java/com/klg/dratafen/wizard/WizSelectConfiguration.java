package com.klg.dratafen.wizard;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.WizardPanel;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.configurations.AbstractConfigurationManager;
import com.klg.dratafen.configurations.J2EEConfiguration;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.raldaro.commonui.button.MasterButton;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Create a new setting or select an existing setting */
public class WizSelectConfiguration extends SettingsWizardPanel {
    private JRadioButton newButton;
    private JRadioButton useExistingButton;
    private JComboBox configurationNameList;
    /**
     * Set in enter() from isJ2SE(), so it is null until the panel is first shown; wizardStopped
     * relies on it.
     */
    private AbstractConfigurationManager configMgr;
    /**
      * Construct the GUI of the panel
      */
    protected JComponent createBody() {
        JComponent body = super.createBody();
        body.add(new JPTextArea("WizSelectConfiguration",true),BorderLayout.NORTH);

        // New setting button
        newButton = new JRadioButton(JPResourceManager.getInstance().getString("WizCreateNewConfiguration"));

        // select the existing radio button
        useExistingButton = new JRadioButton(JPResourceManager.getInstance().getString("WizUseExistingConfiguration"));

        // er begat a button group
        ButtonGroup bg = new ButtonGroup();
        bg.add(newButton);
        bg.add(useExistingButton);

        // select the new button
        newButton.setSelected(true);

        // fixed-size list of the existing configuration names
        configurationNameList = new JComboBox() {
            // A fixed preferred size keeps the combo's width from following the longest
            // configuration name.
            public Dimension getPreferredSize() {
                return new Dimension(300,27);
            }
        };

        // center the radio buttons
        JPanel radioPanel = new PreferredHeightPanel();
        radioPanel.setLayout(new GridLayout(0,1));
        radioPanel.setBorder(BorderFactory.createEmptyBorder(0,20,0,0));

        // put the chooser in one place
        JPanel spacePanel = new PreferredHeightPanel();
        spacePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
        radioPanel.add(newButton);

        // and shove the radio button into the center panel
        spacePanel.add(useExistingButton);
        spacePanel.add(configurationNameList);
        radioPanel.add(spacePanel);

        // obnoxious ... but works!
        new MasterButton(useExistingButton,configurationNameList);

        // center the radio panel
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel,BoxLayout.Y_AXIS));
        centerPanel.add(radioPanel);

        body.add(centerPanel,BorderLayout.CENTER);

        return body;
    }

    /**
      * Return the name of the next panel based on the selected radio button
      */
    public String getNext() {
        // For an existing configuration, the next panel depends on the function. 0 skips the
        // filter panels and goes to WizJ. 2 goes to the coverage filters. 1 and any other value go
        // to the performance filters.
        if(useExistingButton.isSelected()) {
            if(!getRunSettings().isJ2SE()) {
                switch(getRunSettings().getFunction()) {
                    case ProbeAction.MEMORY_MODE:
                        return "com.klg.dratafen.wizard.WizJ";
                    case ProbeAction.PERFORMANCE_MODE:
                        return "com.klg.dratafen.wizard.WizJ2EEPerformanceFilters";
                    case ProbeAction.COVERAGE_MODE:
                        return "com.klg.dratafen.wizard.WizJ2EECoverageFilters";
                    default:
                        return "com.klg.dratafen.wizard.WizJ2EEPerformanceFilters";
                }
            } else {
                switch(getRunSettings().getFunction()) {
                    case ProbeAction.MEMORY_MODE:
                        return "com.klg.dratafen.wizard.WizJ";
                    case ProbeAction.PERFORMANCE_MODE:
                        return "com.klg.dratafen.wizard.WizJ2SEPerformanceFilters";
                    case ProbeAction.COVERAGE_MODE:
                        return "com.klg.dratafen.wizard.WizJ2SECoverageFilters";
                    default:
                        return "com.klg.dratafen.wizard.WizJ2SEPerformanceFilters";
                }
            }
        } else {
            // A new configuration returns to WizB3 for J2SE and to WizB otherwise.
            if(getRunSettings().isJ2SE()) {
                // create a new setting go back to setting launch option
                return "com.klg.dratafen.wizard.WizB3";
            }
            // create a new setting go back to setting launch option
            return "com.klg.dratafen.wizard.WizB";
        }
    }

    /**
      * Return the name of this panel
      */
    public String getTitle() {
        return "step1applicationTitle";
    }

    /**
      * Display this panel
      */
    public void enter(WizardPanel from) {
        super.enter(from);
		// Chosen on every entry so the manager always matches the current isJ2SE().
		if(getRunSettings().isJ2SE()) {
			configMgr = J2SEConfigurationManager.getInstance();
		} else {
			configMgr = J2EEConfigurationManager.getInstance();
		}
		
        // The list is cleared first so that re-entering the panel does not duplicate names.
        configurationNameList.removeAllItems();

		Vector v = configMgr.getConfigurationNames();
		for(int i = 0;i < v.size();++i) {
			configurationNameList.addItem(v.get(i));
		}
		
		Integer selectedConfig = (Integer)wizard.getVariable("selectedConfiguration");
		
		// Selection rule: a stored index below the item count is used as is. A stored index that
		// is too large falls back to the active index unless that is -1. No stored index means 0.
		// Example: 3 names, stored 5, active 1 gives 1.
		int index = 0;
		if(selectedConfig != null) {
			if(selectedConfig.intValue() < configurationNameList.getItemCount()) {
				index = selectedConfig.intValue();
			} else {
				// try to fallback on the actual active.
				if(configMgr.getActiveConfigurationIndex() != -1) {
					index = configMgr.getActiveConfigurationIndex();
				}
			}
		}
		configurationNameList.setSelectedIndex(index);
    }

    /**
      * Exit this panel and store settings based on which option was selected
      * If 'use an existing setting' is selected then copy over the filters
      * If 'create new setting' is selected then note 'new setting' is true
      */
    protected void exit(WizardPanel to) {
        // copy over .jpl or set name
        if(useExistingButton.isSelected()) {
            // The selected index is stored as an Integer, which matches the cast in enter().
            wizard.setVariable("configurationName",configurationNameList.getSelectedItem());
            wizard.setVariable("newConfiguration",Boolean.FALSE);
            wizard.setVariable("selectedConfiguration",configurationNameList.getSelectedIndex());
			if(getRunSettings().isJ2SE()) {
				J2SEConfiguration config = (J2SEConfiguration)J2SEConfigurationManager.getInstance().getConfigurationAt(configurationNameList.getSelectedIndex());
				// "MainClass" and "j2seElements" are read by the J2SE filter panels.
				wizard.setVariable("MainClass",config.getMainClass());
				wizard.setVariable("j2seElements",config.getJ2SEElements());
			} else if(!getRunSettings().isJ2SE()) {
				// has an integration been specified?
				J2EEConfiguration config = (J2EEConfiguration)configMgr.getConfigurationAt(configurationNameList.getSelectedIndex());
				// "integrated" is TRUE only when the integration ID resolves through Utils and is
				// non-empty.
				if( Utils.getConfigurationFromName(config.getIntegrationID()) != null &&
					config.getIntegrationID().length() != 0) {
					wizard.setVariable("integrated",Boolean.TRUE);
				} else {
					wizard.setVariable("integrated",Boolean.FALSE);
				}
				// "j2eeElements" decides whether Generate Defaults is enabled on the J2EE filter
				// panels.
				wizard.setVariable("j2eeElements",config.getJ2EEElements());
			}
        } else {
            // Only the flag is set here; variables stored by an earlier visit with an existing
            // configuration are kept.
            wizard.setVariable("newConfiguration",Boolean.TRUE);
        }
    }

    /**
      * Called when the wizard stops; if necessary change the selected setting
      */
    public void wizardStopped() {
        // if the user just hit finish make this setting active
        if(wizard.terminatedNormally() && wizard.getVariable("newConfiguration") == Boolean.FALSE) {
			configMgr.setActiveConfigurationIndex(configurationNameList.getSelectedIndex());
			// Commit after setting the index so the new active configuration is saved.
			configMgr.commitConfigurations();
        }
    }

    /**
      * Get the name of the help topic for this panel
      */
    public String getHelpText() {
        return "configuration_toc.html";
    }
}
