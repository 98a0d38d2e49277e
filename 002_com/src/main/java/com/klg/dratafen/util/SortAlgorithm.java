/*
 * Base class for sort routines that work on positions rather than on elements; subclasses
 * implement sort0 using do_compare and swap. When an indexes array is supplied, it is filled with
 * identity positions over the range, and swap reorders that array while the list keeps its
 * original order. Without an indexes array, swap exchanges the elements in the list itself.
 */
package com.klg.dratafen.util;

import java.util.Comparator;

public abstract class SortAlgorithm
{
	protected SortSource	source_;
	protected Object		list_[];
	protected Comparator	compare_;
	protected int[]			indexes_;

	public synchronized void sort(Object[] list, Comparator compare, int[] indexes,
									int beginIdx, int endIdx, int endBound) {
		// Clearing source_ makes getElement and setElement read and write the array directly.
		source_ = null;
		list_ = list;
		doSort(compare, indexes, beginIdx, endIdx, endBound);
	}

	protected void doSort(Comparator compare, int[] indexes,
									int beginIdx, int endIdx, int endBound) {
		compare_ = compare;
		indexes_ = indexes;
		if (indexes_ != null) {
			for (int ii=Math.max(0, beginIdx) ; ii<=endIdx && ii < endBound ; ii++)
				indexes_[ii] = ii;
		}

		// The range is clipped to 0..endBound-1; for example, begin -3, end 20 and bound 10 sort
		// positions 0 to 9.
		sort0(Math.max(0, beginIdx), Math.min(endIdx, endBound-1));
	}

	protected Object getElement(int index) {
		Object retVal = null;
		if (source_ != null)
			retVal = source_.elementAt(index);
		else
			retVal = list_[index];

		return retVal;
	}

	protected void setElement(int index, Object newElement) {
		if (source_ != null)
			source_.setElementAt(newElement, index);
		else
			list_[index] = newElement;
	}

	protected int do_compare(int i, int j) {
		int c;
        if (indexes_ == null)
            c = compare_.compare(getElement(i), getElement(j));
        else
            c = compare_.compare(getElement(indexes_[i]), getElement(indexes_[j]));
  		return c;
  	}

  	protected final void swap(int i, int j) {
        if (indexes_ == null) {
			Object t = getElement(i);
			setElement(i, getElement(j));
			setElement(j, t);
		}
		else {
			int t = indexes_[i];
			indexes_[i] = indexes_[j];
			indexes_[j] = t;
		}
	}

	abstract protected void sort0(int beginIdx, int endIdx);
}
