/*
 * A navigator built from two selectors and a direction flag. The end selector says where a search
 * stops. An optional prune selector cuts off branches. The flag chooses whether the search follows
 * incoming or outgoing edges.
 */
package com.klg.dratafen.directedgraph;

import java.util.Iterator;

public class GenericNavigator implements DGNavigator {
	private DGNodeSelector endCondition;
	private DGNodeSelector pruneCondition;
	private boolean upStream;
	public GenericNavigator(final DGNodeSelector theEndCondition, final DGNodeSelector thePruneCondition, final boolean theUpStream) {
		this.endCondition = theEndCondition;
		this.pruneCondition = thePruneCondition;
		this.upStream = theUpStream;
	}
	public boolean meetsEndCondition(final DGNode theNode) {
		return endCondition.isNodeSelected(theNode);
	}
	public boolean meetsPruneCondition(final DGNode theNode) {
		// A null prune selector means no node is ever pruned.
		return this.pruneCondition!=null?pruneCondition.isNodeSelected(theNode):false;
	}
	public Iterator getNextLevelNodes(final DGNode theNode) {
		// Upstream walks backwards to the from-nodes; otherwise it walks forwards to the to-nodes.
		return upStream?theNode.getFromNodes():theNode.getToNodes();
	}


}
