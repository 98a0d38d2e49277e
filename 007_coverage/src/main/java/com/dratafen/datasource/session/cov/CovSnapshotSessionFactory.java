/*
 * Converts between ClassData trees and .jpc archives. createSnapshot builds the header properties
 * and the execution log, encodes the classes through encode and writeMethod into the data entry,
 * and writes everything with SnapshotArchive. getSnapshotSession reads the whole archive and
 * leaves decoding to CovSession. getSnapshotInfo reads only the header and wraps it in Info, which
 * parses a value each time it is asked. decode and readMethod read the fields in exactly the order
 * encode and writeMethod write them, so a change to one must be made in the other.
 */
package com.dratafen.datasource.session.cov;

import com.dratafen.datasource.session.SnapshotArchive;
import com.dratafen.datasource.session.SnapshotSessionException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Opens, reads and writes coverage snapshot (.jpc) files.
 * <p>
 * A .jpc file is a ZIP archive. Its first entry, info.properties, is the header: format=jpc,
 * hasLineData, hasConditionData, hasAbstractMethods, program, startTime, snapshotTime (ns) and
 * sequence. executionlog.properties holds the execution log, console.xml the viewer's state, and
 * data.bin the classes, written with DataOutputStream (strings as a presence flag and UTF):
 * <pre>
 * int classCount, then per class: long id, string name, string srcFile, int methodCount,
 *   int methods, then per method: long id, string name, string sig, int startLine, int numLines,
 *   boolean hit, int levelOfDetail, long methodChecksum, long lineChecksum,
 *   boolean lineData [numLines bytes: 1 has code | 2 hit | 4 in catch block],
 *   boolean conditions [int lines, per line: int chain length, per condition:
 *     int line, int opcode, boolean trueHit, boolean falseHit],
 *   boolean switches [int lines, per line: int chain length, per switch: int line,
 *     int numCases, int values, int[values], int hits, boolean[hits], boolean defaultHit]
 * </pre>
 */
public class CovSnapshotSessionFactory
{
    /**
     * Written as the format header and also passed to SnapshotArchive.read when a file is opened.
     */
    static final String FORMAT = "jpc";

    /**
     * Reads only the header of a coverage snapshot.
     */
    public static CovSnapshotSession.SnapshotInfo getSnapshotInfo (String file)
        throws SnapshotSessionException
    {
        // Info keeps the raw Properties, so a missing or malformed value only shows up when its
        // getter is called.
        return new Info(SnapshotArchive.read(file, FORMAT, true).getProperties(SnapshotArchive.INFO));
    }

    /**
     * Opens a coverage snapshot.
     * @param tempDir where rewritten files are made before they replace the file; null for the
     * file's own directory
     */
    public static CovSnapshotSession getSnapshotSession (String file, String tempDir)
        throws SnapshotSessionException
    {
        // The archive is read here when the session opens; the class data is decoded later, on the
        // first getClassData call.
        return new CovSession(file, tempDir, SnapshotArchive.read(file, FORMAT, false));
    }

    /**
     * Writes a coverage snapshot of the given classes.
     * @param executionLog may be null for an empty log
     */
    public static void createSnapshot (String file, CovSnapshotSession.SnapshotInfo info,
                                       ClassData[] classes, Properties executionLog)
        throws SnapshotSessionException
    {
        Properties header = new Properties();
        header.setProperty(SnapshotArchive.FORMAT, FORMAT);
        header.setProperty("hasLineData", String.valueOf(info.hasLineData()));
        header.setProperty("hasConditionData", String.valueOf(info.hasConditionData()));
        header.setProperty("hasAbstractMethods", String.valueOf(info.hasAbstractMethods()));
        // setProperty rejects a null value, so program is left out instead. Info then returns null
        // for it.
        if (info.getProgramName() != null) {
            header.setProperty("program", info.getProgramName());
        }
        // The times and sequence number are stored as decimal text; Info reads a missing one as 0.
        header.setProperty("startTime", String.valueOf(info.getProgramStartTime()));
        header.setProperty("snapshotTime", String.valueOf(info.getSnapshotTime()));
        header.setProperty("sequence", String.valueOf(info.getSequenceNumber()));

        SnapshotArchive archive = new SnapshotArchive();
        archive.putProperties(SnapshotArchive.INFO, header);
        // A null log becomes an empty one, so the execution-log entry is always present.
        archive.putProperties(SnapshotArchive.EXECUTION_LOG, executionLog != null ? executionLog : new Properties());
        archive.put(SnapshotArchive.DATA, encode(classes));
        archive.write(file, null);
    }

