/*
 * Supplies the message table that LocaleBundle.string loads through ResourceBundle, keyed by the
 * LocaleBundle constants.
 */
package com.klg.jclass.swing.gauge.resources;

import java.util.ListResourceBundle;

public class LocaleInfo
    extends ListResourceBundle {

    /**
     * Values mostly repeat their key, but POINT and POSITION gain a leading space, so those
     * lookups differ from the constant.
     */
    protected Object[][] strings = { 
        { LocaleBundle.CONSTRAINT_ERROR, LocaleBundle.CONSTRAINT_ERROR },
        { LocaleBundle.VALUE, LocaleBundle.VALUE },
        { LocaleBundle.POINT, " point = " },
        { LocaleBundle.LINEAR_CONSTRAINT_EXTENT, LocaleBundle.LINEAR_CONSTRAINT_EXTENT },
        { LocaleBundle.POSITION, " position = " },
        { LocaleBundle.RADIAL_CONSTRAINT_EXTENT, LocaleBundle.RADIAL_CONSTRAINT_EXTENT },
        { LocaleBundle.ANGLE, " angle = " },
    };

    protected Object[][] getContents() {
        return strings;
    }
}
