package com.klg.dratafen.table;

import com.raldaro.commonui.table.BaseTable;
import com.raldaro.commonui.table.FrozenRowsBaseTable;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

/**
 * This creates a base table with an optional frozen rows table placed above it.
 * 
 * <p>
 * The header of the frozen rows table must be the same as the non-scrolling portion of the base table. 
 * Pass the base table's TableModel to the constructor to obtain the correct headers upon creation. 
 * The popup menu of the base table will be used to get values to hide/size columns.
 */
public class JPFrozenRowsBaseTable extends FrozenRowsBaseTable {
	
	/**
	 * The popup is built on the base table, so hide and size actions act on the base table's
	 * columns.
	 */
	private JPDefaultTablePopupMenu popupMenu;
	
	/**
	 * Creates the frozen rows table for the given base table.
	 * 
	 * <p>
	 * In order to construct the base table properly, the headers for both, the frozen 
	 * rows table and the base table must be the same.  Therefore, the model used by both must be the same.
	 */
	public JPFrozenRowsBaseTable( TableModel model, BaseTable table ) {
		super( model, table );
		popupMenu = new JPDefaultTablePopupMenu( (JPDefaultTable) table );
		// Clicks in the frozen rows body open the same popup as the header.
		addMouseListener(new TablePopupMouseAdapter());
	}

	protected MouseAdapter createTableHeaderMouseListener() {
		return new JPBaseTableHeaderMouseListener();
	}

	public class JPBaseTableHeaderMouseListener extends BaseTable.BaseTableHeaderMouseListener {

		public JPBaseTableHeaderMouseListener() {
			super( JPFrozenRowsBaseTable.this);
		}


		protected void doHeaderMouseEvent(MouseEvent e) {
			// This method only ever sets isPopupTriggered to true. Once it is true, every later
			// header event reopens the popup.
			if(!isPopupTriggered) { 
				isPopupTriggered = e.isPopupTrigger();
			}
			if( isPopupTriggered ) { //popup menu
				popupMenu.setRowColumn( e.getX(), e.getY() );
				popupMenu.show(( Component )e.getSource(), e.getX(), e.getY() );
			}
		}
	}

	public class TablePopupMouseAdapter extends MouseAdapter {

		/**
		 * Both press and release are checked because platforms differ in which event reports the
		 * popup trigger.
		 */
		public void mousePressed(MouseEvent e) {
			checkPopupTrigger( e );
		}

		public void mouseReleased(MouseEvent e) {
			checkPopupTrigger( e );
		}

		protected void checkPopupTrigger( MouseEvent e ) {
			if( e.isPopupTrigger() ) {
				// The coordinates are relative to the event source and are passed unchanged to the
				// base table lookups.
				popupMenu.setRowColumn( e.getX(), e.getY() );
				popupMenu.show(( Component ) e.getSource(), e.getX(), e.getY() );
			}
		}
	}

}
