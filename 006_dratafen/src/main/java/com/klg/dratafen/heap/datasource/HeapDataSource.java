/*
 * Query interface over a heap snapshot, with every entity addressed by a long id. It covers
 * capability checks, classes, methods, instances, allocation traces and their frames, and
 * garbage-monitor data. Most aggregate queries take an MDSession.Selection, which getUberFilter
 * and getByNameFilter return, so counts and id lists can be restricted to that selection. Trace
 * ids link the groups: getInstanceTraceId and getTraceIds yield trace ids, getTraceFrames turns
 * one into frame ids, and the frame methods describe each frame.
 */
package com.klg.dratafen.heap.datasource;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.dratafen.datasource.util.Task;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.heap.HMIDVCalculateStatusDialog;

import java.util.Properties;

public interface HeapDataSource {

  /**
   * Capability checks that report which kinds of data the loaded snapshot holds.
   */
  boolean containsHeapDump();

  boolean containsUseCase();

  boolean containsStackTraces();

  boolean containsGarbageMonitorInfo();

  boolean containsFieldInfo();

  /**
   * Paired with the getCumulativeMemory overload that takes a status dialog and returns SizeInfo;
   * the other overload takes a Selection and returns a plain long.
   */
  void cancelCumulativeMemory();

  MDSession.SubGraph getNodesObject2Roots(long id);

  JPClass getJPClass(long id);

  Properties getExecutionLog() throws SnapshotSessionException;

  Task getPrepareSnapshotTask();

  /**
   * Both selection factories declare MDSnapshotSessionException; HeapConstants provides shared
   * ClassMatcher and TraceMatcher instances of the types they take.
   */
  MDSession.Selection getUberFilter(int dataType, int allocationType, MDSession.ClassMatcher keepMatcher, MDSession.TraceMatcher onlyMatcher) throws MDSnapshotSessionException;

  MDSession.Selection getByNameFilter(int determinating, int dataType, MDSession.ClassMatcher keepMatcher) throws MDSnapshotSessionException;

  String getPackageName(long id);

  long[] getClassIds(MDSession.Selection filter);

  String getClassPackage(long id);

  String getClassName(long id);

  long getClassLiveCount(long id, MDSession.Selection filter);

  long getClassLiveMemory(long id, MDSession.Selection filter);

  long getTotalLiveCount(MDSession.Selection filter);

  long getTotalLiveMemory(MDSession.Selection filter);

  boolean classHasSource(long id);

  String getFullClassName(long id);

  boolean isRootClass(long id);

  long[] getClassMethods(long id, MDSession.Selection filter);

  int getClassCount(int dataType) throws MDSnapshotSessionException;

  int getStaticFieldCount(long id);

  long[] getInstanceIds(long id, MDSession.Selection filter);

  long[] getInstanceReferrers(long id);

  long[] getInstanceReferences(long id);

  long[] getNonNullReferences(long id);

  long getInstanceClassId(long id);

  String getInstancePackage(long id);

  String getInstanceClassName(long id);

  String getInstanceName(long id);

  long getInstanceSize(long id);

  long getInstanceCreationTime(long id);

  int getInstanceNbrReferrers(long id);

  int getInstanceNbrReferences(long id);

  long getInstanceTraceId(long id);

  boolean hasReferrers(long id);

  boolean hasReferences(long id);

  boolean instanceHasSource(long id);

  MDSession.SizeInfo getCumulativeMemory(long id, HMIDVCalculateStatusDialog hmdidvCalculateStatusDialog);

  String getInstanceFieldName(long id, int fieldNbr);

  boolean isObjectArray(long id);

  boolean isArray(long id);

  boolean isRoot(long id);

  boolean isStaticRoot(long id);

  String getMethodName(long id, boolean withSignature);

  String getFullMethodName(long id, boolean withSignature);

  long getMethodClassId(long id);

  long getMethodLiveCount(long id, MDSession.Selection useCase);

  long getMethodLiveMemory(long id, MDSession.Selection useCase);

  JPMethod getJPMethod(JPClass jpClass, long id);

  long[] getMethodIds(MDSession.Selection filter);

  long getCount(long id, MDSession.Selection filter);

  long getMemory(long id, MDSession.Selection filter);

  long getCumulativeCount(long id, MDSession.Selection filter);

  long getCumulativeMemory(long id, MDSession.Selection filter);

  int getAllocatingMethodCount() throws MDSnapshotSessionException;

  long[] getTraceIds(long[] instanceIds);

  long[] getInstanceTrace(long id);

  long[] getTraceFrames(long id);

  String getFramePackage(long id);

  String getFrameMethod(long id, boolean withMethod);

  String getFrameFullMethod(long id, boolean withMethod);

  JPMethod getFrameJPMethod(long id);

  String getFrameSource(long id);

  int getFrameLine(long id);

  boolean framesAreEqual(long id1, long id2);

  /**
   * Garbage-monitor group: ids come from getGarbageMonitorIds, getGMTraceIds lists the trace ids
   * for one id, and getGMClassId maps a trace id to a class id.
   */
  long[] getGarbageMonitorIds(MDSession.Selection useCase);

  /**
   * In this group the Selection comes before the id, the reverse of getCount and getMemory.
   */
  long getDeadCount(MDSession.Selection filter, long id);

  long getFreedMemory(MDSession.Selection filter, long id);

  long[] getGMTraceIds(MDSession.Selection filter, long id);

  long getGMClassId(MDSession.Selection filter, long traceId);

  long getTraceCount(MDSession.Selection filter, long id, long traceId);

  long getTotalDeadCount(MDSession.Selection filter);

  long getTotalFreedMemory(MDSession.Selection filter);
}
