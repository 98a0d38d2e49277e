/*
 * Titled panel that holds JPCheckbox or JPRadioButton items and tracks them in boxes. It works
 * either as a radio group with one current choice or as independent check boxes. setValues
 * rebuilds the contents by resetting the ButtonGroup, clearing the panel and the list, then making
 * one button per label through createButton, which adds it and links it back to this group through
 * manage. Item events from the buttons reach itemStateChanged, which records the selected one as
 * current and relays the event to this group's listeners. The ini methods save and restore either
 * the current button's name or each box's 1 or 0.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.layouts.JPVerticalFlowLayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * Panel containing checkboxes/radio buttons.
 */

public class JPCheckboxGroup extends JPGroupBox implements ItemSelectable,
		ItemListener {
	/**
	 * Enforces single selection among the radio buttons. setRadioBehavior(true) creates it lazily,
	 * and setValues drops it before each rebuild.
	 */
	ButtonGroup group;

	/**
	 * Managed buttons in creation order. getCheckbox(int), getSelectedIndexes and the ini loops
	 * all use these indexes.
	 */
	protected Vector boxes = new Vector();
	/**
	 * Set only by itemStateChanged on a SELECTED event; deselecting or removing buttons does not
	 * clear it.
	 */
	protected JToggleButton current = null; // last checked one

	boolean radio_behavior = true;
	private String defaultRadioValue = null;

	protected Vector itemListeners = new Vector(0);

	/**
	 * Guards setCurrent against being re-entered while its setSelected call is still running.
	 */
	boolean in_setCurrent = false;

	public JPCheckboxGroup() {
		this(null, null, null, false);
	}

	public JPCheckboxGroup(String name, String[] values, int[] numbers,
			boolean radio) {
		this(name, values, numbers, radio, false, false, true);
	}

	public JPCheckboxGroup(String name, String[] values, int[] numbers,
			boolean radio, boolean paddingUnselected) {
		this(name, values, numbers, radio, paddingUnselected, false, true);
	}

	public JPCheckboxGroup(String name, String[] values, int[] numbers,
			boolean radio, boolean paddingUnselected, boolean images,
			boolean paddingLeft) {
		this(name, name, values, numbers, radio, paddingUnselected, images,
				paddingLeft);
	}

	public JPCheckboxGroup(String name, String title, String[] values,
			int[] numbers, boolean radio, boolean paddingUnselected,
			boolean images, boolean paddingLeft) {
		super(null);

		if (name != null)
			setName(name);
		if (title != null)
			setTitle(title);

		// Buttons are created before the layout is chosen; the layout only positions them when the
		// panel is laid out.
		setValues(values, numbers, radio, images);
		// paddingLeft picks the vertical flow layout, otherwise buttons flow left to right.
		// paddingUnselected picks the zero-gap FlowLayout instead of the default 5-pixel gaps, or
		// the vertical layout variant with an extra zero.
		if (paddingLeft) {
			if (paddingUnselected)
				setLayout(new JPVerticalFlowLayout(FlowLayout.LEFT, 0, 0, 0));
			else
				setLayout(new JPVerticalFlowLayout(FlowLayout.LEFT, 0, 0));
		} else {
			if (paddingUnselected)
				setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			else
				setLayout(new FlowLayout(FlowLayout.LEFT));
		}
	}

	/**
	 * Routing additions through manage keeps group membership and boxes in step with the panel's
	 * children.
	 */
	public Component add(JToggleButton comp) {
		manage(comp);
		return super.add(comp);
	}

	/** manage a checkbox/radiobutton by this container */

	public void manage(JToggleButton box) {
		if (box == null)
			return;

		// A button from another group is first removed from that group's list. One already in this
		// group is removed and re-appended, so repeated calls leave a single entry at the end.
		if (getGroup(box) != null)
			getGroup(box).boxes.removeElement(box);

		setGroup(box);
		JPUtil.addUnique(boxes, box);
	}

	/** en/disable all */

	public void setEnabled(boolean enabled) {
		// Cascades to every child; the panel's own enabled state is not changed.
		Component[] components = getComponents();
		for (int i = 0; i < components.length; i++)
			components[i].setEnabled(enabled);
	}

	public int getNumCheckboxes() {
		return boxes.size();
	}

	public JToggleButton getCheckbox(int n) {
		// Out-of-range indexes give null, so addNotify and readIniValues do nothing harmful on an
		// empty group.
		if (n < 0 || n >= boxes.size())
			return null;
		return (JToggleButton) boxes.elementAt(n);
	}

	public JToggleButton getCheckbox(String name) {
		if (name == null)
			return null;

		for (int i = 0; i < boxes.size(); i++)
			if (name.equals(((JToggleButton) boxes.elementAt(i)).getName()))
				return (JToggleButton) boxes.elementAt(i);
		return null;
	}

	public JToggleButton getCurrent() {
		return current;
	}

	public int[] getSelectedIndexes() {
		// Makes two passes: it counts the checked boxes, then fills an array of exactly that size.
		// Example: boxes 0 and 2 of three checked gives {0, 2}, and none checked gives null rather
		// than an empty array.
		int n = 0;
		for (int i = 0; i < boxes.size(); i++)
			if (getCheckbox(i).isSelected())
				n++;

		if (n == 0)
			return null;

		int[] sel = new int[n];

		n = 0;
		for (int i = 0; i < boxes.size(); i++)
			if (getCheckbox(i).isSelected())
				sel[n++] = i;

		return sel;
	}

	public Object[] getSelectedObjects() {
		int[] indexes = getSelectedIndexes();
		if (indexes == null)
			return null;

		Object[] sel_objects = new Object[indexes.length];

		for (int k = 0; k < indexes.length; k++) {
			JToggleButton box = getCheckbox(indexes[k]);
			// Entries are button texts, so icon-only buttons may contribute empty text.
			sel_objects[k] = box.getText();
		}

		return sel_objects;
	}

	public void setCurrent(JToggleButton box) {
		// Acts only in radio mode and only for null or a button owned by this group. Selecting
		// through the ButtonGroup deselects the previous radio button. current is updated
		// afterwards by itemStateChanged, not here.
		if (radio_behavior) {
			if (box != null && getGroup(box) != this)
				return;

			if (in_setCurrent)
				return;
			in_setCurrent = true;

			if (box != null)
				box.setSelected(true);

			in_setCurrent = false;
		}
	}

	public void setRadioBehavior(boolean radio_behavior) {
		this.radio_behavior = radio_behavior;
		// Only ever creates a ButtonGroup; switching radio mode off keeps an existing one.
		if (this.radio_behavior && group == null)
			group = new ButtonGroup();
	}

	public void setDefaultRadioValue(String value) {
		defaultRadioValue = value;
	}

	/** returns the value of the given checkbox/radiobutton */

	public int getValue(JToggleButton box) {
		if (box == null)
			return -1;
		// Managed buttons must be JPCheckbox or JPRadioButton, because anything else fails the
		// cast. A null box gives -1.
		return box instanceof JPCheckbox ? ((JPCheckbox) box).getValue()
				: ((JPRadioButton) box).getValue();
	}

	JPCheckboxGroup getGroup(JToggleButton box) {
		if (box == null)
			return null;
		return box instanceof JPCheckbox ? ((JPCheckbox) box).group
				: ((JPRadioButton) box).group;
	}

	void setGroup(JToggleButton box) {
		if (box instanceof JPCheckbox) {
			((JPCheckbox) box).group = this;
		} else // radiobutton
		{
			// Detaches the old group's listener before attaching this one, so a moved radio button
			// reports only to its current group.
			if (((JPRadioButton) box).group != null)
				box.removeItemListener(((JPRadioButton) box).group);
			box.addItemListener(this);
			((JPRadioButton) box).group = this;
			// Requires group to be non-null, which setRadioBehavior(true) ensures before radio
			// buttons are created.
			group.add(box);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		// Deselection events are still relayed, but current keeps pointing at the last selected
		// button.
		if (e.getStateChange() == ItemEvent.SELECTED)
			current = (JToggleButton) e.getSource();
		for (int i = 0; i < itemListeners.size(); i++)
			((ItemListener) itemListeners.elementAt(i)).itemStateChanged(e);
	}

	public int getValue() {
		// Value of the last selected button, or -1 while none has been selected.
		return getValue(current);
	}

	/** set the first checkbox with value k to 'checked' */

	public boolean setValue(int k) {
		// Scans in boxes order, so with duplicate values the earliest button wins; gives false
		// when no button has value k.
		for (int i = 0; i < boxes.size(); i++)
			if (getValue(getCheckbox(i)) == k) {
				// setCurrent does nothing in checkbox mode, so the box is checked directly there.
				if (radio_behavior)
					setCurrent(getCheckbox(i));
				else
					getCheckbox(i).setSelected(true);
				return true;
			}
		return false;
	}

	public void addItemListener(ItemListener l) {
		JPUtil.addUnique(itemListeners, l);
	}

	public void removeItemListener(ItemListener l) {
		itemListeners.removeElement(l);
	}

	public void addNotify() {
		super.addNotify();

		// When the panel becomes displayable in radio mode, the first button is selected if none
		// has been chosen yet. On an empty group getCheckbox(0) is null and nothing changes.
		if (radio_behavior) {
			JToggleButton oldcurrent = current;

			setRadioBehavior(true);

			if (current == null)
				setCurrent(getCheckbox(0));
			else if (oldcurrent != current && oldcurrent != null)
				setCurrent(oldcurrent);
		}
	}

	public JToggleButton createButton(boolean radio, String label, int value) {
		JToggleButton button;

		if (radio)
			button = (JToggleButton) add(new JPRadioButton(label, this, value));
		else
			button = (JToggleButton) add(new JPCheckbox(label, this, value));

		// Radio buttons get this listener in setGroup; check boxes are hooked here, so both kinds
		// feed itemStateChanged.
		if (!radio)
			button.addItemListener(this);
		return button;
	}

	public JToggleButton createButton(boolean radio, Icon icon, int value) {
		JToggleButton button;

		if (radio)
			button = (JToggleButton) add(new JPRadioButton(icon, this, value));
		else
			button = (JToggleButton) add(new JPCheckbox(icon, this, value));

		if (!radio)
			button.addItemListener(this);
		return button;
	}

	public void setValues(String[] labels, int[] values, boolean radio,
			boolean images) {
		// Dropping the old ButtonGroup first gives the new radio buttons a fresh group that holds
		// none of the removed buttons.
		group = null;
		setRadioBehavior(radio);
		removeAll();
		boxes.removeAllElements();

		if (labels == null)
			return;

		// Without values every button gets the value 0.
		if (values == null)
			values = new int[labels.length];

		ImageIcon icon;

		// Only the shorter array's length counts; for example, 3 labels with 2 values make 2
		// buttons.
		for (int i = 0; i < Math.min(labels.length, values.length); i++) {
			// In image mode each label names an icon resource, with optional extras: an icon named
			// after the label with Selected appended, and a tooltip. A missing icon falls back to
			// a text button.
			if (images) {
				if ((icon = JPResourceManager.getInstance()
						.getIcon(labels[i])) != null) {
					JToggleButton button = createButton(radio, icon, values[i]);
					ImageIcon selectedIcon = JPResourceManager.getInstance()
							.getIcon(labels[i] + "Selected");
					if (selectedIcon != null)
						button.setSelectedIcon(selectedIcon);
					String tooltip = JPResourceManager.getInstance()
							.getTooltip(labels[i]);
					if (tooltip != null)
						button.setToolTipText(tooltip);
				} else
					createButton(radio, labels[i], values[i]);
			} else
				createButton(radio, labels[i], values[i]);
		}
	}

	public JToggleButton setValue(String str, int value, boolean radio) {
		// Appends one button without clearing the others; a null label only updates the radio
		// mode.
		setRadioBehavior(radio);
		if (str == null)
			return null;
		return createButton(radio, str, value);
	}

	public void writeIniValues(String section) {
		JPIniFileManager MANAGER = JPIniFileManager.getInstance();

		// Radio mode stores the current button's name under the group's name. Check-box mode
		// stores each box under its own name as 1 or 0.
		if (radio_behavior)
			MANAGER.setIniValue(section, getName(), getCurrent().getName());
		else
			for (int i = 0; i < getNumCheckboxes(); i++) {
				JToggleButton cb = getCheckbox(i);
				MANAGER.setIniValue(section, cb.getName(), (cb.isSelected() ? 1
						: 0));
			}
	}

	public void readIniValues(String section) {
		JPIniFileManager MANAGER = JPIniFileManager.getInstance();

		if (radio_behavior) {
			// A missing entry falls back to defaultRadioValue; a name that matches no button falls
			// back to the first button.
			JToggleButton checkbox = getCheckbox(MANAGER.getIniString(section,
					getName(), defaultRadioValue));
			if (checkbox == null)
				checkbox = getCheckbox(0);
			setCurrent(checkbox);
		} else
			for (int i = 0; i < getNumCheckboxes(); i++) {
				JToggleButton cb = getCheckbox(i);
				// -1 marks a missing entry, so such boxes keep their state. Any stored 0 unchecks
				// the box and any other nonnegative number checks it.
				int state = MANAGER.getIniInt(section, cb.getName(), -1);
				if (state >= 0)
					cb.setSelected(state != 0);
			}
	}

	public String toString() {
		return "value: " + getValue() + " " + super.toString();
	}
}
