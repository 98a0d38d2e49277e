/*
 * Builds a known set of live objects in this JVM, dumps the heap before and after adding more, and
 * checks the heap table models against counts that follow from the constants. dumpTwice runs once
 * before any test and fills held, taking the first dump between the two rounds of allocation. Both
 * sessions are then shared by all tests and closed after the last one. Each test wraps a session
 * in a HeapSnapshot. diff points a model built on the first dump at a fresh HeapSnapshot of the
 * second and resets it with a selection from all for each side.
 */
package com.klg.dratafen.heap.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionFactory;
import com.klg.dratafen.heap.HeapDumps;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.datasource.HeapSnapshot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dumps this JVM's heap twice, making more objects between the dumps, imports both dumps and
 * reads them through the heap table models, as the console and the command-line report do.
 */
public class HeapTablesTest {

    /**
     * Leaf objects alive at the first dump, so the instance list for Leaf must have exactly 29
     * rows.
     */
    static final int N = 29;
    /**
     * Leaf objects added between the dumps, so the diff's Leaf row must show a count of 11 and
     * memory of 11 * 24 = 264.
     */
    static final int MORE = 11;
    /**
     * Late objects exist only in the second dump, so their row counts them whole: 5 objects and 5
     * * 16 = 80 bytes.
     */
    static final int LATE = 5;
    /**
     * Steady objects are made once, before the first dump, so their count change is 0 and their
     * row stays hidden until setShowEqual(true).
     */
    static final int STEADY = 3;

    /** Instance: 16 byte header + one 8 byte reference. */
    static final long LEAF_SIZE = 24;
    /** Instance: 16 byte header, no fields. */
    static final long EMPTY_SIZE = 16;

    /**
     * The byte array is an object of its own in the dump, so LEAF_SIZE covers only the reference
     * to it.
     */
    static class Leaf {
        Object payload = new byte[8];
    }

    /** Made only after the first dump. */
    static class Late {
    }

    /** As many in both dumps. */
    static class Steady {
    }

    /**
     * Keeps every object reachable so none is collected before a dump. It is never cleared, so the
     * second dump still holds every first-dump object and the diff sees only the added ones.
     */
    static List<Object> held = new ArrayList<>();

    /**
     * As a class rule the folder exists before dumpTwice runs and outlives close, holding both
     * dumps and whatever the sessions open from it.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static MDSnapshotSession first;
    static MDSnapshotSession second;

    /**
     * The order is what the tests rely on: the first dump must come after the N Leaf and STEADY
     * Steady objects and before the MORE Leaf and LATE Late ones.
     */
    @BeforeClass
    public static void dumpTwice() throws Exception {
        for (int i = 0; i < N; i++) {
            held.add(new Leaf());
        }
        for (int i = 0; i < STEADY; i++) {
            held.add(new Steady());
        }
        first = dump("first");
        for (int i = 0; i < MORE; i++) {
            held.add(new Leaf());
        }
        for (int i = 0; i < LATE; i++) {
            held.add(new Late());
        }
        second = dump("second");
    }

    /**
     * Writes a dump named name into the temporary folder, converts it with
     * HeapDumps.dumpAndConvert, and opens the converted file as a snapshot session, also giving
     * the factory the folder's path.
     */
    static MDSnapshotSession dump(String name) throws Exception {
        return MDSnapshotSessionFactory.createMDSnapshotSession(
            HeapDumps.dumpAndConvert(folder.getRoot(), name).getPath(), folder.getRoot().getPath());
    }

    @AfterClass
    public static void close() throws Exception {
        first.close();
        second.close();
    }

    static MDSession.Selection all(HeapDataSource data) throws Exception {
        return data.getUberFilter(1, 100, HeapConstants.ALL_CLASS_MATCHER, HeapConstants.ALL_INDIRECT_TRACE_MATCHER);
    }

    /**
     * Matches on the binary name, such as ...HeapTablesTest$Leaf. A missing class throws an
     * AssertionError naming it, so the test fails there instead of going on with a wrong id.
     */
    static long classId(HeapDataSource data, MDSession.Selection selection, Class<?> type) {
        long[] ids = data.getClassIds(selection);
        for (int i = 0; i < ids.length; i++) {
            if (data.getFullClassName(ids[i]).equals(type.getName())) {
                return ids[i];
            }
        }
        throw new AssertionError(type.getName() + " not in the snapshot");
    }

