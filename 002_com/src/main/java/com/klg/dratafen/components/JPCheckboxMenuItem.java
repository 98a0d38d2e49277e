/*
 * Check box menu item labelled by the resource manager from its name, with the resource's action
 * as its action command. It registers with the application's action manager each time it becomes
 * displayable.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;

import javax.swing.JCheckBoxMenuItem;

public class JPCheckboxMenuItem extends JCheckBoxMenuItem {
	public Object userData;

	public JPCheckboxMenuItem(String name) {
		super();
		setName(name);
		JPResourceManager.getInstance().setLabel(this, name);
		setAction(name);
	}

	private void setAction(String action) {
		setActionCommand(JPResourceManager.getInstance().getAction(action));
	}

	public void addNotify() {
		super.addNotify();
		JPApplication.getActionManager().addComponent(this, getActionCommand());
	}

	public void removeNotify() {
		super.removeNotify();
	}

	public void setArmed(boolean b) {
		super.setArmed(b);
	}

}
