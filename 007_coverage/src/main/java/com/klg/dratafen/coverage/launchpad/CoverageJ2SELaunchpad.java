package com.klg.dratafen.coverage.launchpad;

import com.klg.dratafen.RunSettings;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.configurations.J2SEConfiguration;
import com.klg.dratafen.configurations.J2SEConfigurationManager;
import com.klg.dratafen.launchpad.FilterSettings;
import com.klg.dratafen.launchpad.J2SELaunchpad;
import com.klg.dratafen.launchpad.LaunchpadEditor;
import com.raldaro.commonui.editor.EditablesTreeNode;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Launchpad Presentation for a J2SE Pre/Post Investigation
 */
public class CoverageJ2SELaunchpad extends J2SELaunchpad
{
  /**
   * Constructor
   */
  public CoverageJ2SELaunchpad()
  {
    // construct the presentations & add the to settings map
    mInvestigationSettings = new CoverageInvestigationSettings();
    mSettingsMap.put ("InvestigationSettings", mInvestigationSettings);
    // set modified listener
    mInvestigationSettings.setModifiedListener (mModifiedListener);

    J2SEConfiguration config = (J2SEConfiguration) J2SEConfigurationManager.getInstance().getActiveConfiguration();
    // The main class comes from the configuration active at construction time;
    // activeConfigurationChanged replaces it later. The 2 is the same value passed to
    // validateSettings.
    mFilterSettings = new FilterSettings (config.getMainClass(), 2);
    // set modified listener
    mFilterSettings.setModifiedListener (mModifiedListener);
  }

  /**
   * Presents the Investigation Settings
   */
  public void editSettings ()
  {
    // The editor and its tree are built only on the first call. Later calls reuse them and just
    // call edit again.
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
    super.storeSettings();

    RunSettings settings = RunSettingsMgr.getInstance ().getCurrentSettings ();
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

  
  public void activeConfigurationChanged()
  {
    // The active configuration must be a J2SEConfiguration, or the cast throws ClassCastException.
    // Both the main class and the filter elements are refreshed from it.
    J2SEConfiguration config = (J2SEConfiguration) J2SEConfigurationManager.getInstance().getActiveConfiguration();
    mFilterSettings.setMainClass (config.getMainClass());
    mFilterSettings.setElements (config.getJ2SEElements());
  }

  /**
   * tells all settings presentations to validate their editables
   */
  public void validateSettings (Vector errors)
  {
    // Only the filter settings add entries to errors here; the superclass is not called.
    mFilterSettings.validateSettings (errors, 2);
  }
}
