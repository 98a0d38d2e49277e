/*
 * Writes a snapshot of three methods before each test and checks how MethodTableModel turns its
 * call tree into method rows. The data goes from ProfSnapshotData through createSnapshot to a
 * file, then back through JPCCTSnapshot into the model. The tests check the node-type filter, the
 * name filter, and a DefaultRowSortTableModel sorted over the model. Each filter change is
 * followed by setFilteredData before rows are counted or read.
 */
package com.klg.dratafen.profiler.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratafen.datasource.session.prof.ProfSnapshotData;
import com.dratafen.datasource.session.prof.ProfSnapshotSession;
import com.dratafen.datasource.session.prof.ProfSnapshotSessionFactory;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.Regexp;
import com.klg.dratafen.profiler.JPCCTSnapshot;
import com.klg.dratafen.profiler.JPCallNodeTypeFilter;
import com.klg.jclass.util.swing.DefaultRowSortTableModel;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MethodTableModelTest
{
    /**
     * Factor that node applies to millisecond arguments, so 100 ms is stored as 100000000.
     */
    private static final long MS = 1000000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Rebuilt from a new file by openSnapshot before every test.
     */
    private JPCCTSnapshot snapshot;

    /**
     * Thread 1000 runs main (1 call, 100 ms), which calls f three times (60 ms) and g twice (30 ms).
     * The snapshot is opened the way the command-line report opens it.
     */
    @Before
    public void openSnapshot ()
        throws Exception
    {
        ProfSnapshotData data = new ProfSnapshotData();
        data.addClass(7, "a/Main", "Main.java", 3);
        data.addMethod(1, 7, "main", "([Ljava/lang/String;)V", 10, 3, 2);
        data.addMethod(2, 7, "f", "(I)I", 20, 5, 2);
        data.addMethod(3, 7, "g", "()V", 30, 2, 2);
        data.addThread(1000, "main-thread");
        // Thread node (second argument 2, id 1000) under ROOT. main's self time is 100 - 60 - 30 =
        // 10 ms, the part not spent in f or g.
        long thread = data.addNode(ProfSnapshotData.ROOT, 2, 1000);
        long main = node(data, thread, 1, 1, 100, 10);
        node(data, main, 2, 3, 60, 60);
        node(data, main, 3, 2, 30, 30);
        File file = new File(tmp.getRoot(), "perf.jpp");
        ProfSnapshotSessionFactory.createSnapshot(file.getPath(), new Info(), data, new Properties());

        // Set before the snapshot is read.
        JPApplication.setIsViewer(false);
        snapshot = new JPCCTSnapshot();
        snapshot.setFile(file);
        snapshot.forceRead();
        snapshot.applyConsoleSettings();
    }

    /**
     * Adds a method node under parent with its calls and times, and returns its id for callees.
     */
    private static long node (ProfSnapshotData data, long parent, long method, long calls, long cumulMs, long selfMs)
    {
        long n = data.addNode(parent, 0, method);
        data.add(n, ProfSnapshotData.CALLS, calls);
        data.add(n, ProfSnapshotData.CUMUL_TIME, cumulMs * MS);
        data.add(n, ProfSnapshotData.SELF_TIME, selfMs * MS);
        return n;
    }

    @Test
    public void listsMethodsWithCallsAndTimesSortedByCumulativeTime ()
    {
        MethodTableModel model = new MethodTableModel(snapshot.getCallModel());
        // the method list's query tab: no root or thread rows
        model.setNodeTypeFilter(new JPCallNodeTypeFilter(49, 0));
        model.setFilteredData();
        // One row for each of main, f and g.
        assertEquals(3, model.getRowCount());

        // Sorts with the model's own row comparator. The sort column is looked up from id 4 rather
        // than taken by position.
        DefaultRowSortTableModel sorted = new DefaultRowSortTableModel(model, model.getRowComparator());
        sorted.setSortColumn(model.getColumnNumFromID(4));
        // Largest first, so the rows come out as main, f, g, whose cumulative times are 100, 60
        // and 30 ms.
        sorted.setSortOrder(DefaultRowSortTableModel.REVERSE);
        sorted.setDataSorted(true);

        String[] names = {"Main.main", "Main.f", "Main.g"};
        String[] calls = {"1", "3", "2"};
        String[] cumulative = {"100", "60", "30"};
        // Column 0 holds "a", the package of a/Main. Column 1 holds the name and then its
        // signature in parentheses, column 2 the call count as text, and column 3 starts with the
        // cumulative milliseconds.
        for (int i = 0; i < 3; i++) {
            assertEquals("a", sorted.getValueAt(i, 0));
            assertTrue(((String) sorted.getValueAt(i, 1)).startsWith(names[i] + "("));
            assertEquals(calls[i], sorted.getValueAt(i, 2));
            assertTrue(((String) sorted.getValueAt(i, 3)).startsWith(cumulative[i]));
        }
        // Row 1 is f, whose self time equals its cumulative time, 60 ms.
        assertTrue(((String) sorted.getValueAt(1, 4)).startsWith("60"));
        // The file column is found by id 8. Row 0 is main, declared in Main.java.
        assertEquals("Main.java", sorted.getValueAt(0, model.getColumnNumFromID(8)));
    }

    @Test
    public void rowsPassBothTheNodeTypeAndTheNameFilter ()
    {
        // No filter is set yet, so this count shows what the model holds as built.
        MethodTableModel model = new MethodTableNoObjectModel(snapshot.getCallModel());
        // the root and the three methods (the report's default filter leaves the thread out)
        assertEquals(4, model.getRowCount());

        model.setNodeTypeFilter(new JPCallNodeTypeFilter(49, 0));
        // The name filter applies on top of the node-type filter, and only f passes both.
        model.setFilter(new Regexp("a.Main.f(*)", false));
        model.setFilteredData();
        assertEquals(1, model.getRowCount());
        assertEquals("f", model.getMethod(0).getName());

        // Clearing the name filter leaves the node-type filter in place, so there are 3 rows, not
        // 4.
        model.setFilter(null);
        model.setFilteredData();
        assertEquals(3, model.getRowCount());
    }

    /**
     * Header answers for the written snapshot: no object data, no CPU time, a fixed program name
     * and a zero start time.
     */
    private static class Info implements ProfSnapshotSession.SnapshotInfo
    {
        public boolean hasObjectData ()
        {
            return false;
        }

        public boolean hasCPUTime ()
        {
            return false;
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
