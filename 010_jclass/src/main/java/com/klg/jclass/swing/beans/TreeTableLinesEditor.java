/*
 * Property editor for a tree table's node-line setting, with three choices: Show as 1, Hide as 2
 * and Use Plaf as 3. getTags lists the labels in that numeric order, setAsText parses a label into
 * an Integer, and getAsText and getJavaInitializationString map the stored number back to a label
 * or a constant name.
 */
package com.klg.jclass.swing.beans;

import com.klg.jclass.swing.beans.resources.LocaleBundle;

import java.beans.PropertyEditorSupport;

public class TreeTableLinesEditor extends PropertyEditorSupport {

    public TreeTableLinesEditor() {
        super();
    }

    public String[] getTags() {
        return new String[] { LocaleBundle.string("Show"), LocaleBundle.string("Hide"),
                LocaleBundle.string("Use Plaf") };
    }

    public String getAsText() {
        switch (((Number) getValue()).intValue()) {
            case 1:
                return LocaleBundle.string("Show");
            case 2:
                return LocaleBundle.string("Hide");
            case 3:
            // Any number outside 1 to 3, such as 0, falls through to the Use Plaf label, the same
            // fallback getJavaInitializationString uses.
            default:
                return LocaleBundle.string("Use Plaf");
        }
    }

    public void setAsText(String text) {
        int i;

        if (text.equals(LocaleBundle.string("Show"))) {
            i = 1;
        } else if (text.equals(LocaleBundle.string("Hide"))) {
            i = 2;
        } else if (text.equals(LocaleBundle.string("Use Plaf"))) {
            i = 3;
        } else {
            throw new IllegalArgumentException(text);
        }
        setValue(new Integer(i));
    }

    public String getJavaInitializationString() {
        switch (((Number) getValue()).intValue()) {
            case 1:
                return "com.klg.jclass.swing.JCTreeTable.NODE_LINES_SHOW";
            case 2:
                return "com.klg.jclass.swing.JCTreeTable.NODE_LINES_HIDE";
            case 3:
            default:
                return "com.klg.jclass.swing.JCTreeTable.NODE_LINES_USE_PLAF";
        }
    }
}
