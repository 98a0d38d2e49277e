package com.klg.dratafen.table;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPPopupMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JViewport;

/**
 * Popup for a JPDefaultTable header and body. setRowColumn must run before show so the stored
 * columns match the click that opened the menu.
 */
public class JPDefaultTablePopupMenu extends JPPopupMenu {

	public static final String SHOW_HIDE_COLUMNS = "showHideColumns";
	public static final String HIDE_COLUMN = "hideColumn";
	public static final String SIZE_TO_FIT = "sizeToFit";
	public static final String SIZE_ALL_TO_FIT = "sizeAllToFit";
	
	protected JPDefaultTable mTable;

	// row - view row, column - model column

	protected int row;
	protected int column;
	protected int visibleColumn;

	public JPDefaultTablePopupMenu(JPDefaultTable table) {
		mTable = table;
		addTableSpecificPopupItems();
		addDefaultPopupItems();
	}

	/**
	 * Called after addTableSpecificPopupItems, so the separator is added only when a subclass has
	 * already put items in the menu.
	 */
	public void addDefaultPopupItems() {
		List<String> items = new ArrayList<String>(5);
		if(getComponentCount() > 0) {
			items.add("-");
		}
       	items.add(SHOW_HIDE_COLUMNS);
       	items.add(HIDE_COLUMN);
		items.add(SIZE_TO_FIT);
       	items.add(SIZE_ALL_TO_FIT);
		addItems(items.toArray(new String[items.size()]));
	}

	/**
	 * Adds popup menu items that are related to the table base.
	 * Subclasses should override this method if there are any additional
	 * menu items they want added to the popup.
	 */
	public void addTableSpecificPopupItems() {
	}

	/**
	 * Stores the row and column where the mouse was pressed.
	 */
	protected void setRowColumn(int x, int y) {
		Point p = new Point( x, y);
		row = mTable.rowAtPoint(p);
		// When the point hits no row and the popup's parent is a JViewport, x is shifted by the
		// view position before the column lookup. The y value is left unchanged.
		if(row < 0) {
			Container parent = getParent();
			if(parent instanceof JViewport) {
				Point vp = ((JViewport) parent).getViewPosition();
				p.x += vp.x;
			}
		}
		visibleColumn = mTable.columnAtPoint(p);
		// On -1, column keeps its old value and show returns early.
		if (visibleColumn == -1) //return if clicking on empty space on header
			return;
		// visibleColumn is the view index, used by actionPerformed. column is the model index,
		// used by show to look up the name.
		column = mTable.getColumnModel().getColumn(visibleColumn).getModelIndex();
	}

	public void show(Component invoker, int x, int y) {
		if (visibleColumn == -1) //return if clicking on empty space on header
			return;

		// With no rows, "size all" and "show/hide columns" are disabled. HIDE_COLUMN keeps
		// whatever enabled state it last had.
		if( mTable.getRowCount() < 1 ) {
			if(getItem( JPDefaultTablePopupMenu.SIZE_ALL_TO_FIT ) != null) {
				getItem( JPDefaultTablePopupMenu.SIZE_ALL_TO_FIT ).setEnabled( false );
			}
			if(getItem( JPDefaultTablePopupMenu.SHOW_HIDE_COLUMNS ) != null) {
				getItem( JPDefaultTablePopupMenu.SHOW_HIDE_COLUMNS ).setEnabled( false );
			}
		} else {
			if(getItem( JPDefaultTablePopupMenu.SIZE_ALL_TO_FIT ) != null) {
				getItem( JPDefaultTablePopupMenu.SIZE_ALL_TO_FIT ).setEnabled( true );
			}
			if(getItem( JPDefaultTablePopupMenu.SHOW_HIDE_COLUMNS ) != null) {
				getItem( JPDefaultTablePopupMenu.SHOW_HIDE_COLUMNS ).setEnabled( true );
			}
			//count number of visible columns
			boolean[] visible = mTable.getColumnVisible();
			int visibleCount = 0;
			for( int i = 0; i < visible.length; i++ ) {
				if( visible[i] ) {
					visibleCount++;
				}
			}

			// Hiding stays disabled while only one column is visible, so the last visible column
			// can't be hidden.
			if(getItem( JPDefaultTablePopupMenu.HIDE_COLUMN ) != null) {
				getItem( JPDefaultTablePopupMenu.HIDE_COLUMN ).setEnabled( visibleCount > 1 );
			}
		}
		
		int columnID = mTable.getTableModel().getColumnID( column);
		String columnName;
		// Column IDs 0 and 77 take their label from resource strings instead of the model's column
		// name.
		if(columnID == 0)
			columnName = JPResourceManager.getInstance().getString("VisibilityColumnShowHideName");
		else if( columnID == 77 ) {
			columnName = JPResourceManager.getInstance().getString("RecursiveInfoShowHideName");
		}
		else {
			// Get the column name and replace any new line characters with spaces.
			columnName = mTable.getModel().getColumnName( column).replace( '\n', ' ');
		}
		// Set the visible column name as the choice in the popup for hiding / resizing 

		if(getItem( JPDefaultTablePopupMenu.HIDE_COLUMN ) != null) {
			setText( JPDefaultTablePopupMenu.HIDE_COLUMN, JPResourceManager.getInstance().getMessage("hideColumn", columnName));
		}
		if(getItem( JPDefaultTablePopupMenu.SIZE_TO_FIT ) != null) {
			setText( JPDefaultTablePopupMenu.SIZE_TO_FIT, JPResourceManager.getInstance().getMessage("sizeToFit", columnName));
		}
		// The menu is always placed on the table, not on the invoker passed in; x and y are used
		// unchanged.
		super.show( mTable, x, y);
	}

	/**
	 * When an item is selected from the popup menu.
	 * @param e the action event representing the selection
	 */
	public void actionPerformed( ActionEvent e ) {
		String command = e.getActionCommand();

		if( command.equals( JPDefaultTablePopupMenu.HIDE_COLUMN ))
		{
			mTable.hideColumn( visibleColumn );
		}
		else if( command.equals( JPDefaultTablePopupMenu.SIZE_TO_FIT ))
		{
			mTable.doAutoFitColumn( visibleColumn );
		}
		else if( command.equals( JPDefaultTablePopupMenu.SIZE_ALL_TO_FIT ))
		{
			mTable.doExtendedAutoFit( true, false );
		}
		else if( command.equals( JPDefaultTablePopupMenu.SHOW_HIDE_COLUMNS ))
		{
			JPTableColumnsDialog.show( mTable );
		}	
	}
}
