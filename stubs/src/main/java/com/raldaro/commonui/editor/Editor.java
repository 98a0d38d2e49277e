// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the {@link EditorView}s being edited together and tells the {@link EditListener}s when
 * their edits are applied, cancelled or reset.
 */
public abstract class Editor {

    private final List mListeners = new ArrayList();
    private final List mViews = new ArrayList();

    public void addEditListener(EditListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeEditListener(EditListener listener) {
        mListeners.remove(listener);
    }

    public void addEditorView(EditorView view) {
        if (!mViews.contains(view)) {
            mViews.add(view);
        }
    }

    public void removeEditorView(EditorView view) {
        mViews.remove(view);
    }

    public int getEditorViewCount() {
        return mViews.size();
    }

    public EditorView getEditorView(int index) {
        return (EditorView) mViews.get(index);
    }

    /** @return the component that shows the views. */
    public abstract Component getEditorComponent();

    /** Closes whatever shows the editor; the views stay installed. */
    public abstract void disposeEditor();

    /**
     * @return true if every editable of every view holds a valid edited value.
     */
    public boolean checkAllEdits() {
        for (int v = 0; v < getEditorViewCount(); v++) {
            Editables editables = getEditorView(v).getEditables();
            for (int i = 0; i < editables.getEditableCount(); i++) {
                try {
                    editables.getEditable(i).getEditedValue();
                } catch (InvalidEditedValueException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Tells every edit listener about an edit event.
     *
     * @param id {@link EditEvent#EDIT_APPLIED}, {@link EditEvent#EDIT_CANCELLED} or
     *           {@link EditEvent#EDIT_RESET}.
     */
    public void fireEditEvent(int id) {
        EditEvent event = new EditEvent(this);
        Object[] listeners = mListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            EditListener listener = (EditListener) listeners[i];
            if (id == EditEvent.EDIT_APPLIED) {
                listener.editApplied(event);
            } else if (id == EditEvent.EDIT_CANCELLED) {
                listener.editCancelled(event);
            } else {
                listener.editReset(event);
            }
        }
    }
}
