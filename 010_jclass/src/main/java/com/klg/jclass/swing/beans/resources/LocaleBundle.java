/*
 * Looks up a localized string by key in the beans LocaleInfo bundle for the JVM's default locale.
 */
package com.klg.jclass.swing.beans.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleBundle {

    /**
     * Thread-safe resource bundle lookup
     */
    public synchronized static String string(String name) {
        ResourceBundle b = ResourceBundle.getBundle("com.klg.jclass.swing.beans.resources.LocaleInfo", Locale.getDefault());
        // A missing key throws MissingResourceException.
        return b.getString(name);
    }
}
