/*
 * Holds class filter expressions added as nested filter elements. The inherited toString joins
 * them with commas, and a filter with no expression gives an empty segment between the commas.
 */
package com.dratafen.ant.types;

/**
 * ClassFilters represent a set of class filters.
 */
public class ClassFilters extends DrataFenObjects {

    public void addFilter(ClassFilter filter) {
        addElement(filter);
    }

    public static class ClassFilter {
        private String _expression = null;

        public void setExpression(String expression) {
            _expression = expression;
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            if (_expression != null) {
                buf.append(_expression);
            }
            return buf.toString();
        }
    }
}
