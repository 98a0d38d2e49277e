/*
 * Checks the import of a HotSpot heap dump. Once per class, dumpAndConvert keeps N Leaf objects
 * reachable through a static list, each with a 100-byte array. It then dumps the heap through
 * HotSpotDiagnosticMXBean, converts the dump to a .jph file with newHprofDumpTask and opens it.
 * The class row and Leaf record IDs go into static fields that every test reads, and close
 * releases the shared session at the end. The expected sizes assume the object layout given on
 * LEAF_SIZE; a different layout would give other sizes.
 */
package com.dratafen.datasource.session.md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dumps this JVM's heap while it holds N instances of Leaf, imports the dump and queries it.
 */
public class HprofConversionTest {

    /**
     * The count every per-class assertion expects, and so the length of leaves.
     */
    static final int N = 37;

    /** Instance: 16 byte header + one 8 byte reference. Payload: 16 + 4 + 100, rounded to 8. */
    static final long LEAF_SIZE = 24;
    /**
     * Worked: 16 + 4 + 100 = 120, already a multiple of 8; LEAF_SIZE is 16 + 8 = 24.
     */
    static final long PAYLOAD_SIZE = 120;

    /**
     * One object field, so each Leaf record has exactly one outgoing reference, named payload.
     */
    static class Leaf {
        Object payload;

        Leaf(Object payload) {
            this.payload = payload;
        }
    }

    /**
     * Static so that the leaves stay reachable at dump time and their path to a root ends at this
     * class's static field.
     */
    static List<Leaf> held;

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static MDSnapshotSession session;
    static File jph;
    static long leafClass;
    static long[] leaves;

    @BeforeClass
    public static void dumpAndConvert() throws Exception {
        held = new ArrayList<>();
        for (int i = 0; i < N; i++) {
            held.add(new Leaf(new byte[100]));
        }
        File hprof = new File(folder.getRoot(), "test.heap.hprof");
        // true dumps only reachable objects, so unreferenced garbage adds nothing to the counts.
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(hprof.getPath(), true);
        List converted = new ArrayList();
        MDSnapshotSessionFactory.newHprofDumpTask(hprof.getPath(), "test", folder.getRoot().getPath(), converted)
                .process();
        assertEquals(1, converted.size());
        jph = new File((String) converted.get(0));
        // The output is named from the given prefix "test" with "_1" and the .jph suffix.
        assertEquals("test_1.jph", jph.getName());
        session = MDSnapshotSessionFactory.createMDSnapshotSession(jph.getPath(), folder.getRoot().getPath());
        // No trace matcher is given, since a heap dump has no allocation traces; the exact class
        // name must give one row.
        MDSession.Selection selection = session.createFilter(1, 100, new NameMatcher(Leaf.class.getName()), null);
        long[] rows = session.getRowIDs(selection);
        assertEquals(1, rows.length);
        leafClass = rows[0];
        leaves = session.getRecordIDs(selection, leafClass);
    }

    @AfterClass
    public static void close() throws Exception {
        session.close();
    }

    @Test
    public void countsAndBytesOfTheClass() throws Exception {
        // A wildcard in place of the package selects the same class as the exact name.
        MDSession.Selection selection = session.createFilter(1, 100, new NameMatcher("*.HprofConversionTest$Leaf"),
                null);
        assertEquals(N, session.getLiveCount(selection, leafClass));
        // 37 * 24 = 888 bytes.
        assertEquals(N * LEAF_SIZE, session.getLiveBytes(selection, leafClass));
        assertEquals(N, session.getTotalLiveCount(selection));
        assertEquals(N, leaves.length);
        assertEquals(Leaf.class.getName(), session.getClassName(leafClass));
        // Type 33 is an instance record; below, 32 is a class, 34 an object array and 35 a
        // primitive array.
        assertEquals(33, session.getRecordType(leaves[0]));
        // The dump also holds the JDK's classes, so there are well over 100.
        assertTrue(session.getClassCount(100) > 100);
        // A JVM dump has no allocation traces and no use case.
        assertTrue(session.supportsGroup(100) && !session.supportsGroup(1) && !session.supportsSet(2));
        assertTrue(MDSnapshotSessionFactory.getSnapshotInfo(jph.getPath()).hasHeapDump());
    }

