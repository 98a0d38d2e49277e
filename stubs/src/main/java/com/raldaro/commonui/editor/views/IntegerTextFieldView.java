// Stand-in for the maker's shared UI library (property-sheet editor views): only what the console calls.
package com.raldaro.commonui.editor.views;

import com.raldaro.commonui.editor.InvalidEditedValueException;

/**
 * A text field editing an Integer between a minimum and a maximum.
 */
public class IntegerTextFieldView extends TextFieldView {

    private final int mMinimum;
    private final int mMaximum;

    public IntegerTextFieldView(int columns, int minimum, int maximum) {
        super(columns);
        mMinimum = minimum;
        mMaximum = maximum;
    }

    /**
     * @throws InvalidEditedValueException if the text is not a whole number within the bounds.
     */
    public Object getValue() throws InvalidEditedValueException {
        int value;
        try {
            value = Integer.parseInt(getText().trim());
        } catch (NumberFormatException e) {
            throw new InvalidEditedValueException("not a whole number: " + getText());
        }
        if (value < mMinimum || value > mMaximum) {
            throw new InvalidEditedValueException(value + " is not within " + mMinimum + ".." + mMaximum);
        }
        return Integer.valueOf(value);
    }
}
