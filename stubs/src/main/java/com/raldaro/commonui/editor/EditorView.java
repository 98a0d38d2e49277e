// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

import java.awt.Component;

/**
 * The page an {@link Editor} shows for a group of {@link Editables}.
 */
public interface EditorView {

    Component getView();

    Editables getEditables();

    boolean hasEditor();

    Editor getEditor();

    /** Attaches this view to <code>editor</code> (it adds itself as view and edit listener). */
    void installEditor(Editor editor);

    void uninstallEditor(Editor editor);
}
