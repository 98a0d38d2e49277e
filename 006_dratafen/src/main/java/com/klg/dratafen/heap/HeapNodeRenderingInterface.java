package com.klg.dratafen.heap;

/**
 * HeapNodeRenderingInterface allows the renderer of
 * HMObjectNode to get access to the 'heap' reference grapher.
 */
public interface HeapNodeRenderingInterface {

	/**
	 * The reference graph that the HMObjectNode renderer draws from.
	 */
	public HMReferenceGraph getReferenceGraph();

}
