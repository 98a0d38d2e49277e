/*
 * Enumerated Ant attribute limited to elapsed or cpu.
 */
package com.dratafen.ant.types.profiler;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class Measurement extends EnumeratedAttribute {
    public String[] getValues() {
        return new String[] {"elapsed", "cpu"};
    }
}
