/*
 * Creates profiler trigger elements whose action Ant restricts to four values. Each trigger is
 * registered through the inherited addElement and then returned for Ant to configure.
 */
package com.dratafen.ant.types.profiler;

import com.dratafen.ant.types.Triggers;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class ProfilerTriggers extends Triggers {
    /**
     * Ant sets the action on the returned object after this call, so the trigger must already be
     * registered.
     */
    public Trigger createTrigger() {
        ProfilerTrigger trigger = new ProfilerTrigger();
        addElement(trigger);
        return trigger;
    }

    public static class ProfilerTrigger extends Trigger {
        public void setAction(ProfilerAction action) {
            super.setAction(action.getValue());
        }

        public static class ProfilerAction extends EnumeratedAttribute {
            public String[] getValues() {
                return new String[] {"start_use_case",
                                     "finish_use_case",
                                     "clear",
                                     "take_snapshot"};
            }
        }
    }
}
