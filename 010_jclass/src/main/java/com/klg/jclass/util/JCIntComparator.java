package com.klg.jclass.util;

/**
 * Compares two items known by their indices.
 */
public interface JCIntComparator {

	/**
	 * Returns a negative number, zero or a positive number as the first item sorts before, with
	 * or after the second.
	 */
	public int compare(int index1, int index2);
}
