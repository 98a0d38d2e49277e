package com.klg.dratafen.wizard;

/**
 * Enter/exit probe.
 */
public class TriggerEvent extends ProbeAction {

    /** Triggers fired before the function/method/block executes. */
    static final TriggerEvent ENTRY = new TriggerEvent("entry",0,"triggerEntry16.gif", "EnterTooltip");

    /** Triggers fired after the function/method/block completes. */
    static final TriggerEvent EXIT = new TriggerEvent("exit",1,"triggerExit16.gif", "ExitTooltip");

    /** All events usable for profiling */
    static final TriggerEvent[] perfEvents =  {
        ENTRY, EXIT
    };


    /** All events usable for heap */
    static final TriggerEvent[] memEvents =  {
        ENTRY, EXIT
    };


    /**
     * Instantiates an Event of a trigger
     *
     * @param aCode Internal representation
     * @param aLabel Numeric value of the event
     * @param anImage Icon to show next to the text
     * @param aTip Tooltip resource key
     */
    public TriggerEvent(String aCode, int aLabel, String anImage, String aTip) {
        // The string is the name matched by toEvent(String, int), and the int is the value matched
        // by toEvent(int, int).
        super(aCode,aLabel,anImage, aTip);
    }


    /**
     * Allows run settings to know the valid values.
     *
     * @param function JP_HEAP or JP_PROFILE
     * @return The collection of trigger events for the selected mode
     */
    public static final TriggerEvent[] getEvents(int function) {
        // PERFORMANCE_MODE gets the profiling list, and every other value gets the heap list. Both
        // lists currently hold ENTRY and EXIT, so both lookups below give the same result in
        // either mode.
        if (function == PERFORMANCE_MODE) {
            return perfEvents;
        } else {
            return memEvents;
        }
    }


    /**
     * Translate an event name into an event object.  Otherwise, default.
     *
     * @param anEjbType
     *            internal code like "entry"
     * @param function JP_HEAP or JP_PROFILE
     * @return event object
     */
    public static final TriggerEvent toEvent(String anEjbType, int function) {
        TriggerEvent[] allEvents = getEvents(function);

        for (int i = 0; i < allEvents.length; i++) {
            // The name must match exactly, including case. A null name throws, and an unknown name
            // falls through to the default.
            if (anEjbType.equals(allEvents[i].getName())) {
                return allEvents[i];
            }
        }

        return getDefaultEvent(function);
    }


    /**
     * Get the event for this numeric value.  Otherwise, default.
     *
     * @param anEjbType int code
     * @param function JP_HEAP or JP_PROFILE
     * @return event object
     */
    public static final TriggerEvent toEvent(int anEjbType, int function) {
        TriggerEvent[] allEvents = getEvents(function);

        for (int i = 0; i < allEvents.length; i++) {
            // Matched on the numeric value, 0 for ENTRY and 1 for EXIT. Any other number gives the
            // default.
            if (anEjbType == allEvents[i].getValue()) {
                return allEvents[i];
            }
        }

        return getDefaultEvent(function);
    }


    /**
     * Returns the default event for each type.
     *
     * @param function JP_HEAP or JP_PROFILE
     */
    public static final TriggerEvent getDefaultEvent(int function) {
        // Returns ENTRY for every mode.
        if (function == PERFORMANCE_MODE) {
            return ENTRY;
        } else {
            return ENTRY;
        }
    }
}
