package com.klg.dratafen.components;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPUtil;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class JPFlexIniComboBox extends JPFlexComboBox implements KeyListener {

	private String _defaultValue = "";
	private int _maxIniValues = 10;

	public JPFlexIniComboBox(String section, String key, String defaultValue) {

		_defaultValue = defaultValue;

		// The editor and its key listener are installed before stored items are loaded.
		init();
		setName(key);
		readIniValues(section);
		updateUI();

	}

	/**
	 * Installs the editor and listens to its key events.
	 * <p>
	 */
	public void init() {

		setEditor(new MyBasicComboBoxEditor());
		getEditor().getEditorComponent().addKeyListener(this);

	}

	/**
	 * Inserts value into jcombobox.
	 * <p>
	 * @param value Description of Parameter
	 */
	public void insert(String value) {

		if (value == null || value.length() == 0) {
			return;
		}
		// The most recent entry comes first with no duplicates: inserting "b" into [a, b, c] gives
		// [b, a, c].
		int i = getItem(value);
		if (i != -1) {
			removeItemAt(i);
		}

		insertItemAt(value, 0);
		setSelectedItem(value);
	
	}
	
	public int getItem(Object o) {

		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i).equals(o)) {
				return i;
			}
		}
		return -1;		

	}
	

	public String[] getItems() {
		String[] items = new String[getItemCount()];
		for (int i = 0; i < getItemCount(); i++) {
			// Items must be Strings or this cast fails.
			items[i] = (String)getItemAt(i);
		}
		return items;
	}

	public void setItems(String[] items) {
		removeAllItems();
		for (int i = 0; i < items.length; i++) {
			addItem(items[i]);
		}
	}

	public void setText(String text) {
		setSelectedItem(text);
	}

	/**
	 * Gets the value of Text 
	 * @return The Text value
	 */
	public String getText() {
		String text = ((JTextField)this.getEditor().getEditorComponent()).getText();
		// Trimmed; an empty string is returned when the editor has no text.
		return (text == null ? "" : text.trim());
	}

	/**
	 * Returns textfield reference.
	 * <p>
	 * @return The TextField value
	 */
	public JTextField getTextField() {
		return (JTextField)getEditor().getEditorComponent();
	}

	/**
	 * Writes combo content into ini file.
	 * <p>
	 * @param section Description of Parameter
	 */
	public void writeIniValues(String section) {

		String[] items = getItems();
		// Only the first ten, most recent, entries are written.
		if (items.length > _maxIniValues) {
			String[] newItems = new String[_maxIniValues];
			System.arraycopy(items, 0, newItems, 0, _maxIniValues);
			items = newItems;
		}

		JPIniFileManager.getInstance().setIniValueTabbed( section, getName(), items );

	}

	/**
	 * Reads combo content from inifile.
	 * <p>
	 * @param section Description of Parameter
	 */
	public void readIniValues(String section) {

		String[] items = JPIniFileManager.getInstance().getIniStringListTabbed( section, getName(), null );
		// With no stored list, the combo is left untouched and the default is not inserted.
		if (items == null) {
			return;
		}

		setItems(items);
		// The default value is moved to the top, e.g. [x, d, y] becomes [d, x, y]. updateValue
		// then selects it.
		removeItem(_defaultValue);
		insertItemAt(_defaultValue, 0);
		updateValue();
		selectedItemChanged();

	}


	/**
	 * Reset combo box to the most recent item.
	 */
	public void updateValue() {
		if (getItemCount() > 0) {
			setSelectedIndex(0);
		}
	}

	/**
	 *
	 * @param e KeyEvent
	 */
	public void keyReleased(KeyEvent e) {
		// All three key events call textChanged, so one keystroke can notify the dialog up to
		// three times.
		textChanged();
	}

	/**
	 *
	 * @param e KeyEvent
	 */
	public void keyPressed(KeyEvent e) {
		textChanged();
	}

	/**
	 *
	 * @param e KeyEvent
	 */
	public void keyTyped(KeyEvent e) {
		textChanged();
	}

	/**
	 *
	 */
	public void textChanged() {
		Window window = JPUtil.getWindow(this);
		// Only a JPDialog window is told about text changes.
		if (window instanceof JPDialog) {
			((JPDialog)window).textChanged(getTextField());
		}
	}


	/***********************************************************************************************
	*
	*     Inner Class 			MyBasicComboBoxEditor
	*
	***********************************************************************************************/

	public static class MyBasicComboBoxEditor extends BasicComboBoxEditor {

		public MyBasicComboBoxEditor() {
			editor = new JTextField("", 9);
			// The border has no right edge.
			editor.setBorder(new MatteBorder(1, 1, 1, 0, Color.gray));
		}

	} // End of Inner Class 			MyBasicComboBoxEditor

}
