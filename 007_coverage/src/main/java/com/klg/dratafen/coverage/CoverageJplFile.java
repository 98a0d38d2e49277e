/*
 * Coverage version of JplFile. The filename constructor seeds coverage defaults, and the protected
 * overrides tell the superclass the analysis type and which property names belong to coverage.
 * Filter text under -jp_collect_data is a comma-separated list of pattern[:action][:disable]
 * items, turned into CovFilterData and back. Interceptor text is a comma-separated list of
 * pattern:event[(first;frequency;count)]:action[:disable] items, turned into CovTrigger objects.
 * Missing trigger fields and unparsable numbers fall back to defaults rather than stopping the
 * parse.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.CovFilterData;
import com.klg.dratafen.JPTrigger;
import com.klg.dratafen.JplFile;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The CoverageJplFile extends JplFile as such and adds access to
 * coverage trigger/interceptor/filter formatted property values
 */

public class CoverageJplFile extends JplFile {

   /**
    * Sets none of the coverage defaults that the filename constructor writes.
    */
   public CoverageJplFile() {
   }

   /**
    * Written directly after super(filename) returns; -jp_function is set here but is not among the
    * keys that getAnalysisProperties lists.
    */
   public CoverageJplFile(String filename) {
      super(filename);

      // set defaults, not using setAnalysisProperties
      this.setProperty("-jp_function", "coverage");
      this.setProperty("-jp_use_case", "end_to_end");
      this.setProperty("-jp_ignore_abstract", "true");
      this.setProperty("-jp_granularity", "line");
   }

   protected String getAnalysisTypeValue() {
      return "coverage";
   }

  protected String [] getAnalysisProperties() {
    return new String [] {
	      // custom values
        "-jp_ignore_abstract",
        "-jp_granularity",
        "-jp_use_case"
    };
  }

    protected String [] getConsoleProperties() {
      return new String [] {
      };
   }

   /**
    * Gets the name of the property that will hold the filter values for this JPL
    * file.
    *
    * @return The name of the property that will hold the filter values.
    */
    public String getFilterProperty() {
      return "-jp_collect_data";
    }

   /**
    * Returns the specified filter entry as a String in
    * command line format:
    *
    * <tt>-jp_collect_data=profile.Test:cat_all_blocks:disable</tt>;
    *
    * @param dataVector The vector of Filter data objects
    * @param index The index
    * @return the filter String.
    */
   public static String getFilterStringStatic(Vector dataVector, int index) {
      // dataVector must hold a CovFilterData at index, otherwise elementAt or the cast throws. The
      // result is toParam() with ":disable" appended only for disabled entries, so an enabled
      // entry yields exactly toParam().
      CovFilterData data = (CovFilterData) dataVector.elementAt(index);

      StringBuffer filterString = new StringBuffer(100);

      filterString.append(data.toParam());

      if (!data.enabled) {
         filterString.append(':');
         filterString.append("disable");
      }

      return filterString.toString();
   }

   /**
    * Creates a Vector of filter data from command line format:
    *
    * <tt>-jp_collect_data=profile.Test:cat_all_blocks:disable</tt>;
    *
    * @param filterString The filter
    * @return The vector of filter data objects.
    */
   public static Vector createFilterVectorStatic(String filterString) {

      // String.split drops trailing empty items, so "a,b," gives two filters, while an empty
      // string still gives one filter with an empty pattern.
      String[] filterArray = filterString.split(",");

      Vector dataVector = new Vector(filterArray.length);

      for (int i = 0; i < filterArray.length; i++) {
         String[] data = filterArray[i].split(":");

         boolean enabled = true;
         int action = CovFilterData.INCLUDE;
         String pattern = data[0];

         // Three fields mean pattern:action:flag. The action field may be any prefix of the
         // exclude or native value names, with exclude tested first; anything else keeps INCLUDE.
         // Only the exact word "disable" turns the entry off.
         if (data.length == 3) {
            if (CovFilterData.EXCLUDE_VALUE.startsWith(data[1])) {
               action = CovFilterData.EXCLUDE;
             }
            else if (CovFilterData.NATIVE_VALUE.startsWith(data[1])) {
              action = CovFilterData.NATIVE_METHOD;
            }
            if (data[2].equals("disable")) {
               enabled = false;
            }
         }
         else if (data.length == 2) {
            if (data[1].equals("disable")) {
               enabled = false;
            }
            else if (CovFilterData.EXCLUDE_VALUE.startsWith(data[1])) {
               action = CovFilterData.EXCLUDE;
             }
            else if (CovFilterData.NATIVE_VALUE.startsWith(data[1])) {
              action = CovFilterData.NATIVE_METHOD;
            }
         }

         CovFilterData filterData = new CovFilterData();

         filterData.enabled = enabled;
         filterData.setPattern(pattern);
         filterData.setFilterActionValue(action);

         dataVector.add(filterData);
      }

      return dataVector;
   }

