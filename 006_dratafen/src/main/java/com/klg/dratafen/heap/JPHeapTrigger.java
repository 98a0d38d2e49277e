/*
 * Defines the byte codes, action names and parameter words for heap triggers. It supplies them to
 * JPTrigger through create and getActions.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPTrigger;

public class JPHeapTrigger extends JPTrigger {
    /**
     * The codes run from 0 to 6. Each traces/notraces or heapdump/noheapdump pair shares one
     * action name, so only the parameter words below tell the pair apart in text.
     */
    public static final byte REQUEST_GC = 3;
    public static final byte START_USE_CASE_TRACES = 0;
    public static final byte START_USE_CASE_NOTRACES = 4;
    public static final byte FINISH_USE_CASE_HEAPDUMP = 1;
    public static final byte FINISH_USE_CASE_NOHEAPDUMP = 5;
    public static final byte SNAPSHOT_HEAPDUMP = 2;
    public static final byte SNAPSHOT_NOHEAPDUMP = 6;

    public static final String REQUEST_GC_ACTION = "gc";
    public static final String START_USE_CASE_TRACES_ACTION = "start_use_case";
    public static final String START_USE_CASE_NOTRACES_ACTION = "start_use_case";
    public static final String FINISH_USE_CASE_HEAPDUMP_ACTION = "finish_use_case";
    public static final String FINISH_USE_CASE_NOHEAPDUMP_ACTION = "finish_use_case";
    public static final String SNAPSHOT_HEAPDUMP_ACTION = "take_snapshot";
    public static final String SNAPSHOT_NOHEAPDUMP_ACTION = "take_snapshot";

    public static final String NOTRACES_PARAMETER = "notraces";
    public static final String TRACES_PARAMETER = "traces";
    public static final String NOHEAPDUMP_PARAMETER = "noheapdump";
    public static final String HEAPDUMP_PARAMETER = "heapdump";

    /**
     * Each array index equals its byte code. For example, index 3 holds "gc" for REQUEST_GC, and
     * index 6 holds "take_snapshot" for SNAPSHOT_NOHEAPDUMP. Reordering the array would break that
     * lookup.
     */
    public final static String[] actions = { START_USE_CASE_TRACES_ACTION, FINISH_USE_CASE_HEAPDUMP_ACTION,
            SNAPSHOT_HEAPDUMP_ACTION, REQUEST_GC_ACTION, START_USE_CASE_NOTRACES_ACTION, FINISH_USE_CASE_NOHEAPDUMP_ACTION,
            SNAPSHOT_NOHEAPDUMP_ACTION };

    public JPHeapTrigger() { super(); }
    public JPHeapTrigger( String scriptName, String triggerName, byte sourceType, byte sourceId, String parm, Integer param1,
                               Integer param2, Integer param3, Integer param4 ) { super( scriptName, triggerName, sourceType, sourceId,
                parm, param1, param2, param3, param4 ); }

    /**
     * Returns a new trigger built with the no-argument constructor, so none of this trigger's
     * fields are carried over.
     */
    public JPTrigger create() {
        return new JPHeapTrigger();
    }

    /**
     * Returns the shared static array itself, so a change made by any caller is seen by every
     * caller.
     */
    public String[] getActions() { return actions; }
}
