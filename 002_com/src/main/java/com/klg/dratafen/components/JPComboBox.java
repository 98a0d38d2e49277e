/*
 * Editable combo box whose entries are resource names kept in names and shown as localized labels
 * in the model. An optional array maps each index to an integer value. Key events and item changes
 * funnel into textChanged, which either notifies an enclosing JPDialog or enables the target
 * button while text is present. selectedItemChanged keeps the action command equal to the selected
 * entry's resource name. The ini methods persist either the whole history list, capped at
 * max_items, or only the selected name.
 */
package com.klg.dratafen.components;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.border.MatteBorder;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * editable combobox of string items, optionally mapped to integer values.
 */

public class JPComboBox extends JComboBox implements KeyListener {
	/**
	 * When positive, each new instance sets its text field to this many columns; 0 keeps the
	 * editor's 9.
	 */
	static int columnWidth = 0;
	/**
	 * Most entries writeIniValues stores.
	 */
	static int max_items = 10;
	/**
	 * Rows visible in the popup list.
	 */
	static int max_rows = 10;

	/**
	 * Maps list index to value; when null, getValue returns the index itself.
	 */
	int[] values;

	/**
	 * Resource names that run index-parallel to the model's displayed entries.
	 */
	Vector names = new Vector(5);
	/**
	 * Returned by getText when the field is blank; set through setTarget.
	 */
	String default_value = "";
	JPButton target;

	boolean mandatory = false;

	/**
	 * Scratch list built by setupWorkItemList and handed to a new model.
	 */
	Vector workItemList = null;

	public JPComboBox() {
		this((String[]) null);
	}

	public JPComboBox(String[] items) {
		// Must come before init, which builds the model from workItemList.
		setupWorkItemList(items, true);
		init();
	}

	public JPComboBox(String[] items, String name) {
		this(items);

		setName(name);
	}

	public JPComboBox(Vector items) {
		this(toString(items));
	}

	public JPComboBox(String section, String label) {
		JPIniFileManager MANAGER = JPIniFileManager.getInstance();
		String[] items = MANAGER.getIniStringListTabbed(section, label, null);
		setupWorkItemList(items, true);
		init();

		setName(label);
	}

	public JPComboBox(String[] items, int[] numbers) {
		this(items);

		values = numbers;
	}

	public JPComboBox(String name, String[] items, int[] numbers) {
		this(items, numbers);

		setName(name);
	}

	void setupWorkItemList(String[] items, boolean localize) {
		workItemList = new Vector(5);
		if (items != null && items.length > 0)
			for (int i = 0; i < items.length; i++)
				if (!items[i].equals("")) {
					names.addElement(items[i]);
					if (localize)
						workItemList.addElement(JPResourceManager.getInstance()
								.getLabel(items[i]));
					else
						workItemList.addElement(items[i]);
				}
	}

	void init() {
		// The custom editor goes in first, since getTextField casts the editor component to
		// JTextField.
		setEditor(new ComboBoxEditor());
		getTextField().setBackground(Color.white);
		getTextField().addKeyListener(this);

		setEditable(true);
		setMaximumRowCount(max_rows);

		// Only a non-empty list replaces the model; otherwise the combo box stays empty with
		// nothing selected.
		if (workItemList.size() > 0) {
			setModel(new DefaultComboBoxModel(workItemList));
			setSelectedIndex(0);
			setActionCommand(getLabel());
			selectedItemChanged(); // force firing item state changed event
		}

		if (columnWidth > 0)
			setColumns(columnWidth);
	}

	static String[] toString(Vector items) {
		String[] strings = new String[items.size()];
		for (int i = 0; i < strings.length; i++)
			strings[i] = (String) items.elementAt(i);
		return strings;
	}

	public void setColumns(int n) {
		getTextField().setColumns(n);
	}

	public JTextField getTextField() {
		return (JTextField) getEditor().getEditorComponent();
	}

