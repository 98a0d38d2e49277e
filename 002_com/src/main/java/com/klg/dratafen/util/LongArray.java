/*
 * Holds a growable list of longs in a pool array, where next is the count of slots in use and
 * everything after it is spare capacity. Appends grow the pool through setSize, which only ever
 * enlarges it and copies the used prefix. clear keeps the capacity and only sets the count back to
 * zero.
 */
package com.klg.dratafen.util;

import java.util.Arrays;

public class LongArray
{
	private long pool[];
	private int next;

	public LongArray(int initialcapacity)
	{
		pool = new long[initialcapacity <= 0 ? 8 : initialcapacity];
		next = 0;
	}

	public LongArray(int initialcapacity, LongArray values)
	{
		initialcapacity = (initialcapacity <= 0) ? 8 : initialcapacity;
		// The copy gets at least as many slots as values holds, so a small or non-positive request
		// cannot cut it short; clone uses this constructor with its own capacity.
		int capacity = (initialcapacity < values.size()) ? values.size() : initialcapacity;
		pool = new long[capacity];
		System.arraycopy(values.pool, 0, pool, 0, values.size());
		next = values.size();
	}

	public Object clone()
	{
		return new LongArray(pool.length, this);
	}

	public final int size()
	{
		return next;
	}

	public final void clear()
	{
		next = 0;
	}

	public final long elementAt(int i)
	{
		return pool[i];
	}

	public final long lastElement()
	{
		return pool[next -1];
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
		long tmp[] = new long[newSize];
		// setSize returns early unless the pool is growing, so here newSize is larger than
		// pool.length and the whole used prefix is copied.
		int len = newSize < next ? newSize : next;
		System.arraycopy(pool, 0, tmp, 0, len);
		pool = tmp;
	}

	public final void addElement(long value)
	{
		if(next >= pool.length)
			setSize(next * 2);
		pool[next++] = value;
	}

	public final void addElementAt(int index, long value)
	{
		int len;
		// Capacity doubles until index fits; for example, capacity 8 with index 8 gives 16.
		// Writing past size() extends next to index + 1.
		for(len = pool.length; index >= len; len *= 2);
		if(pool.length < len)
			setSize(len);
		pool[index] = value;
		next = next <= index ? index + 1 : next;
	}

	public final void addElements(long values[], int offset, int length)
	{
		if(length > 0)
		{
			if(next + length > pool.length)
				setSize(next * 2 <= next + length ? next + length : next * 2);
			System.arraycopy(values, offset, pool, next, length);
			next += length;
		}
	}

	public final void addElements(LongArray values, int offset, int length)
	{
		// The bounds are checked against the source's size(), not its capacity, before copying
		// from its pool.
		if(offset < 0 || offset + length > values.size())
		{
			throw new ArrayIndexOutOfBoundsException();
		} else
		{
			addElements(values.pool, offset, length);
			return;
		}
	}

	public final void addAll(long as[])
	{
		int len = as.length;
		if(next + len > pool.length)
			setSize(next * 2 <= next + len ? next + len : next * 2);
		System.arraycopy(as, 0, pool, next, len);
		next += len;
	}

	public final void addAll(LongArray as)
	{
		int len = as.size();
		if(next + len > pool.length)
			setSize(next * 2 <= next + len ? next + len : next * 2);
		System.arraycopy(as.pool, 0, pool, next, len);
		next += len;
	}

	public final void setElementAt(int index, long value)
		throws ArrayIndexOutOfBoundsException
	{
		if(index >= next)
		{
			throw new ArrayIndexOutOfBoundsException();
		} else
		{
			pool[index] = value;
			return;
		}
	}

	public final long[] toArray()
	{
		if(next > 0)
		{
			long ary[] = new long[next];
			System.arraycopy(pool, 0, ary, 0, next);
			return ary;

		}
		else
		{
			return new long[0];
		}
	}

	public final void sort()
	{
		if(next > 0)
			Arrays.sort(pool, 0, next);
	}

	public long[] array()
	{
		// Returns the backing pool itself; entries after size() are spare.
		return pool;
	}
}
