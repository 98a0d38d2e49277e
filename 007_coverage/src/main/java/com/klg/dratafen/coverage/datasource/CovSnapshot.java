/*
 * Adapts a CovSnapshotSession to CoverageDataSource by forwarding both queries to it; any
 * SnapshotSessionException passes through unchanged.
 */
package com.klg.dratafen.coverage.datasource;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovSnapshotSession;

import java.util.Properties;

public class CovSnapshot implements CoverageDataSource {
    private final CovSnapshotSession  snapshotSession;
    /**
     * There is no null check here, so a null session fails with a NullPointerException only when
     * it is first queried.
     */
    public CovSnapshot(CovSnapshotSession snapshotSession) {
        this.snapshotSession=snapshotSession;
    }

    @Override
    public Properties getExecutionLog() throws SnapshotSessionException {
        return snapshotSession.getExecutionLog();
    }

    @Override
    public ClassData[] getClassData() throws SnapshotSessionException {
        return snapshotSession.getClassData();
    }
}
