/*
 * Shows one J2EE configuration as a form with a name field, an application server combo, an
 * integration ID combo and an elements table, plus an optional Edit/Apply and Cancel button bar.
 * The constructors load the server modules and their visible names, then initUI builds the
 * widgets, shows cfg_ and leaves everything disabled. The owning manage panel sets the operation
 * (CREATE, COPY or EDIT) and calls setEditMode(true). While editing, checkMandatoryFields decides
 * whether Apply is enabled. Apply validates the form, writes it into cfg_ and has the parent add
 * or update and commit it, while Cancel puts savedCfg_ back. configurationMap_ remembers the last
 * integration ID chosen for each module, so switching servers back and forth restores it.
 */
package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.ErrorDescription;
import com.klg.dratafen.ErrorDialog;
import com.klg.dratafen.ErrorPanel;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.configurations.AbstractConfiguration;
import com.klg.dratafen.configurations.J2EEConfiguration;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.integration.ChooseConfigDialog;
import com.klg.dratafen.integration.JPIntegrate;
import com.klg.dratafen.launchpad.J2EEElementsTable;
import com.klg.dratafen.wizard.Utils;
import com.raldaro.commonui.panel.PreferredHeightPanel;
import com.obnero.integration.Configuration;
import com.obnero.integration.Module;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class J2EEEditConfigurationPanel extends AbstractEditConfigurationPanel implements ActionListener
{

	private J2EEManageConfigurationsPanel  parent_;
	private J2EEConfiguration              cfg_;
	private J2EEConfiguration              savedCfg_;
	private JComboBox                      appServerCombo_;
	private JComboBox                      idCombo_;
	private String[]                       appServers_;
	/**
	 * Maps each Module to the integration ID last selected for it, so it can be reselected when
	 * that server is chosen again.
	 */
	private Map                            configurationMap_;
	/**
	 * The server combo's selected index is used as an index into this array, so it must be
	 * parallel to appServers_.
	 */
	private com.obnero.integration.Module[]                        modules_;
	private J2EEElementsTable              j2eeElementsTable_;
	private JButton                        manageIntegrationsButton_;


	/**
	 * Builds the form without the button bar and leaves parent_ null.
	 */
	public J2EEEditConfigurationPanel(J2EEConfiguration cfg)
	{

		cfg_ = cfg;
		modules_ = Utils.getAppServers();
		appServers_= Utils.getAppServerVisibleNames();
		configurationMap_= new HashMap();
		initUI(false);
	}


	public J2EEEditConfigurationPanel(J2EEConfiguration cfg, J2EEManageConfigurationsPanel parent)
	{
		parent_ = parent;
		cfg_ = cfg;
		modules_ = Utils.getAppServers();
		appServers_= Utils.getAppServerVisibleNames();
		configurationMap_= new HashMap();
		initUI(true);
	}


	private void initUI(boolean includeButtons)
	{

		JPResourceManager rm = JPResourceManager.getInstance();
		// Must run before the panels below add appServerCombo_ and idCombo_.
		createComboBoxes();

		PreferredHeightPanel nameLabelPane = new PreferredHeightPanel();
		nameLabelPane.setLayout(new BorderLayout());
		nameLabelPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		// The asterisk marks a required field, matching the RequiredFields note at the bottom of
		// the form.
		JLabel nameLabel = new JLabel('*' + rm.getLabel("Name"));
		nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 2, 0));
		nameLabelPane.add(nameLabel, BorderLayout.NORTH);
    
		JPanel textFieldPane = new PreferredHeightPanel();
		textFieldPane.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		nameField = new JTextField(35);
		textFieldPane.add(nameField);
		nameLabelPane.add(textFieldPane, BorderLayout.CENTER);

		//////////////////////////////////////////////////
		// Application Server/Integration Panel creation
		//////////////////////////////////////////////////

		JPanel integrationPanel = new PreferredHeightPanel();
		integrationPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JPanel appServerPanel = new PreferredHeightPanel();
		appServerPanel.setLayout (new BorderLayout());
		appServerPanel.setBorder (BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(rm.getString("IntegrationInfoTitle")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));


		JPanel appServerPane = new PreferredHeightPanel();
		appServerPane.setLayout(new BorderLayout());
		JLabel appServerLabel = new JLabel(rm.getString("ApplicationServer"));
		appServerLabel.setBorder(BorderFactory.createEmptyBorder(0, 7, 3, 0));
		appServerPane.add(appServerLabel, BorderLayout.NORTH);
		JPanel appServerComboPane = new PreferredHeightPanel();
		appServerComboPane.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		appServerComboPane.add(appServerCombo_);
		appServerPane.add(appServerComboPane, BorderLayout.CENTER);

		JPanel integrationIDPane = new PreferredHeightPanel();
		integrationIDPane.setLayout(new BorderLayout());
		JLabel integrationIDLabel = new JLabel(rm.getString("IntegrationID"));
		integrationIDLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 0));
		integrationIDPane.add(integrationIDLabel, BorderLayout.NORTH);
		JPanel configurationComboPane = new PreferredHeightPanel();
		configurationComboPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		configurationComboPane.add(idCombo_);
		integrationIDPane.add(configurationComboPane, BorderLayout.CENTER);

		JPanel integrationReinitPane = new JPanel();

		integrationReinitPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		integrationReinitPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		manageIntegrationsButton_ = new JButton();
		String buttonLabel = JPUtil.removeMnemonic(rm.getString("manageIntegrations"), manageIntegrationsButton_);
		manageIntegrationsButton_.setText(buttonLabel);
		integrationReinitPane.add(manageIntegrationsButton_);
		manageIntegrationsButton_.addActionListener(this);

		integrationPanel.add(appServerPane);
		integrationPanel.add(integrationIDPane);
		appServerPanel.add(integrationPanel, BorderLayout.CENTER);
		appServerPanel.add(integrationReinitPane, BorderLayout.SOUTH);

		//////////////////////////////////////////////////
		// Elements Panel creation
		//////////////////////////////////////////////////

		j2eeElementsTable_ = new J2EEElementsTable(cfg_.getJ2EEElements());
		JPanel elementsPanel = new PreferredHeightPanel();
		elementsPanel.setLayout (new BorderLayout(5, 5));
		elementsPanel.setBorder (BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(rm.getString("ElementsTitle")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		Font MAIN_FONT = new Font("Dialog", Font.PLAIN, 12);
		JPTextArea instructionArea = new JPTextArea("J2EEElementsConfigurationText", 20, false);
		instructionArea.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		instructionArea.setFont(MAIN_FONT);
		instructionArea.setBackground(elementsPanel.getBackground());

		elementsPanel.add(instructionArea, BorderLayout.NORTH);
		elementsPanel.add(j2eeElementsTable_, BorderLayout.CENTER);
  
		//////////////////////////////////////////////////
		// Edit Panel creation
		//////////////////////////////////////////////////

		JPanel editPanel = new PreferredHeightPanel();
		editPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel requiredFieldsLabel = new JLabel(rm.getString("RequiredFields"));
		requiredFieldsLabel.setFont(new Font("Dialog", Font.ITALIC, 10));
		editPanel.add(requiredFieldsLabel);

		//////////////////////////////////////////////////
		// Setting Up Integrations
		//////////////////////////////////////////////////

		if (cfg_.getApplicationServerName().length() == 0)
		{
			// Only a configuration with no server name gets integration info here.
			// setConfiguration at the end of initUI runs setIntegrationInfo again in every case.
			setIntegrationInfo();
		}

		//////////////////////////////////////////////////
		//  Button Panel
		//////////////////////////////////////////////////

		JPanel  buttonPane = new PreferredHeightPanel();
		buttonPane.setLayout(new FlowLayout());
		saveEditButton = new JButton();
		String buttonText = JPUtil.removeMnemonic(rm.getString("Edit"), saveEditButton);
		saveEditButton.setText(buttonText);
		saveEditButton.addActionListener(this);
		cancelEditButton = new JButton();
		buttonText = JPUtil.removeMnemonic(rm.getLabel("cancel"), cancelEditButton);
		cancelEditButton.setText(buttonText);
		cancelEditButton.addActionListener(this);
		buttonPane.add(saveEditButton);
		buttonPane.add(cancelEditButton);

		//////////////////////////////////////////////////

		// master panel contains all nested panels

		JPPanel master = new JPPanel();
		master.setLayout(new BoxLayout(master, BoxLayout.Y_AXIS));
		master.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		master.add(nameLabelPane);
		master.add(Box.createVerticalStrut(10));
		master.add(appServerPanel);
		master.add(Box.createVerticalStrut(10));
		master.add(elementsPanel);
		master.add(Box.createVerticalStrut(5));
		master.add(editPanel);

		//////////////////////////////////////////////////
		
		// Now build the whole thing
		setLayout (new BorderLayout ());
		setBorder (BorderFactory.createEmptyBorder(5,5,0,5)); // only spacing from edges.
		add (master, BorderLayout.CENTER);
		// The button bar is added only by the constructor that receives a parent, because the
		// button actions call back into parent_.
		if (includeButtons)
		{
			add(buttonPane, BorderLayout.SOUTH);
		}

		// cfg_ is passed to itself, so savedCfg_ ends up as the same object and the widgets are
		// filled from it. setEditMode(false) then disables them and detaches the listeners.
		setConfiguration(cfg_);
		setEditMode(false);
	}


	/**
	 * Toggles the editable widgets together, but leaves saveEditButton alone, so in display mode
	 * it can still be pressed as Edit. Mandatory fields are checked before the listeners are
	 * attached, so Apply starts in the correct state.
	 */
	public void setEditMode(boolean state)
	{
		nameField.setEnabled(state);
		appServerCombo_.setEnabled(state);
		idCombo_.setEnabled(state);
		manageIntegrationsButton_.setEnabled(state);
		j2eeElementsTable_.setEnabledState(state);
		cancelEditButton.setEnabled(state);
		if (state)
		{
			checkMandatoryFields();
			addListeners();
		}
		else
		{
			removeListeners();
		}
	}


	private void addListeners()
	{
		// Registers this panel for text changes to the name and for selections in both combos.
		nameField.getDocument().addDocumentListener(this);
		appServerCombo_.addActionListener(this);
		idCombo_.addActionListener(this);
	}


	private void removeListeners()
	{
		nameField.getDocument().removeDocumentListener(this);
		appServerCombo_.removeActionListener(this);
		idCombo_.removeActionListener(this);
	}


	/**
	 * Returns the internal module name, not the visible name shown in the combo, by taking the
	 * module at the combo's selected position.
	 */
	public String getApplicationServerName()
	{
		return modules_[appServerCombo_.getSelectedIndex()].getName();
	}


	/**
	 * Can return the CreateNewIntegration placeholder text when the server has no integrations.
	 */
	public String getIntegrationID()
	{
		return (String) idCombo_.getSelectedItem();
	}


	public void  setApplicationServerNameBackground()
	{
		appServerCombo_.setBackground(Color.YELLOW);
	}


	public void  setIntegrationIDBackground()
	{
		idCombo_.setBackground(Color.YELLOW);
	}


	public void  setJ2EEElementsBackground()
	{
		j2eeElementsTable_.setBackground(Color.YELLOW);
	}


	public  Vector getJ2EEElements()
	{
		// Commits any table cell still being edited, so the returned vector includes a value the
		// user typed but did not confirm.
		j2eeElementsTable_.editingStopped();  // handle case where list value is still in edit mode, forces change.
		return j2eeElementsTable_.getElements();
	}


	/**
	 * Creates the combos only once. Both get width 210 and the server combo's natural height, so
	 * they line up side by side.
	 */
	private void  createComboBoxes()
	{
		if(appServerCombo_ == null)
		{
			appServerCombo_ = new JComboBox(appServers_);
			idCombo_ = new JComboBox();
			Dimension dim = new Dimension(210, (int) appServerCombo_.getPreferredSize().getHeight());
			appServerCombo_.setPreferredSize(dim);
			idCombo_.setPreferredSize(dim);
		}
	}


	/**
	 * Resolves cfg_'s server name to a module and falls back to the first module when the name is
	 * unknown or empty. It then fills the ID combo with cfg_'s integration ID preselected. An
	 * empty module array leaves the combos untouched. A null array replaces the server list with a
	 * single message and disables editing.
	 */
	private void setIntegrationInfo()
	{
		if (modules_ != null)
		{
			Module cModule = Utils.getModuleFromName(cfg_.getApplicationServerName());
			if (cModule == null && modules_.length > 0)
			{
				cModule = modules_[0];
			}
			if (cModule != null)
			{
				// updateConfigurations then selects the combo entry by the module's visible name.
				appServerCombo_.setSelectedItem(cModule);
				updateConfigurations(cModule, cfg_.getIntegrationID());
			}
		}
		else
		{
			appServers_ = new String[1];
			appServers_[0]= JPResourceManager.getInstance().getString("NoApplicationServersFound");
			appServerCombo_.setModel(new DefaultComboBoxModel(appServers_));
			enableEdit(false); // can't do anything until supported servers found.
		}
	}
	

	/**
	 * Points the shared ChooseConfigDialog at mod, syncs the server combo to mod's visible name
	 * and reloads the ID combo from JPIntegrate. It then selects compareString, or the ID
	 * remembered for mod when compareString is null.
	 */
	public void updateConfigurations(Module mod, String compareString)
	{
		// prepare specific module for new dialogs
		ChooseConfigDialog.getInstance().setMod(mod);

		// deactivate listeners or loops will be caused
		appServerCombo_.removeActionListener(this);
		idCombo_.removeActionListener(this);
		// Selecting only when the names differ avoids a redundant selection change.
		if (!appServerCombo_.getSelectedItem().equals(mod.getVisibleName()))
		{
			appServerCombo_.setSelectedItem(mod.getVisibleName());
		}

		String[] items = JPIntegrate.getInstance().ListConfigString(mod);
		if (items == null || items.length <= 0)
		{
			// With no integrations, the combo holds one placeholder entry, and no matching
			// selection is attempted below.
			String[] newIntegrationItems = new String[1];
			newIntegrationItems[0] = JPResourceManager.getInstance().getString("CreateNewIntegration");
			idCombo_.setModel( new DefaultComboBoxModel(newIntegrationItems));
		}
		else
		{
			idCombo_.setModel(new DefaultComboBoxModel(items));
		}

		if(compareString == null)
		{
			compareString = (String) configurationMap_.get(mod);
		}
		
		if(items != null && items.length > 0)
		{
			// Starts at the first ID so that there is a selection even when nothing matches. For
			// example, with items {"a","b"}, a compareString of "b" selects index 1 and records
			// mod to "b". A compareString of "c" keeps index 0 and leaves the map unchanged.
			idCombo_.setSelectedIndex(0);
			for(int i = 0; i < idCombo_.getModel().getSize(); i++)
			{
				if (idCombo_.getModel().getElementAt(i).equals(compareString))
				{
					idCombo_.setSelectedIndex(i);
					configurationMap_.put(mod, compareString);
					break;
				}
			}
  		}

  		// restore listeners
		appServerCombo_.addActionListener(this);
		idCombo_.addActionListener(this);
	}


	/**
	 * Syncs this form with the module and configuration last chosen in JPIntegrate. With no
	 * selected configuration, compareString is null and the remembered ID for that module is used.
	 */
	public void reinitIntegrations()
	{
		// re-selects the module and integration currently selected in JPIntegrate
		Module mod =JPIntegrate.getInstance().getSelectedModule();
		Configuration mConfig = JPIntegrate.getInstance().getSelectedConfiguration();

		String configurationName;

		if (mConfig == null)
		{
			configurationName = null;
		}
		else
		{
			configurationName = mConfig.getName();
		}

		updateConfigurations(mod, configurationName);
	}


	/**
	 * Tells JPIntegrate which module this form has selected, before the integrations tab is shown.
	 */
	public void initIntegrationsTab()
	{
		JPIntegrate.getInstance().SelectModule(modules_[appServerCombo_.getSelectedIndex()]);
	}


	/**
	 * Refreshes every widget from cfg_. Cancel relies on this to discard typed changes.
	 */
	protected void updateConfigurationComponents()
	{
		setIntegrationInfo();
		j2eeElementsTable_.setData(cfg_.getJ2EEElements());
		nameField.setText(cfg_.getName());
	}


	/**
	 * Enables save only when the name is non-empty, the selected server resolves to a module and
	 * the selected ID resolves to a configuration. The name is not trimmed here, so "  " passes
	 * this check but is rejected by validateSettings.
	 */
	protected void checkMandatoryFields()
	{
    
		// The panel returns to DISPLAY after Apply or Cancel, when fields are read-only; save
		// then acts as Edit and keeps its current state.
		if (operation == DISPLAY)
		{
			return;
		}
		if (getConfigurationName().length() == 0)
		{
			saveEditButton.setEnabled(false);
		}
		else
		if(Utils.getModuleFromName(getApplicationServerName()) == null)
		{
			saveEditButton.setEnabled(false);
		}
		else
		if(Utils.getConfigurationFromName(getIntegrationID()) == null)
		{
			saveEditButton.setEnabled(false);
		}
		else
		{
			saveEditButton.setEnabled(true);
		}
	}


	/**
	 * Dispatches on the event source: the two combos, the manage-integrations button, Apply/Edit,
	 * and Cancel.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == appServerCombo_)
		{
			Object o = appServerCombo_.getSelectedItem();

			// The combo holds visible-name strings. Passing null below makes updateConfigurations
			// reselect the ID remembered for the new server.
			if (o instanceof String)
			{
				updateConfigurations(modules_[appServerCombo_.getSelectedIndex()], null);
				checkMandatoryFields();
			}
		}
		else
		if (source == idCombo_)
		{
			// Records the chosen ID under the current module, so switching servers and coming back
			// restores it.
			configurationMap_.put(modules_[appServerCombo_.getSelectedIndex()], idCombo_.getSelectedItem());
			checkMandatoryFields();
		}
		else
		if (source == manageIntegrationsButton_)
		{
			// Switches the dialog to its integrations tab.
			parent_.selectIntegrationsTab();
		}
		else
		if (source == saveEditButton)
		{
			// In DISPLAY the first press only switches to editing. It relabels the button
			// Apply and keeps cfg_ in savedCfg_ for Cancel.
			if (operation == DISPLAY)
			{
				String buttonText = JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("apply"), saveEditButton);
				saveEditButton.setText(buttonText);
				parent_.disableAllButtons();
				savedCfg_ = cfg_;       // in case we cancel later
				parent_.editConfiguration(); // switch to edit mode
				return;
			}

			// On validation failure the form stays in edit mode, and the error dialog shown by
			// validateSettings explains why.
			if (!validateSettings())
			{
				return;
			}

			saveEditButton.setEnabled(true);

			// start applying new settings to configuration

			cfg_.setName(getConfigurationName());
			cfg_.setApplicationServerName(getApplicationServerName());
			cfg_.setIntegrationID(getIntegrationID());
			cfg_.setJ2EEElements(getJ2EEElements());
			
			// CREATE and COPY add cfg_ as a new entry. Otherwise the selected entry is updated in
			// place.
			if(operation == CREATE || operation == COPY)
			{
				parent_.addConfiguration(cfg_);
			}
			else
			{
				parent_.updateSelectedConfigurationName();
			}
			parent_.commitConfigurations();

			// restore button states back to view
			setEditMode(false);
			parent_.setButtonsEnabledState();
			parent_.setMode(DISPLAY);
			setOperation(DISPLAY);
			RunSettingsMgr.getInstance().setConfigurationModified(true);
		}
		else
		if (source == cancelEditButton)
		{
			// After Edit, savedCfg_ is the same unchanged cfg_. After create or copy,
			// setConfiguration stored the previously shown configuration in it, so that one is
			// redisplayed.
			cfg_ = savedCfg_; // restore old settings
			updateConfigurationComponents(); // Re-visualise old settings.
			setEditMode(false);
			parent_.setButtonsEnabledState();

			parent_.setMode(DISPLAY);
			setOperation(DISPLAY);
			String buttonText = JPUtil.removeMnemonic(JPResourceManager.getInstance().getString("Edit"), saveEditButton);
			saveEditButton.setText(buttonText);
			// Edit stays enabled only if the manager holds at least one configuration.
			saveEditButton.setEnabled(parent_.getConfigurationManager().getNumConfigurations() > 0);
		}
	}


	/**
	 * The configuration shown before becomes savedCfg_, which is what Cancel returns to. cfg must
	 * be a J2EEConfiguration or the cast throws.
	 */
	protected void setConfiguration(AbstractConfiguration cfg)
	{
		savedCfg_ = cfg_;
		cfg_ = (J2EEConfiguration) cfg;
		updateConfigurationComponents();
	}


	protected void setEmptyConfiguration()
	{
		setConfiguration(new J2EEConfiguration());
	}


	/**
	 * Unlike setEditMode, the name field is made read-only rather than disabled, and the Cancel
	 * button is not touched.
	 */
	protected void enableEdit(boolean enabled)
	{
		appServerCombo_.setEnabled(enabled);
		idCombo_.setEnabled(enabled);
		manageIntegrationsButton_.setEnabled(enabled);
		j2eeElementsTable_.setEnabledState(enabled);
		nameField.setEditable(enabled);
	}

	
	/**
	 * Collects an error for a name that is blank after trimming and another for a changed name
	 * that the manager already holds. If any are found, it shows them in one ErrorDialog and
	 * returns false.
	 */
	protected boolean  validateSettings()
	{

		Vector errors = new Vector();
	  
		// make sure we have a name for new configuration

		if (getConfigurationName().trim().length() == 0)
		{
			ErrorPanel p = new ErrorPanel("BlankConfigurationNameHelp", new PreferredHeightPanel());
			ErrorDescription e = new ErrorDescription("BlankConfigurationNameLabel", p);
			errors.add(e);
		}

		// validate the configuration name (as long as it has been changed)
		if (!getConfigurationName().equals(cfg_.getName()))
		{
			if(J2EEConfigurationManager.getInstance().configurationNameExists(getConfigurationName()))
			{
				ErrorPanel p = new ErrorPanel("ConfigurationNameExistsHelp", new PreferredHeightPanel());
				ErrorDescription e = new ErrorDescription("ConfigurationNameExistsLabel", p);
				errors.add(e);
			}
		}

		// if we have errors, show a dialog and return

		if (errors.size() == 0)
		{
			return true;
		}
		else
		{
			ErrorDialog dlg = new ErrorDialog("CreateConfigurationErrors", errors);
			dlg.pack();
			dlg.setVisible(true);
			return false;
		}
	}
}
