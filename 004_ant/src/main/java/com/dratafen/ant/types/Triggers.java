/*
 * Defines trigger entries that subclasses collect, each rendered as a method, an optional event, a
 * parenthesised start;frequency;end window and an optional action. Subclasses supply createTrigger
 * and set the action themselves, since setAction is protected. The set's inherited toString joins
 * the rendered triggers with commas.
 */
package com.dratafen.ant.types;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Triggers represent a set of triggers.  Subclasses must provide
 * functionality to provide the right Trigger implementation.
 */
public abstract class Triggers extends DrataFenObjects {
    
    public abstract Trigger createTrigger();

    public static abstract class Trigger {
        
        private String _method = null;
        private String _event = null;
        private String _action = null;
        private String _start = null;
        private String _freq = null;
        private String _end = null;

        public void setMethod(String method) {
                _method = method;
            }
        
        public void setEvent(Event event) {
            _event = event.getValue();
        }
        
        protected void setAction(String action) {
            _action = action;
        }
        
        public void setStart(String start) {
            _start = start;
        }
        
        public void setFreq(String freq) {
            _freq = freq;
        }
        
        public void setEnd(String end) {
            _end = end;
        }
        
        /**
         * The parentheses and both semicolons are always written, even when their parts are empty.
         * Method Foo.bar, event entry, start 1 and end 5, with no frequency or action, give
         * Foo.bar:entry(1;;5), and a trigger with nothing set gives (;;).
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            if (_method != null) {
                buf.append(_method);
            }
            if (_event != null) {
                buf.append(":");
            	buf.append(_event);
            }
            buf.append("(");
        	if (_start != null) {
        	    buf.append(_start);
        	}
        	buf.append(";");
        	if (_freq != null) {
        	    buf.append(_freq);
        	}
        	buf.append(";");
        	if (_end != null) {
        	    buf.append(_end);
        	}
        	buf.append(")");
        	if (_action != null) {
                    buf.append(":").append(_action);
        	}
        
        	return buf.toString();
        }

        /**
         * Ant accepts only entry or exit for the event attribute, and setEvent stores the chosen
         * string.
         */
        public static class Event extends EnumeratedAttribute {
            public String[] getValues() {
                return new String[] {"entry", "exit"};
            }
        }
    }
}
