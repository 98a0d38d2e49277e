// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

import java.awt.Component;

/**
 * One named value that a user edits in a view.
 */
public interface Editable {

    String getName();

    /** @return the stored value. */
    Object getValue();

    /** @return the value as edited in the view. */
    Object getEditedValue() throws InvalidEditedValueException;

    /** Shows the stored value in the view again. */
    void resetEditedValue();

    /** @return the view's component, or null if the view is not a component. */
    Component getView();
}
