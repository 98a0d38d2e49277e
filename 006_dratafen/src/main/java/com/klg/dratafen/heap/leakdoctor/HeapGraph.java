/*
 * Wraps a heap dump snapshot as a directed graph whose nodes are object ids and whose edges are
 * the references between them. Membership is tracked by a node tagger keyed by id. An edge counts
 * only if both ends are selected and the (from, to) pair is absent from the flat prune list. The
 * map builders (boundary, common parent, path to root, path between) each build a HeapNode for the
 * suspect and hand it to a route finder or analyzer, which builds a HeapSubGraph. Subclasses
 * supply the raw edge list.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.directedgraph.DGNode;
import com.klg.dratafen.directedgraph.DGNodeSelector;
import com.klg.dratafen.directedgraph.DGNodeTagger;
import com.klg.dratafen.directedgraph.DGSearchEngine;
import com.klg.dratafen.directedgraph.DepthFirstSearchEngine;
import com.klg.dratafen.directedgraph.DirectedGraph;
import com.klg.dratafen.heap.JPHeapDumpSnapshot;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.util.LongArray;

import gnu.trove.TLongHashSet;

import java.util.Iterator;

import javax.swing.JOptionPane;

public abstract class HeapGraph implements DirectedGraph {
  private JPHeapDumpSnapshot snapshot;
  /**
   * Tags keyed by object id. Any non-zero tag makes an id count as included, but only tag 1 is
   * listed by getNodes, getRawNodes and getNodeCount.
   */
  HeapNodeTagger nodeSelector;
  TLongHashSet startNodes;
  TLongHashSet endNodes;
  /**
   * Flat pairs: element 2k is the from-id and 2k+1 the to-id of the k-th pruned edge.
   */
  private LongArray pruneEdgeList;

public HeapGraph(JPHeapDumpSnapshot snapshot) {
  this.snapshot = snapshot;
  nodeSelector = new HeapNodeTagger(this);
  startNodes = new TLongHashSet();
  endNodes = new TLongHashSet();
  pruneEdgeList = new LongArray(10);
}
public HeapDataSource getData() {
  return snapshot.getHeapSnapshot();
}
public JPHeapDumpSnapshot getHeapDumpSnapshot() {
  return (JPHeapDumpSnapshot)JPConsole.heap.getCurrentSnapshot();
}
public Iterator getNodes() {
  return nodeSelector.getSelectedNodes();
}
public boolean isNodeIncluded(DGNode n) {
  return isNodeIncluded(((HeapGraphNode)n).getId());
}
public boolean isNodeIncluded(long id) {
  return nodeSelector.isIdSelected(id);
}
/**
 * Scans the pruned pairs first, so a pruned edge is excluded even when both of its nodes are
 * selected.
 */
public boolean isEdgeIncluded(long fromID, long toID) {
  if (!pruneEdgeList.isEmpty()) {
    for (int i = 0; i < pruneEdgeList.size()-1; i+= 2) {
      if (fromID == pruneEdgeList.elementAt(i) && toID == pruneEdgeList.elementAt(i+1)) return false;
    }
  }
  return isNodeIncluded(fromID) && isNodeIncluded(toID);
}
/**
 * Selecting the node as well keeps starting nodes visible to isNodeIncluded and the node
 * iterators.
 */
public void addStartingNode(DGNode n) {
  nodeSelector.selectNode(n);
  long id = ((HeapGraphNode)n).getId();
  startNodes.add(id);
}
public void addEndingNode(DGNode n) {
  nodeSelector.selectNode(n);
  long id = ((HeapGraphNode)n).getId();
  endNodes.add(id);
}
public Iterator getStartingNodes() {
  return new HeapNodeIterator(this, startNodes.toArray());
}
/**
 * On a snapshot session failure, shows an error dialog and returns an empty iterator instead of
 * propagating.
 */
public HeapNodeIterator getNodesByClass(long classId) {
  try {
    MDSession.Selection selection = snapshot.getHeapSnapshot().getByNameFilter(HeapConstants.SET_BY_NAME, HeapConstants.ALL_WITH_ROOTS, HeapConstants.ALL_CLASS_MATCHER);
    return new HeapNodeIterator(this, snapshot.getHeapSnapshot().getInstanceIds(classId, selection));
  } catch(MDSnapshotSessionException ex) {
    JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(), JPResourceManager.getInstance().getTitle("invalidSnapshot"), JOptionPane.ERROR_MESSAGE );
    return new HeapNodeIterator(this, new long[0]);
  }
}
public long[] getRawNodes() {
  return nodeSelector.getRawNodesByTag((byte)1);
}
public abstract long[] getRawEdges();
public void pruneEdge(HeapGraphEdge e) {
  pruneEdgeList.addElement(e.getFromId());
  pruneEdgeList.addElement(e.getToId());
}
/**
 * Removes every copy of e's pair. x counts removed longs, and the live length is id.length-x. The
 * while loop re-tests position i after each left shift, so adjacent duplicates go too. Example:
 * [a,b,c,d,a,b] minus (a,b) gives x=2 and [c,d,a,b,a,b], then at i=2 gives x=4, so the result is
 * [c,d].
 */
