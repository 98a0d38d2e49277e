/*
 * Collects nested count threshold elements, each holding a class name, an instance count and an
 * enabled flag. Each one is rendered as a colon-joined string through toString.
 */
package com.dratafen.ant.types.memorydebugger;

import com.dratafen.ant.types.DrataFenBoolean;
import com.dratafen.ant.types.DrataFenObjects;

public class CountThresholds extends DrataFenObjects {
    public void addCountThreshold(CountThreshold countThreshold) {
        addElement(countThreshold);
    }

    public static class CountThreshold {
        private String _classname = null;
        private String _instances = null;
        private String _enabled = null;

        public void setClassname(String classname) {
            _classname = classname;
        }

        public void setInstances(String instances) {
            _instances = instances;
        }

        /**
         * Only the string form of the flag is kept; toString later compares it with false,
         * ignoring case.
         */
        public void setEnabled(DrataFenBoolean enabled) {
            _enabled = enabled.getValue();
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();

            if (_classname != null) {
                buf.append(_classname);
            }
            if (_instances != null) {
                buf.append(":").append(_instances);
            }
            // Only an explicit false adds the disable marker, and an unset flag or true leaves it
            // off. So Foo with 10 instances and enabled false gives Foo:10:disable, while a
            // missing class name with 10 instances gives ":10".
            if ((_enabled != null) &&
                (_enabled.compareToIgnoreCase("false") == 0)) {
                buf.append(":disable");
            }

            return buf.toString();
        }
    }
}
