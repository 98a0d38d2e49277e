/*
 * Stand-in for the maker's com.klg.jclass.util.swing.encode.resources.LocaleBundle (a separately
 * sold library): the encoders' message strings.
 */
package com.klg.jclass.util.swing.encode.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleBundle {

    public synchronized static String string(String name) {
        ResourceBundle b = ResourceBundle.getBundle("com.klg.jclass.util.swing.encode.resources.LocaleInfo", Locale.getDefault());
        return b.getString(name);
    }
}
