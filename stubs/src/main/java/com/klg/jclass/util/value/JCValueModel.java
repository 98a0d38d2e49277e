/*
 * Stand-in for the value model interface of the maker's separately sold value-model library
 * (com.klg.jclass.util.value), which is not available. Only the members that are called.
 */
package com.klg.jclass.util.value;

/**
 * Holds one value and tells listeners when it changes.
 */
public interface JCValueModel {

    public Object getValue();

    public void setValue(Object value);

    public void addValueListener(JCValueListener l);

    public void removeValueListener(JCValueListener l);
}
