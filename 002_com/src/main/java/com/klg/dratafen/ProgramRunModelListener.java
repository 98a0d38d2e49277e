package com.klg.dratafen;

import java.util.EventListener;

/**
 * <p> This represents listeners that will be notified of common events
 * that occur in the ProgramRunModel.</p>
 *
 */
public interface ProgramRunModelListener extends EventListener
{

    /**
     * A run of a program was requested.
     * The target of this event is a program (String name of a program).
     *
     * @param evt The event
     */
    public void programRunRequested(ProgramRunModelEvent evt);

    /**
     * A program was added to the set.
     * The target of this event is a program (String name of a program).
     *
     * @param evt The event
     */
    public void programAdded(ProgramRunModelEvent evt);

    /**
     * A program was removed from the set.
     * The target of this event is a program (String name of a program).
     *
     * @param evt The event
     */
    public void programRemoved(ProgramRunModelEvent evt);

    /**
     * A profiling run was added to the program run.
     * The target of this event is a a program (ProgramRun instance).
     *
     * @param evt The event
     */
    public void runAdded(ProgramRunModelEvent evt);

    /**
     * A profiling run was removed from the program run.
     * The target of this event is a program (ProgramRun instance).
     *
     * @param evt The event
     */
    public void runRemoved(ProgramRunModelEvent evt);

    /**
     * The state of a program run changed.
     *
     * @param evt The event
     */
    public void programRunStateChanged(ProgramRunModelEvent evt);


}
