package com.klg.dratafen.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleFailures;
import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.ConsoleMainFrame;
import com.klg.dratafen.ConsoleWindows;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintHeaderFooterOptions;
import com.klg.dratafen.standin.agent.DemoProgram;
import com.klg.dratafen.standin.agent.LauncherTest;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCFrame;
import com.klg.jclass.sreport.JCPage;
import com.klg.jclass.sreport.JCPageTemplate;
import com.klg.jclass.sreport.adobe.pdf.DocumentBehindLicence;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Export Table and File > Print of the view the console opens on a performance snapshot of
 * DemoProgram run under the stand-in launcher (TestInstall's, from behind its licence check; the
 * console started from behind its own): the call graph browser, whose method list has a row for
 * each method run.
 */
public class ConsoleExportTest
{
    /**
     * Serves both as the prefix of the data-collection filter (MAIN + "*:method") and as the class
     * the launcher runs.
     */
    static final String MAIN = DemoProgram.class.getName();

    /**
     * One folder for the whole class; it holds the snapshot folder and every exported or printed
     * file.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startOnASnapshot ()
        throws Exception
    {
        File dir = tmp.newFolder("snapshot");
        // The directory or archive DemoProgram was loaded from, as a plain path for -cp.
        String classPath = new File(DemoProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        LauncherTest.run("-jp_function=performance", "-jp_collect_data=" + MAIN + "*:method", "-jp_snapshot_dir=" + dir,
                         "-cp", classPath, MAIN);
        // The run leaves the snapshot as the only entry of a fresh folder, so listFiles()[0] is
        // that snapshot.
        ConsoleHarness.start(dir.listFiles()[0].getPath());
        ConsoleFailures.watch();
        // The export and print tests work on the selected view, so they wait until there is one.
        ConsoleHarness.waitFor("the snapshot's view", () -> JPConsole.instance.getSelectedView() != null);
    }

    @After
    public void nothingFailed ()
    {
        ConsoleFailures.check();
    }

    /** What the export action writes to the file chosen in its file dialog. */
    static String export (String action, String name)
        throws Exception
    {
        // Each call passes its own name, so a file left by an earlier export cannot satisfy the
        // wait.
        File file = new File(tmp.getRoot(), name);
        // The action opens a file dialog, so the click is queued rather than waited for, which
        // leaves this thread free for ConsoleWindows.choose to answer the dialog.
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(action));
        ConsoleWindows.choose(file);
        ConsoleHarness.waitFor(name, () -> file.length() > 0);
        // A non-zero length only shows that writing has begun; the pause gives the writer time to
        // finish before the file is read.
        Thread.sleep(500);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void methodListExportsToHtmlTextAndCsv ()
        throws Exception
    {
        String html = export(ConsoleMainFrame.ExportTableToHTMLAction.ACTION_NAME, "methods.html");
        // fib's name cell followed by a right-aligned 177. The same value is checked in each
        // format.
        assertTrue(html, html.contains("<td align=left>DemoProgram.fib(int)\n<td align=right>177\n"));
        String text = export(ConsoleMainFrame.ExportTableToTextAction.ACTION_NAME, "methods.txt");
        // (?s) lets .* span lines. The line must start with a run of non-blank text before the
        // spaced-out name and value.
        assertTrue(text, text.matches("(?s).*\\n\\S+ +DemoProgram\\.fib\\(int\\) +177 .*"));
        String csv = export(ConsoleMainFrame.ExportTableToCSVAction.ACTION_NAME, "methods.csv");
        // Package, name and value as comma-separated fields at the start of a line.
        assertTrue(csv, csv.contains("\ncom.klg.dratafen.standin.agent,DemoProgram.fib(int),177,"));
    }

