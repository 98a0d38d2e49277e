/*
 * Stand-in for the value event of the maker's separately sold value-model library
 * (com.klg.jclass.util.value), which is not available. Only the members that are called.
 */
package com.klg.jclass.util.value;

import java.util.EventObject;

/**
 * Reports the change of a value model's value.
 */
public class JCValueEvent extends EventObject {

    protected Object oldValue;
    protected Object newValue;

    public JCValueEvent(Object source, Object oldValue, Object newValue) {
        super(source);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
