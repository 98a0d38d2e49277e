package com.klg.dratafen.directedgraph;

import java.util.Iterator;

/*
 * A Route Map contains all the Route Edges found by a search engine
 */
public interface DGRouteMap {
	/*
	 * Add route, need to be called by starting and moving down to ending
	 */
	boolean addRoute(final Iterator theNodes);
	/*
	 * Add a single edge of the route
	 */
	boolean addRouteEdge(final DGNode theFromNode, final DGNode theToNode);
	/**
	 * These take nodes in search order; an implementation may swap their roles for upstream
	 * searches.
	 */
	void addStartingNode(final DGNode theStartingNode);
	void addEndingNode(final DGNode theEndingNode);
	DirectedGraph getMapAsGraph();
	boolean needContinue();
}
