/*
 * Describes an open heap snapshot as queries keyed by long ids. A Selection from createFilter is
 * the argument of the row, count, record-list and garbage monitor queries, and row ids from
 * getRowIDs or getGarbageMonitorIDs go back in as the id of the per-row queries of the same
 * Selection. Record, class, method, frame and trace ids link the rest: a record leads to its class
 * and trace, a trace to its frames, a frame to its method and a method to its class. Saving and
 * closing end the session's use.
 */
package com.dratafen.datasource.session.md;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.util.Task;

import java.util.Properties;

/**
 * An open heap snapshot (.jph). Ids of records, classes, methods, frames, traces, packages and
 * garbage monitor rows are longs, 0 meaning none. A class id is the id of the class's own record
 * (type 32, its static root). Record types: 1 to 8 and 255 roots, 32 class, 33 instance, 34 object
 * array, 35 primitive array.
 */
public interface MDSnapshotSession extends MDSession {

    /**
     * What the snapshot holds, read from the file header alone.
     */
    interface SnapshotInfo {
        String getProgramName();
        /** Nanoseconds since the epoch. */
        long getProgramStartTime();
        boolean hasTraces();
        boolean hasHeapDump();
        boolean hasUseCase();
        boolean hasGarbageMonitorData();
    }

    /**
     * Group and set codes are those listed on Selection; these tell which of them this snapshot
     * can answer before createFilter is called.
     */
    boolean supportsGroup(int group);
    boolean supportsSet(int set);
    boolean hasFieldInfo();
    boolean supportsReferrers();
    boolean supportsReferences();

    /**
     * set and group take the codes listed on Selection; the Selection returned hands back these
     * same matcher objects.
     */
    Selection createFilter(int set, int group, ClassMatcher classMatcher, TraceMatcher traceMatcher)
            throws MDSnapshotSessionException;
    Selection createFilter(int set, int group, ClassMatcher classMatcher) throws MDSnapshotSessionException;

    /**
     * The ids here are rows of the Selection's set, such as classes or allocating methods, and are
     * the id argument of the count and byte queries below.
     */
    long[] getRowIDs(Selection selection);
    long getLiveCount(Selection selection, long id);
    long getLiveBytes(Selection selection, long id);
    /**
     * Cumulative values sit beside plain ones; both take the Selection and a row id from
     * getRowIDs.
     */
    long getCumulLiveCount(Selection selection, long id);
    long getCumulLiveBytes(Selection selection, long id);
    long getTotalLiveCount(Selection selection);
    long getTotalLiveBytes(Selection selection);
    int getClassCount(int group) throws MDSnapshotSessionException;
    int getAllocatingMethodCount() throws MDSnapshotSessionException;

    /**
     * Records of one class within the Selection; each id feeds the record queries that follow.
     */
    long[] getRecordIDs(Selection selection, long classId);
    long getRecordClassID(long recordId);
    /**
     * One of the record type codes listed at the top of this interface.
     */
    int getRecordType(long recordId);
    long getRecordSize(long recordId);
    int getArrayLength(long recordId);
    boolean isKnownClass(long id);
    long getRecordAllocationTime(long recordId);
    long getRecordTraceID(long recordId);
    int getRecordReferrerCount(long recordId);
    int getRecordReferenceCount(long recordId);
    long[] getRecordReferrers(long recordId);
    ReferenceInfo getRecordReferences(long recordId);
    SubGraph getPathsToRoot(long recordId);
    SizeInfo getSizeInfo(long recordId);
    /**
     * Pairs with getSizeInfo, whose cumulative and keep-alive sizes walk the reference graph.
     */
    void cancelSizeCalculations();

    String getClassName(long classId);
    String getClassSourceFile(long classId);
    long getInstanceSize(long classId);
    int getStaticFieldCount(long classId);
    /**
     * Without a Selection all methods of the class; the overload limits them to the Selection.
     */
    long[] getMethodIDs(long classId);
    long[] getMethodIDs(Selection selection, long classId);
    String getMethodName(long methodId);
    String getMethodSignature(long methodId);
    long getMethodClassID(long methodId);
    int getMethodStartLine(long methodId);
    int getMethodEndLine(long methodId);
    String getPackageName(long packageId);

    long[] getTraceFrames(long traceId);
    long getTraceFrameMethodID(long frameId);
    int getTraceFrameLine(long frameId);

    /**
     * Rows of set 4; dead count, freed memory, traces and class are asked per row with the same
     * Selection.
     */
    long[] getGarbageMonitorIDs(Selection selection);
    long getDeadCount(Selection selection, long rowId);
    long getFreedMemory(Selection selection, long rowId);
    long[] getTraceIDs(Selection selection, long rowId);
    long getClassID(Selection selection, long rowId);
    long getTraceCount(Selection selection, long rowId, long traceId);
    long getTotalDeadCount(Selection selection);
    long getTotalFreedMemory(Selection selection);

    Properties getExecutionLog() throws SnapshotSessionException;
    Task newGenerateSectionsTask();
    void saveAs(String path) throws SnapshotSessionException;
    void close() throws SnapshotSessionException;
}
