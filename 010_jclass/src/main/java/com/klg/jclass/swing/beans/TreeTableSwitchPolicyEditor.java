/*
 * Property editor for a tree table's switch policy, stored as an Integer from 1 to 4: Never
 * Switch, Switch to Table on Sort, Switch on Icon Only and Don't show Switch Button. setAsText
 * parses one of the four labels from getTags, and getAsText and getJavaInitializationString map
 * the stored number back to a label or a constant name in the same order.
 */
package com.klg.jclass.swing.beans;

import com.klg.jclass.swing.beans.resources.LocaleBundle;

import java.beans.PropertyEditorSupport;

public class TreeTableSwitchPolicyEditor extends PropertyEditorSupport {

    public TreeTableSwitchPolicyEditor() {
        super();
    }

    public String[] getTags() {
        return new String[] { LocaleBundle.string("Never Switch"),
                LocaleBundle.string("Switch to Table on Sort"),
                LocaleBundle.string("Switch on Icon Only"),
                LocaleBundle.string("Don't show Switch Button") };
    }

    public String getAsText() {
        switch (((Number) getValue()).intValue()) {
            case 1:
                return LocaleBundle.string("Never Switch");
            case 2:
                return LocaleBundle.string("Switch to Table on Sort");
            case 3:
            // The default shares case 3, so 0 or 7 display as Switch on Icon Only; case 4 after it
            // still matches 4, because a Java switch selects by value, not by the order of its
            // labels.
            default:
                return LocaleBundle.string("Switch on Icon Only");

            case 4:
                return LocaleBundle.string("Don't show Switch Button");
        }

    }

    public void setAsText(String text) {
        int i;

        if (text.equals(LocaleBundle.string("Never Switch"))) {
            i = 1;
        } else if (text.equals(LocaleBundle.string("Switch to Table on Sort"))) {
            i = 2;
        } else if (text.equals(LocaleBundle.string("Switch on Icon Only"))) {
            i = 3;
        } else if (text.equals(LocaleBundle.string("Don't show Switch Button"))) {
            i = 4;
        } else {
            throw new IllegalArgumentException(text);
        }
        setValue(new Integer(i));
    }

    public String getJavaInitializationString() {
        switch (((Number) getValue()).intValue()) {
            case 1:
                return "com.klg.jclass.swing.JCTreeTable.SWITCH_VIEW_NEVER";
            case 2:
                return "com.klg.jclass.swing.JCTreeTable.SWITCH_VIEW_TO_TABLE_ON_SORT";
            case 3:
            // Same fallback as getAsText: a number outside 1 to 4 produces the icon-only constant.
            default:
                return "com.klg.jclass.swing.JCTreeTable.SWITCH_VIEW_ON_ICON_ONLY";
            case 4:
                return "com.klg.jclass.swing.JCTreeTable.SWITCH_BUTTON_DONT_SHOW";
        }
    }

}
