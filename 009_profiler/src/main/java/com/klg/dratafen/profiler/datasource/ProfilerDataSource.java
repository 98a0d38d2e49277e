/*
 * Defines the profiler's view of a snapshot as a tree whose nodes are addressed by long handles. A
 * caller starts at getRootNode and walks the tree with getFirstChild, hasNextSibling and
 * getNextSibling, or walks up with getParent and getRecursiveParent. setStartNodes, prune,
 * excludeThreadNodes, undo and reset change which nodes that walk sees. The per-node getters
 * return call counts, times, object counts and per-line arrays. getMethodClass, getClassName and
 * getMethodCount turn ids into class information.
 */
package com.klg.dratafen.profiler.datasource;

import com.dratafen.datasource.session.SnapshotSessionException;

import java.util.Properties;

public interface ProfilerDataSource {
  /*
   * Information about this execution
   */
  public Properties getExecutionLog() throws SnapshotSessionException;
  boolean hasObjectData();

  /* encapsulation detail levels */
  public abstract int getEncapsulationDetailRequested();
  public int getEncapsulationDetailMinimum();

  /* timing type */
  public abstract void setTimingType(int type);

  /*
   * Tree traversal methods
   */
  long getNumNodes();
  long getRootNode();
  /**
   * Makes the given nodes the starting points of later traversal. canPruneOrIsolate reports
   * whether a selection is accepted for this or for prune.
   */
  void setStartNodes(long[] isolateNodes);
  long getFirstChild(long currentNode);
  long getNextSibling(long currentNode);
  boolean hasNextSibling(long currentNode);
  long getParent(long snapID);
  long getRecursiveParent(long snapID);

  /*
   * Internal node info
   */
  public abstract int getNodeType(long currentNode);
  public abstract int getDetailLevel(long currentNode);
  public abstract void undo();
  public abstract void prune(long[] selectedNodes);
  public abstract void reset();
  public abstract void excludeThreadNodes(boolean exclude);
  /**
   * Gives the id of a node, as opposed to its tree handle. Lookups keyed by object id, such as the
   * recording level, take this value.
   */
  public abstract long getDrataFenId(long currentNode);

  /*
   * Node info
   */
  public abstract String getNodeName(long currentNode);
  public abstract boolean canPruneOrIsolate(long[] selectedNodes);

  public abstract String getMethodName(long currentNode);
  public abstract String getMethodSignature(long currentNode);
  public abstract boolean isRecursive(long currentNode);
  public abstract long getNumCalls(long currentNode);
  public abstract long getCumulTime(long currentNode);
  public abstract long getSelfTime(long currentNode);
  public abstract long getCumulObjs(long currentNode);
  public abstract long getSelfObjs(long currentNode);
  public abstract long getNumExceptionExits(long currentNode);
  public abstract long getNumCatches(long currentNode);

  public abstract int getNumLines(long currentNode);
  public abstract int getStartLine(long currentNode);
  public abstract long[] getLineCallCounts(long currentNode);
  public abstract long[] getLineSelfTimes(long currentNode);
  public abstract long[] getLineCumulTimes(long currentNode);
  public abstract long[] getLineSelfObjs(long currentNode);
  public abstract long[] getLineCumulObjs(long currentNode);

  /**
   * ProfilerSnapshot.getDetailLevel passes a getDrataFenId result here, not a node handle.
   */
  public abstract int getRecordingLevel(long objectId);

  public long getMethodClass(long objectId);
  public String getClassName(long classId);
  public int getMethodCount(long classId);
  public abstract String getSourceFile(long currentNode);
  public abstract String getThreadName(long currentNode);

}
