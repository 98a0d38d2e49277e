package com.klg.dratafen.wizard.table;

import com.klg.dratafen.JPResourceManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Introduces the concept of a row headers with drag and drop and popup menus.
 */
public class TableRowHeader extends JTableHeader implements ActionListener {
	static final int NO_ROW = -1;
	private static final String uiClassID = "TableRowHeaderUI";
	private static final String uiClassName = "com.klg.dratafen.wizard.table.TableRowHeaderUI";

	/**
	 * This is the width of every header rectangle returned by getRowHeaderRect.
	 */
	private int preferredWidth = 16;
	/**
	 * The localized labels double as action commands that actionPerformed compares, so the two
	 * labels must differ.
	 */
	private static final String INSERT = JPResourceManager.getInstance().getString("Insert");
	private static final String DELETE = JPResourceManager.getInstance().getString("Delete");

	/** the row the user is currently dragging */
	private transient int draggedRow;
	/** popup menu, may be null */
	protected transient JPopupMenu popup;
	private transient MouseAdapter mouseAdapter;
	/** row that has been clicked on for the context menu */
	protected transient int rowClicked = NO_ROW;

	/**
	 * constructs a <code>TableRowHeader</code> object.
	 */
	public TableRowHeader() {
		super();
		// JTableHeader's constructor has already run initializeLocalVars, which added the mouse
		// adapter and the popup and allowed reordering, so it is not run a second time here.
		updateUI();
	}

	/**
	 * @see java.awt.event.ActionListener
	 */
	public void actionPerformed(ActionEvent e) {
		// Acts on the row recorded at the last mouse press. The table must be a BasicTableView, or
		// the cast throws.
		if (e.getActionCommand().equals(INSERT))
			((BasicTableView) getTable()).insertRow(rowClicked);
		else if (e.getActionCommand().equals(DELETE)) ((BasicTableView) getTable()).deleteRow(rowClicked);
	}

	/**
	 * The renderer always clears its text, so only the header border is drawn.
	 */
	protected TableCellRenderer createDefaultRenderer() {
		DefaultTableCellRenderer label = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				setText(null);
				return this;
			}
		};
		label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		label.setHorizontalAlignment(JLabel.CENTER);
		return label;
	}

	/**
	 * not supported for row headers; use getDraggedRow() instead.
	 */
	public TableColumn getDraggedColumn() {
		throw new RuntimeException("don't call this -call getDraggedRow()!");
	}

	/**
	 * @return the dragged row, or NO_ROW if no row is being dragged
	 */
	public int getDraggedRow() {
		return draggedRow;
	}

	/**
	 * @return the preferred width of the row header
	 */
	public int getPreferredWidth() {
		return preferredWidth;
	}

	/**
	 * not supported; rows can't be resized.
	 */
	public TableColumn getResizingColumn() {
		throw new RuntimeException("don't call this - can't resize rows right now");
	}

	/**
	 * does the same thing as rowAtPoint().
	 * @param location the point, in the row header's coordinates, to get the row at
	 */
	public int getRowAt(Point location) {
		return table.rowAtPoint(location);
	}

	/**
	 * @param yPosition the y-position at which to find a row
	 * @return the row at yPosition
	 */
	public int getRowAt(int yPosition) {
		// Returns -1 when yPosition lies outside every row.
		return table.rowAtPoint(new Point(1, yPosition));

	}

	/**
	 * @param row the row whose header is being queried
	 * @return the row header for the passed in row.
	 */
	public Rectangle getRowHeaderRect(int row) {
		// Height and y come from the table cell including spacing. The width is replaced by the
		// header width.
		Rectangle r = table.getCellRect(row, 0, true);
		r.width = getPreferredWidth();
		return r;
	}

	/**
	 * @return the parent JTable
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * doesn't make sense to have tool tips for row headers, hence override this too.
	 */
	public String getToolTipText(MouseEvent event) {
		return null;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public int getDraggedDistance() {
		return draggedDistance;
	}

	// group common initialization code.
	protected void initializeLocalVars() {
		setOpaque(true);
		table = null;
		// Assigned directly, since setReorderingAllowed would dereference the table, which was just
		// set to null.
		reorderingAllowed = true;
		draggedRow = NO_ROW;
		draggedDistance = 0;
		updateTableInRealTime = true;
		ToolTipManager.sharedInstance().registerComponent(this);
		setDefaultRenderer(createDefaultRenderer());
		mouseAdapter = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Recorded on every press, not only right clicks. It is -1 when the press is below
				// the last row.
				rowClicked = getTable().rowAtPoint(new Point(e.getX(), e.getY()));
				if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
					maybeShowPopup(e);
				}
			}
		};
		popup = createPopup();
		add(popup);

		addMouseListener(mouseAdapter);
	}

	/**
	 * @return a vanilla popup menu for this row header. You might override this
	 */
	public JPopupMenu createPopup() {
		JPopupMenu tempPopup = new JPopupMenu();
		JMenuItem mi = new JMenuItem(INSERT);
		tempPopup.add(mi);
		mi.addActionListener(this);
		mi = new JMenuItem(DELETE);
		mi.addActionListener(this);
		tempPopup.add(mi);
		return tempPopup;
	}

	/**
	 * shows the popup if the clicked row is valid
	 * @param e the mouse event
	 */
	public void maybeShowPopup(MouseEvent e) {
		// Shows no popup when the pressed point is outside every row.
		if (rowClicked < 0 || rowClicked >= getTable().getRowCount()) return;
		setupPopup(e);
	}

	/**
	 * given a mouse event, setup the popup menu. Override this if you want a custom popup menu
	 * @param e the mouse event
	 */
	public void setupPopup(MouseEvent e) {
		popup.pack();
		popup.show(this, e.getX(), e.getY());
	}

	/**
	 * moves a row to another row. This works regardless of the editing state of the table. It doesn't try to be smart
	 * about avoiding edit states or anything. So be careful if you call this while the user is editing something!
	 * @param src the row who's being moved.
	 * @param dest the row to move <code>src</code> to.
	 */
	public void moveRow(int src, int dest) {
		// check if its a valid table model
		TableModel model = getTable().getModel();
		// The model must implement RowMovable, or a RuntimeException is thrown.
		if (!(model instanceof RowMovable)) { throw new RuntimeException(
				"can't move row; table model doesn't support it"); }
		((RowMovable) model).moveRow(src, dest);
	}

	public void setDraggedDistance(int x) {
		draggedDistance = x;
	}

	public void setDraggedRow(int row) {
		draggedRow = row;
	}

	/**
	 * if you want to turn on reordering, your model must implement RowMovable
	 */
	public void setReorderingAllowed(boolean reorderingAllowed) {
		// check if its a valid table model
		if (!(table.getModel() instanceof RowMovable)) { throw new RuntimeException(
				"illegal model type - doesn't support row reordering"); }
		super.setReorderingAllowed(reorderingAllowed);
	}

	/**
	 * reordering stays off while the table's model is not RowMovable, so a drag never reaches moveRow
	 */
	public boolean getReorderingAllowed() {
		return reorderingAllowed && table != null && table.getModel() instanceof RowMovable;
	}

	public void updateUI() {
		// The UI class name must be registered before super.updateUI looks up the UI for
		// uiClassID.
		UIManager.put(uiClassID, uiClassName);
		super.updateUI();
	}

}
