/*
 * A test that picks out nodes, used for end and prune conditions.
 */
package com.klg.dratafen.directedgraph;

public interface DGNodeSelector {
	public boolean isNodeSelected(final DGNode theNode);
}
