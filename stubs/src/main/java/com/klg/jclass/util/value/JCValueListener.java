/*
 * Stand-in for the value listener of the maker's separately sold value-model library
 * (com.klg.jclass.util.value), which is not available.
 */
package com.klg.jclass.util.value;

import java.util.EventListener;

/**
 * Told after a value model's value changed.
 */
public interface JCValueListener extends EventListener {

    public void valueChanged(JCValueEvent e);
}
