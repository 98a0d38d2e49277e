/*
 * Reads and writes a one-byte tag on nodes, one at a time, from an iterator, or by a list of node
 * ids.
 */
package com.klg.dratafen.directedgraph;

import gnu.trove.TLongArrayList;

import java.util.Iterator;

/*
 * Tag a node
 */

public interface DGNodeTagger {
	/**
	 * Zero; the depth-first search treats it as a node it has not reached yet.
	 */
	public static final byte TAG_NULL = 0;
	public byte getTag(final DGNode theNode);
	public void setTag(final DGNode theNode, final byte theTag);
	public void setTag(final Iterator theNodes, final byte theTag);
	public void setTag(final TLongArrayList theIds, final byte theTag);
}
