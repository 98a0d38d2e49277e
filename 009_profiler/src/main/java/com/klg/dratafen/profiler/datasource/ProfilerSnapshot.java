/*
 * Implements ProfilerDataSource by passing almost every call straight to a single
 * ProfSnapshotSession, which owns the snapshot data and the tree state. A few methods do more than
 * forward. convertEncDetail checks encapsulation levels, getDetailLevel maps a node's type and
 * recording level to a detail code, isRecursive tests the node type, and excludeThreadNodes
 * inverts its flag into a thread-visibility setting. Traversal and pruning state live in the
 * session, so undo, reset, prune and setStartNodes all act on that shared state.
 */
package com.klg.dratafen.profiler.datasource;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.prof.ProfSnapshotSession;

import java.util.Properties;

public class ProfilerSnapshot implements ProfilerDataSource {
  /**
   * This is the only state held here, and every query and tree change goes through it.
   */
  private final ProfSnapshotSession snapshotSession;

  public ProfilerSnapshot(ProfSnapshotSession snapshotSession) {
    this.snapshotSession = snapshotSession;
  }

  public Properties getExecutionLog() throws SnapshotSessionException {
    return snapshotSession.getExecutionLog();
  }

  public boolean hasObjectData() {
    return snapshotSession.getSnapshotInfo().hasObjectData();
  }

  public int getEncapsulationDetailRequested() {
    return convertEncDetail(snapshotSession.getEncapsulationDetailRequested());
  }

  public int getEncapsulationDetailMinimum() {
    return convertEncDetail(snapshotSession.getEncapsulationDetailMinimum());
  }

  /**
   * Passes through only ENC_DETAIL_FULL, ENC_DETAIL_GROUPED and ENC_DETAIL_NONE (8, 4 and 2). Any
   * other value throws an AssertionError when assertions are enabled and returns -1 otherwise.
   */
  private int convertEncDetail(int encDetail) {
    switch (encDetail) {
    case ProfilerConstants.ENC_DETAIL_FULL:
      return ProfilerConstants.ENC_DETAIL_FULL;
    case ProfilerConstants.ENC_DETAIL_GROUPED:
      return ProfilerConstants.ENC_DETAIL_GROUPED;
    case ProfilerConstants.ENC_DETAIL_NONE:
      return ProfilerConstants.ENC_DETAIL_NONE;
    default:
      assert false;
      return -1;
    }
  }

  public void setTimingType(int type) {
    snapshotSession.setTimerType(type);
  }

  public long getNumNodes() {
    return snapshotSession.getNodeCount();
  }

  public long getRootNode() {
    return snapshotSession.getRoot();
  }

  public void setStartNodes(long[] isolateNodes) {
    snapshotSession.setStartNodes(isolateNodes);
  }

  public long getFirstChild(long currentNode) {
    return snapshotSession.getFirstChild(currentNode);
  }

  public long getNextSibling(long currentNode) {
    // The interface's getNextSibling maps to the session's getSibling. Callers can check
    // hasNextSibling first to know whether another sibling exists.
    return snapshotSession.getSibling(currentNode);
  }

  public boolean hasNextSibling(long currentNode) {
    return snapshotSession.hasNextSibling(currentNode);
  }

  public long getParent(long snapID) {
    return snapshotSession.getParent(snapID);
  }

  public long getRecursiveParent(long snapID) {
    return snapshotSession.getRecursiveParent(snapID);
  }

  public int getNodeType(long currentNode) {
    return snapshotSession.getNodeType(currentNode);
  }

  /**
   * Only method, recursive and grouped nodes look up a recording level, keyed by the node's id
   * from getDrataFenId rather than its handle. Thread, root and unknown node types all give
   * ENCAPSULATED_DETAIL.
   */
  public int getDetailLevel(long currentNode) {
    int nodeType = snapshotSession.getNodeType(currentNode);
    switch (nodeType) {
    case ProfilerConstants.METHOD_NODE_TYPE:
    case ProfilerConstants.RECURSIVE_NODE_TYPE:
    case ProfilerConstants.GROUPED_NODE_TYPE:
      // map the session's recording level to a detail level
      int recordingLevel = snapshotSession.getRecordingLevel(getDrataFenId(currentNode));
      // Recording levels 1 to 6 map to LINE, METHOD, ENCAPSULATED, NATIVE, SIMPLE and GROUPED
      // detail, which are numerically 1 to 6 as well. For example, level 4 gives NATIVE_DETAIL
      // (4), and any other level falls back to ENCAPSULATED_DETAIL (3).
      switch (recordingLevel) {
      case 1:
        return ProfilerConstants.LINE_DETAIL;
      case 2:
        return ProfilerConstants.METHOD_DETAIL;
      case 3:
        return ProfilerConstants.ENCAPSULATED_DETAIL;
      case 4:
        return ProfilerConstants.NATIVE_DETAIL;
      case 5:
        return ProfilerConstants.SIMPLE_DETAIL;
      case 6:
        return ProfilerConstants.GROUPED_DETAIL;
      default:
        return ProfilerConstants.ENCAPSULATED_DETAIL;
      }
    case ProfilerConstants.THREAD_NODE_TYPE:
    case ProfilerConstants.ROOT_NODE_TYPE:
      return ProfilerConstants.ENCAPSULATED_DETAIL;
    default:
      return ProfilerConstants.ENCAPSULATED_DETAIL;
    }
  }

