/*
 * Enumerated Ant attribute whose value must be always, never or error.
 */
package com.dratafen.ant.types.jprobeproduct;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class ExitPrompt extends EnumeratedAttribute {

    public String[] getValues() {
        return new String[] { "always", "never", "error" };
    }
}
