// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

import java.util.EventListener;

/**
 * Receives the {@link EditEvent}s of an {@link Editor}.
 */
public interface EditListener extends EventListener {

    void editApplied(EditEvent e);

    void editCancelled(EditEvent e);

    void editReset(EditEvent e);
}
