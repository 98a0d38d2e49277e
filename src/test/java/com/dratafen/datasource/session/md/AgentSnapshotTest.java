/*
 * Checks a memory snapshot written with JphWriter as an agent writes it, then opened through
 * MDSnapshotSessionFactory. write runs before each test and creates two classes with one method
 * each, two traces, four instance records and three garbage rows. DEEP is make called from run,
 * while SHALLOW holds only run's frame. The tests query the session through selections from
 * createFilter: as they use it, the first argument 6, 5 or 4 gives rows of methods, packages or
 * garbage monitor data, and the second is 100 for all records or 1 for the use case.
 */
package com.dratafen.datasource.session.md;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A snapshot with allocation traces, a use case and garbage monitor data, as an agent writes it
 * through JphWriter: p.A.make (line 5) called from q.B.run (line 9).
 */
public class AgentSnapshotTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MDSnapshotSession session;

    /**
     * A and B are class IDs, MAKE and RUN method IDs, DEEP and SHALLOW trace IDs.
     */
    private static final long A = 100, B = 200, MAKE = 1, RUN = 2, DEEP = 21, SHALLOW = 22;

    @Before
    public void write() throws Exception {
        File file = folder.newFile("agent.jph");
        JphWriter writer = new JphWriter(new FileOutputStream(file), "app", 5000000L, 0, 63);
        writer.writeClass(A, "p.A", "A.java", 0, 16, 0, null, new String[0]);
        writer.writeClass(B, "q.B", "B.java", 0, 24, 0, null, new String[0]);
        writer.writeMethod(MAKE, A, "make", "()V", 3, 7);
        writer.writeMethod(RUN, B, "run", "()V", 8, 12);
        writer.writeFrame(11, MAKE, 5);
        writer.writeFrame(12, RUN, 9);
        writer.writeTrace(DEEP, new long[] { 11, 12 });
        writer.writeTrace(SHALLOW, new long[] { 12 });
        long[] none = new long[0];
        // Type 32 records, one per class, carry the class's own ID.
        writer.writeRecord(A, 32, A, 0, -1, 0, 0, none, 0);
        writer.writeRecord(B, 32, B, 0, -1, 0, 0, none, 0);
        // Type 33 instance records; the fourth argument is the size (16 for A, 24 for B). Only
        // 1001 and 1003 have a non-zero sixth argument, and exactly those two are counted in set
        // 1.
        writer.writeRecord(1001, 33, A, 16, -1, 5, DEEP, none, 0);
        writer.writeRecord(1002, 33, A, 16, -1, 0, SHALLOW, none, 0);
        writer.writeRecord(1003, 33, B, 24, -1, 7, DEEP, none, 0);
        // A record with no trace, which only the all-wildcard site pattern matches.
        writer.writeRecord(1004, 33, B, 24, -1, 0, 0, none, 0);
        // Garbage rows of class, trace, dead count and freed bytes: 3 + 2 + 1 = 6 objects and 48 +
        // 32 + 24 = 104 bytes.
        writer.writeGarbage(A, DEEP, 3, 48);
        writer.writeGarbage(A, SHALLOW, 2, 32);
        writer.writeGarbage(B, DEEP, 1, 24);
        writer.close();
        session = MDSnapshotSessionFactory.createMDSnapshotSession(file.getPath(), folder.getRoot().getPath());
    }

    private static long[] sorted(long[] ids) {
        // Row order is not assumed, so a sorted copy is compared and the session's array is left
        // unsorted.
        long[] copy = ids.clone();
        Arrays.sort(copy);
        return copy;
    }

    @Test
    public void allocationSitesAndCumulativeCounts() throws Exception {
        MDSession.TraceMatcher all = new SiteMatcher("*.*", "*", true);
        MDSession.Selection byMethod = session.createFilter(6, 100, new NameMatcher("*.*"), all);
        assertArrayEquals(new long[] { MAKE, RUN }, sorted(session.getRowIDs(byMethod)));
        // Records whose trace has MAKE at frame 0 are 1001 and 1003 (DEEP), giving 2 objects of 16
        // + 24 = 40 bytes.
        assertEquals(2, session.getLiveCount(byMethod, MAKE));
        assertEquals(40, session.getLiveBytes(byMethod, MAKE));
        // Cumulative counts include RUN at any frame: 1001, 1003 (DEEP) and 1002 (SHALLOW) make 3.
        assertEquals(3, session.getCumulLiveCount(byMethod, RUN));
        // 1004 has no trace and the type 32 records are not instances, so the total is 3, not 4.
        assertEquals(3, session.getTotalLiveCount(byMethod));
        assertEquals(2, session.getAllocatingMethodCount());
        assertArrayEquals(new long[] { MAKE }, session.getMethodIDs(byMethod, A));

        MDSession.Selection byPackage = session.createFilter(5, 100, new NameMatcher("*.*"), all);
        long[] packages = session.getRowIDs(byPackage);
        assertEquals(2, packages.length);
        assertEquals("p", session.getPackageName(packages[0]));
        // In the package view, p counts A's instances 1001 and 1002, which gives 2.
        assertEquals(2, session.getLiveCount(byPackage, packages[0]));
    }

    @Test
    public void traceMatchingAndUseCase() throws Exception {
        MDSession.ClassMatcher any = new NameMatcher("*.*");
        // Frame 0 only, then any frame.
        MDSession.Selection direct = session.createFilter(1, 100, any, new SiteMatcher("q.B", "run", false));
        // Only SHALLOW has run at frame 0, so only 1002 counts.
        assertEquals(1, session.getTotalLiveCount(direct));
        MDSession.Selection deep = session.createFilter(1, 100, any, new SiteMatcher("q.B", "run", true));
        // With any frame allowed, run appears in DEEP and SHALLOW: 1001, 1002 and 1003.
        assertEquals(3, session.getTotalLiveCount(deep));
        // Only the all-wildcard site pattern takes the record without a trace.
        MDSession.Selection wildcard = session.createFilter(1, 100, any, new SiteMatcher("*.*", "*", false));
        // All four instances, 1004 included.
        assertEquals(4, session.getTotalLiveCount(wildcard));
        assertEquals(2, session.getClassCount(100));

        MDSession.Selection useCase = session.createFilter(1, 1, any, new SiteMatcher("*.*", "*", false));
        assertArrayEquals(new long[] { 1001 }, session.getRecordIDs(useCase, A));
        // The use-case records 1001 (class A) and 1003 (class B).
        assertEquals(2, session.getTotalLiveCount(useCase));
        assertTrue(MDSnapshotSessionFactory.getSnapshotInfo(folder.getRoot() + "/agent.jph").hasUseCase());
    }

    @Test
    public void garbageMonitorRows() throws Exception {
        MDSession.TraceMatcher all = new SiteMatcher("*.*", "*", false);
        MDSession.Selection garbage = session.createFilter(4, 1, new NameMatcher("*.*"), all);
        long[] rows = session.getGarbageMonitorIDs(garbage);
        assertEquals(3, rows.length);
        assertEquals(6, session.getTotalDeadCount(garbage));
        assertEquals(104, session.getTotalFreedMemory(garbage));
        // Assumes rows come in the order the garbage rows were written, so rows[0] is A with DEEP.
        long aMake = rows[0];
        assertEquals(A, session.getClassID(garbage, aMake));
        assertEquals(3, session.getDeadCount(garbage, aMake));
        assertArrayEquals(new long[] { DEEP }, session.getTraceIDs(garbage, aMake));
        assertEquals(3, session.getTraceCount(garbage, aMake, DEEP));

        MDSession.Selection onlyB = session.createFilter(4, 1, new NameMatcher("q.*"), all);
        assertEquals(1, session.getGarbageMonitorIDs(onlyB).length);
        // Only B's row is left, with its 24 freed bytes.
        assertEquals(24, session.getTotalFreedMemory(onlyB));
    }
}
