package com.dratafen.datasource.session;

import java.util.Properties;

/**
 * The file side of an open coverage or performance snapshot, held in memory as a
 * SnapshotArchive: its execution log, the viewer's state kept in the file, saveAs and close.
 * Storing the viewer's state writes the file at once; after saveAs the session goes on with
 * the new file.
 */
public abstract class SnapshotFileSession
{
    private String file;
    private final String tempDir;
    private SnapshotArchive archive;

    /**
     * @param tempDir where rewritten files are made before they replace the file; null for the
     * file's own directory
     */
    protected SnapshotFileSession (String file, String tempDir, SnapshotArchive archive)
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

    /**
     * @return the viewer's state kept in the file, or null if none was stored
     */
    public byte[] getConsoleSection ()
        throws SnapshotSessionException
    {
        return open().get(SnapshotArchive.CONSOLE);
    }

    public void setConsoleSection (byte[] data)
        throws SnapshotSessionException
    {
        open().put(SnapshotArchive.CONSOLE, data);
        archive.write(file, tempDir);
    }

    /**
     * @return false: no other format is converted
     */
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
    }

    /**
     * @return the archive of the file, while the session is open
     */
    protected SnapshotArchive open ()
        throws SnapshotSessionException
    {
        if (archive == null) {
            throw new SnapshotSessionException("The snapshot " + file + " is closed");
        }
        return archive;
    }
}
