package com.klg.dratafen.launchpad;

import com.klg.dratafen.util.OSUtilities;

import java.awt.Dimension;
import java.util.Map;
import java.util.Vector;

/**
 * This is the base class for the various Launchpads where all of the options regarding project properties for an investigation are manipulated.
 */
public abstract class Launchpad
{
   public static final String INVESTIGATION_SETTINGS_KEY = "InvestigationSettings"; // key for investigation settings
   public static final String FILTER_SETTINGS_KEY = "FilterSettings";               // key for filter settings
   public static final String TRIGGER_SETTINGS_KEY = "TriggerSettings";             // key for trigger settings

   /**
    * Subclass constructors create this map and register components under the keys above.
    */
   protected Map mSettingsMap;               // map of all the settings components
   /**
    * Built during field initialization, before any subclass constructor body runs, so subclasses
    * can register it right away.
    */
   protected ModifiedListener mModifiedListener = new ModifiedListener();   // listener for modifications of the settings

   /**
    * Refresh all of the settings.
    */
   public abstract void refreshSettings();

   /**
    * Load all of the settings.
    */
   public abstract void loadSettings();

   /**
    * Store all of the settings.
    */
   public abstract void storeSettings();

   /**
    * Edit the settings of the project.
    */
   public abstract void editSettings();
   
   public abstract void validateSettings(Vector cpVec);
   
   public abstract void activeConfigurationChanged();
   
   /**
    * Returns the desired dimension based on OS
    * 
    * @return Desired window size as a {@link Dimension}
    */
   public Dimension getDesiredSize()
   {
      // Unix gets a window 25 pixels wider, 700x600 instead of 675x600.
      if (OSUtilities.isUnix)
      {
         return new Dimension(700,600);
      }
      
      return new Dimension(675, 600);
   }

}
