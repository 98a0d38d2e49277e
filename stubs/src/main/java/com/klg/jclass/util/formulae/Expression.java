/*
 * Stand-in for the expression of the maker's separately sold formula library
 * (com.klg.jclass.util.formulae), which is not available. Only the members that are called.
 */
package com.klg.jclass.util.formulae;

/**
 * A formula placed in a table cell. Each cell gets its own copy.
 */
public abstract class Expression implements Cloneable {

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
