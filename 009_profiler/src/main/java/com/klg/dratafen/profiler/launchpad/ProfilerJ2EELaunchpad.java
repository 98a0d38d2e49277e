/*
 * Profiler launchpad for J2EE targets. It puts ProfilerInvestigationSettings and
 * J2EEFilterSettings into the inherited settings fields and map. On first edit it builds an editor
 * tree where the investigation node is the parent of the filter and trigger nodes. Load, store and
 * refresh first run the base class versions, then apply the same step to the filter settings,
 * using the current RunSettings. When the active configuration changes, its J2EE elements are
 * pushed into the filter.
 */
package com.klg.dratafen.profiler.launchpad;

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

public class ProfilerJ2EELaunchpad extends J2EELaunchpad {

  /**
   * isAppClient goes straight to the filter settings. Registering mModifiedListener on both
   * settings lets edits in either one mark the launchpad as modified.
   */
  public ProfilerJ2EELaunchpad(boolean isAppClient) {
    mInvestigationSettings = new ProfilerInvestigationSettings();
    mSettingsMap.put("InvestigationSettings", mInvestigationSettings);
    mInvestigationSettings.setModifiedListener(mModifiedListener);

    mFilterSettings = new J2EEFilterSettings(isAppClient, 1);
    mFilterSettings.setModifiedListener(mModifiedListener);
    mSettingsMap.put("FilterSettings", mFilterSettings);
  }

  public void editSettings() {
    // The editor and its tree are built once and reused on every later call.
    if (mEditor == null) {
      EditablesTreeNode investigationNode = new EditablesTreeNode(getInvestigationSettings().getEditables());
      EditablesTreeNode filterNode = new EditablesTreeNode(getFilterSettings().getEditables());
      EditablesTreeNode triggerNode = new EditablesTreeNode(getTriggerSettings().getEditables());
      DefaultMutableTreeNode rootnode = new DefaultMutableTreeNode();
      rootnode.add(investigationNode);
      investigationNode.add(filterNode);
      investigationNode.add(triggerNode);
      mEditor = new LaunchpadEditor(rootnode);
      mEditor.setIsResizable(false);
    }
    mEditor.edit();
  }

  public void loadSettings() {
    // The base class loads its settings first, then the filter settings read from the same current
    // RunSettings.
    super.loadSettings();
    RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings();
    mFilterSettings.loadSettings(settings);
  }

  public void storeSettings() {
    super.storeSettings();
    RunSettings settings = RunSettingsMgr.getInstance().getCurrentSettings();
    mFilterSettings.storeSettings(settings);
  }

  public void refreshSettings() {
    super.refreshSettings();
    mFilterSettings.resetAllEditables();
  }

  public void validateSettings(Vector errors) {
    // Validation is handed entirely to the filter settings, with the same 1 that was passed to its
    // constructor.
    mFilterSettings.validateSettings(errors, 1);
  }

  public void activeConfigurationChanged() {
    // The cast requires the active configuration to be a J2EEConfiguration, or it throws
    // ClassCastException.
    J2EEConfiguration config = (J2EEConfiguration)J2EEConfigurationManager.getInstance().getActiveConfiguration();
    mFilterSettings.setElements(config.getJ2EEElements());
  }

}
