package com.klg.jclass.util.swing;

/**
 * Orders table rows on a list of key columns.
 */
public interface JCRowComparator {

	public int compare(JCComparableRow row1, JCComparableRow row2);

	/** The columns compared, most significant first. */
	public void setKeyColumns(int[] keyColumns);
}
