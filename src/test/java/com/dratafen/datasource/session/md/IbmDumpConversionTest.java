package com.dratafen.datasource.session.md;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Imports small IBM text and portable heap dumps written here after the published format
 * descriptions; a file that is no dump is refused by each import.
 */
public class IbmDumpConversionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MDSnapshotSession open(com.dratafen.datasource.util.Task task, File jph) throws Exception {
        task.process();
        return MDSnapshotSessionFactory.createMDSnapshotSession(jph.getPath(), folder.getRoot().getPath());
    }

    private static long[] sorted(long[] ids) {
        long[] copy = ids.clone();
        Arrays.sort(copy);
        return copy;
    }

    private static long[] references(MDSnapshotSession session, long id) {
        MDSession.ReferenceInfo references = session.getRecordReferences(id);
        long[] result = new long[references.count()];
        for (int i = 0; i < result.length; i++) {
            result[i] = references.getReference(i);
        }
        return sorted(result);
    }

    /**
     * A text heapdump: two pkg/Node objects, the first referring to the second and to a char[],
     * both held by a pkg/Node[] that the class pkg/Node holds.
     */
    public static File writeTextHeapdump(File dump) throws Exception {
        Files.write(dump.toPath(), ("// Version: JRE 1.8.0 Linux amd64-64 (build test)\n"
                + "0x0000000000001000 [16] OBJ pkg/Node\n"
                + "\t0x0000000000001010 0x0000000000002000\n"
                + "0x0000000000001010 [16] OBJ pkg/Node\n"
                + "0x0000000000001020 [24] OBJ [Lpkg/Node;\n"
                + "\t0x0000000000001000 0x0000000000001010\n"
                + "0x0000000000002000 [40] OBJ [C\n"
                + "0x0000000000003000 [80] CLS pkg/Node\n"
                + "\t0x0000000000001020\n"
                + "// Breakdown - Classes: 1, Objects: 2, ObjectArrays: 1, PrimitiveArrays: 1\n"
                + "// EOF:  Total 'Objects',Refs(null) : 5,5(0)\n").getBytes(StandardCharsets.ISO_8859_1));
        return dump;
    }

    /**
     * A portable heap dump (version 6, 8 byte words): two pkg/Node objects, the first referring
     * to the second, both held by a pkg/Node[3] that the class pkg/Node holds, and an int[10].
     */
    public static File writePortableHeapDump(File dump) throws Exception {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dump))) {
            out.writeUTF("portable heap dump");
            out.writeInt(6);
            out.writeInt(1); // 8 byte words
            out.writeByte(1);
            out.writeByte(4);
            out.writeUTF("test VM");
            out.writeByte(2); // end of header
            out.writeByte(2); // start of body
            // class pkg/Node at 0x1000: int gap, int static references, instance size 24
            out.writeByte(6);
            out.writeByte(0x80 | 0x20);
            out.writeInt(0x1000 / 4);
            out.writeInt(24);
            out.writeLong(0);
            out.writeUTF("pkg/Node");
            out.writeInt(1);
            out.writeInt((0x1100 - 0x1000) / 4);
            // medium object record: node at 0x1040 of class 0x1000, one short reference to 0x1080
            out.writeByte(0x40 | 1 << 3 | 1);
            out.writeByte((0x1040 - 0x1000) / 4);
            out.writeLong(0x1000);
            out.writeShort((0x1080 - 0x1040) / 4);
            // short object record: node at 0x1080, class from cache slot 0, no references
            out.writeByte(0x80);
            out.writeByte((0x1080 - 0x1040) / 4);
            // object array at 0x1100 of pkg/Node: byte gap, short references, 8 words, length 3
            out.writeByte(8);
            out.writeByte(1 << 4);
            out.writeByte((0x1100 - 0x1080) / 4);
            out.writeLong(0x1000);
            out.writeInt(2);
            out.writeShort((0x1040 - 0x1100) / 4);
            out.writeShort((0x1080 - 0x1100) / 4);
            out.writeInt(8);
            out.writeInt(3);
            // int[10] at 0x1200: short gap and length, 14 words
            out.writeByte(0x20 | 6 << 2 | 1);
            out.writeShort((0x1200 - 0x1100) / 4);
            out.writeShort(10);
            out.writeInt(14);
            out.writeByte(3);
        }
        return dump;
    }

    @Test
    public void textHeapdump() throws Exception {
        File dump = writeTextHeapdump(folder.newFile("heapdump.txt"));
        File jph = new File(folder.getRoot(), "heapdump_1.jph");
        MDSnapshotSession session = open(MDSnapshotSessionFactory.newTextDumpTask(dump.getPath(), jph.getPath(),
                folder.getRoot().getPath()), jph);

        MDSession.Selection nodes = session.createFilter(1, 100, new NameMatcher("pkg.Node"));
        assertArrayEquals(new long[] { 0x3000 }, session.getRowIDs(nodes));
        assertEquals(2, session.getLiveCount(nodes, 0x3000));
        assertEquals(32, session.getLiveBytes(nodes, 0x3000));
        assertEquals(4, session.getTotalLiveCount(session.createFilter(1, 100, new NameMatcher("*.*"))));
        assertArrayEquals(new long[] { 0x1010, 0x2000 }, references(session, 0x1000));
        assertArrayEquals(new long[] { 0x1000 }, session.getRecordReferrers(0x2000));
        assertEquals(34, session.getRecordType(0x1020));
        assertEquals("char[]", session.getClassName(session.getRecordClassID(0x2000)));
        assertEquals(35, session.getRecordType(0x2000));
        // The class is the static root: class -> array -> node.
        assertArrayEquals(new long[] { 0x1000, 0x1020, 0x3000 }, sorted(session.getPathsToRoot(0x1000).getNodes()));
        // The array also holds the second node, so the first keeps alive only itself and its chars.
        MDSession.SizeInfo size = session.getSizeInfo(0x1000);
        assertEquals(16 + 16 + 40, size.getCumulativeSize());
        assertEquals(16 + 40, size.getKeepAliveSize());
        session.close();
    }

    @Test
    public void portableHeapDump() throws Exception {
        File dump = writePortableHeapDump(folder.newFile("heapdump.phd"));
        File jph = new File(folder.getRoot(), "heapdump_1.jph");
        MDSnapshotSession session = open(MDSnapshotSessionFactory.newPortableHeapDumpTask(dump.getPath(),
                jph.getPath(), folder.getRoot().getPath()), jph);

        MDSession.Selection nodes = session.createFilter(1, 100, new NameMatcher("pkg.*"));
        long[] rows = sorted(session.getRowIDs(nodes));
        assertEquals(2, rows.length);
        assertEquals(0x1000, rows[0]);
        assertEquals(2, session.getLiveCount(nodes, 0x1000));
        assertEquals(48, session.getLiveBytes(nodes, 0x1000));
        assertArrayEquals(new long[] { 0x1040, 0x1080 }, sorted(session.getRecordIDs(nodes, 0x1000)));
        assertEquals("pkg.Node[]", session.getClassName(rows[1]));
        assertEquals(3, session.getArrayLength(0x1100));
        assertEquals(32, session.getRecordSize(0x1100));
        assertArrayEquals(new long[] { 0x1040, 0x1080 }, references(session, 0x1100));
        assertArrayEquals(new long[] { 0x1080 }, references(session, 0x1040));
        assertEquals("int[]", session.getClassName(session.getRecordClassID(0x1200)));
        assertEquals(56, session.getRecordSize(0x1200));
        assertArrayEquals(new long[] { 0x1000, 0x1080, 0x1100 }, sorted(session.getPathsToRoot(0x1080).getNodes()));
        session.close();
    }

    @Test
    public void aTextFileIsNoDumpOfAnyKind() throws Exception {
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "Hello,\nthese are notes.\n".getBytes(StandardCharsets.ISO_8859_1));
        File jph = new File(folder.getRoot(), "notes_1.jph");
        String dir = folder.getRoot().getPath();
        refused(MDSnapshotSessionFactory.newHprofDumpTask(text.getPath(), "notes", dir, new ArrayList()),
                "notes.txt is not a binary HPROF file.");
        refused(MDSnapshotSessionFactory.newTextDumpTask(text.getPath(), jph.getPath(), dir),
                "notes.txt is not an IBM text heap dump.");
        refused(MDSnapshotSessionFactory.newPortableHeapDumpTask(text.getPath(), jph.getPath(), dir),
                "notes.txt is not a portable heap dump.");
        assertFalse(jph.exists());
    }

    private static void refused(com.dratafen.datasource.util.Task task, String message) throws Exception {
        try {
            task.process();
            fail("imported: " + message);
        } catch (IOException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
