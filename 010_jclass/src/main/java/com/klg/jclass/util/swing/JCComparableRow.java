package com.klg.jclass.util.swing;

/**
 * One row of a table model, as seen by a row comparator.
 */
public interface JCComparableRow {

	/** The row's index in the model. */
	public int getRowIndex();

	public Object getValueAt(int column);
}
