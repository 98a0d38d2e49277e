/*
 * Runs the coverage console end to end on real runs of DemoProgram. startOnASnapshot takes two
 * snapshots, starts the console on the first and sets the source path and temporary directory; the
 * one test then goes through the browser, source view, merge, baseline and report in that order.
 * Each step depends on what the step before left behind: the selected tree node, the open snapshot
 * list and the loaded run settings. The helpers find nodes, windows, buttons, message boxes and
 * source rows by scanning components on the event thread or by polling with
 * ConsoleHarness.waitFor.
 */
package com.klg.dratafen.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleFailures;
import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.coverage.table.MethodTable;
import com.klg.dratafen.options.GeneralOptions;
import com.klg.dratafen.table.JPTreeTable;
import com.klg.dratafen.standin.agent.DemoProgram;
import com.klg.dratafen.standin.agent.LauncherTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console's coverage jobs on snapshots of DemoProgram run under the stand-in launcher (from
 * behind its licence check, TestInstall): the console is started on one of them (from behind its
 * own) and each view and dialog is opened with the action its menu item invokes. An exception in the console fails the test.
 */
public class ConsoleCoverageTest
{
    /**
     * Used three ways: as the main class the launcher runs, as the prefix of the include filter,
     * and as the name expected on the browser's root node.
     */
    static final String MAIN = DemoProgram.class.getName();

    /**
     * A single folder for the whole class holds both snapshot folders, the settings file, the
     * report and the console's temporary files, so every name created in it must be unique.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * DemoProgram's code source location. It is set before any snapshot is taken, because
     * snapshot() passes it as -cp.
     */
    static String classPath;

    /**
     * The run without arguments; the console is started on it.
     */
    static File first;

    /**
     * The run given "wait" and the first snapshot's path; the merge later combines it with the
     * first.
     */
    static File second;

    /** Runs DemoProgram with the arguments under the coverage analysis; returns its snapshot. */
    static File snapshot (String name, String... args)
        throws Exception
    {
        // A fresh folder for each name means the only file in it afterwards is this run's
        // snapshot, which is what listFiles()[0] relies on. A run that writes nothing leaves the
        // folder empty, and indexing it then throws.
        File dir = tmp.newFolder(name);
        List<String> command = new ArrayList<String>(Arrays.asList(
            "-jp_function=coverage", "-jp_granularity=condition",
            "-jp_collect_data=" + MAIN + "*:include", "-jp_snapshot_dir=" + dir, "-cp", classPath, MAIN));
        // The extra arguments come after MAIN, so they reach DemoProgram rather than the launcher.
        command.addAll(Arrays.asList(args));
        LauncherTest.run(command.toArray(new String[0]));
        return dir.listFiles()[0];
    }

    @BeforeClass
    public static void startOnASnapshot ()
        throws Exception
    {
        // The code source URL is turned into a URI and then a File, so any escaped characters in
        // it become a plain file-system path.
        classPath = new File(DemoProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        first = snapshot("first");
        // the waiting branch: its file is there
        second = snapshot("second", "wait", first.getPath());
        // The console opens on the first snapshot, which is the one the browser test reads and
        // compares the merge against.
        ConsoleHarness.start(first.getPath());
        // Failures are watched only once the console exists; nothingFailed checks them after each
        // test.
        ConsoleFailures.watch();
        // the source of DemoProgram and a folder for the merged and baseline snapshots, as the
        // user sets them in the options
        SwingUtilities.invokeAndWait(() -> {
            // The relative path is resolved against the working directory, so the tests must run
            // from the project root for the source view to find DemoProgram.java.
            JPConsole.instance.getOptions().getSourcePathOptions().addToSourcePath(new File("src/test/java").getAbsolutePath());
            JPConsole.instance.getOptions().getGeneralOptions().put(GeneralOptions.TEMPORARY_FILES_DIRECTORY_KEY,
                                                                    tmp.getRoot().getPath());
        });
    }

    @After
    public void nothingFailed ()
    {
        // Fails the test that just ran if the console recorded an exception during it, even when
        // every assertion passed.
        ConsoleFailures.check();
    }

    static JPTabbedView invoke (String action)
        throws Exception
    {
        // The selected view is read on the event thread after the action runs. The one-element
        // array carries the result out of the lambda, since a lambda cannot assign a local
        // variable.
        ConsoleHarness.invoke(action);
        JPTabbedView[] view = new JPTabbedView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = JPConsole.instance.getSelectedView());
        return view[0];
    }

