/*
 * Stand-in for the value model base of the maker's separately sold value-model library
 * (com.klg.jclass.util.value), which is not available. Only the members that are called.
 */
package com.klg.jclass.util.value;

import java.util.ArrayList;
import java.util.List;

/**
 * A value model that stores its value and notifies its listeners on change.
 */
public class AbstractValueModel implements JCValueModel {

    protected Object value;
    protected transient List listeners = new ArrayList();

    public Object getValue() {
        return value;
    }

    public void setValue(Object newValue) {
        Object old = value;
        value = newValue;
        JCValueEvent e = new JCValueEvent(this, old, newValue);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((JCValueListener) ls[i]).valueChanged(e);
        }
    }

    public void addValueListener(JCValueListener l) {
        listeners.add(l);
    }

    public void removeValueListener(JCValueListener l) {
        listeners.remove(l);
    }
}
