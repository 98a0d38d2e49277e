/*
 * Creates memory debugger trigger elements with a limited action and an optional action parameter.
 * Each trigger is registered through the inherited addElement and returned so Ant can set its
 * attributes. toString then extends the inherited text with the parameter.
 */
package com.dratafen.ant.types.memorydebugger;

import com.dratafen.ant.types.Triggers;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class MemoryDebuggerTriggers extends Triggers {
    /**
     * Registering before returning is needed because Ant sets the action and parameter on the
     * returned object only after this call.
     */
    public Trigger createTrigger() {
        MemoryDebuggerTrigger trigger = new MemoryDebuggerTrigger();
        addElement(trigger);
        return trigger;
    }

    public static class MemoryDebuggerTrigger extends Trigger {
        private String _actionParam = null;

        public void setAction(TriggerAction action) {
            super.setAction(action.getValue());
        }

        /**
         * Ant limits the parameter to heapdump, noheapdump, traces or notraces. Only its string
         * value is stored, for toString.
         */
        public void setActionParam(ActionParam actionParam) {
            _actionParam = actionParam.getValue();
        }

        /**
         * The parameter is appended after the inherited text: if super.toString() returns T and
         * the parameter is heapdump, the result is T:heapdump. Without a parameter the inherited
         * text is returned unchanged.
         */
        public String toString() {
            String tmp = super.toString();

            if (_actionParam != null) {
                tmp = tmp + ":" + _actionParam;
            }
            return tmp;
        }

        public static class TriggerAction extends EnumeratedAttribute {
            public String[] getValues() {
                return new String[] {"start_use_case",
                                     "finish_use_case",
                                     "take_snapshot",
                                     "gc" };
            }
        }

        public static class ActionParam extends EnumeratedAttribute {
            public String[] getValues() {
                return new String[] {"heapdump",
                                     "noheapdump",
                                     "traces",
                                     "notraces"};
            }
        }
    }
}
