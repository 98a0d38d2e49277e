package com.dratafen.ant.types;

import java.util.Vector;

/**
 * Base object to represent classes that are string representations
 * for jplauncher arguments that can takes sets that subclasses
 * create.
 */
public abstract class DrataFenObjects {

    private Vector _objs = new Vector();

    /**
     * Returns the toString of each sub-object in the form separated
     * by commas.  Subclasses will call addElement to add java object
     * representations for this output.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Entries are joined without a trailing comma: "a", "b", "c" give "a,b,c". An empty set
        // gives an empty string, so callers check size() first.
        int size = _objs.size();
        for (int i = 0; i < size; i++) {
            buf.append(_objs.get(i).toString());
            if (i < size - 1) {
                buf.append(',');
            }
        }
        return buf.toString();
    }

    protected void addElement(Object obj) {
        _objs.addElement(obj);
    }

    public int size() {
        return _objs.size();
    }
}
