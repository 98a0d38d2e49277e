package com.dratafen.ant.types;

import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Provides an EnumeratedAttribute for &quot;true&quot; and
 * &quot;false&quot; for use by subclasses that support them.
 */
public class DrataFenBoolean extends EnumeratedAttribute {
    /**
     * Ant rejects any attribute value other than these two.
     */
    public String[] getValues() {
        return new String[] {"true", "false"};
    }
}
