/*
 * Builds heap reports from two snapshots of this JVM and checks the row of one test-only class in
 * the HTML each report writes. dumpTwice runs once before any test. It keeps N Kept instances
 * reachable and dumps, then adds MORE and dumps again, so the first snapshot holds 23 and the
 * second 31. Each test sets Report's static configuration itself, either through its argument
 * parser or by assigning fields directly, before it calls generateReport. newRun clears the table
 * flags between tests because Report keeps them in static fields.
 */
package com.klg.dratafen.heap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.JPApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The heap reports of snapshots of this JVM, made as Report.main and HeapDiffReport.main make
 * them once past their licence check.
 */
public class HeapReportTest {

    static final int N = 23;
    static final int MORE = 8;

    /** Only this test makes these. */
    static class Kept {
    }

    /**
     * Static so every Kept stays reachable when the heap is dumped; the dump keeps only live
     * objects, so unreferenced instances would drop out of the count.
     */
    static List<Object> held = new ArrayList<>();

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static File first;
    static File second;

    @BeforeClass
    public static void dumpTwice() throws Exception {
        for (int i = 0; i < N; i++) {
            held.add(new Kept());
        }
        first = dump("first");
        for (int i = 0; i < MORE; i++) {
            held.add(new Kept());
        }
        second = dump("second");
    }

    static File dump(String name) throws Exception {
        return HeapDumps.dumpAndConvert(folder.getRoot(), name);
    }

    /** The tables of one run stay chosen in the JVM; each test here is a run of its own. */
    @Before
    public void newRun() {
        // Both flags are static and outlive a test; without this reset a table chosen by an
        // earlier test would also be added to the next report.
        Report.instancesTable = Report.differenceTable = false;
        JPApplication.setIsViewer(false);
    }

    static JPHeapDumpSnapshot open(File file) {
        JPHeapDumpSnapshot snapshot = new JPHeapDumpSnapshot();
        snapshot.setFile(file);
        // Asserting here stops a test at the open, rather than inside report generation, when the
        // file cannot be read as a snapshot.
        assertTrue(snapshot.realRead());
        return snapshot;
    }

    /** The table row of the class Kept, the text of its cells. */
    static String row(File report) throws Exception {
        String html = new String(Files.readAllBytes(report.toPath()), "UTF8");
        // The cell holds the class name without its package; if it is missing, the test fails with
        // the whole HTML as the message.
        int at = html.indexOf("<td>HeapReportTest$Kept</td>");
        assertTrue(html, at > 0);
        // Every tag becomes a space, so a row like <td>HeapReportTest$Kept</td><td>23</td> reads "
        // HeapReportTest$Kept  23 ", and the patterns below allow runs of whitespace.
        return html.substring(at, html.indexOf("</tr>", at)).replaceAll("<[^>]*>", " ");
    }

    @Test
    public void reportHoldsTheInstanceCountOfAClass() throws Exception {
        new Report();
        File out = new File(folder.getRoot(), "heap.html");
        Report.do_init(false);
        Report.doArgs(false);
        assertTrue(Report.args.processArgs(new String[] {"-jp_top=*:count", "-jp_table=instances"}));
        assertTrue(Report.generateReport(0, out.getPath(), false, open(first), null, null, null, null,
                Report.args.getStringValue(Report.ByNameFiltersCmd),
                Report.args.getStringValue(Report.ByAllocationFiltersCmd),
                Report.args.getStringValue("jp_top"), Report.args.getIntValue(Report.UseDeepTracesCmd),
                100, Report.args.getStringValue(Report.TableCmd)));
        // The row must start with the name followed by 23, the number of Kept instances in the
        // first snapshot.
        assertTrue(row(out), row(out).matches("\\s*HeapReportTest\\$Kept\\s+" + N + " .*"));
    }

    /** Snapshot > Report of the console hands on what its dialog has: for a new user, no filters. */
    @Test
    public void reportWithEmptyFilterListsHoldsEveryClass() throws Exception {
        new Report();
        File out = new File(folder.getRoot(), "dialog.html");
        // Fields are set directly, as the console's dialog sets them, instead of being parsed from
        // arguments.
        Report.byNameFilters = new Vector();
        Report.byAllocationFilters = new Vector();
        Report.topCountVal = 0;
        Report.instancesTable = true;
        Report.locationsTable = Report.garbageTable = Report.garbageDifferenceTable = false;
        assertTrue(Report.generateReport(0, out.getPath(), false, open(first), null, null, null, null, Report.OFF, 100));
        assertTrue(row(out), row(out).matches("\\s*HeapReportTest\\$Kept\\s+" + N + " .*"));
    }

    @Test
    public void diffReportShowsTheInstancesMadeBetweenTheSnapshots() throws Exception {
        new HeapDiffReport();
        File out = new File(folder.getRoot(), "diff.html");
        Report.do_init(true);
        Report.doArgs(true);
        // The snapshot paths come back through the parser, so this also checks that jp_baseline
        // and jp_other carry a file path unchanged.
        assertTrue(Report.args.processArgs(new String[] {"-jp_top=*", "-jp_baseline=" + first, "-jp_other=" + second}));
        JPHeapDumpSnapshot baseline = open(new File(Report.args.getStringValue("jp_baseline")));
        JPHeapDumpSnapshot other = open(new File(Report.args.getStringValue("jp_other")));
        assertTrue(Report.generateReport(0, out.getPath(), false, null, baseline, other, baseline, other,
                Report.args.getStringValue(Report.ByNameFiltersCmd),
                Report.args.getStringValue(Report.ByAllocationFiltersCmd),
                Report.args.getStringValue("jp_top"), Report.args.getIntValue(Report.UseDeepTracesCmd),
                100, Report.args.getStringValue(Report.TableCmd)));
        // The diff row holds only what the second snapshot added: MORE = 8 instances, then 8 * 16
        // = 128 in the next column, and nothing after it.
        assertTrue(row(out), row(out).matches("\\s*HeapReportTest\\$Kept\\s+" + MORE + "\\s+" + MORE * 16 + "\\s*"));
    }

    /** A file that is no snapshot: the reports are told so and end with their message. */
    @Test
    public void aFileThatIsNoSnapshotIsNotRead() throws Exception {
        File file = new File(folder.getRoot(), "broken.jph");
        // Plain text bytes that form no snapshot, so realRead must return false rather than throw.
        Files.write(file.toPath(), "no snapshot".getBytes("UTF8"));
        JPHeapDumpSnapshot snapshot = new JPHeapDumpSnapshot();
        snapshot.setFile(file);
        assertFalse(snapshot.realRead());
    }
}