    static Browser.BrowserNode child (Browser.BrowserNode node, String name)
    {
        // Children are matched by their display text, so package, class and method names must be
        // written exactly as the browser labels them, e.g. "fib(int)".
        for (Object c : node.getChildren()) {
            if (c.toString().equals(name)) {
                return (Browser.BrowserNode) c;
            }
        }
        // The message lists the node's children, so a renamed or missing node shows what was there
        // instead.
        throw new AssertionError(name + " not in " + node.getChildren());
    }

    /** The dialog of the class once it shows. */
    static <T extends Window> T dialog (Class<T> type)
        throws Exception
    {
        // Each poll scans every window and keeps the last showing match, so with several dialogs
        // of the type open the one found is the last in Window.getWindows order.
        Object[] dialog = new Object[1];
        ConsoleHarness.waitFor(type.getName(), () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    dialog[0] = w;
                }
            }
            return dialog[0] != null;
        });
        return type.cast(dialog[0]);
    }

    /** Clicks the dialog's button of the action command. */
    static void click (Container dialog, String command)
        throws Exception
    {
        // doClick runs on the event thread for every button whose action command matches, not just
        // the first one.
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : JPUtil.getChildren(dialog, AbstractButton.class)) {
                if (command.equals(((AbstractButton) c).getActionCommand())) {
                    ((AbstractButton) c).doClick();
                }
            }
        });
    }

    @Test
    public void browserSourceMergeBaselineAndReportOfRealRuns ()
        throws Exception
    {
        // application, package, class, method
        Browser browser = (Browser) invoke(Browser.Action.ACTION_NAME);
        // The root is the application, named after MAIN; packages, classes and methods hang below
        // it.
        Browser.BrowserNode application = (Browser.BrowserNode) browser.getTreeModel().getRoot();
        assertEquals(MAIN, application.toString());
        Browser.BrowserNode demo = child(child(application, "com.klg.dratafen.standin.agent"), "DemoProgram");
        Browser.BrowserNode fib = child(demo, "fib(int)");
        // The first run calls fib but never neverCalled, so the two methods read 1 and 0.
        assertEquals(1, fib.wasHit());
        assertEquals(0, child(demo, "neverCalled()").wasHit());
        // Kept so the merged snapshot can later be shown to hit more lines than this run alone.
        int hitLines = application.getHitLines();

        // the method list below shows how many lines and conditions each method missed, their
        // totals hidden
        List<String> columns = new ArrayList<String>();
        // A column counts as shown only if its width is above zero, because hidden columns stay in
        // the model with zero width.
        SwingUtilities.invokeAndWait(() -> {
            JTable methods = (JTable) JPUtil.getChild(browser, MethodTable.class);
            for (int c = 0; c < methods.getColumnCount(); c++) {
                if (methods.getColumnModel().getColumn(c).getWidth() > 0) {
                    columns.add(methods.getColumnName(c));
                }
            }
        });
        assertTrue(columns.toString(), columns.containsAll(Arrays.asList("Missed Lines", "Missed Conditions")));
        assertFalse(columns.toString(), columns.contains("Total Lines") || columns.contains("Total Conditions"));

        // the source of fib, chosen in the browser, through the toolbar's Source: fib's lines are
        // hit and both outcomes of its condition; neverCalled's lines are missed
        SwingUtilities.invokeAndWait(() -> {
            // The tree's path to fib is expanded first so that fib has a row and can be selected;
            // rows are compared by identity with the node found earlier.
            JPTreeTable tree = (JPTreeTable) JPUtil.getChild(browser, JPTreeTable.class);
            tree.expandPath(fib.getPath().getParentPath());
            for (int r = 0; r < tree.getRowCount(); r++) {
                if (tree.getPathForRow(r).getLastPathComponent() == fib) {
                    tree.setRowSelectionInterval(r, r);
                }
            }
        });
        // The Source action is enabled only once a method is selected in the browser.
        assertTrue(JPApplication.getActionManager().getAction(JPSourceView.Action.ACTION_NAME).isEnabled());
        JPTabbedView source = invoke(JPSourceView.Action.ACTION_NAME);
        // line_list's last column holds the source text, and row() looks lines up by that text.
        // The assertions then use offsets from a declaration's row, e.g. fibLine + 1 is fib's
        // first body line, which the view selects.
        JTable lines = ((CoverageSourceView) source).line_list;
        int fibLine = row(lines, "static int fib(int n) {");
        assertEquals(fibLine + 1, lines.getSelectedRow());
        assertTrue(String.valueOf(lines.getValueAt(fibLine + 1, 2)).startsWith("0 "));
        assertNull(lines.getValueAt(fibLine + 3, 1));
        assertEquals("Yes", lines.getValueAt(row(lines, "static void neverCalled() {") + 1, 1));

        // the two runs merged through the merge dialog: the merged snapshot opens, with the lines
        // the second run hit too
        SwingUtilities.invokeAndWait(() -> JPApplication.getActionManager().actionPerformed(
            new Snapshot.OpenActionEvent(JPConsole.instance.getFrame(), "open", second.getPath())));
        // The live list of open snapshots; comparing its size with before shows when the merge and
        // the baseline have each added theirs.
        List snapshots = DrataFen.app.getSnapshotList();
        int before = snapshots.size();
        assertTrue(JPApplication.getActionManager().getAction(Merge.Action.ACTION_NAME).isEnabled());
        // invokeLater rather than invokeAndWait, because the click shows a modal dialog and does
        // not return until it closes. dialog() then polls for it from this thread.
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(Merge.Action.ACTION_NAME));
        MergeDialog merge = dialog(MergeDialog.class);
        // Indices 0 and 1 select both entries of the merge list.
        SwingUtilities.invokeAndWait(() -> merge.multiSelectList.setSelectedIndices(new int[] {0, 1}));
        click(merge, "ok");
        // The merged snapshot is appended, so it sits at index before once the size grows by one.
        ConsoleHarness.waitFor("the merged snapshot", () -> snapshots.size() == before + 1);
        CoverageSnapshot merged = (CoverageSnapshot) snapshots.get(before);
        // The second run took the waiting branch the first skipped, so merging both must cover
        // more lines than the first run's hitLines.
        assertTrue(root(merged).getHitLines() > hitLines);

        // a baseline of DemoProgram's class path, named and filtered by the loaded settings
        Properties jpl = new Properties();
        // The settings are written in the run-settings file format. console_configuration_name
        // "demo" is what the baseline's root is expected to be called, and -jp_collect_data
        // restricts it to DemoProgram's package.
        jpl.setProperty("jpl_version", "2.0");
        jpl.setProperty("dratafen_version", "7.0.3");
        jpl.setProperty("-jp_is_application", "true");
        jpl.setProperty("-jp_function", "coverage");
        jpl.setProperty("-jp_collect_data", MAIN + "*:include");
        jpl.setProperty("-jp_java", System.getProperty("java.home") + "/bin/java");
        jpl.setProperty("application", MAIN);
        jpl.setProperty("jvm_args_1", "-classpath");
        jpl.setProperty("jvm_args_2", classPath);
        jpl.setProperty("console_configuration_name", "demo");
        File settings = tmp.newFile("demo.jpl");
        // store writes the properties as key=value lines, which loadSettings then reads from the
        // file's path.
        try (OutputStream out = new FileOutputStream(settings)) {
            jpl.store(out, null);
        }
        SwingUtilities.invokeAndWait(() -> {
            try {
                // loadSettings throws checked exceptions that the Runnable cannot declare, so they
                // are rethrown unchecked to fail invokeAndWait.
                RunSettingsMgr.getInstance().loadSettings(settings.getPath());
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(BaseLineDialog.Action.ACTION_NAME));
        click(dialog(BaseLineDialog.class), "ok");
        // The baseline is the second snapshot added after the merge, at index before + 1.
        ConsoleHarness.waitFor("the baseline", () -> snapshots.size() == before + 2);
        // Creating the baseline shows an information message, which must be closed before the
        // report dialog can be reached.
        assertEquals(JOptionPane.INFORMATION_MESSAGE, closeMessage());
        Browser.BrowserNode baseline = root((CoverageSnapshot) snapshots.get(before + 1));
        assertEquals("demo", baseline.toString());
        // A baseline comes from the class path rather than from a run, so nothing in it is hit.
        // Its line counts must still equal the run's, as the fib comparison checks.
        assertEquals(0, baseline.getHitLines());
        assertEquals(child(demo, "fib(int)").getTotalLines(),
                     child(child(child(baseline, "com.klg.dratafen.standin.agent"), "DemoProgram"), "fib(int)").getTotalLines());

        // an HTML report of the current snapshot through the report dialog
        File report = new File(tmp.getRoot(), "report.html");
        // Report is the action for the current snapshot, which by now is the baseline.
        assertTrue(JPApplication.getActionManager().getAction("report").isEnabled());
        SwingUtilities.invokeLater(() -> ConsoleHarness.click("report"));
        Report.CoverageReportDialog reportDialog = dialog(Report.CoverageReportDialog.class);
        // The output path goes into the dialog's first text field, which is taken to be the file
        // name field.
        SwingUtilities.invokeAndWait(() -> ((JTextField) JPUtil.getChild(reportDialog, JTextField.class)).setText(report.getPath()));
        click(reportDialog, "ok");
        // The file is read as UTF-8 and must name fib(int), which shows the report reached method
        // level.
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains("fib(int)"));
    }

    static Browser.BrowserNode root (CoverageSnapshot snapshot)
    {
        // A new tree model gives the root node of any snapshot, not only the one shown in the
        // browser.
        return (Browser.BrowserNode) new Browser.BrowserTreeModel(snapshot, true, false).getRoot();
    }

    /** Closes the message box that shows; returns its type. */
    static int closeMessage ()
        throws Exception
    {
        // Only a showing JDialog that contains a JOptionPane counts, so other dialogs still open
        // are ignored.
        JOptionPane[] pane = new JOptionPane[1];
        ConsoleHarness.waitFor("a message", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && JPUtil.getChild((Container) w, JOptionPane.class) != null) {
                    pane[0] = (JOptionPane) JPUtil.getChild((Container) w, JOptionPane.class);
                }
            }
            return pane[0] != null;
        });
        // Setting the pane's value closes the dialog JOptionPane created for it. The message type
        // is read afterwards; closing does not change it.
        SwingUtilities.invokeAndWait(() -> pane[0].setValue(JOptionPane.OK_OPTION));
        return pane[0].getMessageType();
    }

    /** The row of the source line. */
    static int row (JTable lines, String text)
    {
        // The last column is the source text, trimmed of its indentation before comparing. The
        // first matching row wins, so the text must be unique in the file.
        for (int r = 0; r < lines.getRowCount(); r++) {
            if (String.valueOf(lines.getValueAt(r, lines.getColumnCount() - 1)).trim().equals(text)) {
                return r;
            }
        }
        throw new AssertionError(text);
    }
}
