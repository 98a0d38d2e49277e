/*
 * A graph with directed edges and marked starting and ending nodes, which can make subgraphs and
 * per-search node taggers.
 */
package com.klg.dratafen.directedgraph;

public interface DirectedGraph {
	public void addEdge(final DGNode theFromNode, final DGNode theToNode);
	public void addStartingNode(final DGNode theStartingNode);
	public void addEndingNode(final DGNode theEndingNode);
	public boolean isNodeIncluded(final DGNode theNode);
	public DirectedGraph newSubGraph();
	public DGNodeTagger newNodeTagger();
	public int getNodeCount();
}
