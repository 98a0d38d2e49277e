/*
 * Holds the launch settings of a performance run. The named constructor presets the profiler
 * properties. The static helpers turn a comma-separated filter property into ProfFilterData
 * objects and back again. createTriggerVector parses the trigger property into JPPerfTrigger
 * objects. Filter and trigger entries are split on ":", and short action words are matched as
 * prefixes of full names.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPTrigger;
import com.klg.dratafen.ProfFilterData;

import java.util.Vector;

public class ProfilerJplFile extends com.klg.dratafen.JplFile {

  /**
   * Leaves every property unset, unlike the named constructor.
   */
  public ProfilerJplFile() {}


  public ProfilerJplFile(String launchConfiguration) {

    super(launchConfiguration);

    // Defaults for a new configuration: elapsed-time, end-to-end performance measurement with
    // object tracking and deadlock detection off.
    setProperty("-jp_function", "performance");
    setProperty("-jp_use_case", "end_to_end");
    setProperty("-jp_measurement", "elapsed");
    setProperty("-jp_track_objects", "false");
    setProperty("-jp_detect_deadlocks", "false");
    setProperty("-jp_collect_encapsulated", "grouped");

  }


  protected String getAnalysisTypeValue() {
    return "performance";
  }


  protected String[] getAnalysisProperties() {
    // The same properties the constructor presets, except -jp_function.
    return new String[] { "-jp_track_objects",  "-jp_detect_deadlocks",  "-jp_measurement", "-jp_use_case" , "-jp_collect_encapsulated" }; 
  }


  protected String[] getConsoleProperties() {
    
    return new String[] { };
    
  }

  
  public String getFilterProperty() {
    return "-jp_collect_data";
  }



  public static String getFilterStringStatic(Vector filterV, int index) {
    // Writes the filter's own parameter text and adds ":disable" only when it is off, which is the
    // marker createFilterVectorStatic reads back.
    ProfFilterData filter = (ProfFilterData) filterV.elementAt(index);
    StringBuffer buf = new StringBuffer(100);
    buf.append(filter.toParam());
    if (!filter.enabled)
      buf.append(":disable");
    return buf.toString();
  }


  public static Vector createFilterVectorStatic(String prop) {
    String[] filterStrings = prop.split(",");
    Vector result = new Vector(filterStrings.length);
    for (int i = 0; i < filterStrings.length; i++) {
      String filterString = filterStrings[i];
      // "com.foo.*:line:disable" gives expression com.foo.*, action line, disabled. "com.foo.*:n"
      // gives action native. "com.foo.*:disable" gives disabled with a null action, and a bare
      // "com.foo.*" gives action method. Four or more parts take the last branch and use only the
      // first part.
      String[] components = filterString.split(":");

      boolean enabled = true;
      String filterExpr = components[0];
      String filterAction = null;
      if (components.length == 3) {
        filterAction = getActionString(components[1]);
        String enableString = components[2];
        if (enableString.equals("disable"))
          enabled = false;
      } else if (components.length == 2) {
        // it has either explicit filter action (of the form <filter>:<action>) or info about whether the filter is enabled
        // (of the form <filter>:disable)
        String item = components[1];
        if (item.equals("disable"))
          enabled = false;
        else
          filterAction = getActionString(item);
      } else
        filterAction = "method";

      ProfFilterData filter = new ProfFilterData(filterExpr, filterAction);
      filter.enabled = enabled;
      result.add(filter);

    }

    return result;
  }

  protected Vector createFilterVector(String prop) {
    return createFilterVectorStatic(prop);
  }
  
  


  /**
   * Matching is by prefix, checked in order, so "enc" or "e" gives encapsulated, "l" gives line,
   * "n" gives native, and anything else gives method.
   */
  private static String getActionString(String filterActionString) {
    String filterAction;
    if (("encapsulated".startsWith(filterActionString)) || ("encapsulate".equals(filterActionString)))
      filterAction = "encapsulated";
    else if ("line".startsWith(filterActionString))
      filterAction = "line";
    else if ("native".startsWith(filterActionString))
      filterAction = "native";
    else
      // default
      filterAction = "method";
    return filterAction;
  }



  /**
   * Creates a Vector of triggers from a comma-separated String whose entries have the form:
   * <pre>
   *  pattern:enter|exit[(first_fire;fire_freq;fire_num)]:take_snapshot|clear|start_use_case|finish_use_case[:disable]
   * </pre>
   * A trailing "m" on a fire value marks it as a time value; fire_num may be "all".
   */
  protected Vector createTriggerVector(String prop) {

    String[] triggerStrings = prop.split(",");
    Vector result = new Vector(triggerStrings.length);
    for (int i = 0; i < triggerStrings.length; i++) {
      String triggerString = triggerStrings[i];

      String[] components = triggerString.split(":");
      String pattern = null;
      boolean enabled = true;

      // The default values of these settings are used for any part that is missing or fails to
      // parse.
      int action = JPTrigger.SNAPSHOT;
      int event = JPTrigger.ENTRY;
      Integer firstFire = JPTrigger.DEFAULT_FIRST_FIRE;
      Integer fireFreq = JPTrigger.DEFAULT_FIRE_FREQUENCY;
      Integer fireNum = JPTrigger.DEFAULT_FIRE_NUM;
      Integer triggerType = JPTrigger.DEFAULT_TRIGGER_TYPE;

      try {
        pattern = components[0];

        String eventStr = components[1];
        int idx = eventStr.indexOf('(');
        if (idx != -1) {
          boolean timeFirstFire = false;
          boolean timeFreq = false;
          // Drops the last character, expecting ")" there: "enter(5m;10m;all)" gives definition
          // "5m;10m;all" and event "enter".
          String triggerDefinition = eventStr.substring(idx + 1, eventStr.length() - 1);
          eventStr = eventStr.substring(0, idx);

          String[] triggerInfo = triggerDefinition.split(";");
          // Any count other than three values keeps all the default fire settings.
          if (triggerInfo.length == 3) {
            try {
              String firstFireStr = triggerInfo[0];
              if (firstFireStr.endsWith("m")) {
                timeFirstFire = true;
                firstFireStr = firstFireStr.substring(0, firstFireStr.length() - 1);
              }
              firstFire = Integer.valueOf(firstFireStr);

              String fireFreqStr = triggerInfo[1];
              if (fireFreqStr.endsWith("m")) {
                timeFreq = true;
                fireFreqStr = fireFreqStr.substring(0, fireFreqStr.length() - 1);
              }
              fireFreq = Integer.valueOf(fireFreqStr);

              String fireNumStr = triggerInfo[2];
              // A trailing "m" on the fire count is stripped but does not mark it as time-based.
              if (fireNumStr.endsWith("m"))
                fireNumStr = fireNumStr.substring(0, fireNumStr.length() - 1);
              if (fireNumStr.equals("all"))
                fireNum = JPTrigger.DEFAULT_FIRE_NUM;
              else
                fireNum = Integer.valueOf(fireNumStr);

              // With a timed first fire, a timed frequency gives CUSTOM. Otherwise the default
              // fire count gives START_HERE and anything else gives FIRE_ONCE.
              if (timeFirstFire) {
                if (timeFreq)
                  triggerType = JPTrigger.TIME_TRIGGER_CUSTOM;
                else if (fireNum.equals(JPTrigger.DEFAULT_FIRE_NUM))
                  triggerType = JPTrigger.TIME_TRIGGER_START_HERE;
                else
                  triggerType = JPTrigger.TIME_TRIGGER_FIRE_ONCE;
              } else {
                // freq trigger
                if (firstFire.intValue() == 1 && fireFreq.intValue() == 1 && fireNum.intValue() == -1)
                  triggerType = JPTrigger.FREQUENCY_TRIGGER_DEFAULT;
                else if (fireNum.intValue() == 1)
                  triggerType = JPTrigger.FREQUENCY_TRIGGER_FIRE_ONCE;
                else if (fireFreq.intValue() == 1 && fireNum.intValue() == -1)
                  triggerType = JPTrigger.FREQUENCY_TRIGGER_START_HERE;
                else
                  triggerType = JPTrigger.FREQUENCY_TRIGGER_CUSTOM;

              }
            } catch (NumberFormatException nfe) {
              // The type is set only after every number parses, so it stays at its default here
              // with the counts.
              firstFire = JPTrigger.DEFAULT_FIRST_FIRE;
              fireFreq = JPTrigger.DEFAULT_FIRE_FREQUENCY;
              fireNum = JPTrigger.DEFAULT_FIRE_NUM;
            }
          }
        } // firstFire/fireFreq/fireNum

        // An unrecognised event keeps the ENTRY default.
        if (eventStr.startsWith(JPTrigger.METHOD_ENTRY_ABBREVIATION))
          event = JPTrigger.ENTRY;
        else if (eventStr.startsWith(JPTrigger.METHOD_EXIT_ABBREVIATION))
          event = JPTrigger.EXIT;

        String actionStr = components[2];
        // The given word is matched as a prefix of each full action name. An unknown action still
        // yields a trigger, but a disabled one with the SNAPSHOT action.
        if (JPTrigger.SNAPSHOT_ACTION.startsWith(actionStr))
          action = JPTrigger.SNAPSHOT;
        else if (JPTrigger.CLEAR_ACTION.startsWith(actionStr))
          action = JPTrigger.CLEAR;
        else if (JPTrigger.START_USE_CASE_ACTION.startsWith(actionStr))
          action = JPTrigger.START_USE_CASE;
        else if (JPTrigger.FINISH_USE_CASE_ACTION.startsWith(actionStr))
          action = JPTrigger.FINISH_USE_CASE;
        else
          enabled = false;

        if ((components.length == 4)) {
          String enableString = components[3];
          if (enableString.equals("disable"))
            enabled = false;
        }

      } catch (ArrayIndexOutOfBoundsException nsee) {
        // keep whatever was parsed so far
      }

      // Entries cut short by the catch still make a trigger if the pattern was read: "foo" alone
      // gives an enabled trigger with all defaults. The trigger is added only when setPattern
      // returns false.
      if (pattern != null) {
        JPPerfTrigger trigger = new JPPerfTrigger();
        trigger.enabled = enabled;
        if (!trigger.setPattern(pattern)) {
          trigger.setAction((byte) action);
          trigger.setEvent((byte) event);
          trigger.setFirstFire(firstFire);
          trigger.setFireFrequency(fireFreq);
          trigger.setFireNum(fireNum);
          trigger.setTriggerType(triggerType);
          result.add(trigger);
        }
      }
    }

    return result;
  }


}
