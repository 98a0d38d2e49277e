package com.klg.dratafen;

import java.util.EventListener;

/**
 * <p> This represents listeners that will be notified of common events
 * that occur in the ProgramRunSnapshotModel.</p>
 *
 */
public interface ProgramRunSnapshotModelListener extends EventListener
{
    /**
     * A snapshot was added to the program run.
     *
     * @param evt The event
     */
    public void snapshotAdded(ProgramRunModelEvent evt);

    /**
     * A snapshot was removed from the program run.
     *
     * @param evt The event
     */
    public void snapshotRemoved(ProgramRunModelEvent evt);

    /**
     * All snapshots were removed from the program run.
     *
     * @param evt The event
     */
    public void snapshotAllRemoved(ProgramRunModelEvent evt);

    /**
     * A snapshot was saved.
     *
     * @param evt The event
     */
    public void snapshotSaved(ProgramRunModelEvent evt);

    /**
     * A snapshot was closed.
     *
     * @param evt The event
     */
    public void snapshotClosed(ProgramRunModelEvent evt);

    /**
     * A snapshot was renamed.
     *
     * @param evt The event
     */
    public void snapshotRenamed(ProgramRunModelEvent evt);


    /**
     * The current snapshot which is being viewed changed.
     *
     * @param evt The event
     */
    public void currentSnapshotSet(ProgramRunModelEvent evt);

    /**
     * The data of the current snapshot changed.
     *
     * @param evt The event
     */
    public void currentSnapshotDataChanged(ProgramRunModelEvent evt);
}
