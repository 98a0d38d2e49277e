package com.dratafen.datasource.session.cov;

import com.dratafen.datasource.session.SnapshotSessionException;

import java.util.Properties;

/**
 * A coverage snapshot file held in memory. The console section and saveAs write the file at
 * once; after saveAs the session goes on with the new file.
 */
class CovSession implements CovSnapshotSession
{
    private String file;
    private final String tempDir;
    private SnapshotArchive archive;
    private ClassData[] classes;

    CovSession (String file, String tempDir, SnapshotArchive archive)
    {
        this.file = file;
        this.tempDir = tempDir;
        this.archive = archive;
    }

    public Properties getExecutionLog ()
        throws SnapshotSessionException
    {
        return open().getProperties(SnapshotArchive.EXECUTION_LOG);
    }

    public ClassData[] getClassData ()
        throws SnapshotSessionException
    {
        if (classes == null) {
            classes = CovSnapshotSessionFactory.decode(open().entries.get(SnapshotArchive.DATA));
        }
        return classes;
    }

    public byte[] getConsoleSection ()
        throws SnapshotSessionException
    {
        return open().entries.get(SnapshotArchive.CONSOLE);
    }

    public void setConsoleSection (byte[] data)
        throws SnapshotSessionException
    {
        if (data == null) {
            open().entries.remove(SnapshotArchive.CONSOLE);
        }
        else {
            open().entries.put(SnapshotArchive.CONSOLE, data);
        }
        archive.write(file, tempDir);
    }

    public boolean wasImported ()
    {
        return false;
    }

    public void saveAs (String path)
        throws SnapshotSessionException
    {
        open().write(path, tempDir);
        file = path;
    }

    public void close ()
        throws SnapshotSessionException
    {
        open();
        archive = null;
        classes = null;
    }

    private SnapshotArchive open ()
        throws SnapshotSessionException
    {
        if (archive == null) {
            throw new SnapshotSessionException("The snapshot " + file + " is closed");
        }
        return archive;
    }
}
