// Stand-in for the maker's shared UI library (property-sheet editor views): only what the console calls.
package com.raldaro.commonui.editor.views;

import com.raldaro.commonui.editor.ValueView;

import javax.swing.JCheckBox;

/**
 * A check box editing a Boolean.
 */
public class BooleanCheckBoxView extends JCheckBox implements ValueView {

    public Object getValue() {
        return Boolean.valueOf(isSelected());
    }

    public void setValue(Object value) {
        setSelected(Boolean.TRUE.equals(value));
    }
}
