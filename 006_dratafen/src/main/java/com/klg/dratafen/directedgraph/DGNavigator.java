/*
 * Callbacks a search calls for each node: stop here, prune here, which nodes come next.
 */
package com.klg.dratafen.directedgraph;

import java.util.Iterator;

public interface DGNavigator {
	public boolean meetsEndCondition(DGNode theNode);
	public boolean meetsPruneCondition(DGNode theNode);
	public Iterator getNextLevelNodes(DGNode theNode);
}
