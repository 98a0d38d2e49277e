package com.klg.jclass.util.swing;

import javax.swing.Icon;

/**
 * Holds the contract of a sortable table with the renderers of its column headers.
 */
public class JCSortableTable {

	/**
	 * A column header renderer that can show the sort direction.
	 */
	public interface SortableColumnHeader {

		/** Shows the icon, or hides the sort button when the icon is null. */
		public void setSortIcon(Icon icon);

		public boolean isSortButtonVisible();
	}
}
