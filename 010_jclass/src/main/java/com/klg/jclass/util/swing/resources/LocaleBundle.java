package com.klg.jclass.util.swing.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleBundle {

    public synchronized static String string(String name) {
        // Resolves the bundle on every call against the current default locale; getString throws
        // MissingResourceException when the key is absent.
        ResourceBundle b = ResourceBundle.getBundle("com.klg.jclass.util.swing.resources.LocaleInfo", Locale.getDefault());
        return b.getString(name);
    }
}
