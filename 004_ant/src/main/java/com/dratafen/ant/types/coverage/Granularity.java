/*
 * Enumerated Ant attribute that accepts only method, line or condition; Ant rejects any other
 * value.
 */
package com.dratafen.ant.types.coverage;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class Granularity extends EnumeratedAttribute {

    public String[] getValues() {
        return new String[] { "method", "line", "condition" };
    }
}
