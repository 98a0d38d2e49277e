/*
 * Builds small performance snapshots from hand-made call trees, reads them back as the console
 * reads them, and checks the HTML the report code writes from them. Before each test, newRun
 * resets Report's static table choices. Each report test then calls do_init, doArgs,
 * args.processArgs and generateReport, in that order. The write helper produces one snapshot file
 * per call, and row cuts method f's first table row out of the written HTML. The last test gives
 * realRead a file of plain text and expects false.
 */
package com.klg.dratafen.profiler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratafen.datasource.session.prof.ProfSnapshotData;
import com.dratafen.datasource.session.prof.ProfSnapshotSession;
import com.dratafen.datasource.session.prof.ProfSnapshotSessionFactory;
import com.klg.dratafen.JPApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The performance reports of snapshots the test writes, made as Report.main and
 * PerfDiffReport.main make them once past their licence check.
 */
public class PerfReportTest
{
    /**
     * Factor that node applies to its millisecond arguments, so 60 ms is stored as 60 * 1000000 =
     * 60000000.
     */
    private static final long MS = 1000000;

    /**
     * An instance rule, so each test gets a fresh folder and its snapshot and report files never
     * meet another test's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each test here is a run of its own; the tables of one run stay chosen in the JVM. */
    @Before
    public void newRun ()
    {
        // Both flags are static on Report, so a flag one test sets to true would still be set in
        // the next test run in the same JVM.
        Report.methodsTable = Report.differenceTable = false;
        // Set before every test, ahead of any snapshot read in it.
        JPApplication.setIsViewer(false);
    }

    /**
     * Thread 1000 runs main (1 call, 100 ms), which calls f fCalls times (60 ms).
     */
    private JPCCTSnapshot write (String name, long fCalls)
        throws Exception
    {
        // Class 7 holds method 1 (main) and method 2 (f). The thread node goes under ROOT with 2
        // as its second argument and 1000 as its id, while node adds method nodes with 0 there.
        ProfSnapshotData data = new ProfSnapshotData();
        data.addClass(7, "a/Main", "Main.java", 3);
        data.addMethod(1, 7, "main", "([Ljava/lang/String;)V", 10, 3, 2);
        data.addMethod(2, 7, "f", "(I)I", 20, 5, 2);
        data.addThread(1000, "main-thread");
        // main gets 1 call, 100 ms cumulative and 40 ms self, leaving 100 - 40 = 60 ms, which
        // matches f's 60 ms below.
        long main = node(data, data.addNode(ProfSnapshotData.ROOT, 2, 1000), 1, 1, 100, 40);
        node(data, main, 2, fCalls, 60, 60);
        File file = new File(tmp.getRoot(), name);
        ProfSnapshotSessionFactory.createSnapshot(file.getPath(), new Info(), data, new Properties());

        // Reads the written file back: setFile, then forceRead, then applyConsoleSettings, the
        // same order MethodTableModelTest uses.
        JPCCTSnapshot snapshot = new JPCCTSnapshot();
        snapshot.setFile(file);
        snapshot.forceRead();
        snapshot.applyConsoleSettings();
        return snapshot;
    }

    /**
     * Adds a method node under parent, with its call count and both times converted to the stored
     * unit. Returns the new node's id so callees can hang under it.
     */
    private static long node (ProfSnapshotData data, long parent, long method, long calls, long cumulMs, long selfMs)
    {
        long n = data.addNode(parent, 0, method);
        data.add(n, ProfSnapshotData.CALLS, calls);
        data.add(n, ProfSnapshotData.CUMUL_TIME, cumulMs * MS);
        data.add(n, ProfSnapshotData.SELF_TIME, selfMs * MS);
        return n;
    }

    /** The cells of the first table row of method f. */
    private static String row (File report)
        throws Exception
    {
        String html = new String(Files.readAllBytes(report.toPath()), "UTF8");
        // The leading ">" makes only a cell whose text starts with f's name match. On failure, the
        // assertion message is the whole HTML.
        int at = html.indexOf(">Main.f(");
        assertTrue(html, at > 0);
        // Every complete tag in the row becomes a space. For example,
        // ">Main.f(int)</td><td>7</td>" turns into ">Main.f(int)  7  ", which is the shape the
        // tests' patterns expect.
        return html.substring(at, html.indexOf("</tr>", at)).replaceAll("<[^>]*>", " ");
    }

    @Test
    public void reportHoldsTheCallCountOfAMethod ()
        throws Exception
    {
        new Report();
        Report.do_init(false);
        Report.doArgs(false);
        // A detailed report of the top 10 methods by num_calls. The parsed values are read back
        // from Report.args as generateReport's last three arguments.
        assertTrue(Report.args.processArgs(new String[] {"-jp_type=detailed", "-jp_top=10:num_calls"}));
        File out = new File(tmp.getRoot(), "perf.html");
        Report.methodsTable = true;
        // The single snapshot goes in the fourth slot, and the baseline and other slots stay null.
        assertTrue(Report.generateReport(0, out.getPath(), false, write("perf.jpp", 7), null, null,
                                         Report.args.getStringValue(Report.FiltersCmd),
                                         Report.args.getStringValue(Report.TopCountCmd),
                                         Report.args.getIntValue(Report.TypeCmd)));
        // 7 is the fCalls given to write.
        assertTrue(row(out), row(out).matches(">Main.f\\(int\\)\\s+7\\s.*"));
    }

    @Test
    public void diffReportShowsTheChangeOfTheCallCount ()
        throws Exception
    {
        new PerfDiffReport();
        // true here and false in the single report: the diff report's setup.
        Report.do_init(true);
        Report.doArgs(true);
        assertTrue(Report.args.processArgs(new String[] {"-jp_baseline=a", "-jp_other=b"}));
        File out = new File(tmp.getRoot(), "diff.html");
        Report.differenceTable = true;
        // Here the fourth slot is null and the baseline and other snapshots follow it.
        assertTrue(Report.generateReport(0, out.getPath(), false, null, write("a.jpp", 7), write("b.jpp", 10),
                                         Report.args.getStringValue(Report.FiltersCmd),
                                         Report.args.getStringValue(Report.TopCountCmd),
                                         Report.args.getIntValue(Report.TypeCmd)));
        // f has 7 calls in the baseline and 10 in the other, so the row shows 10 - 7 = 3.
        assertTrue(row(out), row(out).matches(">Main.f\\(int\\)\\s+3\\s.*"));
    }

    /** A file that is no snapshot: the reports are told so and end with their message. */
    @Test
    public void aFileThatIsNoSnapshotIsNotRead ()
        throws Exception
    {
        File file = tmp.newFile("broken.jpp");
        Files.write(file.toPath(), "no snapshot".getBytes("UTF8"));
        JPCCTSnapshot snapshot = new JPCCTSnapshot();
        snapshot.setFile(file);
        // Reading arbitrary text returns false, with no exception thrown.
        assertFalse(snapshot.realRead());
    }

    /**
     * Header answers for the written snapshot: no object data, no CPU time, a fixed program name
     * and a zero start time.
     */
    private static class Info
        implements ProfSnapshotSession.SnapshotInfo
    {
        public boolean hasObjectData () { return false; }
        public boolean hasCPUTime () { return false; }
        public String getProgramName () { return "demo.Main"; }
        public long getProgramStartTime () { return 0; }
    }
}