    /**
     * Print's steps past the construction of its document, whose licence check stays in force:
     * the document comes from behind the check, on the install tree's page templates.
     */
    @Test
    public void printedViewFromBehindTheReportWritersLicenceCheck ()
        throws Exception
    {
        File pdf = new File(tmp.getRoot(), "print.pdf");
        // Both print tests load their page templates from pageTemplates.xml in the support
        // directory.
        List templates = JCPageTemplate.loadTemplates(new File(DrataFen.getSupportDirectory(), "pageTemplates.xml"));
        // Runs on the event thread, where the view's components are read. Checked exceptions are
        // wrapped because a Runnable cannot throw them, and invokeAndWait passes the failure back
        // to this thread.
        SwingUtilities.invokeAndWait(() -> {
            try (FileOutputStream out = new FileOutputStream(pdf)) {
                JPTabbedView view = JPConsole.instance.getSelectedView();
                Options options = DrataFen.app.getOptions();
                PrintHeaderFooterOptions headerFooterOptions = options.getPrintHeaderFooterOptions();
                JCDocument doc = DocumentBehindLicence.create(out, JCDocument.PDF_PRINTER, templates);
                JCPage page = doc.stringToTemplate("landscape");
                // The header gets fixed strings the assertion can find; the footer uses the option
                // values.
                prepareHeaderFooter(doc, page.stringToFrame("header"), "left header", "center header", "right header");
                prepareHeaderFooter(doc, page.stringToFrame("footer"), headerFooterOptions.getLeftFooterString(),
                    headerFooterOptions.getCenterFooterString(), headerFooterOptions.getRightFooterString());
                // Title in the title style, default style and a new line, then each writer in the
                // view that reports itself PDF-able adds its part.
                JCFlow flow = new JCFlow(doc);
                flow.setCurrentTextStyle(PrintReportGenerator.REPORT_TITLE_STYLE);
                flow.print(view.getTabTitle());
                flow.setCurrentTextStyle(PrintReportGenerator.DEFAULT_STYLE);
                flow.newLine();
                for (Component writer : JPUtil.getAllListeners((Container) view, PDFReportWriter.class)) {
                    if (((PDFReportWriter) writer).isPDFable()) {
                        ((PDFReportWriter) writer).writePDFReport(doc, flow, options);
                    }
                }
                // print writes to out, and the try block closes the stream afterwards.
                doc.print();
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        String text = pdfText(pdf);
        assertTrue(text, text.contains(JPConsole.instance.getSelectedView().getTabTitle()));
        // The same fib value the exports show has to appear in the printed table.
        assertTrue(text, text.matches("(?s).*DemoProgram\\.fib\\(int\\) +177 .*"));
        // the header's three columns, the last one at the right edge of the frame
        assertTrue(text, text.matches("(?s).*left header +center header +right header\\n.*"));
    }

    /** Fills frame as print fills a header or footer, in doc as print's document. */
    private static void prepareHeaderFooter (JCDocument doc, JCFrame frame, String left, String center, String right)
        throws Exception
    {
        // The generator's private doc field is pointed at this document before its private
        // prepareHeaderFooter is invoked. The arguments go left, center, right, then the frame.
        PrintReportGenerator generator = PrintReportGenerator.getInstance();
        Field document = PrintReportGenerator.class.getDeclaredField("doc");
        document.setAccessible(true);
        document.set(generator, doc);
        Method headerFooter = PrintReportGenerator.class.getDeclaredMethod("prepareHeaderFooter", String.class,
            String.class, String.class, JCFrame.class);
        headerFooter.setAccessible(true);
        headerFooter.invoke(generator, left, center, right, frame);
    }

    /** The text of a PDF as pdftotext lays it out. */
    private static String pdfText (File pdf)
        throws Exception
    {
        // -layout keeps columns in place, and "-" sends the text to standard output.
        Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").start();
        // The output is read in full before waitFor, and a non-zero exit fails the test.
        String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        return text;
    }

    /** A header too wide for its column is shortened from the front and keeps its page number. */
    @Test
    public void tooWideHeaderKeepsItsPageNumber ()
        throws Exception
    {
        File pdf = new File(tmp.getRoot(), "header.pdf");
        List templates = JCPageTemplate.loadTemplates(new File(DrataFen.getSupportDirectory(), "pageTemplates.xml"));
        // Far wider than a header column, and it ends in $Page.
        String header = "Method list of the performance snapshot of the demo program, printed on page $Page";
        SwingUtilities.invokeAndWait(() -> {
            try (FileOutputStream out = new FileOutputStream(pdf)) {
                JCDocument doc = DocumentBehindLicence.create(out, JCDocument.PDF_PRINTER, templates);
                JCPage page = doc.stringToTemplate("landscape");
                // Empty left and center parts, so all of the header goes to the right column.
                prepareHeaderFooter(doc, page.stringToFrame("header"), "", "", header);
                // Some body text so the document has a page to print the header on.
                new JCFlow(doc).print("body");
                doc.print();
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        String text = pdfText(pdf);
        // Some "..." somewhere before " on page 1", then a line end: the front of the header is
        // cut while its page number, filled in as 1, stays.
        assertTrue(text, text.matches("(?s).*\\.\\.\\..* on page 1\\n.*"));
        assertTrue(text, !text.contains("Method list"));
    }
}
