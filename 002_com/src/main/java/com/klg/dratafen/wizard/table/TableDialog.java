/*
 * Lets the user edit a list of strings in a one-column table and returns the result when the
 * dialog closes. Because the dialog is modal, the constructor builds the components, loads the
 * values, centres the window and then blocks inside showDialog until OK or Cancel hides it. After
 * that the caller checks state and reads the rows through setValues or getString.
 * TableDialogActionListener opens a new dialog on each action. On OK it writes the edited rows
 * either into the text component, joined by the first delimiter, or into a list model.
 */
package com.klg.dratafen.wizard.table;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPJavaHelp;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.layouts.JPVerticalFlowLayout;
import com.klg.dratafen.wizard.FileCellEditor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

public class TableDialog extends JDialog implements ActionListener {

	protected BasicTableView table;
	protected BasicTableModel model;
	protected String delimiters;
	private JButton okButton;
	private JButton cancelButton;
	private JPButton insertButton;
	private JPButton deleteButton;
	private JButton helpButton;
	private JPButton moveUpButton;
	private JPButton moveDownButton;
	protected JTextComponent text;
	protected Vector values;
	protected String title;
	protected TableCellEditor editor;
	protected TableCellRenderer renderer;
	protected boolean state;
	protected String helpKey;

	/**
	 * Constructs a TableDialog with the specified title and parent.
	 */
	public TableDialog(Frame parent, String title, JTextComponent text, Vector values, String delimiters,
			TableCellEditor editor, TableCellRenderer renderer, String helpKey) {
		super(parent);
		init(title, text, values, delimiters, editor, renderer, helpKey);
	}

	/**
	 * Constructs a TableDialog with the specified title and parent.
	 */
	public TableDialog(Dialog parent, String title, JTextComponent text, Vector values, String delimiters,
			TableCellEditor editor, TableCellRenderer renderer, String helpKey) {
		super(parent);
		init(title, text, values, delimiters, editor, renderer, helpKey);
	}

	private void init(String newTitle, JTextComponent text, Vector values, String delimiters, TableCellEditor editor,
			TableCellRenderer renderer, String helpKey) {
		// State starts false and only the OK and Cancel buttons set it again. OK leaves it
		// true.
		state = false;
		setModal(true);
		this.delimiters = delimiters;
		title = newTitle;
		this.editor = editor;
		this.text = text;
		this.values = values;
		this.renderer = renderer;
		this.helpKey = helpKey;

		// The components must exist before setData, because setData fills the model that initTable
		// creates.
		init();
		setData(values);

		if (title != null) {
			setTitle(title);
		}

		pack();
		// Centres the dialog on the screen using its packed size. For example, a 1920-pixel-wide
		// screen and a 400-pixel-wide dialog give x = 960 - 200 = 760.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dlgDim = getSize();
		int x = (dim.width / 2) - (dlgDim.width / 2);
		int y = (dim.height / 2) - (dlgDim.height / 2);
		setBounds(x, y, dlgDim.width, dlgDim.height);
		setResizable(false);
		// On a modal dialog this call returns only after the dialog is hidden, so the constructor
		// itself blocks until the user closes it.
		showDialog();
	}

	protected void showDialog() {
		setVisible(true);
	}

	/**
	 * Processes action events occurring on this component.
	 * <P>
	 * Detects when the OK button is pressed and sets variable accordingly.
	 */
	public void actionPerformed(ActionEvent e) {
		// Ends any cell edit still in progress, so the text being typed reaches the model before
		// OK reads it or a row is moved.
		table.editingStopped(null);

		Object src = e.getSource();
		if ((src == okButton) || (src == cancelButton)) {
			state = e.getSource() == okButton;
			setVisible(false);
		}
		else {
			int row = table.getFirstSelectedRow();
			// Insert, delete and move all act on the selected row and do nothing when no row is
			// selected.
			if (row == -1) {
				return;
			}
			if (src == insertButton) {
				table.insertRow(row);
				table.setRowSelectionInterval(row, row);
				table.scrollRectToVisible(table.getCellRect(row, 0, false));
			}
			else if (src == deleteButton) {
				table.deleteRow(row);
				// Keeps the selection inside the shrunken table. For example, deleting row 11 of
				// 12 leaves 11 rows, so the selection goes to row 10. If the table is now empty,
				// the row is -1 and nothing is selected.
				row = Math.min(row, table.getRowCount() - 1);
				if (row >= 0) {
					table.setRowSelectionInterval(row, row);
					table.scrollRectToVisible(table.getCellRect(row, 0, false));
				}
			}
			else if (src == moveUpButton) {
				if (row == 0) {
					return;
				}
				int newRow = row - 1;
				if (newRow < 0) {
					return;
				}
				model.moveRow(row, newRow);
				table.setRowSelectionInterval(newRow, newRow);
				table.scrollRectToVisible(table.getCellRect(newRow, 0, false));
			}
			else if (src == moveDownButton) {
				int newRow = row + 1;
				// Moving the last row down would leave the table, so it is ignored.
				if (newRow > table.getModel().getRowCount() - 1) {
					return;
				}
				model.moveRow(row, newRow);
				table.setRowSelectionInterval(newRow, newRow);
				table.scrollRectToVisible(table.getCellRect(newRow, 0, false));
			}
		}
	}

