/*
 * Base for filter sets whose entries render as expression:type. Each concrete Filter subclass
 * supplies the type, and the inherited toString joins the entries with commas.
 */
package com.dratafen.ant.types;

/**
 * Filters represent a set of filters.  Subclasses must provide
 * functionality to provide the right Filter implementation.
 */
public abstract class Filters extends DrataFenObjects {

    public static abstract class Filter {
        private String _expression = null;
        private String _enabled = null;

        public void setExpression(String expression) {
            _expression = expression;
        }

        public void setEnabled(DrataFenBoolean enabled) {
            _enabled = enabled.getValue();
        }

        protected abstract String getFilterType();

        /**
         * A filter with expression com.x.* and type include renders as com.x.*:include. It gains
         * :disable only when enabled is false, in any letter case. With no expression set, the
         * text starts with the colon.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            if (_expression != null) {
                buf.append(_expression);
            }
            buf.append(":").append(getFilterType());
            if (_enabled != null
                && _enabled.compareToIgnoreCase("false") == 0) {
                buf.append(":disable");
            }
            return buf.toString();
        }
    }
}
