package com.klg.jclass.swing.resources;

import java.util.ListResourceBundle;

/**
 * The strings of the swing package; keys are the texts the classes pass to LocaleBundle.string.
 */
public class LocaleInfo extends ListResourceBundle {

    protected Object[][] strings = {
        { "Content pane must be non-null", "Content pane must be non-null" },
        { "Back", "< Back" },
        { "Next", "Next >" },
        { "Finish", "Finish" },
        { "Cancel", "Cancel" },
        { "Help", "Help" },
        { "Add the selected items", "Add the selected items" },
        { "Add all items", "Add all items" },
        { "Remove the selected items", "Remove the selected items" },
        { "Remove all items", "Remove all items" },
    };

    protected Object[][] getContents() {
        return strings;
    }
}
