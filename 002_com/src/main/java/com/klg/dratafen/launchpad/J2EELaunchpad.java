package com.klg.dratafen.launchpad;

import com.klg.dratafen.RunSettings;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.options.BasicMutableSettings;
import com.raldaro.commonui.editor.TreeEditor;

import java.util.HashMap;

/**
 * This represents a Launchpad in which all investigation, filter, and trigger details are maintained.
 */
public abstract class J2EELaunchpad extends Launchpad
{
   protected BasicMutableSettings mInvestigationSettings; // Investigation Type settings
   protected FilterSettings mFilterSettings;              // Filter settings
   protected TriggerSettings mTriggerSettings;            // Trigger settings
   protected TreeEditor mEditor;

   /**
    * The constructor creates the settings map and initializes the listener for each item of concern.
    */
   public J2EELaunchpad()
   {
      // Only the trigger settings are created here. Subclasses must assign mInvestigationSettings
      // before loadSettings, storeSettings or refreshSettings run, because those calls use it
      // unconditionally.
      mSettingsMap = new HashMap();
      mTriggerSettings = new TriggerSettings();
      // mModifiedListener already exists here, because Launchpad's field initializer runs before
      // this constructor body.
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
      // Only investigation and trigger settings take part here. mFilterSettings is not loaded,
      // stored or reset by this class.
      RunSettings runSettings = RunSettingsMgr.getInstance().getCurrentSettings();
      mInvestigationSettings.loadSettings(runSettings);
      mTriggerSettings.loadSettings(runSettings);
   }

   /**
    * Ask each of the setting components to store their current options into the run settings.
    */
   public void storeSettings()
   {
      RunSettings runSettings = RunSettingsMgr.getInstance().getCurrentSettings();
      mInvestigationSettings.storeSettings(runSettings);
      mTriggerSettings.storeSettings(runSettings);
   }

   /**
    * Refresh the settings by calling the {@link BasicMutableSettings#resetAllEditables()} method for each of the settings components.
    */
   public void refreshSettings()
   {
      // Reloads from the current RunSettings first, then resets the editables of both components.
      loadSettings();
      mInvestigationSettings.resetAllEditables();
      mTriggerSettings.resetAllEditables();
   }
}
