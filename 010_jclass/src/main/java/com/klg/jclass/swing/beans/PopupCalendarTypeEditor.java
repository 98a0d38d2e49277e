/*
 * Property editor that maps a popup calendar's type integer to localized labels and to constant
 * names for generated code. setAsText turns the DateTime label into 1 and the Date label into 2.
 * Reading back, 2 gives Date and 1 or any other number gives DateTime, so both labels survive a
 * round trip unchanged.
 */
package com.klg.jclass.swing.beans;

import com.klg.jclass.swing.beans.resources.LocaleBundle;

import java.beans.PropertyEditorSupport;

public class PopupCalendarTypeEditor extends PropertyEditorSupport {

    public PopupCalendarTypeEditor() {
        super();
    }

    public String[] getTags() {
        return new String[] { LocaleBundle.string("DateTime"), LocaleBundle.string("Date") };
    }

    public String getAsText() {
        switch (((Number) getValue()).intValue()) {
            case 2:
                return LocaleBundle.string("Date");
            case 1:
            default:
                return LocaleBundle.string("DateTime");
        }
    }

    /**
     * Text is matched against LocaleBundle.string of each key, so callers should pass a label as
     * returned by getTags or getAsText; a null text throws NullPointerException.
     */
    public void setAsText(String text) throws IllegalArgumentException {
        int type;

        if (text.equals(LocaleBundle.string("DateTime"))) {
            type = 1;
        } else if (text.equals(LocaleBundle.string("Date"))) {
            type = 2;
        } else {
            throw new IllegalArgumentException(text);
        }
        setValue(new Integer(type));
    }

    public String getJavaInitializationString() {
        switch (((Number) getValue()).intValue()) {
            case 2:
                return "com.klg.jclass.swing.JCPopupCalendar.DATE";
            case 1:
            default:
                return "com.klg.jclass.swing.JCPopupCalendar.DATE_TIME";
        }
    }
}
