/*
 * Tests the console's heap views on snapshots of this JVM's own heap and on files written with
 * JphWriter. dumpAndStart dumps the heap twice, with N and then N + MORE Leaf instances held,
 * before starting the console. Each test opens a snapshot, often a copy, with the ConsoleHeapViews
 * helpers, runs view actions by name and reads table rows back as "|"-joined strings. Because the
 * views follow the console's current snapshot and selection, the steps within a test depend on
 * their order, and nothingWentWrong checks the console after each test.
 */
package com.klg.dratafen.heap;

import static com.klg.dratafen.heap.ConsoleHeapViews.child;
import static com.klg.dratafen.heap.ConsoleHeapViews.doubleClick;
import static com.klg.dratafen.heap.ConsoleHeapViews.having;
import static com.klg.dratafen.heap.ConsoleHeapViews.on;
import static com.klg.dratafen.heap.ConsoleHeapViews.open;
import static com.klg.dratafen.heap.ConsoleHeapViews.rows;
import static com.klg.dratafen.heap.ConsoleHeapViews.select;
import static com.klg.dratafen.heap.ConsoleHeapViews.show;
import static com.klg.dratafen.heap.ConsoleHeapViews.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratafen.datasource.session.md.JphWriter;
import com.dratafen.datasource.session.prof.ProfSnapshotData;
import com.dratafen.datasource.session.prof.ProfSnapshotSession;
import com.dratafen.datasource.session.prof.ProfSnapshotSessionFactory;
import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.ConsoleWindows;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.SnapshotHandler;
import com.klg.dratafen.components.JPInfoTextField;
import com.klg.dratafen.heap.leakdoctor.HeapFullGraph;
import com.klg.dratafen.heap.leakdoctor.HeapGraphNode;
import com.klg.dratafen.heap.leakdoctor.LDGlassPane;
import com.klg.dratafen.heap.table.AllocationStackTable;
import com.klg.dratafen.heap.table.GarbageMonitorSnapshotTable;
import com.klg.dratafen.heap.table.HeapSnapDiffTable;
import com.klg.dratafen.heap.table.InstanceDetailTable;
import com.klg.dratafen.heap.table.InstancesTable;
import com.klg.dratafen.heap.table.LocationsTable;
import com.klg.dratafen.heap.table.ReferenceGraphInstanceTable;
import com.klg.dratafen.heap.table.TraceTreeTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The heap snapshot jobs of the console, from behind its licence check: snapshots of this JVM's
 * heap (dumped and converted) and one written as the agent writes it, opened and shown through
 * the actions of the menu items.
 */
public class ConsoleHeapTest {

    /**
     * The first dump holds 37 Leaf instances, and the second holds 37 + 8 = 45; the difference
     * view expects exactly the 8.
     */
    static final int N = 37;
    static final int MORE = 8;

    /** Only this test makes these. */
    static class Leaf {
        /**
         * Each Leaf holds its own 100-byte array, which shows up in the reference views and in the
         * calculated sizes.
         */
        Object payload = new byte[100];
    }

    /**
     * A static list keeps every Leaf reachable through both dumps. It is the static root the
     * reference graph and the leak doctor name.
     */
    static List<Leaf> held = new ArrayList<>();

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static File first;
    static File second;

    @BeforeClass
    public static void dumpAndStart() throws Exception {
        for (int i = 0; i < N; i++) {
            held.add(new Leaf());
        }
        // The first dump is taken before the MORE extra instances are added, so the two dumps
        // differ by exactly those.
        first = dump("first");
        for (int i = 0; i < MORE; i++) {
            held.add(new Leaf());
        }
        second = dump("second");
        ConsoleHeapViews.start();
    }

    static File dump(String name) throws Exception {
        // Produces a converted snapshot file of the current heap in the class folder, under the
        // given name.
        return HeapDumps.dumpAndConvert(folder.getRoot(), name);
    }

    @After
    public void nothingWentWrong() {
        ConsoleHeapViews.check();
    }

    /**
     * Files.copy fails if the target already exists, and the folder is shared by the whole class,
     * so each test must use a different copy name.
     */
    static File copy(File snapshot, String name) throws Exception {
        File copy = new File(folder.getRoot(), name);
        Files.copy(snapshot.toPath(), copy.toPath());
        return copy;
    }

