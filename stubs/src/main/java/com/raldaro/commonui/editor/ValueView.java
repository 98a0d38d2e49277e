// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

/**
 * A control that shows and edits one value.
 */
public interface ValueView {

    /**
     * @return the value now shown by the control.
     * @throws InvalidEditedValueException if the control holds no valid value.
     */
    Object getValue() throws InvalidEditedValueException;

    /**
     * Shows <code>value</code> in the control.
     */
    void setValue(Object value);
}