   /**
    * Hook for the superclass that delegates to the static parser, so both paths read one format.
    */
   protected Vector createFilterVector(String filterString) {

      return CoverageJplFile.createFilterVectorStatic(filterString);
   }

   /**
    * Creates a Vector of interceptor data from a String:
    *
    * <pre>{[class pattern]:[enter/exit]:[event_action]}, ...+</pre>
    *
    * @param interceptorString The interceptor String
    *
    * @return The vector of trigger data objects.
    */
   protected Vector createTriggerVector(String interceptorString) {

      // Each comma item is split on colons into pattern, event (optionally followed by
      // parenthesised fire settings), action, and an optional fourth "disable" field.
      String[] triggerArray = interceptorString.split(",");

      Vector interceptorVector = new Vector(triggerArray.length);

      for (int i = 0; i < triggerArray.length; i++) {
         String[] interceptor = triggerArray[i].split(":");

         // Values used for any absent field: entry event, snapshot action, enabled, and the
         // JPTrigger default fire settings and trigger type.
         String pattern = null;
         boolean enabled = true;
         int action = JPTrigger.SNAPSHOT;
         int event = JPTrigger.ENTRY;

         //defaults
         Integer firstFire = JPTrigger.DEFAULT_FIRST_FIRE;
         Integer fireFrequency = JPTrigger.DEFAULT_FIRE_FREQUENCY;
         Integer fireNum = JPTrigger.DEFAULT_FIRE_NUM;
         Integer triggerType = JPTrigger.DEFAULT_TRIGGER_TYPE;

         try{
            pattern = interceptor[0];
            String secondData = interceptor[1];

            int paren = secondData.indexOf('(');
            if (paren != -1) {
               boolean firstTime = false;
               boolean frequencyTime = false;
               // Takes everything between the first '(' and the last character, which is taken to
               // be ')'. For example, "X(5m;10;all)" yields the settings "5m;10;all" and leaves
               // "X" for the event test.
               String triggerData = secondData.substring(paren + 1, secondData.length() - 1);
               secondData = secondData.substring(0, paren);

               String[] triggerProperties = triggerData.split(";");

               // Fire settings are read only when there are exactly three ';' fields; otherwise
               // the defaults stay.
               if (triggerProperties.length == 3) {
                  try {
                     String firstFireValue = triggerProperties[0];
                     // A trailing 'm' on the first-fire or frequency value marks it as time-based;
                     // on the count it is stripped but has no further effect.
                     if (firstFireValue.endsWith("m")) {
                        firstTime = true;
                        firstFireValue = firstFireValue.substring(0, firstFireValue.length() - 1);
                     }
                     firstFire = Integer.valueOf(firstFireValue);
                     String fireFrequencyValue = triggerProperties[1];
                     if (fireFrequencyValue.endsWith("m")) {
                        frequencyTime = true;
                        fireFrequencyValue = fireFrequencyValue.substring(0, fireFrequencyValue.length() - 1);
                     }
                     fireFrequency = Integer.valueOf(fireFrequencyValue);
                     String fireNumValue = triggerProperties[2];
                     if (fireNumValue.endsWith("m")) {
                        fireNumValue = fireNumValue.substring(0, fireNumValue.length() - 1);
                     }
                     if (fireNumValue.equals("all")) {
                        fireNum = JPTrigger.DEFAULT_FIRE_NUM;
                     }
                     else {
                       fireNum = Integer.valueOf(fireNumValue);
                     }

                     // A time-based first fire gives custom when the frequency is also time-based,
                     // start-here when the count is the default, and fire-once otherwise;
                     // "5m;10;all" is start-here. Without 'm', "1;1;-1" is default, any count of 1
                     // is fire-once, "3;1;-1" is start-here and "2;5;3" is custom.
                     if (firstTime) {
                        if (frequencyTime) {
                           triggerType = JPTrigger.TIME_TRIGGER_CUSTOM;
                        } else if (fireNum.equals(JPTrigger.DEFAULT_FIRE_NUM)) { // start at
                           triggerType = JPTrigger.TIME_TRIGGER_START_HERE;
                        }
                        else { // fire_once
                          triggerType = JPTrigger.TIME_TRIGGER_FIRE_ONCE;
                        }
                     }
                     else { // frequency trigger
                        if (firstFire.intValue() == 1
                              && fireFrequency.intValue() == 1
                              && fireNum.intValue() == -1) {
                           triggerType = JPTrigger.FREQUENCY_TRIGGER_DEFAULT;
                        }
                        else if (fireNum.intValue() == 1) { //fire once
                           triggerType = JPTrigger.FREQUENCY_TRIGGER_FIRE_ONCE;
                        }
                        else if (fireFrequency.intValue() == 1
                              && fireNum.intValue() == -1) { //start here
                           triggerType = JPTrigger.FREQUENCY_TRIGGER_START_HERE;
                        }
                        else {
                           triggerType = JPTrigger.FREQUENCY_TRIGGER_CUSTOM;
                        }
                     }
                  }
                  catch (NumberFormatException nfe) {
                     // All three values fall back together. triggerType is only assigned after
                     // every number has parsed, so it keeps its default too.
                     firstFire = JPTrigger.DEFAULT_FIRST_FIRE;
                     fireFrequency = JPTrigger.DEFAULT_FIRE_FREQUENCY;
                     fireNum = JPTrigger.DEFAULT_FIRE_NUM;
                  }
               }
            }

            // The event is chosen by prefix; text matching neither abbreviation keeps ENTRY.
            if (secondData.startsWith(JPTrigger.METHOD_ENTRY_ABBREVIATION)) {
               event = JPTrigger.ENTRY;
	         }
	         else if (secondData.startsWith(JPTrigger.METHOD_EXIT_ABBREVIATION)) {
               event = JPTrigger.EXIT;
	         }

            String thirdData = interceptor[2];
            // The action field may be any prefix of an action name, tested in this order.
            // Unrecognised text leaves SNAPSHOT as the action but disables the trigger.
            if (JPTrigger.SNAPSHOT_ACTION.startsWith(thirdData)) {
               action = JPTrigger.SNAPSHOT;
            }
            else if (JPTrigger.CLEAR_ACTION.startsWith(thirdData)) {
               action = JPTrigger.CLEAR;
            }
            else if (JPTrigger.START_USE_CASE_ACTION.startsWith(thirdData)) {
               action = JPTrigger.START_USE_CASE;
            }
            else if (JPTrigger.FINISH_USE_CASE_ACTION.startsWith(thirdData)) {
               action = JPTrigger.FINISH_USE_CASE;
            }
            else {
				   enabled = false;
	         }

	         if (interceptor.length == 4 && interceptor[3].equals("disable")) {
	           enabled = false;
	         }
	      }
	      catch (NoSuchElementException nseex) {
         }
	      catch (ArrayIndexOutOfBoundsException aioobex) {
         }

         // A missing field throws ArrayIndexOutOfBoundsException, which is swallowed, so the
         // trigger is built from the fields read so far; a bare pattern yields an enabled
         // entry/snapshot trigger. pattern stays null when the item splits to an empty array, as
         // ":" does, and then no trigger is made.
         if (pattern != null) {
	         CovTrigger trigger = new CovTrigger();

	         trigger.enabled = enabled;

	         // The trigger is configured and kept only when setPattern returns false; enabled is
	         // set before this check.
	         if (!trigger.setPattern(pattern)) {
	            trigger.setAction((byte) action);
	            trigger.setEvent((byte) event);
               trigger.setFirstFire(firstFire);
               trigger.setFireFrequency(fireFrequency);
               trigger.setFireNum(fireNum);
               trigger.setTriggerType(triggerType);

	            interceptorVector.add(trigger);
	         }
         }
      }

      return interceptorVector;
   }
}
