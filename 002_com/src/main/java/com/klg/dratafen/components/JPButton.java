/*
 * Button whose text, action command and optional icon are looked up in the shared resource manager
 * by a resource name, which also becomes the component name. setText is overridden, so any text
 * passed to it goes through the label lookup. An arbitrary user object can be attached and read
 * back.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPResourceManager;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/** button displaying the resource manager label for the given resource name */

public class JPButton extends JButton {
	Object user_data;

	public JPButton() {
		super();
	}

	public JPButton(String name) {
		JPResourceManager MANAGER = JPResourceManager.getInstance();

		setActionCommand(MANAGER.getAction(name));
		setName(name);
		setText(name);
	}

	public JPButton(String name, Object user_data) {
		this(name);

		this.user_data = user_data;
	}

	public JPButton(String name, String icon) {
		JPResourceManager MANAGER = JPResourceManager.getInstance();

		setName(name);
		setActionCommand(MANAGER.getAction(name));
		// When the icon resource is missing, the button falls back to showing the label for its
		// name.
		ImageIcon i = MANAGER.getIcon(icon);
		if (i == null)
			setText(name);
		else
			setIcon(i);
	}

	public Object getUserData() {
		return user_data;
	}

	public void setText(String name) {
		// Callers pass a resource name, not display text; the shown text is its label.
		super.setText(JPResourceManager.getInstance().getLabel(name));
	}

	public void setEnabled(boolean enabled) {
		// Focus is passed on so keyboard focus does not stay on a button that was just disabled.
		super.setEnabled(enabled);
		if (!enabled && hasFocus())
			transferFocus();
	}

}
