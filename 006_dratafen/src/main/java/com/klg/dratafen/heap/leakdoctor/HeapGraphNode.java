/*
 * Adapts one heap object id to DGNode. It answers neighbour, root and creation-time queries from
 * the snapshot current at construction. Neighbour iteration asks the owning HeapGraph which edges
 * are included.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.directedgraph.DGNode;
import com.klg.dratafen.directedgraph.DirectedGraph;
import com.klg.dratafen.heap.JPHeapDumpSnapshot;

import java.util.Iterator;

public class HeapGraphNode implements DGNode {
  private long id;
  private HeapGraph heapGraph;
  /**
   * Read from JPConsole when the node is created, not from heapGraph.
   */
  private JPHeapDumpSnapshot snapshot = (JPHeapDumpSnapshot)JPConsole.heap.getCurrentSnapshot();

public HeapGraphNode(HeapGraph heapGraph, long id) {
  this.heapGraph = heapGraph;
  this.id = id;
}
public DirectedGraph getGraph() {
  return heapGraph;
}
public long getId() {
  return id;
}
/**
 * Excluded referrers are overwritten with 0 in the returned array, and HeapNodeIterator skips zero
 * ids. The result holds only included edges whose referrer is selected.
 */
public Iterator getFromNodes() {
  long[] referrerIds = snapshot.getHeapSnapshot().getInstanceReferrers(id);

  for (int i = 0; i < referrerIds.length; i++) {
    long fromId = referrerIds[i];
    if (!heapGraph.isEdgeIncluded(fromId, getId())) referrerIds[i] = 0;
  }
  return new HeapNodeIterator(heapGraph, referrerIds);
}
/**
 * Counts every referrer in the snapshot and ignores pruning and selection, so it can exceed what
 * getFromNodes yields.
 */
public int getFromNodesCount() {
  return snapshot.getHeapSnapshot().getInstanceNbrReferrers(id);
}
public Iterator getToNodes() {
  long[] referencedIds = snapshot.getHeapSnapshot().getInstanceReferences(id);

  for (int i = 0; i < referencedIds.length; i++) {
    long toId = referencedIds[i];
    if (!heapGraph.isEdgeIncluded(getId(), toId)) referencedIds[i] = 0;
  }
  return new HeapNodeIterator(heapGraph, referencedIds);
}
public boolean isCreatedWithinUseCase() {
  return snapshot.getHeapSnapshot().getInstanceCreationTime(id) > 0;
}
public String toString() {
  return snapshot.getHeapSnapshot().getInstanceName(id);
}
public long getClassID() {
  return snapshot.getHeapSnapshot().getInstanceClassId(id);
}
public boolean isRoot() {
  return snapshot.getHeapSnapshot().isRootClass(id);
}
public boolean isStaticRoot() {
  return snapshot.getHeapSnapshot().isStaticRoot(id);
}
/**
 * Equality depends on the id alone, so nodes from different graphs with the same id compare equal.
 */
public boolean equals(Object o) {
  if (o instanceof HeapGraphNode) {
    return this.id == ((HeapGraphNode)o).getId();
  } else {
    return false;
  }
}
}
