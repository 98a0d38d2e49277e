/*
 * Enumerated Ant attribute allowing only method or line.
 */
package com.dratafen.ant.types.profiler;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class ProfilerGranularity extends EnumeratedAttribute {

    public String[] getValues() {
        return new String[] {"method","line"};
    }
}
