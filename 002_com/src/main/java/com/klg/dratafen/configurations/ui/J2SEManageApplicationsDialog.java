/*
 * Dialog for managing J2SE application configurations. It passes its resource key to the base
 * dialog, lazily builds one J2SEManageConfigurationsPanel bound to itself, and takes its display,
 * edit, copy and create titles from JPResourceManager. The nested action opens a fresh dialog each
 * time it is invoked.
 */
package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPResourceManager;

import java.awt.event.ActionEvent;

public class J2SEManageApplicationsDialog extends AbstractManageApplicationsDialog {
	private J2SEManageConfigurationsPanel managePanel;

public J2SEManageApplicationsDialog() {
	super ( "ManageJ2SEApplications" );
}

/**
 * Called to return the panel which selects the current configuration.
 */
protected AbstractManageConfigurationsPanel getConfigPanel() {
	// The panel is created on first request and reused afterwards, so the base dialog always works
	// with the same panel instance.
	if ( managePanel == null )
		managePanel = new J2SEManageConfigurationsPanel( this );
	return managePanel;
}

protected String getDisplayTitle() {
	return JPResourceManager.getInstance().getTitle( "ManageJ2SEApplicationsDisplay" );
}

protected String getEditTitle() {
	return JPResourceManager.getInstance().getTitle( "ManageJ2SEApplicationsEdit" );
}

protected String getCopyTitle() {
	return JPResourceManager.getInstance().getTitle( "ManageJ2SEApplicationsCopy" );
}

protected String getCreateTitle() {
	return JPResourceManager.getInstance().getTitle( "ManageJ2SEApplicationsAdd" );
}

public static class ManageJ2SEApplicationsAction extends JPAction {
	public static final String ACTION_NAME = "ManageJ2SEApplications";

	public ManageJ2SEApplicationsAction() {
		super ( ACTION_NAME, true );
	}

	public void actionPerformed( ActionEvent ae ) {
		new J2SEManageApplicationsDialog().setVisible( true );
	}
}

}
