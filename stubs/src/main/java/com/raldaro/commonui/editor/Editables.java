// Stand-in for the maker's shared UI library (property-sheet editor): only what the console calls.
package com.raldaro.commonui.editor;

/**
 * A named, ordered group of {@link Editable}s, shown as one node of a {@link TreeEditor}.
 */
public interface Editables {

    String getName();

    int getEditableCount();

    Editable getEditable(int index);
}
