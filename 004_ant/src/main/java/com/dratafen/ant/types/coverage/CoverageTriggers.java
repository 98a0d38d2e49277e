/*
 * Builds coverage trigger elements whose action attribute Ant limits to four values. Each trigger
 * is created, registered through the inherited addElement, and then returned for Ant to configure.
 */
package com.dratafen.ant.types.coverage;

import com.dratafen.ant.types.Triggers;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class CoverageTriggers extends Triggers {
    /**
     * The trigger is registered before its attributes are set, because Ant fills them in on the
     * returned object afterwards.
     */
    public Trigger createTrigger() {
        CoverageTrigger trigger = new CoverageTrigger();
        addElement(trigger);
        return trigger;
    }

    public static class CoverageTrigger extends Trigger {
        public void setAction(CoverageAction action) {
            super.setAction(action.getValue());
        }

        public static class CoverageAction extends EnumeratedAttribute {
            public String[] getValues() {
                return new String[] {"start_use_case",
                                     "finish_use_case",
                                     "clear",
                                     "take_snapshot"};
            }
        }
    }
}
