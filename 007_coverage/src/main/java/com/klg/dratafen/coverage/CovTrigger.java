/*
 * A coverage-specific JPTrigger that offers four action names and builds its display name from the
 * pattern's class and method parts. It defines copying and equality on pattern, action, event and
 * the enabled flag.
 */
package com.klg.dratafen.coverage;

import com.klg.dratafen.JPTrigger;

/**
 * <b>Coverage Trigger</b><br>
 *
 */
public class CovTrigger extends JPTrigger
{
   /**
    * Trigger actions
    */
   public static final String [] actions = {
      "start_use_case",
      "finish_use_case",
      "take_snapshot",
      "clear"
   };

   public CovTrigger()
   {}

   public CovTrigger(
      String pattern,
      String action,
      byte   event,
      byte   enabled,
      String description,
      Integer firstFire,
      Integer fireFrequency,
      Integer fireNum,
      Integer triggerType)
   {
      super(pattern, action, event, enabled, description, firstFire, fireFrequency, fireNum, triggerType);
   }

   public JPTrigger create()
   {
      return new CovTrigger();
   }

   public String [] getActions()
   {
      return actions;
   }

   /**
    * For pattern class "a.B" and method "run" the name is "a.B.run()".
    */
   public String getName()
   {
		StringBuffer nm = new StringBuffer();
		nm.append(getPatternClass());
		nm.append('.');
		nm.append(getPatternMethod());
		nm.append("()");
      return nm.toString();
   }

   /**
    * Copies only pattern, action, event and enabled; first fire, frequency, fire count and trigger
    * type are not carried over.
    */
   public synchronized Object clone()
   {
      final CovTrigger clone = new CovTrigger();
      clone.pattern = pattern;
      clone.action = action;
      clone.event = event;
      clone.enabled = enabled;

      return clone;
   }

   /**
    * Patterns are compared only through getName, that is, the "class.method()" text, together with
    * action, event and enabled.
    */
   public boolean equals(Object that)
   {
      if (!(that instanceof CovTrigger))
      {
         return false;
      }
      final CovTrigger other = (CovTrigger) that;
      return (other.getName().equals(this.getName()) &&
              other.action == this.action &&
              other.event == this.event &&
              other.enabled == this.enabled
      );
   }

}
