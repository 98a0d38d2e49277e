// Stand-in for the maker's shared UI library (property-sheet editor views): only what the console calls.
package com.raldaro.commonui.editor.views;

import com.raldaro.commonui.editor.InvalidEditedValueException;
import com.raldaro.commonui.editor.ValueView;

import javax.swing.JTextField;

/**
 * A text field editing a String.
 */
public class TextFieldView extends JTextField implements ValueView {

    public TextFieldView(int columns) {
        super(columns);
    }

    public Object getValue() throws InvalidEditedValueException {
        return getText();
    }

    public void setValue(Object value) {
        setText(value == null ? "" : value.toString());
    }
}
