package com.klg.dratafen.directedgraph;

/*
 * A search engine over a directed graph
 */

public interface DGSearchEngine {
	/**
	 * Results are written into theResultMap; nothing is returned.
	 */
	public void findPaths(final DGNode theStartingNode, final DGNavigator theNavigator, final DGRouteMap theResultMap);
}