	/**
	 * Creates a button panel.
	 */
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton();
		String key = JPResourceManager.getInstance().getLabel("ok");
		key = JPUtil.removeMnemonic(key, okButton);
		okButton.setText(key);
		buttonPanel.add(okButton);
		cancelButton = new JButton();
		key = JPResourceManager.getInstance().getLabel("cancel");
		key = JPUtil.removeMnemonic(key, cancelButton);
		cancelButton.setText(key);
		buttonPanel.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// The help button appears only when a help key is given and the resources map it to a help
		// id.
		if ((helpKey != null) && (JPResourceManager.getInstance().getHelp(helpKey) != null)) {
			helpButton = new JButton();
			key = JPResourceManager.getInstance().getLabel("help");
			key = JPUtil.removeMnemonic(key, helpButton);
			helpButton.setText(key);

			JPJavaHelp help = JPApplication.appl.getHelp();
			String id = JPResourceManager.getInstance().getHelp(helpKey);
			try {
				help.enableHelp(this, id);
				help.enableButtonHelp(id, helpButton);
				buttonPanel.add(helpButton);
			}
			catch (NullPointerException e) {
				// Just continue without help
			}
		}
		return buttonPanel;
	}

	/**
	 * Creates the row insert, delete control panel.
	 */
	protected JPanel createRowControlsPanel() {
		JPanel rowControlsPanel = new JPanel();
		rowControlsPanel.setLayout(new JPVerticalFlowLayout());
		insertButton = new JPButton(JPResourceManager.getInstance().getString("Insert"));
		rowControlsPanel.add(insertButton);
		deleteButton = new JPButton(JPResourceManager.getInstance().getString("Delete"));
		rowControlsPanel.add(deleteButton);
		moveUpButton = new JPButton(JPResourceManager.getInstance().getString("tableMoveUp"));
		rowControlsPanel.add(moveUpButton);
		moveDownButton = new JPButton(JPResourceManager.getInstance().getString("tableMoveDown"));
		rowControlsPanel.add(moveDownButton);

		insertButton.addActionListener(this);
		deleteButton.addActionListener(this);
		moveUpButton.addActionListener(this);
		moveDownButton.addActionListener(this);
		// The move buttons stay off until the selection listener registered in init() sees a
		// selected row that is not void.
		moveUpButton.setEnabled(false);
		moveDownButton.setEnabled(false);
		return rowControlsPanel;
	}

	/**
	 * Initializes the dialog.
	 */
	protected void init() {

		this.getContentPane().setLayout(new BorderLayout());
		initTable();

		JPanel center = createCentralPanel();
		getContentPane().add("Center", center);
		getContentPane().add("South", createButtonPanel());

		// Keeps the move buttons in step with the single selected row.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events while the selection is still changing and reacts
				// only to the final one.
				if (e.getValueIsAdjusting()) {
					return;
				}
				else {
					ListSelectionModel lsm = (ListSelectionModel) e.getSource();
					if (lsm.isSelectionEmpty()) {
						moveUpButton.setEnabled(false);
						moveDownButton.setEnabled(false);
					}
					else {
						int minSelectionIndex = lsm.getMinSelectionIndex();
						// A row the model reports as void cannot be moved, so both move buttons
						// are disabled for it.
						boolean enable = !model.isVoidRow(minSelectionIndex);
						moveUpButton.setEnabled(enable);
						moveDownButton.setEnabled(enable);
					}
				}
			}
		});

	}

	protected void initTable() {
		model = new BasicTableModel();
		// The dialog title doubles as the name of the only column.
		model.addColumn(title);

		// When no editor is supplied, a BasicCellEditor is used. The subclass below returns this
		// one editor for every cell.
		if (editor == null)
			editor = new BasicCellEditor();

		table = new BasicTableView(model) {
			public TableCellEditor getCellEditor(int row, int column) {
				return editor;
			}

			public TableCellRenderer getCellRenderer(int row, int column) {
				// Falls back to the table's normal renderer when no custom renderer was given.
				return (renderer != null ? renderer : super.getCellRenderer(row, column));
			}

			public TableRowHeader createDefaultTableRowHeader() {
				// Returning null gives this table no row header.
				return null;
			}

		};
		// The column is sized to match the text component, which must therefore not be null.
		table.getColumnModel().getColumn(0).setPreferredWidth(text.getPreferredSize().width);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		TableCellEditor ed = table.getCellEditor(0, 0);
		// A FileCellEditor is given this table through its callback.
		if (ed instanceof FileCellEditor) {
			((FileCellEditor) ed).getCallback().setTable(table);
		}

		Dimension dim = text.getPreferredSize();
		table.getColumnModel().getColumn(0).setPreferredWidth(dim.width);

		// The table shows the text component's width and a fixed 175-pixel height before
		// scrolling.
		Dimension newPref = new Dimension(dim.width, 175);
		table.setPreferredScrollableViewportSize(newPref);
	}

	protected JPanel createCentralPanel() {

		JScrollPane sp = new JScrollPane(table);

		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(new BorderLayout());
		centralPanel.setBorder(BorderFactory.createEtchedBorder());
		centralPanel.add(sp, BorderLayout.CENTER);
		centralPanel.add(createRowControlsPanel(), BorderLayout.EAST);
		return centralPanel;
	}

	public void setData(Vector paths) {

		int n = model.getRowCount();

		// Deletes from the last row down, so the indices still to be deleted stay valid after each
		// removal.
		for (int i = n - 1; i >= 0; i--) {
			model.deleteRow(i);
		}

		for (int i = 0; i < paths.size(); i++) {
			Vector rowData = new Vector();
			rowData.add(paths.get(i));
			model.addRow(rowData);
		}

		// always append at least one empty row
		do {
			model.addRow(model.createEmptyRow());
		} while (model.getRowCount() < 12);
	}

	public String getString() {

		StringBuffer sb = new StringBuffer();
		// Only the first character of delimiters is used, and delimiters must not be empty or
		// charAt(0) throws.
		char delimiter = delimiters.charAt(0);
		for (int i = 0; i < model.getRowCount(); i++) {
			String path = table.getValueAt(i, 0).toString().trim();
			// Blank rows are skipped and values are trimmed. For example, rows "a", " " and "b "
			// with ";" give "a;b".
			if (path.length() > 0) {
				if (sb.length() > 0) {
					sb.append(delimiter);
				}
				sb.append(path);
			}
		}
		return sb.toString();
	}

	public void setValues() {
		// Clears and refills the caller's own Vector in place, so whoever passed it in sees the
		// edited rows without blank entries.
		values.removeAllElements();
		for (int i = 0; i < model.getRowCount(); i++) {
			String path = table.getValueAt(i, 0).toString().trim();
			if (path.length() > 0) {
				values.add(path);
			}
		}
	}

	public Vector getValues() {
		// Returns the same Vector that was passed to the constructor and refilled by setValues.
		return values;
	}

	/**
	 * Builds a listener that can be attached to a button, for example, to open this dialog on
	 * demand.
	 */
	public static final ActionListener createTableDialogActionListener(JFrame parent, JTextComponent text,
			Vector values, String delimiters, String title, TableCellEditor editor, TableCellRenderer renderer,
			DefaultListModel listModel, String helpKey) {
		return new TableDialogActionListener(parent, text, values, delimiters, title, editor, renderer, listModel,
				helpKey);
	}

	/**
	 * Holds everything needed to open a fresh dialog on each action, then copies the result back
	 * to the caller.
	 */
	static final class TableDialogActionListener implements ActionListener {
		private String delimiters;
		private JTextComponent text;
		private String title;
		private TableCellEditor editor;
		private Vector values;
		private TableCellRenderer renderer;
		private DefaultListModel list;
		private String helpKey;
		private JFrame parent;

		public TableDialogActionListener(JFrame parent, JTextComponent text, Vector values, String delimiters,
				String title, TableCellEditor editor, TableCellRenderer renderer, DefaultListModel list,
				String helpKey) {
			this.text = text;
			this.delimiters = delimiters;
			this.title = title;
			this.editor = editor;
			this.values = values;
			this.renderer = renderer;
			this.list = list;
			this.helpKey = helpKey;
			this.parent = parent;
		}

		public void actionPerformed(ActionEvent ev) {
			TableDialog dlg = null;

			// Construction returns only after the modal dialog has been closed, so state already
			// reflects the user's choice.
			dlg = new TableDialog(parent, title, text, values, delimiters, editor, renderer, helpKey);
			if (dlg != null) {
				// Cancel leaves the values, the text and the list unchanged.
				if (dlg.state) {
					dlg.setValues();
					// With no list model, the rows are joined into the text component; otherwise
					// the list is rebuilt from the same values.
					if (list == null) {
						text.setText(dlg.getString());
					}
					else {
						list.removeAllElements();
						Vector v = dlg.getValues();
						for (int i = 0; i < v.size(); i++) {
							list.addElement(v.get(i));
						}
					}
				}
			}
		}
	}

}
