/*
 * Checks the report output for a hand-built coverage snapshot. openSnapshot writes a one-class
 * snapshot with CovSnapshotSessionFactory and reads it back into a CoverageSnapshot before each
 * test. report() then opens the output file and calls generateReport for HTML and text, or
 * exportToXML for XML, and returns what was written. The class extends Report so the tests can
 * reach Report's static members, including openOutputFile, from its package.
 */
package com.klg.dratafen.coverage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovClass;
import com.dratafen.datasource.session.cov.CovMethod;
import com.dratafen.datasource.session.cov.CovSnapshotSession;
import com.dratafen.datasource.session.cov.CovSnapshotSessionFactory;
import com.klg.dratafen.JPApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The coverage report of a snapshot the test writes, in each format, made as Report.main makes
 * it once past its licence check (a Report itself, to open the output file as main does).
 */
public class CovReportTest
    extends Report
{
    /** Report.main's value of -jp_type=detailed (the methods level) */
    private static final int DETAILED = 0x08;

    /**
     * A new folder for each test, so cov.txt and the other output names never clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read from the file in openSnapshot; every report test starts from this state.
     */
    private CoverageSnapshot snapshot;

    /**
     * Class a.b.C has method f, of which 2 of its 3 lines were hit.
     */
    @Before
    public void openSnapshot ()
        throws Exception
    {
        // f's three lines all hold code and the first two were hit, so the class's line coverage
        // is 2 of 3.
        boolean[] code = {true, true, true};
        CovMethod f = new CovMethod(1, "f", "()V", 10, 3, true, 1, 1, 1, code, new boolean[] {true, true, false},
                                    new boolean[3], null, null);
        // The class name is written in slash form; the XML test expects it split into package a.b
        // and class C.
        ClassData[] classes = {new CovClass(5, "a/b/C", "C.java", 2, new CovMethod[] {f})};
        File file = new File(tmp.getRoot(), "cov.jpc");
        // the run's log, as the agent writes it
        Properties log = new Properties();
        // The log properties repeat the program name and the times that Info returns.
        log.setProperty("dratafen.general.version", "7.0");
        log.setProperty("dratafen.general.program", "demo.Main");
        log.setProperty("dratafen.general.start_time", "3000000000");
        log.setProperty("dratafen.general.snapshot_time", "1000000000");
        log.setProperty("dratafen.general.hostname", "localhost");
        log.setProperty("os.name", "Linux");
        log.setProperty("os.version", "6.1");
        CovSnapshotSessionFactory.createSnapshot(file.getPath(), new Info(), classes, log);

        // The console is put in non-viewer mode before the snapshot is read.
        JPApplication.setIsViewer(false);
        snapshot = new CoverageSnapshot();
        snapshot.setFile(file);
        // reset comes before realRead, and realRead(false) must return true for the file to count
        // as read.
        snapshot.reset();
        assertTrue(snapshot.realRead(false));
    }

    private String report (int format, String name)
        throws Exception
    {
        File out = new File(tmp.getRoot(), name);
        // The output file is opened before any report is made, as the report dialog does; the XML
        // branch writes through the same opened file.
        assertTrue(Report.openOutputFile(out.getPath(), format, false));
        if (format == Report.XML) {
            assertTrue(Report.exportToXML(snapshot, false, false, ".", null));
        } else {
            // hit lines, threshold not given
            assertTrue(Report.generateReport(format, DETAILED, out.getPath(), false, snapshot, ".", null, 100.1, true,
                                             false));
        }
        // The report is read back as UTF-8 text for matching.
        return new String(Files.readAllBytes(out.toPath()), "UTF8");
    }

    @Test
    public void htmlReportHoldsTheLineCoverageOfAClass ()
        throws Exception
    {
        String html = report(Report.HTML, "cov.html");
        // In the row for C, 66.7% is 2 hit of 3 lines, and 3 is the line total. The 100.0% and 1
        // before it are the same figures for the class's one method.
        assertTrue(html, html.matches("(?s).*>C</a></td><td align=\"right\">100.0%</td><td align=\"right\">1</td>"
                                      + "<td align=\"right\">66.7%</td><td align=\"right\">3</td></tr>.*"));
    }

    @Test
    public void textReportHoldsTheLineCoverageOfAClass ()
        throws Exception
    {
        String text = report(Report.TEXT, "cov.txt");
        // The text report is tab separated: name, then each percentage followed by its total, e.g.
        // 66.7% then 3.
        assertTrue(text, text.contains("\nC\t100.0%\t1\t66.7%\t3\n"));
    }

    /** The report dialog opens the output file before it makes a report, here of a snapshot without classes. */
    @Test
    public void reportAfterOneOfASnapshotWithoutClassesGoesToItsOwnFile ()
        throws Exception
    {
        File file = new File(tmp.getRoot(), "empty.jpc");
        // A snapshot with no classes and an empty log.
        CovSnapshotSessionFactory.createSnapshot(file.getPath(), new Info(), new ClassData[0], new Properties());
        CoverageSnapshot empty = new CoverageSnapshot();
        empty.setFile(file);
        empty.reset();
        assertTrue(empty.realRead(false));
        File out = new File(tmp.getRoot(), "empty.txt");
        assertTrue(Report.openOutputFile(out.getPath(), Report.TEXT, true));
        // With no classes to report, generateReport returns false.
        assertFalse(Report.generateReport(Report.TEXT, DETAILED, out.getPath(), true, empty, ".", null, 100.1, true,
                                          false));

        // The next report, into a file of its own, must still hold C's row, so the failed one did
        // not affect where output goes or what it contains.
        String text = report(Report.TEXT, "cov.txt");
        assertTrue(text, text.contains("\nC\t100.0%\t1\t66.7%\t3\n"));
    }

    @Test
    public void xmlReportHoldsTheLinesOfAClass ()
        throws Exception
    {
        String xml = report(Report.XML, "cov.xml");
        // XML keeps counts rather than percentages: 2 hit lines of 3 for class C of C.java.
        assertTrue(xml, xml.matches("(?s).*<package name=\"a.b\">.*<class name=\"C\" source=\"C.java\">\\s*"
                                    + "<coverage [^>]* hitLines=\"2\" totalLines=\"3\" .*"));
    }

    /** A file that is no snapshot: the report is told so and ends with its message. */
    @Test
    public void aFileThatIsNoSnapshotIsNotRead ()
        throws Exception
    {
        File file = tmp.newFile("broken.jpc");
        Files.write(file.toPath(), "no snapshot".getBytes("UTF8"));
        CoverageSnapshot broken = new CoverageSnapshot();
        broken.setFile(file);
        // realRead returns false for a file that does not hold a snapshot, instead of throwing.
        assertFalse(broken.realRead(false));
    }

    /**
     * The header that createSnapshot stores: line data without condition data, and the same
     * program name and times as the log.
     */
    private static class Info implements CovSnapshotSession.SnapshotInfo
    {
        public boolean hasLineData () { return true; }
        public boolean hasConditionData () { return false; }
        public boolean hasAbstractMethods () { return false; }
        public String getProgramName () { return "demo.Main"; }
        public long getProgramStartTime () { return 3000000000L; }
        public long getSnapshotTime () { return 1000000000L; }
        public int getSequenceNumber () { return 1; }
    }
}
