/*
 * Builds the subgraph of routes leading into a given node.
 */
package com.klg.dratafen.directedgraph;

public interface DGRouteFinder {
	DirectedGraph getSubGraphTo(final DGNode theEndingNode, DGNodeSelector theStopCondition);
}
