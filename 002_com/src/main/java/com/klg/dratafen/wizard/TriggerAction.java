/*
 * Defines seven fixed trigger actions, each with a name, an int value, an icon and a tooltip key,
 * and groups them by mode: memory mode offers all seven, while performance and coverage mode offer
 * the same three. The toAction lookups search only the given mode's group, by name or by value,
 * and fall back to getDefaultAction when nothing matches.
 */
package com.klg.dratafen.wizard;

public class TriggerAction extends ProbeAction {
   
   /**
    * Values 0 to 6 are distinct across the seven actions, so a value lookup finds at most one
    * match.
    */
   static final TriggerAction SNAPSHOT = new TriggerAction(
      "snapshot",
      2,
      "triggerSnapshot16.gif",
      "SnapshotTooltip");
   
   static final TriggerAction REQUEST_GC = new TriggerAction(
      "TRrequestGC",
      3,
      "requestGC16.gif",
      "requestgcTooltip");
   
   static final TriggerAction START_USE_CASE = new TriggerAction(
      "TRstartUseCase",
      0,
      "startUseCase16.gif",
      "StartUseCaseActionTooltip");
   
   static final TriggerAction FINISH_USE_CASE = new TriggerAction(
      "TRfinishUseCase",
      1,
      "finishUseCase16.gif",
      "FinishUseCaseActionTooltip");

   /**
    * Shares the start icon with START_USE_CASE; only the name, value and tooltip differ.
    */
   static final TriggerAction START_USE_CASE_NOTRACES = new TriggerAction(
      "TRstartusecaseNotraces",
      4,
      "startUseCase16.gif",
      "StartUseCaseNoTracesActionTooltip");
   
   static final TriggerAction FINISH_USE_CASE_NOHEAPDUMP = new TriggerAction(
      "TRfinishusecaseNoheapdump",
      5,
      "finishUseCase16.gif",
      "FinishUseCaseNoHeadumpActionTooltip");

   static final TriggerAction SNAPSHOT_NOHEAPDUMP = new TriggerAction(
      "snapshotNoheapdump",
      6,
      "triggerSnapshot16.gif",
      "SnapshotNoHeapdumpActionTooltip");
   
   static final TriggerAction perfTriggers[] = {
      START_USE_CASE,
      FINISH_USE_CASE,
      SNAPSHOT
   };

   static final TriggerAction memTriggers[] = {
      START_USE_CASE,
      FINISH_USE_CASE,
      SNAPSHOT,
      REQUEST_GC,
      START_USE_CASE_NOTRACES,
      FINISH_USE_CASE_NOHEAPDUMP,
      SNAPSHOT_NOHEAPDUMP
   };
   
   static final TriggerAction coverageTriggers[] = {
      START_USE_CASE,
      FINISH_USE_CASE,
      SNAPSHOT
   };

   public TriggerAction(String name, int value, String icon, String tooltip) {
      super(name, value, icon, tooltip);
   }   
       
   /**
    * Returns the mode's shared array itself, or null for any other mode, so callers of the
    * toAction lookups must pass one of the three modes.
    */
   public final static TriggerAction[] getActions(int mode) {
      if (mode == PERFORMANCE_MODE)
         return perfTriggers;
      else if (mode == MEMORY_MODE)
         return memTriggers;
      else if (mode == COVERAGE_MODE)
         return coverageTriggers;
      else
         return null;
   }
   
   public final static TriggerAction toAction(String s, int mode) {
      TriggerAction triggers[] = getActions(mode);
      for (int i = 0; i < triggers.length; i++) {
         if (s.equals(triggers[i].getName()))
            return triggers[i];
      }
      return getDefaultAction(mode);
   }

   /**
    * Example: value 3 (REQUEST_GC) in memory mode returns REQUEST_GC, but in performance mode it
    * is not in the group, so the default action comes back.
    */
   public final static TriggerAction toAction(int value, int mode) {
      TriggerAction triggers[] = getActions(mode);
      for (int i = 0; i < triggers.length; i++) {
         if (value == triggers[i].getValue())
            return triggers[i];
      }
      return getDefaultAction(mode);
   }

   /**
    * Modes 0, 1 and 2 default to SNAPSHOT, which sits in every group; any other mode gets null.
    */
   public final static TriggerAction getDefaultAction(int mode) {
      switch(mode) {
         case 0:
         case 1:
         case 2:
            return SNAPSHOT;
         default:
            return null;
      }
   }
}
