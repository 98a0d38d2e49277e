package com.klg.dratafen.util;

import java.util.Arrays;

/**
 * Heap sort, ascending. As a SortAlgorithm it sorts the range beginIdx..endIdx (inclusive) by the
 * comparator; sort(long[],int,int) sorts a range of longs by value.
 */
public class HeapSort extends SortAlgorithm
{
	protected void sort0(int beginIdx, int endIdx)
	{
		int n = endIdx - beginIdx + 1;
		for (int i = n / 2 - 1; i >= 0; i--)
			siftDown(beginIdx, i, n);
		for (int last = n - 1; last > 0; last--)
		{
			swap(beginIdx, beginIdx + last);
			siftDown(beginIdx, 0, last);
		}
	}

	// Moves heap element i (relative to base) down until neither child of the n-element heap is larger.
	private void siftDown(int base, int i, int n)
	{
		for (int child = 2 * i + 1; child < n; i = child, child = 2 * i + 1)
		{
			if (child + 1 < n && do_compare(base + child, base + child + 1) < 0)
				child++;
			if (do_compare(base + i, base + child) >= 0)
				return;
			swap(base + i, base + child);
		}
	}

	/**
	 * Sorts a[fromIdx] to a[toIdx - 1] ascending.
	 */
	public void sort(long[] a, int fromIdx, int toIdx)
	{
		Arrays.sort(a, fromIdx, toIdx);
	}
}
