/*
 * Enumerated Ant attribute that accepts only none, grouped or full.
 */
package com.dratafen.ant.types.profiler;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class CollectEncapsulated extends EnumeratedAttribute {

    public String[] getValues() {
        return new String[] { "none", "grouped", "full" };
    }
}
