package com.klg.dratafen.table;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPPopupMenu;
import com.raldaro.commonui.table.CommonTableColumn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JViewport;

/**
 * Tree table version of the table popup. A single column field holds the view index and then,
 * after setRowColumn, the model index.
 */
public class JPDefaultTreeTablePopupMenu extends JPPopupMenu {

	public static final String SHOW_HIDE_COLUMNS = "showHideColumns";
	public static final String HIDE_COLUMN = "hideColumn";
	public static final String SIZE_TO_FIT = "sizeToFit";
	public static final String SIZE_ALL_TO_FIT = "sizeAllToFit";
	
	protected JPTreeTable mTreeTable;
	protected int row;
	protected int column;

	public JPDefaultTreeTablePopupMenu(JPTreeTable treeTable) {
		mTreeTable = treeTable;
		addTableSpecificPopupItems();
		addDefaultPopupItems();
	}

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
		row = mTreeTable.rowAtPoint(p);
		if(row < 0) {
			Container parent = getParent();
			if(parent instanceof JViewport) {
				Point vp = ((JViewport) parent).getViewPosition();
				p.x += vp.x;
			}
		}
		// column is reused. It first holds the view index; when that is -1 it stays -1, so show
		// returns without opening.
		column = mTreeTable.columnAtPoint(p);
		if (column == -1) //return if clicking on empty space on header
			return;
		column = mTreeTable.getColumnModel().getColumn(column).getModelIndex();
	}

	public void show(Component invoker, int x, int y) {
		if (column == -1) //return if clicking on empty space on header
			return;

		// Item keys come from JPDefaultTablePopupMenu; they are the same strings as this class's
		// constants.
		if( mTreeTable.getRowCount() < 1 ) {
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
			boolean[] visible = mTreeTable.getColumnVisible();
			int visibleCount = 0;
			for( int i = 0; i < visible.length; i++ ) {
				if( visible[i] ) {
					visibleCount++;
				}
			}
			if(getItem( JPDefaultTablePopupMenu.HIDE_COLUMN ) != null) {
				getItem( JPDefaultTablePopupMenu.HIDE_COLUMN ).setEnabled( visibleCount > 1 );
			}
		}
		
		// Get the column name and replace any new line characters with spaces.
		String columnName = mTreeTable.getModel().getColumnName( column).replace( '\n', ' ');

		// Set the visible column name as the choice in the popup for hiding / resizing 
		if(getItem( JPDefaultTablePopupMenu.HIDE_COLUMN ) != null) {
			setText( JPDefaultTablePopupMenu.HIDE_COLUMN, JPResourceManager.getInstance().getMessage("hideColumn", columnName));
		}
		if(getItem( JPDefaultTablePopupMenu.SIZE_TO_FIT ) != null) {
			setText( JPDefaultTablePopupMenu.SIZE_TO_FIT, JPResourceManager.getInstance().getMessage("sizeToFit", columnName));
		}
		// This overrides the visible-count rule above: model column 0, the tree column, can never
		// be hidden. getItem is not null-checked here.
		if( column == 0 ) {
			// Tree column cannot be hidden
			getItem(JPDefaultTablePopupMenu.HIDE_COLUMN).setEnabled(false);
		} else {
			getItem(JPDefaultTablePopupMenu.HIDE_COLUMN).setEnabled(true);
		}
		// The menu is always placed on the tree table, not on the invoker passed in.
		super.show( mTreeTable, x, y);
	}

	public void actionPerformed( ActionEvent e ) {
		String command = e.getActionCommand();

		if( command.equals( JPDefaultTablePopupMenu.HIDE_COLUMN ))
		{
			((CommonTableColumn) mTreeTable.getColumnModel().getColumn( column )).setVisible( false );
		}
		else if( command.equals( JPDefaultTablePopupMenu.SIZE_TO_FIT ))
		{
			mTreeTable.doAutoFitColumn( column );
		}
		else if( command.equals( JPDefaultTablePopupMenu.SIZE_ALL_TO_FIT ))
		{
			mTreeTable.doExtendedAutoFit( true, false );
		}
		else if( command.equals( JPDefaultTablePopupMenu.SHOW_HIDE_COLUMNS ))
		{
			JPTableColumnsDialog.show( mTreeTable );
		}	
	}
}