    @Test
    public void instancesSummaryAndInstanceDetail() throws Exception {
        InstancesView instances = open(copy(first, "instances.jph"));
        // Rows are "|"-joined cells. The Leaf row must show N as its instance count, followed by a
        // percentage in parentheses.
        List<String> leaf = having(rows(instances, InstancesTable.class), "|ConsoleHeapTest$Leaf|");
        assertEquals(1, leaf.size());
        assertTrue(leaf.get(0), leaf.get(0).contains("|" + N + " ("));
        select(instances, InstancesTable.class, 1, "ConsoleHeapTest$Leaf");
        // what refers to the instances (the list's array) and what they refer to (the payloads)
        InstancesSummaryView summary = show("showInstancesSummaryView", "instancesSummaryView");
        // Each list of the summary must hold exactly one entry, rendered through its cell
        // renderer: the referrer Object[] first, then the referenced byte[].
        assertEquals(Arrays.asList("Object[]", "byte[]"), on(() -> {
            List<String> names = new ArrayList<>();
            for (Component c : JPUtil.getChildren(summary, JList.class)) {
                JList list = (JList) c;
                assertEquals(1, list.getModel().getSize());
                names.add(((JLabel) list.getCellRenderer().getListCellRendererComponent(list,
                        list.getModel().getElementAt(0), 0, false, false)).getText());
            }
            return names;
        }));

        // Back to the Instances view, so the detail action opens with Leaf still selected.
        ConsoleHarness.invoke("showInstancesView");
        HMInstanceDetailView detail = show("showInstanceDetailViewAction", "instanceDetailView");
        assertEquals(N, rows(detail, InstanceDetailTable.class).size());
        // The tree checks, the switch to the reference tree and the button lookup all run in one
        // event-thread call. The Calculate button is found by its component name; null comes back
        // if there is none.
        JButton calculate = on(() -> {
            // the referrer tree of the first instance: the list's array
            JTree tree = child(detail, JTree.class);
            assertTrue(String.valueOf(tree.getPathForRow(1)).contains("Object["));
            // the reference tree: the payload
            child(detail, JComboBox.class).setSelectedIndex(1);
            assertTrue(String.valueOf(tree.getPathForRow(1)).contains("(payload) byte[100]"));
            tree.setSelectionRow(0);
            for (Component button : JPUtil.getChildren(detail, JButton.class)) {
                if ("totalMemoryCalculate".equals(button.getName())) {
                    return (JButton) button;
                }
            }
            return null;
        });
        // cumulative and retained size: the instance and its payload, which only it holds
        SwingUtilities.invokeLater(() -> calculate.doClick());
        ConsoleHarness.waitFor("the sizes", () -> on(() -> !calculate.isEnabled()));
        // Cumulative and retained size are equal because nothing else refers to the payload.
        assertEquals("144 / 144", on(() -> child(detail, JPInfoTextField.class).getText()));
        // The test waits until no calculation status dialog is showing, so the next test does not
        // start with it open.
        ConsoleHarness.waitFor("the calculation's dialog to close", () -> on(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof HMIDVCalculateStatusDialog && w.isShowing()) {
                    return false;
                }
            }
            return true;
        }));
    }

    @Test
    public void referenceGraphPathsToRootsAndLeakDoctor() throws Exception {
        InstancesView instances = open(copy(first, "graph.jph"));
        // a double-click on the class's row opens its instances
        doubleClick(instances, InstancesTable.class, 1, "ConsoleHeapTest$Leaf");
        HMInstanceDetailView detail = shown("instanceDetailView");
        // Remembered to check that the reference graph opens with this same instance selected.
        long leaf = on(() -> detail.getSelectedInstanceId());
        // the instance with its referrer, the list's array, which holds all of them, and its payload
        HMReferenceGraphBrowser graph = show("referenceGraphHome", "ReferenceGraphBrowser");
        // The graph shows the one payload of the selected instance and all N Leaf instances, which
        // the shared array refers to.
        List<String> nodes = rows(graph, ReferenceGraphInstanceTable.class);
        assertEquals(1, having(nodes, "|byte[100] ").size());
        assertEquals(N, having(nodes, "|ConsoleHeapTest$Leaf ").size());
        assertEquals(leaf, (long) on(() -> child(graph, ReferenceGraphInstanceTable.class).getSelectedID()));
        // the path from the static field of this test class
        HMReferenceGraphBrowser roots = show("referenceGraphObjectRoots", "ReferenceGraphBrowser");
        // The path to the roots has four nodes in all; the static field of this class and the
        // ArrayList must each appear once.
        nodes = rows(roots, ReferenceGraphInstanceTable.class);
        assertEquals(nodes.toString(), 4, nodes.size());
        assertEquals(1, having(nodes, "|<static> ConsoleHeapTest ").size());
        assertEquals(1, having(nodes, "|ArrayList ").size());

        // The leak doctor is opened from the instance detail view, so the test goes back to it
        // first.
        show("showInstanceDetailViewAction", "instanceDetailView");
        // the possible cause: the static field holding the instances
        Container doctor = show("leakDoctorOpen", "leakDoctorOpen");
        // The first candidate must be the static field of this class. A trailing number is
        // stripped from the entry before comparing.
        assertEquals("<static> ConsoleHeapTest", on(() -> String.valueOf(
                child(doctor, JList.class).getModel().getElementAt(0)).replaceFirst(" [0-9]+$", "")));
    }

    /**
     * Garbage the dump kept: an array holds both instances of p.L (each also held by a static
     * field of p.H) and a p.Z, whose only referrer is that array.
     */
    @Test(timeout = 120000)
    public void leakDoctorOfInstancesHeldByAnArrayInAReferenceLoop() throws Exception {
        File file = new File(folder.getRoot(), "loop.jph");
        // The file is written with only heap dump, field and reference data, and no traces or use
        // case.
        JphWriter writer = new JphWriter(new FileOutputStream(file), "app", 5000000L, 0,
                JphWriter.HAS_HEAP_DUMP | JphWriter.HAS_FIELD_INFO | JphWriter.HAS_REFERENCES);
        long h = 100, l = 200, z = 300, array = 400;
        writer.writeClass(h, "p.H", "H.java", 0, 16, 2, new String[] { "a", "b" }, new String[0]);
        writer.writeClass(l, "p.L", "L.java", 0, 16, 0, null, new String[0]);
        writer.writeClass(z, "p.Z", "Z.java", 0, 24, 0, null, new String[] { "all" });
        writer.writeClass(array, "java.lang.Object[]", "", 0, 0, 0, null, new String[0]);
        long[] none = new long[0];
        // p.H's class record refers to the two p.L instances, 1001 and 1002, through its two
        // static fields a and b.
        writer.writeRecord(h, 32, h, 0, -1, 0, 0, new long[] { 1001, 1002 }, 2);
        writer.writeRecord(l, 32, l, 0, -1, 0, 0, none, 0);
        writer.writeRecord(z, 32, z, 0, -1, 0, 0, none, 0);
        writer.writeRecord(array, 32, array, 0, -1, 0, 0, none, 0);
        writer.writeRecord(1001, 33, l, 16, -1, 0, 0, none, 0);
        writer.writeRecord(1002, 33, l, 16, -1, 0, 0, none, 0);
        // The array 1003 refers to both p.L instances and to the p.Z 1004, and 1004 refers back to
        // it, so the array and the p.Z form a loop.
        writer.writeRecord(1003, 34, array, 32, 3, 0, 0, new long[] { 1001, 1002, 1004 }, 3);
        writer.writeRecord(1004, 33, z, 24, -1, 0, 0, new long[] { 1003 }, 1);
        writer.close();

        // Opens the instances of L, so the leak doctor starts from one p.L.
        doubleClick(open(file), InstancesTable.class, 1, "L");
        shown("instanceDetailView");
        // the other instance shares the array with it: its loop is where both are held
        Container doctor = show("leakDoctorOpen", "leakDoctorOpen");
        // The leak doctor names Z, the far side of the loop, first rather than p.H's static
        // fields.
        assertEquals("Z", on(() -> String.valueOf(
                child(doctor, JList.class).getModel().getElementAt(0)).replaceFirst(" [0-9]+$", "")));
        // the array's references, each a from/to pair of the graph's edges
        assertArrayEquals(new long[] { 1003, 1001, 1003, 1002, 1003, 1004 }, on(() -> {
            // The graph is built from the console's current snapshot, starting at the array.
            // getRawEdges lists each edge as a from id followed by a to id, in the order of the
            // array's references.
            HeapFullGraph graph = new HeapFullGraph((JPHeapDumpSnapshot) JPConsole.heap.getCurrentSnapshot());
            graph.addStartingNode(new HeapGraphNode(graph, 1003));
            return graph.getRawEdges();
        }));
    }

    /** The leak doctor's glass pane, shown over a field that has the focus, takes the keys. */
    @Test
    public void glassPaneTakesTheFocusWhileItBlocksInput() throws Exception {
        // The frame is built and shown on the event thread, with the glass pane set before the
        // field is added.
        JFrame frame = on(() -> {
            JFrame f = new JFrame();
            f.setGlassPane(new LDGlassPane());
            f.add(new JTextField(10));
            f.pack();
            f.setVisible(true);
            return f;
        });
        // The test waits for the field to own the focus, so the later change of focus owner must
        // come from blockInput.
        ConsoleHarness.waitFor("the field's focus", () -> on(() -> child(frame, JTextField.class).isFocusOwner()));
        on(() -> {
            ((LDGlassPane) frame.getGlassPane()).blockInput(true);
            return null;
        });
        // While it blocks input, the glass pane becomes the focus owner, so key events reach it
        // instead of the field.
        ConsoleHarness.waitFor("the pane's focus", () -> on(() -> frame.getGlassPane().isFocusOwner()));
        on(() -> {
            // Disposed so the frame does not stay open for the other tests.
            frame.dispose();
            return null;
        });
    }

    /** The id of an instance in an agent's snapshot: its address, beyond the range of an int. */
    static final long HEAP = 0x700000000L;

    /**
     * A snapshot as an agent writes it: in a use case, p.A.make (line 5) called from q.B.run (line
     * 9) allocated instances of p.A and q.B, and garbage of both was collected; one q.B is older.
     */
    static File agentSnapshot(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        JphWriter writer = new JphWriter(new FileOutputStream(file), "app", 5000000L, 0, JphWriter.HAS_TRACES
                | JphWriter.HAS_USE_CASE | JphWriter.HAS_HEAP_DUMP | JphWriter.HAS_GARBAGE_MONITOR
                | JphWriter.HAS_FIELD_INFO | JphWriter.HAS_REFERENCES);
        // Ids of the classes, the methods and two traces: deep is make called from run, and
        // shallow is run alone.
        long a = 100, b = 200, make = 1, run = 2, deep = 21, shallow = 22;
        writer.writeClass(a, "p.A", "A.java", 0, 16, 0, null, new String[0]);
        writer.writeClass(b, "q.B", "B.java", 0, 24, 0, null, new String[0]);
        writer.writeMethod(make, a, "make", "()V", 3, 7);
        writer.writeMethod(run, b, "run", "()V", 8, 12);
        writer.writeFrame(11, make, 5);
        writer.writeFrame(12, run, 9);
        writer.writeTrace(deep, new long[] { 11, 12 });
        writer.writeTrace(shallow, new long[] { 12 });
        long[] none = new long[0];
        writer.writeRecord(a, 32, a, 0, -1, 0, 0, none, 0);
        writer.writeRecord(b, 32, b, 0, -1, 0, 0, none, 0);
        // Instance 1001 (p.A) and 1003 (q.B) were allocated in make, and 1002 (p.A) in run. 1004
        // is written with zeros and no trace.
        writer.writeRecord(HEAP + 1001, 33, a, 16, -1, 5, deep, none, 0);
        writer.writeRecord(HEAP + 1002, 33, a, 16, -1, 6, shallow, none, 0);
        writer.writeRecord(HEAP + 1003, 33, b, 24, -1, 7, deep, none, 0);
        writer.writeRecord(HEAP + 1004, 33, b, 24, -1, 0, 0, none, 0);
        // Garbage per class and trace: 3 p.A (48 bytes) through make, 2 p.A (32 bytes) through
        // run, and 1 q.B (24 bytes) through make.
        writer.writeGarbage(a, deep, 3, 48);
        writer.writeGarbage(a, shallow, 2, 32);
        writer.writeGarbage(b, deep, 1, 24);
        writer.close();
        return file;
    }

    @Test
    public void allocationsLocationsAndGarbageOfAnAgentSnapshot() throws Exception {
        // the use case's instances
        InstancesView instances = open(agentSnapshot("agent.jph"));
        // Only three of the four instances count: 2 p.A at 16 bytes and 1 q.B at 24. That makes
        // 2/3 = 66.7% and 32/56 = 57.1% for p.A, and 1/3 = 33.3% and 24/56 = 42.9% for q.B.
        assertEquals(Arrays.asList("p|A|2 (66.7%)|32 (57.1%)", "q|B|1 (33.3%)|24 (42.9%)"),
                rows(instances, InstancesTable.class));
        select(instances, InstancesTable.class, 1, "A");
        // the allocation stack of the first instance
        HMInstanceDetailView detail = show("showInstanceDetailViewAction", "instanceDetailView");
        assertEquals(2, rows(detail, InstanceDetailTable.class).size());
        assertEquals(Arrays.asList("p|A.make()|A.java: 5", "q|B.run()|B.java: 9"),
                rows(detail, AllocationStackTable.class));
        // where the instances of p.A were allocated
        ConsoleHarness.invoke("showInstancesView");
        Object merged = show("showMergedAllocationPointsView", "mergedAllocationPointsView");
        // The view fills its table after it shows, so the test waits for rows before comparing
        // them.
        ConsoleHarness.waitFor("the allocation points", () -> !rows(merged, TraceTreeTable.class).isEmpty());
        // Each p.A is placed by the innermost frame of its trace: 1001 at A.make, 1002 at B.run, 1
        // of 2 = 50% each.
        assertEquals(Arrays.asList("[root, A.make()]|A.java: 5|1 (50.0%)", "[root, B.run()]|B.java: 9|1 (50.0%)"),
                rows(merged, TraceTreeTable.class));
        // the allocating methods, with what they allocated through their callees
        Object locations = show("showLocationsView", "LocationsView");
        // make allocated 1001 and 1003, 2 of 3 instances and 16 + 24 = 40 of 56 bytes (71.4%). run
        // allocated only 1002, 16 bytes (28.6%). The last two cells add callees, so run counts all
        // 3 instances and 56 bytes.
        assertEquals(Arrays.asList("A.make()|2 (66.7%)|40 (71.4%)|2|40", "B.run()|1 (33.3%)|16 (28.6%)|3|56"),
                rows(locations, LocationsTable.class));
        Object garbage = show("showGarbageMonitorView", "garbageMonitorView");
        // All six garbage objects of 104 bytes: 2 and 32 through run (33.3%, 30.8%), 3 and 48
        // through make (50.0%, 46.2%), and the one q.B with 24 bytes through make (16.7%, 23.1%).
        // Each row names the innermost method of its trace.
        assertEquals(Arrays.asList("p|A|2 (33.3%)|32 (30.8%)|B.run()", "p|A|3 (50.0%)|48 (46.2%)|A.make()",
                "q|B|1 (16.7%)|24 (23.1%)|A.make()"), rows(garbage, GarbageMonitorSnapshotTable.class));
    }

    @Test
    public void instancesOfAnAllocationPoint() throws Exception {
        // A different file name from the other agent test, since both write into the shared
        // folder.
        InstancesView instances = open(agentSnapshot("points.jph"));
        select(instances, InstancesTable.class, 1, "A");
        Object merged = show("showMergedAllocationPointsView", "mergedAllocationPointsView");
        ConsoleHarness.waitFor("the allocation points", () -> !rows(merged, TraceTreeTable.class).isEmpty());
        // Choosing the A.java: 5 allocation point narrows the detail view to instances allocated
        // there.
        select(merged, TraceTreeTable.class, 1, "A.java: 5");
        // the p.A that A.make() allocated
        HMInstanceDetailView detail = show("showInstanceDetailViewAction", "instanceDetailView");
        assertEquals(1, rows(detail, InstanceDetailTable.class).size());
        // The full long id comes back, above the range of an int.
        assertEquals(HEAP + 1001, (long) on(() -> detail.getSelectedInstanceId()));
    }

    @Test
    public void differenceOfTwoSnapshots() throws Exception {
        // Both dumps are opened, so the dialog's combo boxes can offer them.
        open(first);
        open(second);
        SwingUtilities.invokeLater(() -> ConsoleHarness.click("snapDiffOpenDialog"));
        HeapSnapDiffOpenDialog dialog = ConsoleWindows.window(HeapSnapDiffOpenDialog.class);
        SwingUtilities.invokeLater(() -> {
            // The first two combo boxes are taken as the older and the newer snapshot. Each is set
            // to the entry whose file is first or second, and then the dialog's first button is
            // clicked.
            Component[] combos = JPUtil.getChildren(dialog.getContentPane(), JComboBox.class);
            for (int c = 0; c < 2; c++) {
                JComboBox combo = (JComboBox) combos[c];
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (((Snapshot) combo.getItemAt(i)).getFile().equals(c == 0 ? first : second)) {
                        combo.setSelectedIndex(i);
                    }
                }
            }
            dialog.getButton(0).doClick();
        });
        // the dumps' programs differ in name: the user compares them all the same
        Dialog question = ConsoleWindows.dialog(JPResourceManager.getInstance().getTitle("snapDiffAppsWarning"));
        on(() -> {
            child(question, JOptionPane.class).setValue(JOptionPane.YES_OPTION);
            return null;
        });
        Object diff = shown("heapSnapDiffView");
        // The difference is the MORE = 8 added Leaf instances, 8/37 = 21.6% of the first dump's
        // count, and 192 bytes, or 24 each.
        assertEquals(Arrays.asList("com.klg.dratafen.heap|ConsoleHeapTest$Leaf|" + MORE + " (21.6%)|192 (21.6%)"),
                having(rows(diff, HeapSnapDiffTable.class), "ConsoleHeapTest$Leaf"));
    }

    /** Saving a performance snapshot under another name leaves the memory views of the heap snapshot to open. */
    @Test
    public void heapViewsStayAvailableWhenAPerformanceSnapshotIsSavedAs() throws Exception {
        // A heap snapshot is opened first, so the heap views have something to show before the
        // performance snapshot arrives.
        open(agentSnapshot("kept.jph"));
        ProfSnapshotData data = new ProfSnapshotData();
        data.addClass(7, "a/Main", "Main.java", 3);
        data.addMethod(1, 7, "main", "([Ljava/lang/String;)V", 10, 3, 2);
        data.addThread(1000, "main-thread");
        data.add(data.addNode(data.addNode(ProfSnapshotData.ROOT, 2, 1000), 0, 1), ProfSnapshotData.CALLS, 1);
        File perf = new File(folder.getRoot(), "perf.jpp");
        ProfSnapshotSessionFactory.createSnapshot(perf.getPath(), new ProfSnapshotSession.SnapshotInfo() {
            public boolean hasObjectData() { return false; }
            public boolean hasCPUTime() { return false; }
            public String getProgramName() { return "demo.Main"; }
            public long getProgramStartTime() { return 7000000L; }
        }, data, new Properties());
        // The performance snapshot is opened through the open action event, and the save action
        // then asks for a file through its chooser.
        SwingUtilities.invokeLater(() -> JPApplication.getActionManager().actionPerformed(
                new Snapshot.OpenActionEvent(JPConsole.instance.getFrame(), "open", perf.getPath())));
        ConsoleHarness.waitFor("the performance snapshot", () -> on(() -> JPConsole.instance.getCurrentSnapshot(1, false) != null));
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(SnapshotHandler.SaveAction.ACTION_NAME));
        File saved = new File(folder.getRoot(), "saved.jpp");
        ConsoleWindows.choose(saved);
        // The test waits until the current performance snapshot's file is the saved one, which
        // shows the save as finished.
        ConsoleHarness.waitFor("the saved snapshot", () -> on(() -> saved.equals(JPConsole.instance.getCurrentSnapshot(1, false).getFile())));
        // After the save, each of these memory view actions must still be enabled for the heap
        // snapshot that is still open.
        for (String action : new String[] {"showInstancesView", "showLocationsView", "showGarbageMonitorView"}) {
            assertTrue(action, on(() -> JPApplication.getActionManager().getAction(action).isEnabled()));
        }
    }
}
