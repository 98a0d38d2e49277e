/*
 * Finds routes into a node by running a search engine backwards from it. Each call builds an
 * upstream navigator and a new route map. It lets the engine fill the map and returns the map's
 * graph. getSubGraphBetween uses a selector that matches only the start node as its end condition.
 */
package com.klg.dratafen.directedgraph;

public class GenericRouteFinder implements DGRouteFinder {
	private DirectedGraph graph;
	protected DGSearchEngine searchEngine;
	public GenericRouteFinder(final DirectedGraph theGraph, final DGSearchEngine theSearchEngine) {
		this.graph = theGraph;
		this.searchEngine = theSearchEngine;

	}
	public DirectedGraph getGraph() {
		return this.graph;
	}
	/**
	 * Subclasses can override this to supply another route map; a new one is made for each search.
	 */
	protected DGRouteMap createRouteMap(final boolean theUpStream) {
		return new GraphRouteMap(this.graph,theUpStream);
	}
	public DirectedGraph getSubGraphTo(final DGNode theEndingNode, final DGNodeSelector theStopCondition) {
		return getSubGraphTo(theEndingNode,theStopCondition,null);
	}
	private DirectedGraph getSubGraphTo(final DGNode theEndingNode, final DGNodeSelector theStopCondition, final DGNodeSelector thePruneCondition) {
		// The given ending node is where the backwards search begins. The stop selector marks the
		// nodes it works back to.
		GenericNavigator navigator = new GenericNavigator(theStopCondition,thePruneCondition,true);
		DGRouteMap routeMap = createRouteMap(true);
		searchEngine.findPaths(theEndingNode, navigator, routeMap);
		return routeMap.getMapAsGraph();
	}
	public DirectedGraph getSubGraphBetween(final DGNode theStartingNode, final DGNode theEndingNode) {
		return getSubGraphTo(theEndingNode, new SingleNodeSelector(theStartingNode),null);
	}
	protected static class SingleNodeSelector extends ReadOnlySelector {
		DGNode node;
		
		public SingleNodeSelector(final DGNode theNode) {
			this.node = theNode;
		}

		public boolean isNodeSelected(final DGNode theNode) {
			// Uses equals, so which node matches depends on the node class's equals.
			return theNode.equals(this.node);
		}		
	}
}
