/*
 * Bean property editor that converts a multi-document pane's manipulation-mode integer to and from
 * a localized label and to Java source text. getTags supplies the choices, setAsText stores an
 * Integer for a chosen label, and getAsText and getJavaInitializationString read that Integer
 * back; 2 maps to Default, while 1 and any other number map to Wireframe.
 */
package com.klg.jclass.swing.beans;

import com.klg.jclass.swing.beans.resources.LocaleBundle;

import java.beans.PropertyEditorSupport;

/**
 * PropertyEditor for the JCMDIPane manipulation mode.
 */
public class MDIPaneManipulationEditor extends PropertyEditorSupport {

    public MDIPaneManipulationEditor() {
        super();
    }

    public String[] getTags() {
        return new String[] { LocaleBundle.string("Default"), LocaleBundle.string("Wireframe") };
    }

    public String getAsText() {
        // A null value fails here with NullPointerException, and a value that is not a Number
        // fails with ClassCastException.
        switch (((Number) getValue()).intValue()) {
            case 2:
                return LocaleBundle.string("Default");
            case 1:
            default:
                return LocaleBundle.string("Wireframe");
        }
    }

    public void setAsText(String text) {
        if (text.equals(LocaleBundle.string("Default"))) {
            setValue(new Integer(2));
        } else if (text.equals(LocaleBundle.string("Wireframe"))) {
            setValue(new Integer(1));
        } else {
            throw new IllegalArgumentException(text);
        }
    }

    public String getJavaInitializationString() {
        switch (((Number) getValue()).intValue()) {
            case 2:
                return "com.klg.jclass.swing.JCMDIPane.DEFAULT";
            case 1:
            default:
                return "com.klg.jclass.swing.JCMDIPane.WIREFRAME";
        }
    }
}
