/*
 * Holds the settings of a memory-analysis JPL file: fixed default properties, the analysis and
 * console property names it stores, and no filter support. createTriggerVector turns a
 * comma-separated trigger specification into JPHeapTrigger objects, each carrying a method
 * pattern, an entry or exit event, an action code, an optional parameter, firing counts and a
 * trigger type. Malformed parts fall back to defaults instead of failing the whole list.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPTrigger;
import com.klg.dratafen.JplFile;

import java.util.NoSuchElementException;
import java.util.Vector;

public class MemoryDebuggerJplFile extends JplFile {
  public MemoryDebuggerJplFile () {
    super();
  };

  /**
   * Defaults for a new memory file: function memory, no garbage monitor, and ten console hotspots.
   */
  public MemoryDebuggerJplFile (String fileName) {
    super(fileName);
    // some properties set to -default
    setProperty("-jp_function", "memory");
    setProperty("-jp_garbage_monitor", "none");
    setProperty("console_num_hotspots", String.valueOf(10));
  }

  protected String getAnalysisTypeValue () {
    return "memory";
  }
  protected String[] getAnalysisProperties (){
    return new String[] { "-jp_count_threshold","-jp_log_asserts","-jp_garbage_monitor"};
  }
  protected String[] getConsoleProperties () {
    return new String[] { "console_num_hotspots"};
  }
  protected boolean supportsFilters() {
    return false;
  }

  /**
   * Example: Foo.bar:exit(2;3;1):fin:noh gives event 1, first fire 2, frequency 3, count 1
   * (FREQUENCY_TRIGGER_FIRE_ONCE), action 1 turned into 5 because noh is a prefix of noheapdump,
   * parameter noh, and the trigger stays enabled.
   */
  protected Vector createTriggerVector(String triggerSpec) {
    String [] triggers = triggerSpec.split(",");
    Vector ta = new Vector(triggers.length);

    for(int i = 0; i < triggers.length; i++) {
      // The fields are pattern, event with an optional fire spec in parentheses, action, and then
      // an optional parameter and an optional disable flag. A missing field throws
      // ArrayIndexOutOfBoundsException, which is caught below, so every field not yet read keeps
      // its default.
      String [] vals = triggers[i].split(":");
      String pattern = null;
      boolean enabled = true;
      // event: 0 = entry, 1 = exit
      int event = 0;
      // action: 0 = start use case, 1 = finish use case, 2 = take snapshot, 3 = gc,
      // 4 = start use case without traces, 5 = finish use case without heapdump,
      // 6 = take snapshot without heapdump
      int action = 2;
      String parameter = "";
      Integer firstFire = JPTrigger.DEFAULT_FIRST_FIRE;
      Integer fireFrequency = JPTrigger.DEFAULT_FIRE_FREQUENCY;
      Integer fireNum = JPTrigger.DEFAULT_FIRE_NUM;
      Integer triggerType = JPTrigger.DEFAULT_TRIGGER_TYPE;

      try {
        pattern = vals[0];
        String trigEvent = vals[1];
        int begint = trigEvent.indexOf('(');

        if(begint != -1) {
          // Drops the last character, which the format expects to be the closing parenthesis:
          // entry(5m;1m;all) gives 5m;1m;all.
          String eventString = trigEvent.substring(begint+1, trigEvent.length()-1);
          boolean firstFiresMins = false;
          boolean frequencyIsMins = false;

          trigEvent = trigEvent.substring(0 , begint);
          String [] fireSpec = eventString.split(";");
          // Only an exact three-part first;frequency;count spec is used; any other number of parts
          // keeps the defaults, though the parenthesised text is still cut off the event name.
          if(fireSpec.length == 3){
            try {
              String fF = fireSpec[0];
              if (fF.endsWith("m")) {
                firstFiresMins = true;
                fF = fF.substring(0, fF.length() - "m".length());
              }
              firstFire      = Integer.valueOf(fF);
              String fFreq    = fireSpec[1];
              if(fFreq.endsWith("m"))
              {
                frequencyIsMins=true;
                fFreq = fFreq.substring(0,fFreq.length()-"m".length());
              }
              fireFrequency  = Integer.valueOf(fFreq);
              String fNum = fireSpec[2];
              if (fNum.endsWith("m")) {
                fNum = fNum.substring(0, fNum.length() - "m".length());
              }

              // all selects the default count; an m stripped from the count above does not affect
              // the trigger type.
              if(fNum.equals("all"))
                fireNum        = JPTrigger.DEFAULT_FIRE_NUM;
              else fireNum        = Integer.valueOf(fNum);
              // Minute-based timing: 5m;1m;all has both values in minutes and gives
              // TIME_TRIGGER_CUSTOM, while 5m;3;all gives TIME_TRIGGER_START_HERE because its
              // count equals the default.
              if (firstFiresMins == true) {
                if(frequencyIsMins == true)
                  triggerType = JPTrigger.TIME_TRIGGER_CUSTOM;
                else if(fireNum.equals(JPTrigger.DEFAULT_FIRE_NUM))
                  triggerType = JPTrigger.TIME_TRIGGER_START_HERE;
                else triggerType = JPTrigger.TIME_TRIGGER_FIRE_ONCE;
              }
              else {//not minutes(time based)
                // Count-based timing: 1;1;-1 is the default type, any count of 1 fires once,
                // frequency 1 with count -1 and another first fire starts here, and the rest are
                // custom, so 10;5;3 gives FREQUENCY_TRIGGER_CUSTOM.
                if(firstFire == 1 && fireFrequency == 1 && fireNum == -1)
                  triggerType = JPTrigger.FREQUENCY_TRIGGER_DEFAULT;
                else if(fireNum == 1)
                  triggerType = JPTrigger.FREQUENCY_TRIGGER_FIRE_ONCE;
                else if(fireFrequency == 1 && fireNum == -1)
                  triggerType = JPTrigger.FREQUENCY_TRIGGER_START_HERE;
                else  triggerType = JPTrigger.FREQUENCY_TRIGGER_CUSTOM;
              }
            }
            catch(NumberFormatException nfe){
              // revert back to default
              firstFire      = JPTrigger.DEFAULT_FIRST_FIRE;
              // Any bad number resets all three values and the type, including values that parsed
              // fine.
              fireFrequency  = JPTrigger.DEFAULT_FIRE_FREQUENCY;
              fireNum        = JPTrigger.DEFAULT_FIRE_NUM;
              triggerType    = JPTrigger.FREQUENCY_TRIGGER_DEFAULT;
            }
          }
        }

        // Only the first two letters are checked; an event that matches neither prefix stays entry
        // (0).
        if(trigEvent.startsWith("en"))
          event = 0;
        else if(trigEvent.startsWith("ex"))
          event = 1;

        String act = vals[2];
         // The given text may be any prefix of a full action name, tested in this order, so s
         // means start_use_case and g means gc. An unknown action disables the trigger but keeps
         // action 2.
         if("start_use_case".startsWith(act)) {
          action = 0;
        }
        else if ("finish_use_case".startsWith(act)) {
          action = 1;
        }
        else if ("take_snapshot".startsWith(act)) {
          action = 2;
        }
        else if ("gc".startsWith(act)) {
          action = 3;
        }
        else { // bad action string!
          enabled = false;
        }

        //more parameters in the action field
        if(vals.length >= 4){
          // A fourth field of disable turns the trigger off. Otherwise, for the use case and
          // snapshot actions, it becomes the parameter and may pick a variant: a noheapdump prefix
          // turns 2 into 6 and 1 into 5, and a notraces prefix turns 0 into 4.
          if(vals[3].equals("disable"))
            enabled = false;
          else if(action == 2 || action == 0 || action == 1) {
            String heapdumpOrTraces = vals[3];
            parameter = heapdumpOrTraces;
            if(action == 2) {
              if ("noheapdump".startsWith(heapdumpOrTraces))
                action = 6;
            }
            else if(action == 0) {
              if("notraces".startsWith(heapdumpOrTraces))
                action = 4;
            }
            else if(action == 1 && "noheapdump".startsWith(heapdumpOrTraces))
              action = 5;
            // A fifth field counts only when it is disable, and only on this branch.
            if(vals.length == 5 && vals[4].equals("disable")){//even more parameters
              enabled =false; //disable this trigger but process as normal
            }
          }
        }
      }
      catch(NoSuchElementException | ArrayIndexOutOfBoundsException nsee) {}

      // split always returns at least one element, so pattern is set for every entry; the trigger
      // is added unless setPattern returns true.
      if(pattern != null) {
        JPHeapTrigger trigger = new JPHeapTrigger();
        trigger.enabled = enabled;
        if(trigger.setPattern(pattern)) {
          // bad pattern -- take no action
        }
        else {
          trigger.setAction((byte) action);
          trigger.setParameter(parameter);
          trigger.setEvent((byte) event);
          trigger.setFirstFire(firstFire);
          trigger.setFireFrequency(fireFrequency);
          trigger.setFireNum(fireNum);
          trigger.setTriggerType(triggerType);
          ta.add(trigger);
        }
      }
    }

    return ta;
  }

  protected Vector createFilterVector(String filterSpec) {
    return new Vector(0);	// memory is not filtered
  }
}
