// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

import java.util.EventObject;

/**
 * Tells {@link EditListener}s that the edits of an {@link Editor} were applied, cancelled or reset.
 */
public class EditEvent extends EventObject {

    public static final int EDIT_APPLIED = 0;
    public static final int EDIT_CANCELLED = 1;
    public static final int EDIT_RESET = 2;

    public EditEvent(Editor source) {
        super(source);
    }
}
