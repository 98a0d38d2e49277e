/*
 * Supplies the J2SE side of configuration management. Configurations come from the
 * J2SEConfigurationManager singleton and are edited in a lazily created
 * J2SEEditConfigurationPanel. Create, edit and copy each put the edit panel into the matching
 * operation and edit mode, then switch the owner dialog to the same mode. Create installs a blank
 * configuration, copy installs a duplicate of the active one, and edit keeps the configuration
 * already in the panel.
 */
package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.configurations.AbstractConfigurationManager;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;

import java.util.Vector;

public class J2SEManageConfigurationsPanel extends AbstractManageConfigurationsPanel
{
    protected J2SEEditConfigurationPanel editConfigurationsPanel;
    
    public J2SEManageConfigurationsPanel( J2SEManageApplicationsDialog p )
    {
        super( p );
    }

    protected AbstractConfigurationManager getConfigurationManager()
    {
        return J2SEConfigurationManager.getInstance();
    }

    protected AbstractEditConfigurationPanel getEditPanel()
    {
        // Built once and seeded with whatever configuration is active at that moment; the cast
        // requires the manager to hold J2SEConfiguration objects.
        if ( editConfigurationsPanel == null )
            editConfigurationsPanel = new J2SEEditConfigurationPanel(
                    (J2SEConfiguration) configMgr.getActiveConfiguration(), this );
        return editConfigurationsPanel;
    }

    // * Create a new configuration
    protected void createNewConfiguration()
    {
        editPanel.setOperation( AbstractEditConfigurationPanel.CREATE );
        editPanel.setEditMode( true );
        editPanel.setConfiguration( new J2SEConfiguration() );
        owner.setMode( AbstractEditConfigurationPanel.CREATE );
    }

    // * Edit the current configuration
    protected void editConfiguration()
    {
        editPanel.setOperation( AbstractEditConfigurationPanel.EDIT );
        editPanel.setEditMode( true );
        owner.setMode( AbstractEditConfigurationPanel.EDIT );
    }

    // Copy the current configuration into a new one
    protected void copyConfiguration()
    {
        J2SEConfiguration active = (J2SEConfiguration) configMgr.getActiveConfiguration();

        // * Copy the config
        J2SEConfiguration clone = new J2SEConfiguration(
                "", //name,
                active.getMainClass(), active.getWorkingDir(),
                active.getJVM(), (Vector) active.getClassArguments().clone(),
                (Vector) active.getClasspath().clone(),
                (Vector) active.getJVMOptions().clone(),
                (Vector) active.getJ2SEElements().clone()
                );

        // * Set the editor to this config
        editPanel.setConfiguration( clone );
        editPanel.setOperation( AbstractEditConfigurationPanel.COPY );
        editPanel.setEditMode( true );
        owner.setMode( AbstractEditConfigurationPanel.COPY );
    }
}
