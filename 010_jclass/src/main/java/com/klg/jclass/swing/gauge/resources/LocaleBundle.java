/*
 * Holds message keys as string constants and resolves them through the LocaleInfo bundle for the
 * JVM default locale. Each key is the literal text itself, so callers pass a constant and get back
 * its localized form.
 */
package com.klg.jclass.swing.gauge.resources;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleBundle {

    /**
     * Thread-safe resource bundle lookup
     */
    public synchronized static String string(String name) {
        ResourceBundle b = ResourceBundle.getBundle("com.klg.jclass.swing.gauge.resources.LocaleInfo", Locale.getDefault());
        // A key absent from the bundle makes getString throw MissingResourceException rather than
        // return null.
        return b.getString(name);
    }

    // === BEGIN STRING DEFINITIONS =================================================
    public static final String CONSTRAINT_ERROR = "Radial or Linear Constraint cannot be null";

    public static final String VALUE = "value = ";

    public static final String POINT = "point = ";

    public static final String LINEAR_CONSTRAINT_EXTENT = "LinearConstraint: extent = ";

    public static final String POSITION = "position = ";

    public static final String RADIAL_CONSTRAINT_EXTENT = "RadialConstraint: extent = ";

    public static final String ANGLE = " angle = ";
}