public void restorePrunedEdge(HeapGraphEdge e) {
  long[] id = pruneEdgeList.toArray();

  int x = 0;
  for (int i = 0; i < id.length-x; i+= 2) {
    while (e.getFromId() == id[i] && e.getToId() == id[i+1]) {
      x += 2;
      if (i >= id.length-x) break;
      System.arraycopy(id, i+2, id, i, id.length-i-2);
    }
  }
  if (x > 0) {
    pruneEdgeList = new LongArray(id.length-x);
    pruneEdgeList.addElements(id, 0, id.length-x);
  }
}
public void restoreAllPrunedEdges() {
  pruneEdgeList.clear();
}
protected LongArray getPrunedRawEdges() {
  return pruneEdgeList;
}
/**
 * Stores a clone, so later pruning on either graph leaves the other's list unchanged.
 */
protected void setPruneEdges(LongArray e) {
  pruneEdgeList = (LongArray)e.clone();
}
public HeapGraph getBoundaryMap(long id) {
  HeapGraphNode suspect = new HeapGraphNode(this, id);
  DGNodeSelector mainFilter = new HeapUseCaseSelector();

  // Returns null when the suspect's creation time is 0 or when HeapUseCaseSelector selects it,
  // that is, when it was not created within the use case.
  if (snapshot.getHeapSnapshot().getInstanceCreationTime(id) == 0 || mainFilter.isNodeSelected(suspect))  return null;
  
  DGSearchEngine engine = new DepthFirstSearchEngine();
  DGNodeSelector continueFilter = new MultipleRefererSelector(mainFilter);
  HeapRouteFinder pathFinder = new HeapRouteFinder(this, engine);
  return (HeapSubGraph)pathFinder.getSubGraphTo(suspect, continueFilter);
}
/**
 * Picks as reference the first other instance of the same class that follows the suspect in
 * iteration order. Failing that, it takes the last other instance seen. Returns null when the
 * class has no other instance or when the resulting map has no starting nodes.
 */
public HeapGraph getCommonParentMap(long id) {
  HeapGraphNode suspect = new HeapGraphNode(this, id);
  HeapNodeIterator iter = getNodesByClass(suspect.getClassID());

  HeapGraphNode reference = null;

  boolean foundMatchingSuspect = false;
  while (iter.hasNext()) {
    HeapGraphNode candidate = (HeapGraphNode)iter.next();
    if (candidate.getId() == id) {
      foundMatchingSuspect = true;
    } else {
      reference = candidate;
      if (foundMatchingSuspect) break;
    }
  }

  if (reference == null) return null;

  HeapGraph subGraph = getCommonParentMap(suspect.getId(), reference.getId());
  Iterator startingNodes = subGraph.getStartingNodes();
  if (!startingNodes.hasNext()) return null;

  return subGraph;
}
public HeapGraph getCommonParentMap(long suspectID, long referenceID) {
  HeapGraphNode suspect = new HeapGraphNode(this, suspectID);
  HeapGraphNode reference = new HeapGraphNode(this, referenceID);
  assert (suspect.getClassID() == reference.getClassID()) : "Suspect node ("+suspectID+") and ref node ("+referenceID+") classes do not match: " + suspect.getClassID()+"; "+reference.getClassID();

  CommonParentAnalyzer analyzer = new CommonParentAnalyzer(this);
  return analyzer.getCommonParentMap(suspectID, referenceID);
}
public HeapGraph getPathToRootMap(long id) {
  HeapGraphNode suspect = new HeapGraphNode(this, id);
  DGNodeSelector endNodeSelector = new HeapRootSelector();

  DGSearchEngine engine = new DepthFirstSearchEngine();
  HeapRouteFinder pathFinder = new HeapRouteFinder(this, engine);
  return (HeapSubGraph)pathFinder.getSubGraphTo(suspect, endNodeSelector);
}
public HeapGraph getPathBetweenMap(long idOne, long idTwo) {
  return getPathBetweenMap(idOne, idTwo, -1, true);
}
/**
 * A nbrNodes of 0 or less leaves the route finder unlimited. The two-argument overload passes -1.
 */
public HeapGraph getPathBetweenMap(long idOne, long idTwo, int nbrNodes, boolean upperLimit) {
  HeapGraphNode startNode = new HeapGraphNode(this, idOne);
  HeapGraphNode endNode = new HeapGraphNode(this, idTwo);

  HeapBreadthSearchEngine engine = new HeapBreadthSearchEngine();
  HeapRouteFinder pathFinder = new HeapRouteFinder(this, engine);
  if (nbrNodes > 0) pathFinder.setNodeLimit(nbrNodes, upperLimit);
  return (HeapSubGraph)pathFinder.getSubGraphBetween(startNode, endNode);
}
public DirectedGraph newSubGraph() {
  return new HeapSubGraph(this);
}
public int getNodeCount() {
  return nodeSelector.getNodeCountByTag((byte)1);
}
public boolean isLinearList() {
  if (startNodes.size() > 1 || endNodes.size() > 1) {
    return false;
  }
  // a single chain has exactly one edge fewer than it has nodes
  return getRawEdges().length/2 == getNodeCount()-1;
}
public DGNodeTagger newNodeTagger() {
  return new HeapNodeTagger(this);
}
}
