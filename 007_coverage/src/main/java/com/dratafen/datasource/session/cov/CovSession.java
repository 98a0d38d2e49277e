/*
 * Keeps an opened coverage snapshot and its classes. The first getClassData call decodes the
 * archive's data entry and caches the result. close drops that cache, so a later call decodes the
 * data again.
 */
package com.dratafen.datasource.session.cov;

import com.dratafen.datasource.session.SnapshotArchive;
import com.dratafen.datasource.session.SnapshotFileSession;
import com.dratafen.datasource.session.SnapshotSessionException;

/**
 * A coverage snapshot file held in memory; its classes are decoded on first use.
 */
class CovSession extends SnapshotFileSession implements CovSnapshotSession
{
    private ClassData[] classes;

    CovSession (String file, String tempDir, SnapshotArchive archive)
    {
        super(file, tempDir, archive);
    }

    public ClassData[] getClassData ()
        throws SnapshotSessionException
    {
        if (classes == null) {
            // decode turns a missing entry into an empty array, so the cache is never null after
            // this line.
            classes = CovSnapshotSessionFactory.decode(open().get(SnapshotArchive.DATA));
        }
        return classes;
    }

    public void close ()
        throws SnapshotSessionException
    {
        super.close();
        classes = null;
    }
}
