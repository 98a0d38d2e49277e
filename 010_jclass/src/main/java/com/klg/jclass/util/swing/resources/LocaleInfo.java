/*
 * Supplies the default-locale texts that LocaleBundle.string looks up, each message keyed by its
 * own English wording.
 */
package com.klg.jclass.util.swing.resources;

import java.util.ListResourceBundle;

/**
 * Default texts of the util.swing messages; each key is the English text.
 */
public class LocaleInfo extends ListResourceBundle {

    /**
     * Each row is a key followed by its text, so adding a message means adding a row holding both.
     */
    static final Object[][] strings = {
        {"Sorting column number is less than 0", "Sorting column number is less than 0"},
        {"operation must be one of INTEGER or FLOATING_POINT", "operation must be one of INTEGER or FLOATING_POINT"},
        {"Value for JCSpinNumberBox must be of type Number", "Value for JCSpinNumberBox must be of type Number"},
        {"Min must be less than Max", "Min must be less than Max"},
        {"NumberFormat must be non-null", "NumberFormat must be non-null"},
    };

    /**
     * Returns the shared array itself, not a copy.
     */
    public Object[][] getContents() {
        return strings;
    }
}
