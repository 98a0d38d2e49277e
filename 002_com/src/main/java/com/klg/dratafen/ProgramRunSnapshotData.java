/*
 * Mutable holder for a program name, a run time stamp, a run state, a snapshot and a flag saying
 * whether that snapshot was the current one. Fields start at their defaults and are filled one by
 * one through the setters.
 */
package com.klg.dratafen;

/**
 *
 * This maintains the model information to indicate to the listeners which
 * snapshot of a profiling run is the current snapshot being viewed.
 */
public class ProgramRunSnapshotData
{

    protected String programName;
    protected long runDateTime;
    /**
     * Stays -1 until setProgramRunState is called, unlike the other fields, which keep the Java
     * defaults.
     */
    protected int programRunState = -1;
    protected Snapshot snapshot;
    protected boolean wasCurrentSnapshot;

    public ProgramRunSnapshotData()
    {
    }

    public String getProgramName()
    {
        return programName;
    }

    public void setProgramName(String programName)
    {
        this.programName = programName;
    }

    public long getRunDateTime()
    {
        return runDateTime;
    }

    public void setRunDateTime(long dateTime)
    {
        this.runDateTime = dateTime;
    }

    public int getProgramRunState()
    {
        return programRunState;
    }

    public void setProgramRunState(int programRunState)
    {
        this.programRunState = programRunState;
    }


    public Snapshot getSnapshot()
    {
        return snapshot;
    }

    public void setSnapshot(Snapshot snapshot)
    {
        this.snapshot = snapshot;
    }

    /**
     * Returns 0 when no snapshot is set, instead of failing on null.
     */
    public long getSnapshotDateTime()
    {
        return (snapshot == null) ? 0 : snapshot.getSnapshotTime();
    }

    public boolean getWasCurrentSnapshot()
    {
        return wasCurrentSnapshot;
    }

    /**
     * The argument is stored as the wasCurrentSnapshot flag.
     */
    public void setWasCurrentSnapshot(boolean oldState)
    {
        this.wasCurrentSnapshot = oldState;
    }

}
