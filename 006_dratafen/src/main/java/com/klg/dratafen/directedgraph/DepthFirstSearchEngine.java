package com.klg.dratafen.directedgraph;

import com.klg.dratafen.heap.leakdoctor.HeapGraphNode;

import gnu.trove.TLongArrayList;

import java.util.Iterator;
import java.util.Stack;

public class DepthFirstSearchEngine extends AbstractSearchEngine
{
	
	/*
	 * find all the paths to the nodes meeting the end condition
	 */
	
	public void findPaths(final DGNode theStartingNode, final DGNavigator theNavigator, final DGRouteMap theResultMap) {
		DirectedGraph graph = theStartingNode.getGraph();
		theResultMap.addStartingNode(theStartingNode);
		// A starting node that already meets the end condition is recorded alone, with no edges.
		if (theNavigator.meetsEndCondition(theStartingNode)) {
			/*
			 * If starting node == ending node, may not actually have to do anything
			 */
			return;
		}
		DGNodeTagger tagger = graph.newNodeTagger();
		// nodeStack holds the current path, routeNodeIdList its ids, and nodeIterStack each path
		// node's saved parent iterator; all three grow and shrink together.
		Stack nodeStack = new Stack(); // Node Stack
		TLongArrayList routeNodeIdList = new TLongArrayList(); // node id only
		Stack nodeIterStack = new Stack(); /*Iterator Stack */
		Iterator currentIter = null;
		// Every node reached must be a HeapGraphNode, because getId is needed for the path id
		// list.
		HeapGraphNode currentNode = (HeapGraphNode) theStartingNode;
		while(currentNode != null) {
			// Nodes tagged visiting, off path or visiting on path fall through untouched, so
			// cycles and dead ends are never expanded twice.
			switch (tagger.getTag(currentNode)) {
			// This node is already known to reach an end: link it to its parent and mark the whole
			// current path as leading to an end.
			case AbstractSearchEngine.TAG_ON_PATH: {
				theResultMap.addRouteEdge(currentNode, (DGNode) nodeStack.peek());
				tagger.setTag(routeNodeIdList, AbstractSearchEngine.TAG_VISITING_ON_PATH);
				break;
			}
			case DGNodeTagger.TAG_NULL: {
				// nodeStack is never empty here, because the starting node returned early if it
				// met the end condition.
				if (theNavigator.meetsEndCondition(currentNode)) {
					/*
					 * Meets the ending condition and not already tagged
					 */
					theResultMap.addRouteEdge(currentNode, (DGNode) nodeStack.peek());
					tagger.setTag(routeNodeIdList, AbstractSearchEngine.TAG_VISITING_ON_PATH);
					tagger.setTag(currentNode, AbstractSearchEngine.TAG_ON_PATH);
					theResultMap.addEndingNode(currentNode);
				} else if (!theNavigator.meetsPruneCondition(currentNode)) {
					/*
					 * Doesn't meet prune conditions
					 * So, go downward 
					 */
					
					Iterator nextNodeIter = theNavigator.getNextLevelNodes(currentNode);
					// For the starting node this pushes null; popping it later ends the search.
					nodeIterStack.push(currentIter);
					currentIter = nextNodeIter; // This is the next Iter
					nodeStack.push(currentNode);
					routeNodeIdList.add(currentNode.getId());
					
					tagger.setTag(currentNode, AbstractSearchEngine.TAG_VISITING);
				} else {
					tagger.setTag(currentNode, AbstractSearchEngine.TAG_OFF_PATH);
				}
				break;
			}
			}
			// Cleared so the outer loop stops once every iterator is exhausted.
			currentNode = null;
			while(currentIter!=null && currentNode==null) {				
				if (currentIter.hasNext()) {
					Object nextNode = currentIter.next();
					currentNode = (HeapGraphNode) nextNode;
				} else {
					/*
					 * The current Iter is no longer needed:
					 * pop the parent node, settle its tag and resume its iterator
					 */
					
					DGNode parentNode = (DGNode) nodeStack.pop();
					routeNodeIdList.remove(routeNodeIdList.size()-1);

					// A parent settles as on path only if some descendant reached an end, and it
					// then links itself to its own parent.
					if (tagger.getTag(parentNode) == AbstractSearchEngine.TAG_VISITING_ON_PATH) {
						tagger.setTag(parentNode, AbstractSearchEngine.TAG_ON_PATH);
						// The starting node has no parent, so no edge is added for it.
						if (!nodeStack.isEmpty()) {
							theResultMap.addRouteEdge(parentNode, (DGNode)nodeStack.peek());
						}
					} else {
						tagger.setTag(parentNode, AbstractSearchEngine.TAG_OFF_PATH);
					}					
					
					currentIter = (Iterator) nodeIterStack.pop();
				}
			}
		}
	}
	
}
