/*
 * Property editor that chooses between a tree table's Tree view, stored as 1, and its Table view,
 * stored as 2. setAsText accepts only the two localized labels from getTags and throws
 * IllegalArgumentException for anything else; getAsText and getJavaInitializationString treat 2 as
 * Table and every other number as Tree.
 */
package com.klg.jclass.swing.beans;

import com.klg.jclass.swing.beans.resources.LocaleBundle;

import java.beans.PropertyEditorSupport;

public class TreeTableViewEditor extends PropertyEditorSupport {

    public TreeTableViewEditor() {
        super();
    }

    public String[] getTags() {
        return new String[] { LocaleBundle.string("Tree"), LocaleBundle.string("Table") };
    }

    public String getAsText() {
        // A null value or one that is not a Number throws here before any case is tried.
        switch (((Number) getValue()).intValue()) {
            case 2:
                return LocaleBundle.string("Table");
            case 1:
            default:
                return LocaleBundle.string("Tree");
        }
    }

    public void setAsText(String text) {
        int i;

        if (text.equals(LocaleBundle.string("Tree"))) {
            i = 1;
        } else if (text.equals(LocaleBundle.string("Table"))) {
            i = 2;
        } else {
            throw new IllegalArgumentException(text);
        }
        setValue(new Integer(i));
    }

    public String getJavaInitializationString() {
        switch (((Number) getValue()).intValue()) {
            case 2:
                return "com.klg.jclass.swing.JCTreeTable.TABLE";
            case 1:
            default:
                return "com.klg.jclass.swing.JCTreeTable.TREE";
        }
    }
}
