/*
 * Stand-in for an interface of the maker's internal utilities (com.klg.jclass.util.internal),
 * which are not available. The licence check asks an object registered with the report writer
 * whether it is valid for a time value.
 */
package com.klg.jclass.util.internal;

/**
 * An object that vouches for itself.
 */
public interface ObjectInfo {

    public int isValidObject(long timeValue);
}
