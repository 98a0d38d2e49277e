package com.dratafen.datasource.session.prof;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.datasource.ProfilerSnapshot;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfSnapshotSessionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ProfSnapshotSession session;

    /**
     * Thread 1000 runs main, which calls f; f calls f, which calls g and f again; the outer f
     * also calls h, a native method.
     */
    @Before
    public void writeAndOpen ()
        throws Exception
    {
        ProfSnapshotData data = new ProfSnapshotData();
        data.addClass(7, "a/Main", "Main.java", 4);
        data.addMethod(1, 7, "main", "([Ljava/lang/String;)V", 10, 3, 1);
        data.setLineData(1, new long[] {1, -1, 1}, new long[] {4, -1, 6}, new long[] {90, -1, 10},
                         new long[] {0, -1, 0}, new long[] {0, -1, 0});
        data.addMethod(2, 7, "f", "(I)I", 20, 5, 2);
        data.addMethod(3, 7, "g", "()V", 30, 2, 2);
        data.addMethod(4, 7, "h", "()V", 40, 2, 4);
        data.addThread(1000, "main-thread");

        long thread = data.addNode(ProfSnapshotData.ROOT, 2, 1000);
        long main = node(data, thread, 1, 1, 100, 10);
        long f = node(data, main, 2, 1, 90, 20);
        long inner = node(data, f, 2, 1, 60, 15);
        node(data, inner, 3, 2, 30, 30);
        node(data, inner, 2, 1, 15, 15);
        node(data, f, 4, 1, 10, 10);
        data.add(main, ProfSnapshotData.CUMUL_CPU_TIME, 50);

        String file = new File(tmp.getRoot(), "perf.jpp").getPath();
        ProfSnapshotSessionFactory.createSnapshot(file, new Info(), data, new Properties());
        assertTrue(ProfSnapshotSessionFactory.getSnapshotInfo(file).hasCPUTime());
        session = ProfSnapshotSessionFactory.getSnapshotSession(file, null);
    }

    private static long node (ProfSnapshotData data, long parent, long method, long calls, long cumul, long self)
    {
        long n = data.addNode(parent, 0, method);
        data.add(n, ProfSnapshotData.CALLS, calls);
        data.add(n, ProfSnapshotData.CUMUL_TIME, cumul);
        data.add(n, ProfSnapshotData.SELF_TIME, self);
        return n;
    }

    private List<Long> children (long node)
    {
        List<Long> ids = new ArrayList<Long>();
        for (long c = session.getFirstChild(node); c != 0; c = session.getSibling(c)) {
            ids.add(session.getNodeType(c) * 100L + session.getNodeDrataFenID(c));
        }
        return ids;
    }

    private long f ()
    {
        long main = session.getFirstChild(session.getFirstChild(session.getRoot()));
        return session.getFirstChild(main);
    }

    @Test
    public void recursionIsFoldedIntoTheAncestor ()
        throws Exception
    {
        long root = session.getRoot();
        assertEquals(0, session.getParent(root));
        assertEquals(3, session.getNodeType(root));
        assertEquals(100, session.getCumulTime(root));
        long thread = session.getFirstChild(root);
        assertEquals("main-thread", session.getNodeName(thread));

        long f = f();
        assertEquals("f", session.getMethodName(session.getNodeDrataFenID(f)));
        // the inner f became a recursive node; its callees g and f now hang from the outer f
        assertEquals(List.of(102L, 3L, 4L), children(f));
        long recursive = session.getFirstChild(f);
        assertEquals(f, session.getRecursiveParent(recursive));
        assertEquals(f, session.getParent(recursive));
        assertEquals(2, session.getNumCalls(recursive));
        assertEquals(30, session.getSelfTime(recursive));
        assertEquals(0, session.getFirstChild(recursive));
        assertEquals(90, session.getCumulTime(f));
        assertEquals(2, session.getNumCalls(session.getSibling(recursive)));

        long mainMethod = session.getNodeDrataFenID(session.getParent(f));
        assertEquals("Main.java", session.getSourceFileName(session.getMethodClass(mainMethod)));
        assertEquals(1, session.getRecordingLevel(mainMethod));
        assertArrayEquals(new long[] {4, -1, 6}, session.getLineSelfTimes(mainMethod));
        session.setTimerType(2);
        assertEquals(50, session.getCumulTime(session.getParent(f)));
    }

    @Test
    public void detailLevelFollowsTheRecordingLevel ()
    {
        ProfilerSnapshot snapshot = new ProfilerSnapshot(session);
        long f = f();
        assertEquals(ProfilerConstants.LINE_DETAIL, snapshot.getDetailLevel(session.getParent(f)));
        assertEquals(ProfilerConstants.METHOD_DETAIL, snapshot.getDetailLevel(f));
        long h = session.getSibling(session.getSibling(session.getFirstChild(f)));
        assertEquals(ProfilerConstants.NATIVE_DETAIL, snapshot.getDetailLevel(h));
    }

    @Test
    public void viewOperationsAreUndone ()
    {
        long f = f();
        long g = session.getSibling(session.getFirstChild(f));
        assertTrue(session.canPruneOrSetStartNodes(new long[] {g}));
        session.prune(new long[] {g});
        assertEquals(List.of(102L, 4L), children(f));
        assertFalse(session.canPruneOrSetStartNodes(new long[] {g, session.getRoot()}));
        session.undo();
        assertEquals(List.of(102L, 3L, 4L), children(f));

        // a start node under another one is shown once, under that one
        session.setStartNodes(new long[] {g, f});
        assertEquals(List.of(2L), children(session.getRoot()));
        assertEquals(session.getRoot(), session.getParent(f));
        session.setThreadVisibility(false);
        session.undo();
        assertEquals(List.of(1L), children(session.getRoot()));
        session.reset();
        assertEquals(List.of(1200L), children(session.getRoot()));
    }

    private static class Info implements ProfSnapshotSession.SnapshotInfo
    {
        public boolean hasObjectData ()
        {
            return false;
        }

        public boolean hasCPUTime ()
        {
            return true;
        }

        public String getProgramName ()
        {
            return "demo.Main";
        }

        public long getProgramStartTime ()
        {
            return 0;
        }
    }
}
