/*
 * Stand-in for the vector data source base of the maker's separately sold table library
 * (com.klg.jclass.table.data), which is not available. Only the members the report writer calls.
 */
package com.klg.jclass.table.data;

import java.util.Vector;

/**
 * Helpers for data sources that keep their cells as a Vector of row Vectors.
 */
public class AbstractVectorDataSource {

    /** Returns a vector of the given size filled with nulls. */
    public static Vector createVector(int size) {
        Vector v = new Vector(size);
        v.setSize(size);
        return v;
    }

    /** Stores an element, growing the vector with nulls as needed. */
    public static void setElementAt(Vector v, int index, Object value) {
        if (index >= v.size()) {
            v.setSize(index + 1);
        }
        v.setElementAt(value, index);
    }

    /** Removes trailing null elements. */
    public static void strip(Vector v) {
        int size = v.size();
        while (size > 0 && v.elementAt(size - 1) == null) {
            size--;
        }
        v.setSize(size);
    }
}
