package com.klg.dratafen.heap;

import com.klg.dratafen.profheap.BaseData;

/*
 * Single Id point to the node id 
 */
public class BaseDataIDWrapper implements BaseData {
	private final long id; // Put final to make sure no changes can ever happen
	
	public BaseDataIDWrapper(final long id) {
		this.id = id;
	}

	/**
	 * Every index returns the same id.
	 */
	public long getValue(final int index) {
		return this.id;
	}

}
