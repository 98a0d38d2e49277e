/*
 * Enumerated Ant attribute limited to end_to_end, start_entry, finish_exit or none; Ant rejects
 * anything else when the build file sets it.
 */
package com.dratafen.ant.types.jprobeproduct;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class SessionUseCase extends EnumeratedAttribute {

    public String[] getValues() {
        return new String[] { "end_to_end",
                              "start_entry",
                              "finish_exit",
                              "none"};
    }
}
