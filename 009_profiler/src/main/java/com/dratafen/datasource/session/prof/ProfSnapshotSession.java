package com.dratafen.datasource.session.prof;

import com.dratafen.datasource.session.SnapshotSessionException;

import java.util.Properties;

/**
 * An open performance snapshot (.jpp) file: a calling-context tree (CCT) and the method, class
 * and thread tables its nodes refer to.
 * <p>
 * Nodes are addressed by long handles; 0 means none. The traversal (children, siblings,
 * parents) follows the current view, which prune and setStartNodes change and undo and reset
 * restore. Node values are in the timer chosen with setTimerType.
 */
public interface ProfSnapshotSession
{
    /**
     * The header of a performance snapshot. The start time is in nanoseconds.
     */
    public interface SnapshotInfo
    {
        boolean hasObjectData ();

        boolean hasCPUTime ();

        String getProgramName ();

        long getProgramStartTime ();
    }

    SnapshotInfo getSnapshotInfo ();

    Properties getExecutionLog () throws SnapshotSessionException;

    /**
     * @return the viewer's state kept in the file, or null if none was stored
     */
    byte[] getConsoleSection () throws SnapshotSessionException;

    /**
     * Stores the viewer's state in the file at once.
     */
    void setConsoleSection (byte[] data) throws SnapshotSessionException;

    /**
     * @return true if the file was converted from another format
     */
    boolean wasImported ();

    void saveAs (String path) throws SnapshotSessionException;

    void close () throws SnapshotSessionException;

    /**
     * @return 8 full, 4 grouped or 2 none
     */
    int getEncapsulationDetailRequested ();

    int getEncapsulationDetailMinimum ();

    /**
     * @param type 1 elapsed time, 2 CPU time
     */
    void setTimerType (int type);

    /**
     * @return the number of nodes in the file
     */
    long getNodeCount ();

    long getRoot ();

    long getFirstChild (long node);

    long getSibling (long node);

    boolean hasNextSibling (long node);

    long getParent (long node);

    /**
     * @return for a recursive node, its ancestor of the same method, which holds its
     * descendants; 0 if that ancestor is outside the view
     */
    long getRecursiveParent (long node);

    /**
     * @return 0 method, 1 recursive, 2 thread, 3 root, 4 grouped
     */
    int getNodeType (long node);

    /**
     * @return the method id of a method node, the thread id of a thread node
     */
    long getNodeDrataFenID (long node);

    String getNodeName (long node);

    long getNumCalls (long node);

    long getCumulTime (long node);

    long getSelfTime (long node);

    long getCumulObjs (long node);

    long getSelfObjs (long node);

    long getNumExceptionExits (long node);

    long getNumCatches (long node);

    String getMethodName (long methodId);

    String getMethodSig (long methodId);

    int getStartLine (long methodId);

    int getNumLines (long methodId);

    /**
     * @return 1 line, 2 method, 3 and 4 encapsulated, 5 simple, 6 grouped
     */
    int getRecordingLevel (long methodId);

    /**
     * The per-line arrays hold one value per line offset; -1 means no value.
     */
    long[] getLineCallCounts (long methodId);

    long[] getLineSelfTimes (long methodId);

    long[] getLineCumulTimes (long methodId);

    long[] getLineSelfObjs (long methodId);

    long[] getLineCumulObjs (long methodId);

    long getMethodClass (long methodId);

    String getClassName (long classId);

    int getMethodCount (long classId);

    String getSourceFileName (long classId);

    String getThreadName (long threadId);

    /**
     * Makes the given nodes the children of the root.
     */
    void setStartNodes (long[] nodes);

    /**
     * Hides the given nodes and their subtrees.
     */
    void prune (long[] nodes);

    /**
     * @return true if one of the nodes is in the view and is not the root
     */
    boolean canPruneOrSetStartNodes (long[] nodes);

    /**
     * Takes back the last prune or setStartNodes.
     */
    void undo ();

    /**
     * Back to the whole tree, threads shown.
     */
    void reset ();

    /**
     * When false, thread nodes are left out and their children hang from the root.
     */
    void setThreadVisibility (boolean visible);
}
