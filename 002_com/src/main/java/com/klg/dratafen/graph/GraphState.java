package com.klg.dratafen.graph;

import java.io.Serializable;

/**
 * recordState is called from the constructor, so it runs before subclass field initializers, which
 * may overwrite what it recorded.
 */
public abstract class GraphState implements Serializable {

	/**
	 * Constructor to create a new GraphState from a DynamicGraph
	 * 
	 */
	public GraphState(DynamicGraph dg) {
		recordState(dg);
	}

	/**
	 * Method to record current state information from this DynamicGraph
	 * 
	 */
	public abstract void recordState(DynamicGraph dg);

	/**
	 * Method to restore the state for this DynamicGraph
	 * 
	 */
	public abstract void restoreState(DynamicGraph dg) throws GraphException;
}
