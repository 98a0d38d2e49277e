package com.klg.dratafen.coverage.launchpad;

import com.klg.dratafen.RunSettings;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.configurations.J2EEConfiguration;
import com.klg.dratafen.configurations.J2EEConfigurationManager;
import com.klg.dratafen.launchpad.J2EEFilterSettings;
import com.klg.dratafen.launchpad.J2EELaunchpad;
import com.klg.dratafen.launchpad.LaunchpadEditor;
import com.raldaro.commonui.editor.EditablesTreeNode;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Launchpad Presentation for a J2EE Pre/Post Investigation
 */
public class CoverageJ2EELaunchpad extends J2EELaunchpad
{
  /**
   * Constructor
   * @param   addFilters whether or not filter settings should be used
   */
  public CoverageJ2EELaunchpad (boolean addFilters)
  {
    // construct the presentations & add the to settings map
    mInvestigationSettings = new CoverageInvestigationSettings();
    mSettingsMap.put ("InvestigationSettings", mInvestigationSettings);

    // set modified listener
    mInvestigationSettings.setModifiedListener (mModifiedListener);

    // The second argument, 2, is the same value passed to mFilterSettings.validateSettings in
    // validateSettings.
    mFilterSettings = new J2EEFilterSettings (addFilters, 
                                              2);
    mFilterSettings.setModifiedListener (mModifiedListener);
    mSettingsMap.put ("FilterSettings", mFilterSettings);
  }


  /**
   * Presents the Investigation Settings
   */
  public void editSettings ()
  {
    // The editor and its tree are built only on the first call. Later calls reuse them, so nodes
    // are not rebuilt from the current editables.
    if (mEditor == null)
    {
      EditablesTreeNode invNode = new EditablesTreeNode (getInvestigationSettings().getEditables());
      EditablesTreeNode fltNode = new EditablesTreeNode (getFilterSettings().getEditables());
      EditablesTreeNode trgNode = new EditablesTreeNode (getTriggerSettings().getEditables());

      DefaultMutableTreeNode root = new DefaultMutableTreeNode();
      root.add (invNode);
      // The filter and trigger nodes hang under the investigation node, not under the root.
      invNode.add (fltNode);
      invNode.add (trgNode);

      mEditor = new LaunchpadEditor (root);
      mEditor.setIsResizable (false);
    }

    mEditor.edit();
  }


  /**
   * Gets the values from the backing RunSettings for all presentations
   */
  public void loadSettings()
  {
    // The superclass loads its own presentations first. The filter settings then read the same
    // current RunSettings.
    super.loadSettings();

    RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings ();
    mFilterSettings.loadSettings (settings);
  }


  /**
   * Sets the values from all presentations into the backing RunSettings
   */
  public void storeSettings()
  {
    // The filter settings are written to the same current RunSettings, after the superclass stores
    // its own presentations.
    super.storeSettings();

    RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings ();
    mFilterSettings.storeSettings (settings);
  }


  /**
   * Resets the values inside all Editables including the backing RunSettings
   */
  public void refreshSettings()
  {
	super.refreshSettings();

    mFilterSettings.resetAllEditables();
  }


  /**
   * tells all settings presentations to validate their editables
   */
  public void validateSettings (Vector errors)
  {
    // Only the filter settings add entries to errors here; the superclass is not called.
    mFilterSettings.validateSettings (errors, 2);
  }


  public void activeConfigurationChanged()
  {
    // The active configuration must be a J2EEConfiguration, or the cast throws ClassCastException.
    // The filter elements are replaced from it on every change.
    J2EEConfiguration config = (J2EEConfiguration) J2EEConfigurationManager.getInstance().getActiveConfiguration();
    mFilterSettings.setElements (config.getJ2EEElements());
  }
}