    @Test
    public void referenceCarriesItsFieldName() {
        MDSession.ReferenceInfo references = session.getRecordReferences(leaves[0]);
        assertEquals(1, references.count());
        assertEquals("payload", references.getName(0));
        long payload = references.getReference(0);
        assertEquals(35, session.getRecordType(payload));
        assertEquals("byte[]", session.getClassName(session.getRecordClassID(payload)));
        assertEquals(100, session.getArrayLength(payload));
        assertEquals(PAYLOAD_SIZE, session.getRecordSize(payload));
        // The leaf is the payload's first referrer.
        assertEquals(leaves[0], session.getRecordReferrers(payload)[0]);
    }

    @Test
    public void pathLeadsFromTheStaticRoot() {
        // leaves[3] is any element; every leaf is held the same way.
        MDSession.SubGraph paths = session.getPathsToRoot(leaves[3]);
        assertNotNull(paths);
        long[] nodes = paths.getNodes();
        int leaf = -1;
        boolean staticRoot = false;
        for (int i = 0; i < nodes.length; i++) {
            // Position of the leaf in nodes, used to index getReferrers.
            leaf = nodes[i] == leaves[3] ? i : leaf;
            // A class record for this test class marks the static field that holds the list.
            staticRoot |= session.getRecordType(nodes[i]) == 32
                    && session.getClassName(nodes[i]).equals(HprofConversionTest.class.getName());
        }
        assertTrue(staticRoot);
        assertTrue(leaf >= 0);
        // The leaf's referrer on the path is the array of the list.
        long array = paths.getReferrers()[leaf][0];
        assertEquals(34, session.getRecordType(array));
        assertEquals("java.lang.Object[]", session.getClassName(session.getRecordClassID(array)));
    }

    @Test
    public void keepAliveSizeIsWhatOnlyTheRecordHolds() {
        MDSession.SizeInfo size = session.getSizeInfo(leaves[0]);
        // Nothing else holds the payload, so keep-alive equals cumulative: 24 + 120 = 144.
        assertEquals(LEAF_SIZE + PAYLOAD_SIZE, size.getCumulativeSize());
        assertEquals(LEAF_SIZE + PAYLOAD_SIZE, size.getKeepAliveSize());
        long array = session.getRecordReferrers(leaves[0])[0];
        MDSession.SizeInfo arraySize = session.getSizeInfo(array);
        // The list's array keeps every leaf and payload alive, at least 37 * 144 = 5328 bytes,
        // plus its own size.
        assertTrue(arraySize.getKeepAliveSize() >= N * (LEAF_SIZE + PAYLOAD_SIZE));
    }

    @Test
    public void unknownClassPatternSelectsNothing() throws Exception {
        // A pattern matching no class yields no rows and a total of zero rather than an error.
        MDSession.Selection selection = session.createFilter(1, 100, new NameMatcher("no.such.Clazz"), null);
        assertEquals(0, session.getRowIDs(selection).length);
        assertEquals(0, session.getTotalLiveCount(selection));
    }

    @Test
    public void truncatedFileIsRefused() throws Exception {
        File cut = folder.newFile("cut.jph");
        Files.copy(jph.toPath(), cut.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        try (RandomAccessFile file = new RandomAccessFile(cut, "rw")) {
            // Halving the length cuts the file in the middle of its data.
            file.setLength(file.length() / 2);
        }
        try {
            MDSnapshotSessionFactory.createMDSnapshotSession(cut.getPath(), folder.getRoot().getPath());
            fail("truncated snapshot opened");
        } catch (MDSnapshotSessionException e) {
            assertTrue(e.getDeepestKnownMessage().contains("truncated"));
        }
    }
}
