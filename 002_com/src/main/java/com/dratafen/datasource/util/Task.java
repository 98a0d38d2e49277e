package com.dratafen.datasource.util;

/**
 * A long running job (snapshot import, index building) that a worker thread runs while the
 * event thread polls its progress.
 */
public interface Task
{
    /**
     * Runs the whole job on the calling thread.
     * @throws Exception the job failed
     */
    void process () throws Exception;

    /**
     * Returns how much of the job is done; safe to call from any thread.
     * @return 0 to 100
     */
    int getPercentageComplete ();
}
