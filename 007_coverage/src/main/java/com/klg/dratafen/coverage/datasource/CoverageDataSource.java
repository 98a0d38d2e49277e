package com.klg.dratafen.coverage.datasource;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.cov.ClassData;

import java.util.Properties;

/**
 * Source of coverage results read from a snapshot session. Either call may throw
 * SnapshotSessionException.
 */
public interface CoverageDataSource {
    /**
     * gets execution log data as properties
     *
     * @return      execution log data
     */
    Properties getExecutionLog() throws SnapshotSessionException;

    /**
     * gets coverage data for all classes instrumented in this snapshot
     *
     * @return      classes class data array
     */
    ClassData[] getClassData() throws SnapshotSessionException;
}