    /**
     * @return the model row whose class column shows the simple name of the type, or -1
     */
    static int rowOf(HeapSnapDiffTableModel model, Class<?> type) {
        // Column id 3 is read as the class column. The name compared is the part after the last
        // dot, so Leaf gives "HeapTablesTest$Leaf" with its outer class and $ kept.
        int column = model.getColumnNumFromID(3);
        String name = type.getName().substring(type.getName().lastIndexOf('.') + 1);
        for (int row = 0; row < model.getRowCount(); row++) {
            if (name.equals(model.getValueAt(row, column))) {
                return row;
            }
        }
        // The -1 lets tests assert that a class has no row at all.
        return -1;
    }

    static HeapSnapDiffTableModel diff(HeapSnapDiffTableModel model) throws Exception {
        // The model's own data stays the first dump. The second session gets a new HeapSnapshot,
        // and both sides get a selection from all.
        HeapDataSource other = new HeapSnapshot(second);
        model.setOtherData(other);
        model.resetModel(all(model.getData()), all(other));
        return model;
    }

    @Test
    public void instanceListShowsTheInstancesOfAClassWithTheirSizes() throws Exception {
        HeapDataSource data = new HeapSnapshot(first);
        MDSession.Selection selection = all(data);
        InstanceTableModel model = new InstanceDetailTableModel(data);
        model.setDataForClass(classId(data, selection, Leaf.class), selection);

        // One row per Leaf instance. Column ids 12 and 13 are read as the name and size columns,
        // and the name is the class followed by a space.
        assertEquals(N, model.getRowCount());
        int name = model.getColumnNumFromID(12);
        int size = model.getColumnNumFromID(13);
        for (int row = 0; row < N; row++) {
            assertTrue(((String)model.getValueAt(row, name)).startsWith("HeapTablesTest$Leaf "));
            assertEquals(Long.toString(LEAF_SIZE), model.getValueAt(row, size));
        }
    }

    @Test
    public void diffShowsTheGrowthOfAClassAndTheReportTheSameFigures() throws Exception {
        HeapSnapDiffTableModel model = diff(new HeapSnapDiffTableModel(new HeapSnapshot(first)));
        int row = rowOf(model, Leaf.class);
        int count = model.getColumnNumFromID(4);
        int memory = model.getColumnNumFromID(5);
        assertEquals(Integer.toString(MORE), model.getValueAt(row, count));
        // The interactive model is checked through getRawValueAt and the report through
        // getValueAt, both against the same strings.
        assertEquals(Long.toString(MORE * LEAF_SIZE), model.getRawValueAt(row, memory));

        HeapSnapDiffTableModel report = diff(new HeapSnapDiffTableModelReport(new HeapSnapshot(first)));
        row = rowOf(report, Leaf.class);
        assertEquals(Integer.toString(MORE), report.getValueAt(row, count));
        assertEquals(Long.toString(MORE * LEAF_SIZE), report.getValueAt(row, memory));
    }

    @Test
    public void classMissingFromTheBaselineCountsWholeAndUnchangedClassesShowOnlyWhenAskedFor()
            throws Exception {
        HeapSnapDiffTableModel model = diff(new HeapSnapDiffTableModelReport(new HeapSnapshot(first)));
        int row = rowOf(model, Late.class);
        assertEquals(Integer.toString(LATE), model.getValueAt(row, model.getColumnNumFromID(4)));
        assertEquals(Long.toString(LATE * EMPTY_SIZE), model.getValueAt(row, model.getColumnNumFromID(5)));
        // getId returns 0 for the row of a class that the first dump lacks.
        assertEquals(0, model.getId(row));
        assertEquals(-1, rowOf(model, Steady.class));

        model.setShowEqual(true);
        // The no-argument resetModel rebuilds the rows so that the flag takes effect, and Steady
        // then shows with a count change of "0".
        model.resetModel();
        row = rowOf(model, Steady.class);
        assertEquals("0", model.getValueAt(row, model.getColumnNumFromID(4)));
    }
}
