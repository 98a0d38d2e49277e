package com.dratafen.datasource.session.prof;

import com.dratafen.datasource.session.SnapshotArchive;
import com.dratafen.datasource.session.SnapshotSessionException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Opens and writes performance snapshot (.jpp) files.
 * <p>
 * A .jpp file is a ZIP archive. Its first entry, info.properties, is the header: format=jpp,
 * hasObjectData, hasCPUTime, program and startTime (ns). executionlog.properties holds the
 * execution log, console.xml the viewer's state, and data.bin the tree and tables, written with
 * DataOutputStream (strings as a presence flag and UTF):
 * <pre>
 * int encapsulationRequested, int encapsulationMinimum, int nodeCount, then per node 1..n
 *   (a parent before its children, children in order): int parent, byte type, long id,
 *   int recursiveParent, 9 long values (calls, cumulative and self time, cumulative and self
 *   CPU time, cumulative and self objects, exception exits, catches);
 * int classes, per class: long id, string name, string sourceFile, int methodCount;
 * int methods, per method: long id, long classId, string name, string sig, int startLine,
 *   int numLines, int recordingLevel, boolean lineData [5 times: int length, long[length]];
 * int threads, per thread: long id, string name
 * </pre>
 */
public class ProfSnapshotSessionFactory
{
    static final String FORMAT = "jpp";

    /**
     * Reads only the header of a performance snapshot.
     */
    public static ProfSnapshotSession.SnapshotInfo getSnapshotInfo (String file)
        throws SnapshotSessionException
    {
        return new Info(SnapshotArchive.read(file, FORMAT, true).getProperties(SnapshotArchive.INFO));
    }

    /**
     * Opens a performance snapshot.
     * @param tempDir where rewritten files are made before they replace the file; null for the
     * file's own directory
     */
    public static ProfSnapshotSession getSnapshotSession (String file, String tempDir)
        throws SnapshotSessionException
    {
        SnapshotArchive archive = SnapshotArchive.read(file, FORMAT, false);
        byte[] bytes = archive.get(SnapshotArchive.DATA);
        ProfSnapshotData data;
        try {
            data = bytes == null ? new ProfSnapshotData()
                : ProfSnapshotData.read(new DataInputStream(new ByteArrayInputStream(bytes)));
        }
        catch (IOException e) {
            throw new SnapshotSessionException("Bad performance data in " + file, e);
        }
        return new ProfSession(file, tempDir, archive, new Info(archive.getProperties(SnapshotArchive.INFO)), data);
    }

    /**
     * Writes a performance snapshot of the given tree, with its recursion folded.
     * @param executionLog may be null for an empty log
     */
    public static void createSnapshot (String file, ProfSnapshotSession.SnapshotInfo info, ProfSnapshotData data,
                                       Properties executionLog)
        throws SnapshotSessionException
    {
        Properties header = new Properties();
        header.setProperty(SnapshotArchive.FORMAT, FORMAT);
        header.setProperty("hasObjectData", String.valueOf(info.hasObjectData()));
        header.setProperty("hasCPUTime", String.valueOf(info.hasCPUTime()));
        if (info.getProgramName() != null) {
            header.setProperty("program", info.getProgramName());
        }
        header.setProperty("startTime", String.valueOf(info.getProgramStartTime()));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            data.foldRecursion().write(out);
            out.flush();
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SnapshotArchive archive = new SnapshotArchive();
        archive.putProperties(SnapshotArchive.INFO, header);
        archive.putProperties(SnapshotArchive.EXECUTION_LOG, executionLog != null ? executionLog : new Properties());
        archive.put(SnapshotArchive.DATA, bytes.toByteArray());
        archive.write(file, null);
    }

    /**
     * The header read from info.properties.
     */
    private static class Info implements ProfSnapshotSession.SnapshotInfo
    {
        private final Properties header;

        Info (Properties header)
        {
            this.header = header;
        }

        public boolean hasObjectData ()
        {
            return Boolean.parseBoolean(header.getProperty("hasObjectData"));
        }

        public boolean hasCPUTime ()
        {
            return Boolean.parseBoolean(header.getProperty("hasCPUTime"));
        }

        public String getProgramName ()
        {
            return header.getProperty("program");
        }

        public long getProgramStartTime ()
        {
            return Long.parseLong(header.getProperty("startTime", "0"));
        }
    }
}
