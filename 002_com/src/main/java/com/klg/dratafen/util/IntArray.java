/*
 * Keeps a growable list of ints in a pool array, with next counting the slots in use. Capacity
 * only grows, either by doubling or to the exact size needed, and clear only resets the count.
 * Every append path calls setSize first when the pool is too small; setSize reallocates and copies
 * the used prefix.
 */
package com.klg.dratafen.util;

import java.util.Arrays;

public class IntArray
	implements Cloneable
{
	private int pool[];
	private int next;

	public IntArray(int initialcapacity)
	{
		// A capacity of zero or less becomes 8, so the doubling in addElement never starts from an
		// empty pool.
		pool = new int[initialcapacity <= 0 ? 8 : initialcapacity];
		next = 0;
	}

	public IntArray(int initialcapacity, IntArray values)
	{
		initialcapacity = (initialcapacity <= 0) ? 8 : initialcapacity;
		int capacity = (initialcapacity < values.size()) ? values.size() : initialcapacity;
		pool = new int[capacity];
		System.arraycopy(values.pool, 0, pool, 0, values.size());
		next = values.size();
	}

	public Object clone()
	{
		return new IntArray(pool.length, this);
	}

	public final int size()
	{
		return next;
	}

	public final void clear()
	{
		next = 0;
	}

	public final int elementAt(int i)
	{
		return pool[i];
	}

	public final int lastElement()
	{
		return pool[next - 1];
	}

	public final boolean isEmpty()
	{
		return next == 0;
	}

	public final void trimToSize()
	{
	}

	public final void setSize(int newSize)
	{
		if(newSize <= pool.length)
			return;
		int tmp[] = new int[newSize];
		int len = newSize < next ? newSize : next;
		System.arraycopy(pool, 0, tmp, 0, len);
		pool = tmp;
	}

	public final void addElement(int value)
	{
		if(next >= pool.length)
			setSize(next * 2);
		pool[next++] = value;
	}

	public final void addElementAt(int index, int value)
	{
		int len;
		// Doubles the capacity until it passes index; for example, capacity 8 with index 20 gives
		// 16, then 32. next then becomes index + 1, so any skipped slots count toward size().
		for(len = pool.length; index >= len; len *= 2);
		if(pool.length < len)
			setSize(len);
		pool[index] = value;
		next = next <= index ? index + 1 : next;
	}

	public final void addElements(int values[], int offset, int length)
	{
		if(length > 0)
		{
			if(next + length > pool.length)
				setSize(next * 2 <= next + length ? next + length : next * 2);
			System.arraycopy(values, offset, pool, next, length);
			next += length;
		}
	}

	public final void addElements(IntArray values, int offset, int length)
	{
		if(offset < 0 || offset + length > values.size())
		{
			throw new ArrayIndexOutOfBoundsException();
		}
		addElements(values.pool, offset, length);
	}

	public final void addAll(int a[])
	{
		int len = a.length;
		if(next + len > pool.length)
			setSize(next * 2 <= next + len ? next + len : next * 2);
		System.arraycopy(a, 0, pool, next, len);
		next += len;
	}

	public final void addAll(IntArray a)
	{
		int len = a.size();
		if(next + len > pool.length)
			setSize(next * 2 <= next + len ? next + len : next * 2);
		System.arraycopy(a.pool, 0, pool, next, len);
		next += len;
	}

	public final void setElementAt(int index, int value)
		throws ArrayIndexOutOfBoundsException
	{
		// Only existing positions can be set; to write past size(), use addElementAt.
		if(index >= next)
		{
			throw new ArrayIndexOutOfBoundsException();
		} else
		{
			pool[index] = value;
			return;
		}
	}

	public final int[] toArray()
	{
		if(next > 0)
		{
			int ary[] = new int[next];
			System.arraycopy(pool, 0, ary, 0, next);
			return ary;

		}
		else
		{
			return new int[0];
		}
	}

	public final void sort()
	{
		if(next > 0)
			Arrays.sort(pool, 0, next);
	}

	public int[] array()
	{
		// Returns the live pool, whose length is the capacity, not size().
		return pool;
	}
}
