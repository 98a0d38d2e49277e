// Stand-in for the maker's shared UI library (property-sheet editor views): only what the console calls.
package com.raldaro.commonui.editor.views;

import com.raldaro.commonui.editor.ValueView;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * A group of radio buttons, one per Integer value; the caller labels and places the buttons.
 * The first button starts selected, so the group always holds a value.
 */
public class IntegerRadioButtonGroup extends ButtonGroup implements ValueView {

    private final int[] mValues;
    private final JRadioButton[] mButtons;

    public IntegerRadioButtonGroup(int[] values) {
        mValues = values;
        mButtons = new JRadioButton[values.length];
        for (int i = 0; i < values.length; i++) {
            mButtons[i] = new JRadioButton();
            add(mButtons[i]);
        }
        mButtons[0].setSelected(true);
    }

    public JRadioButton getButtonAt(int index) {
        return mButtons[index];
    }

    public JRadioButton[] getButtons() {
        return mButtons;
    }

    public Object getValue() {
        for (int i = 0; i < mButtons.length; i++) {
            if (mButtons[i].isSelected()) {
                return Integer.valueOf(mValues[i]);
            }
        }
        return null;
    }

    public void setValue(Object value) {
        if (value instanceof Integer) {
            setValue(((Integer) value).intValue());
        }
    }

    /** Selects the button of <code>value</code>; other values change nothing. */
    public void setValue(int value) {
        for (int i = 0; i < mValues.length; i++) {
            if (mValues[i] == value) {
                mButtons[i].setSelected(true);
            }
        }
    }
}
