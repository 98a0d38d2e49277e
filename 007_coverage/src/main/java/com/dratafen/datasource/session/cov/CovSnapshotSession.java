package com.dratafen.datasource.session.cov;

import com.dratafen.datasource.session.SnapshotSessionException;

import java.util.Properties;

/**
 * An open coverage snapshot (.jpc) file.
 */
public interface CovSnapshotSession
{
    /**
     * The header of a coverage snapshot. Times are in nanoseconds.
     */
    public interface SnapshotInfo
    {
        boolean hasLineData ();

        boolean hasConditionData ();

        boolean hasAbstractMethods ();

        String getProgramName ();

        long getProgramStartTime ();

        long getSnapshotTime ();

        int getSequenceNumber ();
    }

    Properties getExecutionLog () throws SnapshotSessionException;

    ClassData[] getClassData () throws SnapshotSessionException;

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
}
