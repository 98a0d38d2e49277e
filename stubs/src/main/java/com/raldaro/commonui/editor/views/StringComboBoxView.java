// Stand-in for the maker's shared UI library (property-sheet editor views): only what the console calls.
package com.raldaro.commonui.editor.views;

import com.raldaro.commonui.editor.InvalidEditedValueException;
import com.raldaro.commonui.editor.ValueView;

import javax.swing.JComboBox;

/**
 * A combo box that shows labels and edits the Integer value paired with the chosen label.
 */
public class StringComboBoxView extends JComboBox implements ValueView {

    private final int[] mValues;

    public StringComboBoxView(int[] values, String[] labels) {
        super(labels);
        mValues = values;
    }

    public Object getValue() throws InvalidEditedValueException {
        int index = getSelectedIndex();
        if (index < 0) {
            throw new InvalidEditedValueException("nothing chosen");
        }
        return Integer.valueOf(mValues[index]);
    }

    public void setValue(Object value) {
        for (int i = 0; i < mValues.length; i++) {
            if (Integer.valueOf(mValues[i]).equals(value)) {
                setSelectedIndex(i);
                return;
            }
        }
    }
}
