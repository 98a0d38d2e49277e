package com.klg.jclass.util.swing;

/**
 * Compares rows on their key column values: comparable values of the same class by compareTo,
 * other values by their text; a null value sorts first. Later key columns break ties of earlier
 * ones.
 */
public class DefaultRowComparator implements JCRowComparator {

	protected int[] keyColumns;

	/**
	 * 1 for ascending; subclasses multiply their result by it. The sort model reverses the rows
	 * itself, so it stays 1 here.
	 */
	protected int order = 1;

	public DefaultRowComparator(int keyColumn) {
		keyColumns = new int[] { keyColumn };
	}

	public void setKeyColumns(int[] keyColumns) {
		this.keyColumns = keyColumns;
	}

	public int compare(JCComparableRow row1, JCComparableRow row2) {
		for (int i = 0; i < keyColumns.length; i++) {
			int result = compareValues(row1.getValueAt(keyColumns[i]), row2.getValueAt(keyColumns[i]));
			if (result != 0)
				return order * result;
		}
		return 0;
	}

	protected int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null)
			return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
			return ((Comparable) o1).compareTo(o2);
		return o1.toString().compareTo(o2.toString());
	}
}
