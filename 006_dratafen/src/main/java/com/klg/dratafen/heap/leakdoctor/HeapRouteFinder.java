/*
 * Route finder that can cap the number of nodes in the route map it builds. The map accepts or
 * rejects each route based on the cap. needContinue tells the search when to stop.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.directedgraph.DGRouteMap;
import com.klg.dratafen.directedgraph.DGSearchEngine;
import com.klg.dratafen.directedgraph.DirectedGraph;
import com.klg.dratafen.directedgraph.GenericRouteFinder;
import com.klg.dratafen.directedgraph.GraphRouteMap;
import com.klg.dratafen.util.LongArray;

import java.util.Iterator;

public class HeapRouteFinder extends GenericRouteFinder {
  private int nodeLimit = -1;
  private boolean upperLimit = true;

public HeapRouteFinder(DirectedGraph graph, DGSearchEngine searchEngine) {
  super(graph, searchEngine);
}
/**
 * direction true enforces the cap inside addRoute. With false, only needContinue uses the limit.
 */
public void setNodeLimit(int limit, boolean direction) {
  nodeLimit = limit;
  upperLimit = direction;
}
protected DGRouteMap createRouteMap(boolean halfRoute) {
  return new HeapGraphRouteMap(getGraph(), halfRoute);
}
private class HeapGraphRouteMap extends GraphRouteMap {
  private boolean stop = false;

  public HeapGraphRouteMap(DirectedGraph graph, boolean halfRoute) {
    super(graph, halfRoute);
  }
  public boolean addRoute(Iterator route) {
    if (stop) return false;
    // While the map has at most one node, a route is added whole, and stop is set afterwards if
    // the cap was passed. After that, the route is buffered first. Example: limit 5, map of 3
    // nodes, a 4-node route with 1 node already mapped gives 3+3=6>5, so the route is rejected and
    // the map stops.
    if (upperLimit && nodeLimit > 0) {
      if (getMapAsGraph().getNodeCount() > 1) {
        LongArray nodes = new LongArray(8);
        int nbrAddNodes = 0;
        while (route.hasNext()) {
          HeapGraphNode hgn = (HeapGraphNode)route.next();
          if (!getMapAsGraph().isNodeIncluded(hgn)) nbrAddNodes++;
          nodes.addElement(hgn.getId());
        }
        if (nbrAddNodes+getMapAsGraph().getNodeCount() > nodeLimit) {
          stop = true;
          return false;
        } else {
          // The original iterator has been consumed, so the buffered ids are replayed through a
          // new iterator. That iterator filters them by the finder's graph inclusion.
          return super.addRoute(new HeapNodeIterator((HeapGraph)HeapRouteFinder.this.getGraph(), nodes.toArray()));
        }
      } else {
        boolean result = super.addRoute(route);
        if (getMapAsGraph().getNodeCount() > nodeLimit) stop = true;
        return result;
      }
    } else {
      return super.addRoute(route);
    }
  }
  public boolean needContinue() {
    return !stop && (nodeLimit <= 0 || getMapAsGraph().getNodeCount() < nodeLimit);
  }
}
}
