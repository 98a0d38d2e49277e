/*
 * Menu item that swaps between two icons as its selection changes. The constructor takes label,
 * action command and normal icon from the resource manager, plus a second icon found under the
 * name with "Selected" appended. Each action event flips the selection before listeners run, and
 * the no-argument doClick does nothing. When added to a window it takes the frame's font and
 * registers with the action manager under its action command.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class JPToggleMenuItem extends JMenuItem {
	private Icon _normalIcon;
	private Icon _selectedIcon;

	public JPToggleMenuItem(String name, boolean text) {

		setName(name);
		JPResourceManager.getInstance().setLabel(this, name, text);
		setActionCommand(JPResourceManager.getInstance().getAction(name));
		// Read after setLabel, so it keeps whatever icon that call left on the item, possibly
		// null.
		_normalIcon = getIcon();
		_selectedIcon = JPResourceManager.getInstance().getIcon(name + "Selected");
	}
	/**
	 * Switches between the normal and the selected icon.
	 */
	public void setSelected(boolean b) {

		if (b)
		{
			setIcon(_selectedIcon);
		}
		else
		{
			setIcon(_normalIcon);
		}
		super.setSelected(b);
	}
	/**
	 * addNotify
	 */
	public void addNotify() {

		super.addNotify();

		Frame frame = JPUtil.getFrame(this);
		if (frame != null) {
			setFont(frame.getFont());
		}

		// register JPToggleMenuItem
		JPApplication.getActionManager().addComponent(this,
													  getActionCommand());
	}
	/**
	 * doClick
	 * Programmatic clicks are ignored.
	 */
	public void doClick() {

	}
	/**
	 * Toggles the selection before notifying listeners.
	 */
	protected void fireActionPerformed(ActionEvent e) {

		// Flipping first means listeners already see the new state through isSelected.
		setSelected(!isSelected());
		super.fireActionPerformed(e);
	}
}
