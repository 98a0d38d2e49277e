package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.directedgraph.DGNode;
import com.klg.dratafen.directedgraph.ReadOnlySelector;

/**
 * An DGNodeSelector that only selects nodes that are roots.
 */

public class HeapRootSelector extends ReadOnlySelector {
/**
 * Counts all referrers, ignoring pruning, so pruning an edge never makes a node a root.
 */
public boolean isNodeSelected(DGNode node) {
  HeapGraphNode hgn = (HeapGraphNode)node;

  return hgn.getFromNodesCount() == 0 || hgn.isStaticRoot();
}
}
