package com.dratafen.datasource.session.md;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.util.Task;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Opens heap snapshots (.jph) and makes the tasks that import heap dumps into them.
 */
public class MDSnapshotSessionFactory {

    private MDSnapshotSessionFactory() {
    }

    /**
     * Reads the header of a snapshot file only.
     */
    public static MDSnapshotSession.SnapshotInfo getSnapshotInfo(String path) throws SnapshotSessionException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path), 512))) {
            return JphSnapshotSession.readHeader(in);
        } catch (IOException e) {
            throw new MDSnapshotSessionException("The heap snapshot " + path + " cannot be read.", e);
        }
    }

    /**
     * Opens a snapshot file. The session reads the file whole and makes no temporary files, so
     * tempDir is not used.
     */
    public static MDSnapshotSession createMDSnapshotSession(String path, String tempDir)
            throws MDSnapshotSessionException {
        return new JphSnapshotSession(path);
    }

    /**
     * Converts a binary HPROF file: each heap dump in it becomes the first free
     * tempDir/rootName_n.jph, whose path is added to convertedOut in dump order.
     */
    public static Task newHprofDumpTask(String hprofPath, String rootName, String tempDir, List convertedOut) {
        return new HprofDumpTask(hprofPath, rootName, tempDir, convertedOut);
    }

    /**
     * Converts an IBM text (classic) heapdump into jphPath.
     */
    public static Task newTextDumpTask(String dumpPath, String jphPath, String tempDir) {
        return new TextDumpTask(dumpPath, jphPath);
    }

    /**
     * Converts an IBM portable heap dump (.phd) into jphPath.
     */
    public static Task newPortableHeapDumpTask(String dumpPath, String jphPath, String tempDir) {
        return new PortableHeapDumpTask(dumpPath, jphPath);
    }
}
