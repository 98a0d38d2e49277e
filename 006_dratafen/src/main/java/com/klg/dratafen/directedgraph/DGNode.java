package com.klg.dratafen.directedgraph;

import java.util.Iterator;

/* A node, which can be positioned on a directed graph */
public interface DGNode {
	public DirectedGraph getGraph();
	/**
	 * From-nodes are the nodes with an edge into this node; to-nodes are the nodes it has edges
	 * to.
	 */
	public Iterator getFromNodes();
	public Iterator getToNodes();
}
