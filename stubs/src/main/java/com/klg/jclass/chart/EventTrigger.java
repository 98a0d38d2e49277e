/*
 * Stand-in for the maker's chart library (com.klg.jclass.chart, a separately sold renderer):
 * binds a mouse modifier to a chart action. The stand-in keeps it; it starts no action.
 */
package com.klg.jclass.chart;

public class EventTrigger {
    protected int modifiers;
    protected int action;

    public EventTrigger(int modifiers, int action) {
        this.modifiers = modifiers;
        this.action = action;
    }
}