    private static byte[] encode (ClassData[] classes)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The class count comes first so that decode can size its array before reading.
            out.writeInt(classes.length);
            for (int i = 0; i < classes.length; i++) {
                ClassData c = classes[i];
                out.writeLong(c.getID());
                writeString(out, c.getName());
                writeString(out, c.getSrcFile());
                // The stored methodCount and the actual number of methods are written separately
                // and kept apart on reading. A class with methodCount 5 but three methods in its
                // array reads back as 5 and an array of 3.
                out.writeInt(c.getMethodCount());
                MethodData[] methods = c.getMethods();
                out.writeInt(methods.length);
                for (int j = 0; j < methods.length; j++) {
                    writeMethod(out, methods[j]);
                }
            }
            out.flush();
        }
        catch (IOException e) {
            // ByteArrayOutputStream never throws, so this catch only satisfies the checked
            // IOException and rethrows it unchecked.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void writeMethod (DataOutputStream out, MethodData m)
        throws IOException
    {
        out.writeLong(m.getID());
        writeString(out, m.getName());
        writeString(out, m.getSig());
        out.writeInt(m.getStartLine());
        out.writeInt(m.getNumLines());
        out.writeBoolean(m.wasHit());
        out.writeInt(m.levelOfDetail());
        out.writeLong(m.getMethodChecksum());
        out.writeLong(m.getLineChecksum());
        // The presence flag comes before the per-line data. getNumLines() flag bytes follow, one
        // per line offset.
        out.writeBoolean(m.hasLineData());
        if (m.hasLineData()) {
            for (int i = 0; i < m.getNumLines(); i++) {
                // For a line that has code and was hit but is not in a catch block, the byte is
                // 1|2 = 3. readMethod tests the same three bits.
                out.writeByte((m.lineHasCode(i) ? 1 : 0) | (m.lineHit(i) ? 2 : 0) | (m.lineInCatchBlock(i) ? 4 : 0));
            }
        }
        out.writeBoolean(m.hasConditions());
        if (m.hasConditions()) {
            ConditionData[] conditions = m.getConditions();
            // The chain length must come before its records, so each chain is walked once to count
            // it and again to write it. A chain a->b->c writes 3 followed by three records; a null
            // head writes 0.
            out.writeInt(conditions.length);
            for (int i = 0; i < conditions.length; i++) {
                int n = 0;
                for (ConditionData c = conditions[i]; c != null; c = c.next()) {
                    n++;
                }
                out.writeInt(n);
                for (ConditionData c = conditions[i]; c != null; c = c.next()) {
                    out.writeInt(c.getLineNumber());
                    out.writeInt(c.getOpcode());
                    out.writeBoolean(c.wasTrueHit());
                    out.writeBoolean(c.wasFalseHit());
                }
            }
        }
        out.writeBoolean(m.hasSwitches());
        if (m.hasSwitches()) {
            SwitchData[] switches = m.getSwitchData();
            // Switch chains follow the same count-then-write pattern as conditions.
            out.writeInt(switches.length);
            for (int i = 0; i < switches.length; i++) {
                int n = 0;
                for (SwitchData s = switches[i]; s != null; s = s.next()) {
                    n++;
                }
                out.writeInt(n);
                for (SwitchData s = switches[i]; s != null; s = s.next()) {
                    out.writeInt(s.getLineNumber());
                    out.writeInt(s.numCases());
                    int[] values = s.getCaseValues();
                    // The case values and hits each carry their own length, so the reader sizes
                    // its arrays from these counts and not from numCases.
                    out.writeInt(values.length);
                    for (int k = 0; k < values.length; k++) {
                        out.writeInt(values[k]);
                    }
                    boolean[] hits = s.getCaseHits();
                    out.writeInt(hits.length);
                    for (int k = 0; k < hits.length; k++) {
                        out.writeBoolean(hits[k]);
                    }
                    out.writeBoolean(s.wasDefaultHit());
                }
            }
        }
    }

    static ClassData[] decode (byte[] data)
        throws SnapshotSessionException
    {
        // A snapshot without a data entry opens with zero classes instead of failing.
        if (data == null) {
            return new ClassData[0];
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // A stream cut short ends in EOFException, an IOException, which is reported below as
            // SnapshotSessionException.
            ClassData[] classes = new ClassData[in.readInt()];
            for (int i = 0; i < classes.length; i++) {
                long id = in.readLong();
                String name = readString(in);
                String srcFile = readString(in);
                int methodCount = in.readInt();
                CovMethod[] methods = new CovMethod[in.readInt()];
                for (int j = 0; j < methods.length; j++) {
                    methods[j] = readMethod(in);
                }
                // The CovClass constructor sets itself as the owner of each decoded method.
                classes[i] = new CovClass(id, name, srcFile, methodCount, methods);
            }
            return classes;
        }
        catch (IOException e) {
            throw new SnapshotSessionException("Bad coverage data", e);
        }
    }

    private static CovMethod readMethod (DataInputStream in)
        throws IOException
    {
        long id = in.readLong();
        String name = readString(in);
        String sig = readString(in);
        int startLine = in.readInt();
        int numLines = in.readInt();
        boolean hit = in.readBoolean();
        int level = in.readInt();
        long methodChecksum = in.readLong();
        long lineChecksum = in.readLong();
        // The three line arrays are created together or all stay null, which is what
        // CovMethod.hasLineData relies on.
        boolean[] hasCode = null, lineHit = null, inCatch = null;
        if (in.readBoolean()) {
            hasCode = new boolean[numLines];
            lineHit = new boolean[numLines];
            inCatch = new boolean[numLines];
            for (int i = 0; i < numLines; i++) {
                // readByte returns a signed value, but only the low three bits are tested.
                int flags = in.readByte();
                hasCode[i] = (flags & 1) != 0;
                lineHit[i] = (flags & 2) != 0;
                inCatch[i] = (flags & 4) != 0;
            }
        }
        CovCondition[] conditions = null;
        if (in.readBoolean()) {
            // A chain whose stored length is 0 leaves its slot null, just as a null head was
            // written.
            conditions = new CovCondition[in.readInt()];
            for (int i = 0; i < conditions.length; i++) {
                CovCondition last = null;
                // Java evaluates arguments left to right, so the line, opcode, trueHit and
                // falseHit are read in their written order. Each new condition is appended after
                // last, keeping the chain in the same order it was written in.
                for (int k = in.readInt(); k > 0; k--) {
                    CovCondition c = new CovCondition(in.readInt(), in.readInt(), in.readBoolean(), in.readBoolean(), null);
                    if (last == null) {
                        conditions[i] = c;
                    }
                    else {
                        last.next = c;
                    }
                    last = c;
                }
            }
        }
        CovSwitch[] switches = null;
        if (in.readBoolean()) {
            switches = new CovSwitch[in.readInt()];
            for (int i = 0; i < switches.length; i++) {
                CovSwitch last = null;
                for (int k = in.readInt(); k > 0; k--) {
                    int line = in.readInt();
                    int numCases = in.readInt();
                    int[] values = new int[in.readInt()];
                    for (int v = 0; v < values.length; v++) {
                        values[v] = in.readInt();
                    }
                    boolean[] hits = new boolean[in.readInt()];
                    for (int v = 0; v < hits.length; v++) {
                        hits[v] = in.readBoolean();
                    }
                    // The final readBoolean, evaluated last among the arguments, reads defaultHit
                    // after the hits, matching the write order.
                    CovSwitch sw = new CovSwitch(line, numCases, values, hits, in.readBoolean(), null);
                    if (last == null) {
                        switches[i] = sw;
                    }
                    else {
                        last.next = sw;
                    }
                    last = sw;
                }
            }
        }
        // The CovMethod constructor sets itself as the method of every decoded condition and
        // switch.
        return new CovMethod(id, name, sig, startLine, numLines, hit, level, methodChecksum, lineChecksum,
                             hasCode, lineHit, inCatch, conditions, switches);
    }

    private static void writeString (DataOutputStream out, String s)
        throws IOException
    {
        // The presence flag lets a null string survive a round trip. writeUTF throws
        // UTFDataFormatException for text over 65535 encoded bytes, which encode turns into
        // IllegalStateException.
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    private static String readString (DataInputStream in)
        throws IOException
    {
        return in.readBoolean() ? in.readUTF() : null;
    }

    /**
     * The header read from info.properties.
     */
    private static class Info implements CovSnapshotSession.SnapshotInfo
    {
        private final Properties header;

        Info (Properties header)
        {
            this.header = header;
        }

        public boolean hasLineData ()
        {
            // parseBoolean gives false for a missing key and for any text other than "true",
            // ignoring case.
            return Boolean.parseBoolean(header.getProperty("hasLineData"));
        }

        public boolean hasConditionData ()
        {
            return Boolean.parseBoolean(header.getProperty("hasConditionData"));
        }

        public boolean hasAbstractMethods ()
        {
            return Boolean.parseBoolean(header.getProperty("hasAbstractMethods"));
        }

        public String getProgramName ()
        {
            return header.getProperty("program");
        }

        public long getProgramStartTime ()
        {
            // A missing key reads as 0; text that is not a number throws NumberFormatException.
            return Long.parseLong(header.getProperty("startTime", "0"));
        }

        public long getSnapshotTime ()
        {
            return Long.parseLong(header.getProperty("snapshotTime", "0"));
        }

        public int getSequenceNumber ()
        {
            return Integer.parseInt(header.getProperty("sequence", "0"));
        }
    }
}
