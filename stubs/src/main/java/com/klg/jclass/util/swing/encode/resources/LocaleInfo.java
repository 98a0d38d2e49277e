/*
 * Stand-in for the maker's com.klg.jclass.util.swing.encode.resources.LocaleInfo (a separately
 * sold library): keys are the texts the encoders pass to LocaleBundle.string.
 */
package com.klg.jclass.util.swing.encode.resources;

import java.util.ListResourceBundle;

public class LocaleInfo extends ListResourceBundle {

    protected Object[][] strings = {
        { "No object to encode", "No object to encode" },
        { "PDF encoding error: Component/Image is null", "PDF encoding error: Component/Image is null" },
        { "PDF encoding error: OutputStream is null", "PDF encoding error: OutputStream is null" },
        { "RTF encoding error: Component/Image is null", "RTF encoding error: Component/Image is null" },
        { "RTF encoding error: OutputStream is null", "RTF encoding error: OutputStream is null" },
        { "Component has no size", "Component has no size" },
        { "Image is null", "Image is null" },
        { "Image has no size", "Image has no size" },
        { "No writer for ", "No writer for " },
    };

    protected Object[][] getContents() {
        return strings;
    }
}
