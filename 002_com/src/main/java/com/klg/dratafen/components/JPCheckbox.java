/*
 * Check box that carries an integer value, can belong to a JPCheckboxGroup, and loads or stores
 * its checked state in the ini file under its component name. Its label comes from the resource
 * manager without the shortcut marker. With firePropertyChange false, setState swaps in an empty
 * listener list around setSelected, so the change is silent. The shorter ini readers use that
 * silent path by default.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.event.EventListenerList;

/** checkbox supporting an integer value */

public class JPCheckbox extends JCheckBox {
	JPCheckboxGroup group;
	/**
	 * Stays -999 for boxes built with the name-only constructor.
	 */
	int value = -999;

	public JPCheckbox(String name) {
		super(JPResourceManager.getInstance().getLabelWithoutShortcut(name));
		setName(name);
	}

	public JPCheckbox(String label, JPCheckboxGroup group, int value) {
		this(label);

		this.group = group;
		// Adding to the group runs its manage step, which links this box back to the group and
		// lists it there.
		if (group != null)
			group.add(this);
		this.value = value;
		// Only an ungrouped box takes its initial checked state from value: nonzero checks it and
		// zero leaves it unchecked. Grouped boxes leave selection to the group.
		if (group == null)
			setState(value);
	}

	public JPCheckbox(Icon label, JPCheckboxGroup group, int value) {
		super(label, false);

		this.group = group;
		if (group != null)
			group.add(this);
		this.value = value;
		if (group == null)
			setState(value);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setState(int state) {
		setSelected(state != 0);
	}

	public void setState(boolean state, boolean firePropertyChange) {
		if (firePropertyChange) {
			setSelected(state);
		} else {
			// While the empty list is installed, setSelected notifies no listeners; the original
			// list is put back right after.
			EventListenerList oldLists = listenerList;

			listenerList = new EventListenerList();

			setSelected(state);

			listenerList = oldLists;
		}
	}

	public boolean getState() {
		return isSelected();
	}

	public void readIniValue(String section) {
		readIniValue(section, false);
	}

	public void readIniValue(String section, boolean firePropertyChange) {
		readIniValue(section, firePropertyChange, false);
	}

	public void readIniValue(String section, boolean firePropertyChange,
			boolean defaultvalue) {
		JPIniFileManager MANAGER = JPIniFileManager.getInstance();

		// The key is this box's component name, with defaultvalue passed as the fallback.
		setState(MANAGER.getIniBoolean(section, getName(), defaultvalue),
				firePropertyChange);
	}

	public void writeIniValue(String section) {
		JPIniFileManager MANAGER = JPIniFileManager.getInstance();

		MANAGER.setIniValue(section, getName(), getState());
	}

}
