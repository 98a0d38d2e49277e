package com.klg.dratafen.launchpad;

import com.klg.dratafen.RunSettings;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.options.BasicMutableSettings;
import com.raldaro.commonui.editor.TreeEditor;

import java.util.HashMap;

/**
 * This represents a Launchpad in which all investigation, filter, and trigger details are maintained.
 */
public abstract class J2SELaunchpad extends Launchpad
{
   /**
    * Subclasses must assign mInvestigationSettings and mFilterSettings before loadSettings,
    * storeSettings or refreshSettings run, because all three use them unconditionally.
    */
   protected BasicMutableSettings mInvestigationSettings; // Investigation Type settings
   protected FilterSettings mFilterSettings;              // Filter settings
   protected TriggerSettings mTriggerSettings;            // Trigger settings
   protected TreeEditor mEditor;

   /**
    * The constructor creates the settings map and initializes the listener for each item of concern.
    */
   public J2SELaunchpad()
   {
      mSettingsMap = new HashMap();
      // Replaces the listener made by Launchpad's field initializer. The trigger settings are
      // registered with this new instance.
      mModifiedListener = new ModifiedListener();
      mTriggerSettings = new TriggerSettings();
      mTriggerSettings.setModifiedListener(mModifiedListener);
      mSettingsMap.put(TRIGGER_SETTINGS_KEY, mTriggerSettings);
   }

   /**
    * @return The investigation settings as a {@link BasicMutableSettings}
    */
   public BasicMutableSettings getInvestigationSettings()
   {
      return mInvestigationSettings;
   }

   /**
    * @return The filter settings
    */
   public FilterSettings getFilterSettings()
   {
      return mFilterSettings;
   }

   /**
    * @return The trigger settings as a {@link TriggerSettings}
    */
   public TriggerSettings getTriggerSettings()
   {
      return mTriggerSettings;
   }

   /**
    * Ask each of the setting components to load the current run settings into their GUI.
    */
   public void loadSettings()
   {
      // Components are handled in the same order everywhere: investigation, then filter, then
      // trigger.
      RunSettings runSettings = RunSettingsMgr.getInstance().getCurrentSettings();
      mInvestigationSettings.loadSettings(runSettings);
      mFilterSettings.loadSettings(runSettings);
      mTriggerSettings.loadSettings(runSettings);
   }

   /**
    * Ask each of the setting components to store their current options into the run settings.
    */
   public void storeSettings()
   {
      RunSettings runSettings = RunSettingsMgr.getInstance().getCurrentSettings();
      mInvestigationSettings.storeSettings(runSettings);
      mFilterSettings.storeSettings(runSettings);
      mTriggerSettings.storeSettings(runSettings);
   }

   /**
    * Refresh the settings by calling the {@link BasicMutableSettings#resetAllEditables()} method for each of the settings components.
    */
   public void refreshSettings()
   {
      // Reloads from the current RunSettings first, then resets the editables of every component.
      loadSettings();
      mInvestigationSettings.resetAllEditables();
      mFilterSettings.resetAllEditables();
      mTriggerSettings.resetAllEditables();
   }
}
