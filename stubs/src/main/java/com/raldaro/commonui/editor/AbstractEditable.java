// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

import java.awt.Component;

/**
 * An {@link Editable} edited through a {@link ValueView}; subclasses supply the stored value.
 */
public abstract class AbstractEditable implements Editable {

    private final String mName;
    private final ValueView mView;

    public AbstractEditable(String name, String description, ValueView view) {
        mName = name;
        mView = view;
    }

    public String getName() {
        return mName;
    }

    public ValueView getValueView() {
        return mView;
    }

    public Object getEditedValue() throws InvalidEditedValueException {
        return mView.getValue();
    }

    public void resetEditedValue() {
        mView.setValue(getValue());
    }

    public Component getView() {
        return (mView instanceof Component) ? (Component) mView : null;
    }
}
