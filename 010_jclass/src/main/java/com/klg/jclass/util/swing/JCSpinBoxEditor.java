package com.klg.jclass.util.swing;

import java.awt.Component;

/**
 * The editor of a spin box: a component showing the current item that the user can type into.
 */
public interface JCSpinBoxEditor {

	public Component getEditorComponent();

	/** Shows the item. */
	public void setItem(Object item);

	/** Returns the item typed, or null when the text is not a valid item. */
	public Object getItem();
}
