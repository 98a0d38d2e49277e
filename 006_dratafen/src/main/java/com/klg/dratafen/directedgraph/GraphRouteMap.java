/*
 * Route map that records found edges into a new subgraph of the searched graph. With the upstream
 * flag set, starting and ending roles are swapped when nodes are marked, and edges keep the order
 * they were given in. Downstream, each edge is reversed.
 */
package com.klg.dratafen.directedgraph;

import java.util.Iterator;

public class GraphRouteMap implements DGRouteMap {
	private DirectedGraph graph;
	private DirectedGraph graphMap;
	private boolean upStream;
	public GraphRouteMap(final DirectedGraph theGraph, final boolean theUpStream) {
		this.graph = theGraph;
		this.upStream = theUpStream;
		this.graphMap = graph.newSubGraph();
	}
	
	public boolean addRoute(final Iterator theNodes) {
		// Returns false only for an empty iterator. A single node returns true but adds no edge.
		if (!theNodes.hasNext())
			return false;
		DGNode currentNode = (DGNode)theNodes.next();
		while (theNodes.hasNext()) {
			DGNode toNode = (DGNode) theNodes.next();
			addRouteEdge(currentNode, toNode);
			currentNode = toNode;
		}
		return true;
	}
	
	public boolean addRouteEdge(final DGNode theFromNode, final DGNode theToNode) {
		if (this.upStream)
			this.graphMap.addEdge(theFromNode, theToNode);
		else
			this.graphMap.addEdge(theToNode, theFromNode);
		return true;
	}
	public void addStartingNode(final DGNode theStartingNode) {
		// An upstream search starts at the route's target, so that node is marked as the ending
		// node.
		if (this.upStream) {
			this.graphMap.addEndingNode(theStartingNode);
		} else {
			this.graphMap.addStartingNode(theStartingNode);
		}
	}
	
	public void addEndingNode(final DGNode theEndingNode) {
		if (!this.upStream) {
			this.graphMap.addEndingNode(theEndingNode);
		} else {
			this.graphMap.addStartingNode(theEndingNode);
		}
	}

	public DirectedGraph getMapAsGraph() {
		return this.graphMap;
	}

	public boolean needContinue() {
		return true;
	}
	
}
