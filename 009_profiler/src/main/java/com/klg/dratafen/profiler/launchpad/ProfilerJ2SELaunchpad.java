/*
 * Profiler launchpad for J2SE targets. It installs ProfilerInvestigationSettings and a
 * FilterSettings seeded with the main class of whichever configuration is active at construction.
 * The editor tree, built on first edit, places the filter and trigger nodes under the
 * investigation node. Load, store and refresh defer to the base class, then apply the same step to
 * the filter settings using the current RunSettings. When the active configuration changes, both
 * its main class and its J2SE elements are copied into the filter.
 */
package com.klg.dratafen.profiler.launchpad;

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

public class ProfilerJ2SELaunchpad extends J2SELaunchpad {

  /**
   * Unlike the investigation settings, the filter settings are not put into mSettingsMap here.
   * They are loaded and stored only through the overrides below.
   */
  public ProfilerJ2SELaunchpad() {
    mInvestigationSettings = new ProfilerInvestigationSettings();
    mSettingsMap.put("InvestigationSettings", mInvestigationSettings);
    mInvestigationSettings.setModifiedListener(mModifiedListener);

    // This reads the active configuration during construction, so a J2SEConfiguration must already
    // be active. Otherwise the cast fails or config is null.
    J2SEConfiguration config = (J2SEConfiguration)J2SEConfigurationManager.getInstance().getActiveConfiguration();
    mFilterSettings = new FilterSettings(config.getMainClass(), 1);
    mFilterSettings.setModifiedListener(mModifiedListener);
  }

  public void editSettings() {
    // The tree and editor are created only on the first call and then reused.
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
    // The base class settings load first, then the filter settings read from the same current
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
    // Resets the filter's editables after the base class refresh.
    mFilterSettings.resetAllEditables();
  }

  public void activeConfigurationChanged() {
    J2SEConfiguration config = (J2SEConfiguration)J2SEConfigurationManager.getInstance().getActiveConfiguration();
    // The main class is updated along with the elements, because the filter only received it once,
    // in the constructor.
    mFilterSettings.setMainClass(config.getMainClass());
    mFilterSettings.setElements(config.getJ2SEElements());
  }

  public void validateSettings(Vector errors) {
    // Validation covers only the filter settings, using the same 1 given to its constructor.
    mFilterSettings.validateSettings(errors, 1);
  }

}