  public void undo() {
    snapshotSession.undo();
  }

  public void prune(long[] selectedNodes) {
    snapshotSession.prune(selectedNodes);
  }

  public void reset() {
    snapshotSession.reset();
  }

  public void excludeThreadNodes(boolean exclude) {
    // The session takes a visibility flag, so excluding thread nodes means passing false. For
    // example, excludeThreadNodes(true) calls setThreadVisibility(false).
    snapshotSession.setThreadVisibility(!exclude);
  }

  public long getDrataFenId(long currentNode) {
    return snapshotSession.getNodeDrataFenID(currentNode);
  }

  public String getNodeName(long currentNode) {
    return snapshotSession.getNodeName(currentNode);
  }

  public boolean canPruneOrIsolate(long[] selectedNodes) {
    // The session's check covers both pruning and setting start nodes, matching prune and
    // setStartNodes above.
    return snapshotSession.canPruneOrSetStartNodes(selectedNodes);
  }

  public String getMethodName(long currentNode) {
    return snapshotSession.getMethodName(currentNode);
  }

  public String getMethodSignature(long currentNode) {
    return snapshotSession.getMethodSig(currentNode);
  }

  public boolean isRecursive(long currentNode) {
      // A node counts as recursive only when its session node type is RECURSIVE_NODE_TYPE (1), so
      // grouped or method nodes always give false.
      return snapshotSession.getNodeType(currentNode) == ProfilerConstants.RECURSIVE_NODE_TYPE;
  }

  public long getNumCalls(long currentNode) {
    return snapshotSession.getNumCalls(currentNode);
  }

  public long getCumulTime(long currentNode) {
    return snapshotSession.getCumulTime(currentNode);
  }

  public long getSelfTime(long currentNode) {
    return snapshotSession.getSelfTime(currentNode);
  }

  public long getCumulObjs(long currentNode) {
    return snapshotSession.getCumulObjs(currentNode);
  }

  public long getSelfObjs(long currentNode) {
    return snapshotSession.getSelfObjs(currentNode);
  }

  public long getNumExceptionExits(long currentNode) {
    return snapshotSession.getNumExceptionExits(currentNode);
  }

  public long getNumCatches(long currentNode) {
    return snapshotSession.getNumCatches(currentNode);
  }

  public int getNumLines(long currentNode) {
    return snapshotSession.getNumLines(currentNode);
  }

  public int getStartLine(long currentNode) {
    return snapshotSession.getStartLine(currentNode);
  }

  public long[] getLineCallCounts(long currentNode) {
    return snapshotSession.getLineCallCounts(currentNode);
  }

  public long[] getLineSelfTimes(long currentNode) {
    return snapshotSession.getLineSelfTimes(currentNode);
  }

  public long[] getLineCumulTimes(long currentNode) {
    return snapshotSession.getLineCumulTimes(currentNode);
  }

  public long[] getLineSelfObjs(long currentNode) {
    return snapshotSession.getLineSelfObjs(currentNode);
  }

  public long[] getLineCumulObjs(long currentNode) {
    return snapshotSession.getLineCumulObjs(currentNode);
  }

  /**
   * This forwards the id unchanged, with no mapping to detail codes. Callers that want a detail
   * code use getDetailLevel.
   */
  public int getRecordingLevel(long objectId) {
    return snapshotSession.getRecordingLevel(objectId);
  }

  public long getMethodClass(long objectId) {
    return snapshotSession.getMethodClass(objectId);
  }

  public String getClassName(long classId) {
    return snapshotSession.getClassName(classId);
  }

  public int getMethodCount(long classId) {
    return snapshotSession.getMethodCount(classId);
  }

  public String getSourceFile(long currentNode) {
    return snapshotSession.getSourceFileName(currentNode);
  }

  public String getThreadName(long currentNode) {
    return snapshotSession.getThreadName(currentNode);
  }

}
