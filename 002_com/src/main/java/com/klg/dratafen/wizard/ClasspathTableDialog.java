/*
 * Shows an editable two-column table of classpath entries, where each entry has a checkbox that
 * marks it as a J2SE element, and writes the accepted result back to a text field or a list. A
 * factory-made ActionListener builds the dialog from the caller's values and selected-element
 * Vector, and the constructor ticks the rows whose entry is in that Vector. When the dialog ends
 * with state set, setValues rebuilds values, the caller's j2seElements Vector and
 * selectedElementsMap from the table. getString or getValues then feed the target component. Blank
 * rows act as empty slots and are skipped when results are collected.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.ConsoleMainFrame;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.components.JPTextArea;
import com.klg.dratafen.util.OSUtilities;
import com.klg.dratafen.wizard.table.BasicCellEditor;
import com.klg.dratafen.wizard.table.BasicTableModel;
import com.klg.dratafen.wizard.table.BasicTableView;
import com.klg.dratafen.wizard.table.TableDialog;
import com.klg.dratafen.wizard.table.TableRowHeader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

public class ClasspathTableDialog extends TableDialog {
	protected JPButton addWorkingDirButton;
	protected JPButton addEnvVarButton;
	protected JTextField workingDirField;
	protected TableCellRenderer enabledRenderer;
	protected BasicCellEditor enabledEditor;
	/**
	 * Keys and values are the same entry string, so the map works as a set of ticked entries for
	 * quick lookup while rows are marked.
	 */
	protected HashMap selectedElementsMap;
	/**
	 * This is the Vector passed to the constructor, not a copy: setValues clears and refills it in
	 * place, so the caller sees the ticked entries after the dialog ends.
	 */
	protected Vector j2seElements;

	/**
	 * Index of the checkbox column, used both as a table column and as the position of the Boolean
	 * in each row Vector.
	 */
	private static final int FILTERS_COL = 0;

	/**
	 * Index of the entry-text column, and also the position of the entry in each row Vector built
	 * by setData and actionPerformed.
	 */
	private static final int ITEM_COL = 1;

	public ClasspathTableDialog(Frame parent, String title, JTextComponent text, Vector initialValues, Vector j2seElements, String delimiters, TableCellEditor editor, TableCellRenderer renderer, JTextField workingDirField, String name) {
		super(parent, title, text, initialValues, delimiters, editor, renderer, name);
		this.j2seElements = j2seElements;
		selectedElementsMap = new HashMap();
		// Fills the lookup set from the selected elements before any row is marked.
		for (int i = 0; i < j2seElements.size(); i++)
			selectedElementsMap.put(j2seElements.get(i), j2seElements.get(i));
		// The same index is used for initialValues and the table row, so row i is ticked when
		// element i of initialValues is a selected element. For example, initialValues [a.jar,
		// b.jar] with j2seElements [b.jar] ticks only row 1.
		for (int i = 0; i < initialValues.size(); i++) {
			model.setValueAt(selectedElementsMap.containsKey(initialValues.get(i)) ? Boolean.TRUE : Boolean.FALSE, i, FILTERS_COL);
		}
		int space = com.klg.dratafen.wizard.Utils.enSpace(table);
		TableColumn tc = table.getColumnModel().getColumn(FILTERS_COL);
		// Gives the checkbox column about three en-widths, leaving the rest of the width to the
		// entry column.
		tc.setPreferredWidth(space * 3);
		this.workingDirField = workingDirField;
		// Reads addWorkingDirButton, which only createCentralPanel assigns, so that panel must
		// already be built at this point. A null or blank working directory leaves nothing to
		// insert, so the button is turned off.
		if ((this.workingDirField.getText() == null) || (this.workingDirField.getText().trim().length() == 0)) {
			addWorkingDirButton.setEnabled(false);
		}
		setSize(580, 380);
		// The dialog is shown from the constructor itself; the action listener reads dialog.state
		// as soon as construction returns.
		setVisible(true);
	}

	/**
	 * Does nothing, because sizing and showing happen in the constructor.
	 */
	public void showDialog() {
	}

	/**
	 * Builds the two-column model and a table whose checkbox column always uses its own checkbox
	 * renderer and editor. The entry column uses the supplied editor, or a new BasicCellEditor
	 * when none was given, and the supplied renderer or the table's default.
	 */
	protected void initTable() {
		model = new ClasspathTableModel();
		if (editor == null) {
			editor = new BasicCellEditor();
		}
		enabledRenderer = new BasicCellEditor(new JCheckBox());
		enabledEditor = new BasicCellEditor(new JCheckBox());
		table = new BasicTableView(model) {

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				return column == FILTERS_COL ? enabledEditor : editor;
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == FILTERS_COL)
					return enabledRenderer;
				return renderer != null ? renderer : super.getCellRenderer(row, column);
			}

			@Override
			public TableRowHeader createDefaultTableRowHeader() {
				return null;
			}
		};

		TableColumn tc = table.getColumnModel().getColumn(ITEM_COL);
		tc.setPreferredWidth(text.getPreferredSize().width);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Goes through the overridden getCellEditor for the entry column; when that editor is a
		// FileCellEditor, its callback is pointed at this table.
		TableCellEditor tce = table.getCellEditor(0, ITEM_COL);
		if (tce instanceof FileCellEditor) {
			FileCellEditor fce = (FileCellEditor) tce;
			fce.getCallback().setTable(table);
		}
		Dimension size = text.getPreferredSize();
		table.getColumnModel().getColumn(ITEM_COL).setPreferredWidth(size.width);
		// The width follows the text component's preferred width, and the visible height is fixed
		// at 175 pixels.
		size = new Dimension(size.width, 175);
		table.setPreferredScrollableViewportSize(size);
	}

	@Override
	public void setValues() {
		values.removeAllElements();
		j2seElements.removeAllElements();
		selectedElementsMap.clear();
		for (int i = 0; i < model.getRowCount(); i++) {
			String str = table.getValueAt(i, ITEM_COL).toString().trim();
			if (str.length() > 0) {
				values.add(str);
				// The cast expects column 0 to hold a Boolean, which setData, createEmptyRow and
				// actionPerformed all store.
				if (((Boolean) table.getValueAt(i, FILTERS_COL)).booleanValue()) {
					selectedElementsMap.put(str, str);
					j2seElements.add(str);
				}
			}
		}
	}

	@Override
	public void setData(Vector data) {
		for (int i = model.getRowCount() - 1; i >= 0; i--) {
			model.deleteRow(i);
		}
		for (int i = 0; i < data.size(); i++) {
			Vector row = new Vector();
			row.add(Boolean.FALSE);
			row.add(data.get(i));
			model.addRow(row);
		}
		// The do-while always adds at least one blank row and then pads up to 12 rows. Three data
		// rows get 9 blanks; 15 data rows get a single blank, for 16 in total.
		do {
			model.addRow(model.createEmptyRow());
		} while (model.getRowCount() < 12);
	}

	@Override
	public JPanel createCentralPanel() {
		JScrollPane sp = new JScrollPane(table);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.add(sp, BorderLayout.CENTER);
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		bottomPanel.add(addWorkingDirButton = new JPButton(JPResourceManager.getInstance().getString("AddWorkingDir") //$NON-NLS-1$
		));
		bottomPanel.add(addEnvVarButton = new JPButton(JPResourceManager.getInstance().getString("AddClasspathEnvVar") //$NON-NLS-1$
		));
		// The dialog itself handles both buttons in actionPerformed.
		addWorkingDirButton.addActionListener(this);
		addEnvVarButton.addActionListener(this);
		panel.add(bottomPanel, BorderLayout.SOUTH);
		panel.add(createRowControlsPanel(), BorderLayout.EAST);
		Font font = new Font("Dialog", Font.PLAIN, 12); //$NON-NLS-1$
		JPTextArea infoLabel = new JPTextArea("J2SEElementsHint", 20, false); //$NON-NLS-1$
		infoLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		infoLabel.setFont(font);
		// Uses the panel's background so the hint reads as a label rather than an input field.
		infoLabel.setBackground(panel.getBackground());
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(infoLabel);
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.add(headerPanel, BorderLayout.NORTH);
		northPanel.add(panel, BorderLayout.CENTER);
		return northPanel;
	}

	@Override
	public String getString() {
		StringBuffer sb = new StringBuffer();
		char delimiter = delimiters.charAt(0);
		for (int i = 0; i < model.getRowCount(); i++) {
			String str = table.getValueAt(i, ITEM_COL).toString().trim();
			if (str.length() > 0) {
				// Adds a separator only between entries, never before the first one.
				if (sb.length() > 0) {

					sb.append(delimiter);
				}
				sb.append(str);
			}
		}
		return sb.toString();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if ((source == addWorkingDirButton) || (source == addEnvVarButton)) {
			// Ends any cell edit in progress, so a half-typed value is stored before a row is
			// written.
			table.editingStopped(null);
			Vector row = new Vector();
			row.add(Boolean.FALSE);
			if (source == addWorkingDirButton) {
				row.add(workingDirField.getText().trim());
			} else {
				// Inserts the CLASSPATH reference in the form used by the running OS;
				// isCellEditable keeps such rows from being ticked.
				if (OSUtilities.isWindows) {
					row.add("%CLASSPATH%"); //$NON-NLS-1$
				} else {
					row.add("${CLASSPATH}"); //$NON-NLS-1$
				}
			}
			boolean found = false;
			int rowIndex = 0;
			// Finds the first row whose entry is blank and fills it in place, so padding rows from
			// setData are used before the table grows. A new row is appended only when no row is
			// blank.
			for (rowIndex = 0; rowIndex < model.getRowCount(); rowIndex++) {
				if (model.isVoidRow(rowIndex)) {
					found = true;
					break;
				}
			}
			if (found) {
				// FILTERS_COL and ITEM_COL double as positions in the row Vector built above.
				model.setValueAt(row.get(FILTERS_COL), rowIndex, FILTERS_COL);
				model.setValueAt(row.get(ITEM_COL), rowIndex, ITEM_COL);
			} else {
				model.addRow(row);
			}
		} else {
			super.actionPerformed(evt);
		}
	}

	/**
	 * Returns a listener that opens the dialog and, when the dialog ends with state set, writes
	 * the joined string into text.
	 */
	public static final ActionListener createClasspathTableDialogActionListener(JTextComponent text, Vector values, Vector selectedElements, String delimiters, String title, TableCellEditor cellEditor, TableCellRenderer cellRenderer, JTextField workingDirField) {
		return new ClasspathTableDialogActionListener(text, values, selectedElements, delimiters, title, cellEditor, cellRenderer, workingDirField);
	}

	/**
	 * Works like the first factory, but the accepted entries replace the contents of list, and
	 * text is not set.
	 */
	public static final ActionListener createClasspathTableDialogActionListener(JTextComponent text, Vector values, Vector selectedElements, String delimiters, String title, TableCellEditor cellEditor, TableCellRenderer cellRenderer, JTextField workingDirField, DefaultListModel list) {
		return new ClasspathTableDialogActionListener(text, values, selectedElements, delimiters, title, cellEditor, cellRenderer, workingDirField, list);
	}

	/**
	 * Holds the arguments and creates a new dialog on each action. selectedElements is the
	 * caller's Vector, so setValues updates it in place.
	 */
	static final class ClasspathTableDialogActionListener implements ActionListener {

		private String delimiters;
		private JTextComponent text;
		private String title;
		private TableCellEditor editor;
		private Vector values;
		private TableCellRenderer renderer;
		private JTextField workingDir;
		/**
		 * Null when the first constructor is used; actionPerformed then writes to text instead.
		 */
		private DefaultListModel list;
		private Vector selectedElements;

		public ClasspathTableDialogActionListener(JTextComponent text, Vector values, Vector selectedElements, String delimiters, String title, TableCellEditor cellEditor, TableCellRenderer cellRenderer, JTextField workingDirField) {

			this.text = text;
			this.delimiters = delimiters;
			this.title = title;
			this.editor = cellEditor;
			this.values = values;
			this.selectedElements = selectedElements;
			this.renderer = cellRenderer;
			this.workingDir = workingDirField;
		}

		public ClasspathTableDialogActionListener(JTextComponent text, Vector values, Vector selectedElements, String delimiters, String title, TableCellEditor cellEditor, TableCellRenderer cellRenderer, JTextField workingDirField, DefaultListModel list) {
			this.text = text;
			this.delimiters = delimiters;
			this.title = title;
			this.editor = cellEditor;
			this.values = values;
			this.selectedElements = selectedElements;
			this.renderer = cellRenderer;
			this.workingDir = workingDirField;
			this.list = list;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ClasspathTableDialog dialog = null;
			ConsoleMainFrame frame = DrataFen.app.getTopFrame();
			while (frame != null) {
				if (frame instanceof Frame) {
					dialog = new ClasspathTableDialog(frame, title, text, values, selectedElements, delimiters, editor, renderer, workingDir, "Classpath"); //$NON-NLS-1$
					break;
				}
			}
			if ((dialog != null) && dialog.state) {
				// setValues fills the values that getValues reads back below, and updates
				// selectedElements.
				dialog.setValues();
				if (list == null) {
					text.setText(dialog.getString());
				} else {
					// The list is cleared and refilled, in table order, with the non-blank
					// entries.
					list.removeAllElements();
					Vector values = dialog.getValues();
					for (int i = 0; i < values.size(); i++)
						list.addElement(values.get(i));
				}
			}
		}
	}

	/**
	 * Inner class so it can read the dialog's title and table.
	 */
	class ClasspathTableModel extends BasicTableModel {
		public ClasspathTableModel() {
			addColumns();
		}

		@Override
		public void addColumns() {
			// The checkbox column has an empty header, and the entry column is titled with the
			// dialog title.
			addColumn(""); //$NON-NLS-1$
			addColumn(title);
		}

		@Override
		public boolean isVoidRow(int rowIndex) {
			Object object = getValueAt(rowIndex, ITEM_COL);
			return (object == null) || (object.toString().trim().length() <= 0);
		}

		@Override
		public Vector createEmptyRow() {
			Vector row = new Vector();
			row.add(Boolean.FALSE);
			row.add(""); //$NON-NLS-1$
			return row;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == FILTERS_COL) {
				String str = table.getValueAt(row, ITEM_COL).toString().trim();
				return !((str.length() == 0) || str.equals("%CLASSPATH%") || str.equals("${CLASSPATH}")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return true;
		}
	}
}
