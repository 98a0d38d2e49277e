package com.dratafen.datasource.session.md;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Streams a heap snapshot in the .jph format; the dump converters and a live agent write through
 * it. All numbers are big-endian, strings are modified UTF-8 (DataOutput.writeUTF).
 * <pre>
 * header   "JPHSNAP", u2 version (1), u1 flags (HAS_* below), UTF program name,
 *          u8 program start time (ns since the epoch), u8 snapshot time (ns, 0 unknown)
 * entries  u1 tag + body, in any order; the entries of one tag form that section:
 *   1 LOG     UTF key, UTF value                      (execution log)
 *   2 CLASS   u8 id, UTF name ("java.lang.String", "int[]"), UTF source file ("" unknown),
 *             u8 superclass id, u8 instance size, u4 static field count,
 *             u4 n, n x UTF names of the static reference slots,
 *             u4 m, m x UTF names of the instance reference slots (inherited ones included)
 *   3 METHOD  u8 id, u8 class id, UTF name, UTF JVM signature, u4 start line, u4 end line
 *   4 FRAME   u8 id, u8 method id, u4 line (&gt;0 a line, else none)
 *   5 TRACE   u8 id, u4 n, n x u8 frame ids (frame 0 is the allocation site)
 *   6 RECORD  u8 id, u1 type, u8 class id, u8 shallow size, u4 array length (-1 none),
 *             u8 allocation time (ns, 0 = outside the use case), u8 trace id (0 none),
 *             u4 n, n x u8 references in slot order (0 = null)
 *   7 GARBAGE u8 class id, u8 trace id, u8 dead count, u8 freed bytes
 *   0 END     (a file without it is truncated)
 * </pre>
 * Record types: roots 1 to 8 and 255 (one reference: the target), 32 class (its id is the class
 * id; references are the static reference slots), 33 instance (references are the instance
 * reference slots of its class), 34 object array (references are the elements), 35 primitive
 * array. Referrers are derived when the snapshot is opened.
 */
public class JphWriter implements Closeable {

    static final byte[] MAGIC = { 'J', 'P', 'H', 'S', 'N', 'A', 'P' };
    static final int VERSION = 1;

    public static final int HAS_TRACES = 1;
    public static final int HAS_HEAP_DUMP = 2;
    public static final int HAS_USE_CASE = 4;
    public static final int HAS_GARBAGE_MONITOR = 8;
    public static final int HAS_FIELD_INFO = 16;
    public static final int HAS_REFERENCES = 32;

    static final int END = 0;
    static final int LOG = 1;
    static final int CLASS = 2;
    static final int METHOD = 3;
    static final int FRAME = 4;
    static final int TRACE = 5;
    static final int RECORD = 6;
    static final int GARBAGE = 7;

    private final DataOutputStream out;

    /**
     * Writes the header.
     * @param flags the HAS_* bits that hold for what will be written
     */
    public JphWriter(OutputStream stream, String programName, long programStartTime, long snapshotTime, int flags)
            throws IOException {
        out = new DataOutputStream(new BufferedOutputStream(stream, 65536));
        out.write(MAGIC);
        out.writeShort(VERSION);
        out.writeByte(flags);
        out.writeUTF(programName == null ? "" : programName);
        out.writeLong(programStartTime);
        out.writeLong(snapshotTime);
    }

    public void writeExecutionLog(Properties log) throws IOException {
        for (Iterator it = log.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            out.writeByte(LOG);
            out.writeUTF(String.valueOf(entry.getKey()));
            out.writeUTF(String.valueOf(entry.getValue()));
        }
    }

    public void writeClass(long id, String name, String sourceFile, long superId, long instanceSize,
            int staticFieldCount, String[] staticReferenceNames, String[] instanceReferenceNames) throws IOException {
        out.writeByte(CLASS);
        out.writeLong(id);
        out.writeUTF(name);
        out.writeUTF(sourceFile == null ? "" : sourceFile);
        out.writeLong(superId);
        out.writeLong(instanceSize);
        out.writeInt(staticFieldCount);
        writeNames(staticReferenceNames);
        writeNames(instanceReferenceNames);
    }

    public void writeMethod(long id, long classId, String name, String signature, int startLine, int endLine)
            throws IOException {
        out.writeByte(METHOD);
        out.writeLong(id);
        out.writeLong(classId);
        out.writeUTF(name);
        out.writeUTF(signature);
        out.writeInt(startLine);
        out.writeInt(endLine);
    }

    public void writeFrame(long id, long methodId, int line) throws IOException {
        out.writeByte(FRAME);
        out.writeLong(id);
        out.writeLong(methodId);
        out.writeInt(line);
    }

    public void writeTrace(long id, long[] frameIds) throws IOException {
        out.writeByte(TRACE);
        out.writeLong(id);
        writeLongs(frameIds, frameIds.length);
    }

    /**
     * @param references the first referenceCount entries are written, 0 for a null slot
     */
    public void writeRecord(long id, int type, long classId, long size, int arrayLength, long allocationTime,
            long traceId, long[] references, int referenceCount) throws IOException {
        out.writeByte(RECORD);
        out.writeLong(id);
        out.writeByte(type);
        out.writeLong(classId);
        out.writeLong(size);
        out.writeInt(arrayLength);
        out.writeLong(allocationTime);
        out.writeLong(traceId);
        writeLongs(references, referenceCount);
    }

    public void writeGarbage(long classId, long traceId, long deadCount, long freedBytes) throws IOException {
        out.writeByte(GARBAGE);
        out.writeLong(classId);
        out.writeLong(traceId);
        out.writeLong(deadCount);
        out.writeLong(freedBytes);
    }

    /**
     * Writes the end tag and closes the stream.
     */
    public void close() throws IOException {
        out.writeByte(END);
        out.close();
    }

    private void writeNames(String[] names) throws IOException {
        int n = names == null ? 0 : names.length;
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            out.writeUTF(names[i] == null ? "" : names[i]);
        }
    }

    private void writeLongs(long[] values, int n) throws IOException {
        out.writeInt(n);
        for (int i = 0; i < n; i++) {
            out.writeLong(values[i]);
        }
    }
}