	/**
	 * Focus requests go straight to the editor text field so typing starts there.
	 */
	public void requestFocus() {
		getTextField().requestFocus();
	}

	public boolean requestFocusInWindow() {
		return getTextField().requestFocusInWindow();
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	/**
	 * set target button which is disabled if the text of the combobox is empty
	 */

	public void setTarget(JPButton target, String default_value) {
		this.target = target;
		this.default_value = default_value;
	}

	public void setText(String s) {
		getTextField().setText(s);
	}

	public void updateValue() {
		if (getItemCount() > 0)
			setSelectedIndex(0);
	}

	/** insert string at first position */

	public void insert(String s) {
		// Null is ignored, and so is empty text when the box is mandatory.
		if (s == null || mandatory && s.length() == 0)
			return;

		// Moves an existing entry to the top instead of duplicating it: [a, b, c] with insert of c
		// gives [c, a, b] with c selected. getItem compares displayed entries, and s itself goes
		// unlocalized into both lists.
		int n = getItem(s);
		if (n != -1) {
			if (n < names.size())
				names.removeElementAt(n);
			removeItemAt(n);
		}
		names.insertElementAt(s, 0);
		insertItemAt(s, 0);
		setSelectedItem(s);
	}

	public String getText() {
		String text = getTextField().getText().trim();
		// Trims the edited text, and blank text gives default_value.
		return text.length() > 0 ? text : default_value;
	}

	public int getValue() {
		int n = getSelectedIndex();
		if (n < 0)
			return n;
		// Nothing selected returns the negative index as is; otherwise values maps the index, for
		// example values {10, 20} with index 1 gives 20.
		return values == null ? n : values[n];
	}

	public void add(String item) {
		names.addElement(item);
		// names gets the raw name and the model its localized label.
		addItem(JPResourceManager.getInstance().getLabel(item));
	}

	/**
	 * Matches resource names, not displayed labels; an unknown name leaves the selection
	 * unchanged.
	 */
	public void setValue(String str) {
		if (str == null)
			return;
		for (int i = 0; i < names.size(); i++)
			if (((String) names.elementAt(i)).equals(str)) {
				setSelectedIndex(i);
				return;
			}
	}

	public void select(String s, boolean firePropertyChange) {
		if (firePropertyChange)
			setSelectedItem(s);
		else {
			// Listeners on the combo box itself are bypassed while the selection changes, and
			// repaint then refreshes the display.
			EventListenerList oldLists = listenerList;
			listenerList = new EventListenerList();
			setSelectedItem(s);
			listenerList = oldLists;
			repaint();
		}
	}

	public String getLabel() {
		// Null when nothing is selected or the selected index has no entry in names.
		return getSelectedIndex() < 0
				|| names.size() <= getSelectedIndex() ? null : (String) names
				.elementAt(getSelectedIndex());
	}

	public void setValue(int numValue) {
		// Without values the number is an index. With values each matching entry is selected in
		// turn, so the last match wins: values {1, 2, 1} with 1 selects index 2.
		if (values == null)
			setSelectedIndex(numValue);
		else
			for (int i = 0; i < values.length; i++)
				if (values[i] == numValue)
					setSelectedIndex(i);
	}

	protected void selectedItemChanged() { // update actionCommand
		// Runs before the superclass fires its item event, so listeners already see the new action
		// command.
		setActionCommand(getLabel());

		super.selectedItemChanged();
	}

	public void keyReleased(KeyEvent evt) {
		textChanged();
	}

	public void keyPressed(KeyEvent evt) {
		// Enter in the text field clicks an enabled target button; any other key only rechecks the
		// text.
		if (evt.getSource() == getTextField() && target != null
				&& target.isEnabled() && evt.getKeyCode() == KeyEvent.VK_ENTER)
			target.doClick();
		else
			textChanged();
	}

	public void keyTyped(KeyEvent evt) {
		textChanged();
	}

	protected void fireItemStateChanged(ItemEvent ie) {
		super.fireItemStateChanged(ie);
		// A selection from the list also rechecks the text state.
		textChanged();
	}

	void textChanged() {
		Window window = JPUtil.getWindow(this);
		// Inside a JPDialog the dialog handles the change, and the target button is left alone.
		if (window instanceof JPDialog) {
			((JPDialog) window).textChanged(getTextField());
			return;
		}
		if (isEditable() && target != null)
			target.setEnabled(getText().length() > 0);
	}

	public void setItems(String[] items) {
		if (items == null)
			return;

		removeAllItems();
		// Each name is localized through add, keeping names and the model aligned.
		names.setSize(0);
		for (int i = 0; i < items.length; i++)
			add(items[i]);
	}

	public void setItems(String[] items, int[] numbers) {
		setItems(items);
		values = numbers;
	}

	void setItemsInternal(String[] items) {
		if (items == null)
			return;

		// Rebuilds silently with listeners swapped out. Unlike setItems, entries are stored
		// without localization, and an empty list leaves the model empty.
		EventListenerList oldLists = listenerList;
		listenerList = new EventListenerList();

		removeAllItems();
		names.setSize(0);

		setupWorkItemList(items, false);

		if (workItemList.size() > 0)
			setModel(new DefaultComboBoxModel(workItemList));

		listenerList = oldLists;
	}

	public String[] getItems() {
		String[] items = new String[getItemCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = (String) getItemAt(i);
		return items;
	}

	/**
	 * Compares displayed entries with equals and gives -1 when absent.
	 */
	public int getItem(Object value) {
		for (int i = 0; i < getItemCount(); i++)
			if (getItemAt(i).equals(value))
				return i;
		return -1;
	}

	public void readIniValues(String section) {
		JPIniFileManager MANAGER = JPIniFileManager.getInstance();
		setItemsInternal(MANAGER.getIniStringListTabbed(section, getName(),
				null));
		// Selects the first entry. The action command and item event are then refreshed
		// explicitly, because the silent rebuild fired nothing.
		updateValue();

		setActionCommand(getLabel());
		selectedItemChanged(); // force firing item state changed event
	}

	public void writeIniValues(String section) {
		// Non-empty text is first moved to the top of the history.
		if (getText().length() > 0)
			insert(getText());

		String[] array = getItems();
		// A lone empty entry of a non-mandatory box is written as two empty strings. Longer lists
		// keep only the first max_items entries, 10 by default.
		if (!mandatory && array.length == 1 && array[0].length() == 0)
			array = new String[] { "", "" };
		else if (array.length > max_items) {
			String[] a = new String[max_items];
			System.arraycopy(array, 0, a, 0, max_items);
			array = a;
		}

		JPIniFileManager MANAGER = JPIniFileManager.getInstance();
		MANAGER.setIniValueTabbed(section, getName(), array);
	}

	public void writeIni(String section) {
		String label = getLabel();
		// Stores only the selected resource name, and writes nothing when nothing is selected.
		if (label != null)
			JPIniFileManager.getInstance().setIniValue(section, getName(),
					label);
	}

	public String readIni(String section) {
		String label = JPIniFileManager.getInstance().getIniString(section,
				getName(), null);
		// Applied only when values is set: numeric text selects by mapped value, and other text
		// selects by resource name. The stored string is returned either way.
		if (label != null && values != null)
			try {
				setValue(Integer.parseInt(label));
			} catch (NumberFormatException e) {
				setValue(label);
			} catch (IllegalArgumentException e) {
				setValue(label);
			}
		return label;
	}

	protected static class ComboBoxEditor extends BasicComboBoxEditor {
		public ComboBoxEditor() {
			// Text field of 9 columns with a one-pixel gray border on every side but the right.
			editor = new JTextField("", 9);
			editor.setBorder(new MatteBorder(1, 1, 1, 0, Color.gray));
		}

		public void focusLost(FocusEvent e) {
		} // nothing to do

	}

}
