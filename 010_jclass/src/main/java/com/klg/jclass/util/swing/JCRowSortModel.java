package com.klg.jclass.util.swing;

/**
 * A table model that can show its rows sorted on a column. The sort can be kept up to date
 * automatically, and a column can be sorted on other key columns than itself.
 */
public interface JCRowSortModel {

	public boolean getAutoSort();

	public void setAutoSort(boolean autoSort);

	/** Sets the columns compared when the given column is sorted. */
	public void setKeyColumns(int column, int[] keyColumns);

	public int[] getKeyColumns(int column);

	public boolean isDataSorted();

	/** Sorts the rows (true) or shows them in model order (false). */
	public void setDataSorted(boolean sorted);

	public int getSortColumn();

	public void setSortColumn(int column);

	/** 1 for ascending, -1 for descending. */
	public int getSortOrder();

	public void setSortOrder(int order);

	public void toggleSortOrder();
}
