/*
 * Gives the shared manage panel its J2EE manager and edit panel, and implements create, copy and
 * edit by setting the edit panel's operation, enabling edit mode and reporting the mode to the
 * owning dialog. Tab-switch requests are forwarded between the dialog and the edit panel.
 */
package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.configurations.AbstractConfigurationManager;
import com.klg.dratafen.configurations.J2EEConfiguration;
import com.klg.dratafen.configurations.J2EEConfigurationManager;

/**
 * Lists J2EE configurations and drives the edit panel. The operation set here decides whether
 * Apply in the edit panel adds or updates.
 */
public class J2EEManageConfigurationsPanel extends AbstractManageConfigurationsPanel
{

	protected J2EEEditConfigurationPanel editConfigurationsPanel;

	public J2EEManageConfigurationsPanel(J2EEManageApplicationsDialog owner)
	{
		super(owner);
	}


	protected AbstractConfigurationManager getConfigurationManager()
	{
		return J2EEConfigurationManager.getInstance();
	}


	protected AbstractEditConfigurationPanel getEditPanel()
	{

		if (editConfigurationsPanel == null)
		{
			// Created once, showing the active configuration. The two-argument constructor adds
			// the Apply/Cancel bar.
			editConfigurationsPanel = new J2EEEditConfigurationPanel((J2EEConfiguration) configMgr.getActiveConfiguration(), this);
		}
		return editConfigurationsPanel;
	}


	protected void createNewConfiguration()
	{
		// The operation must be set before setEditMode(true), because checkMandatoryFields returns
		// early while the operation is DISPLAY.
		editPanel.setOperation(AbstractEditConfigurationPanel.CREATE);
		editPanel.setEditMode(true);
		editPanel.setConfiguration(new J2EEConfiguration());
		owner.setMode(AbstractEditConfigurationPanel.CREATE);
	}


	protected void copyConfiguration()
	{
		J2EEConfiguration activeConfig = (J2EEConfiguration) configMgr.getActiveConfiguration();

		// The empty name forces the user to supply a new one, while the server, integration and
		// elements carry over from the active configuration.
		J2EEConfiguration copyConfig =
			new J2EEConfiguration("",
				activeConfig.getApplicationServerName(),
				activeConfig.getIntegrationID(),
				activeConfig.getJ2EEElements());

		editPanel.setConfiguration(copyConfig);
		editPanel.setOperation(AbstractEditConfigurationPanel.COPY);
		editPanel.setEditMode(true);
		owner.setMode(AbstractEditConfigurationPanel.COPY);
	}


	protected void editConfiguration()
	{
		// Keeps the current configuration, so Apply updates it in place.
		editPanel.setOperation(AbstractEditConfigurationPanel.EDIT);
		editPanel.setEditMode(true);
		owner.setMode(AbstractEditConfigurationPanel.EDIT);
	}


	public void reinitIntegrations()
	{
		((J2EEEditConfigurationPanel) editPanel).reinitIntegrations();
	}


	public void initIntegrationsTab()
	{
		((J2EEEditConfigurationPanel) editPanel).initIntegrationsTab();
	}


	public void selectIntegrationsTab()
	{
		((J2EEManageApplicationsDialog) owner).selectIntegrationsTab();
	}

}
