package com.klg.dratafen.standin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.AbstractAnalysis;
import com.klg.dratafen.AttachToSessionAction;
import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.ConsoleWindows;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPAttachToRCMDialog;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.Run;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPTextField;
import com.klg.dratafen.components.JPTree;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.coverage.RuntimeBrowser;
import com.klg.dratafen.heap.HeapRuntimeMemory;
import com.klg.dratafen.heap.table.RuntimeClassTable;
import com.klg.dratafen.heap.table.RuntimeClassTableModel;
import com.klg.dratafen.options.GeneralOptions;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.util.swing.DefaultRowSortTableModel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The live session from the console, started from behind the licence check (ConsoleHarness):
 * DemoProgram runs under an analysis from the Run action, or the launcher runs it and the console
 * attaches to it by host and port, both with the launcher behind its own licence check (the
 * console's home is the TestInstall tree); the runtime views show what the agent sends of the
 * run, and the session actions act on it. A view that does not open, a live view left empty or an
 * exception logged or thrown on a console thread fails a test.
 */
public class ConsoleLiveSessionTest
{
    static final String MAIN = LauncherTest.MAIN;

    /** Exceptions logged or thrown on the console's threads. */
    private static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
    private static JPConsole console;

    /** The snapshots stay (the console writes to them) until all tests are done. */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** The folder of a test: the console's temporary files, its snapshots, the stop file. */
    private File dir;
    private File stop;
    private Process attached;

    @Before
    public void startConsole() throws Exception
    {
        if (console == null) {
            console = ConsoleHarness.start();
            JPApplication.DRATAFEN_HOME = TestInstall.home().getPath();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
            Logger.getLogger("").addHandler(new Handler() {
                public void publish(LogRecord r)
                {
                    if (r.getThrown() != null && r.getLevel().intValue() >= Level.WARNING.intValue()) {
                        errors.add(r.getThrown());
                    }
                }

                public void flush()
                {
                }

                public void close()
                {
                }
            });
            // the user ticked "don't ask again" when killing a run
            JPIniFileManager.getInstance().setIniValue("ProgramRun", "PromptOnAbortRun", false);
        }
        dir = tmp.newFolder();
        stop = new File(dir, "stop");
        SwingUtilities.invokeAndWait(() -> console.getOptions().getGeneralOptions()
            .put(GeneralOptions.TEMPORARY_FILES_DIRECTORY_KEY, dir.getPath()));
    }

    /** The program ends (its final snapshot fetched); no exception came up. */
    @After
    public void endRun() throws Exception
    {
        if (stop == null) {
            return; // skipped: no display
        }
        stop.createNewFile();
        ConsoleHarness.waitFor("the end of the run", () -> !DrataFen.app.getViewerAgent().isProgramAlive()
            && !DrataFen.app.getViewerAgent().isStillDownloadingSnapshots());
        if (attached != null) {
            attached.waitFor();
        }
        for (Throwable t : errors) {
            t.printStackTrace();
        }
        assertEquals("exceptions", 0, errors.size());
    }

    /**
     * Runs DemoProgram with args under the analysis with the Run action, as settings saved in a JPL
     * file give it (options: more -jp_* settings), and waits for its program info.
     */
    static void run(File dir, String function, Properties options, String... args) throws Exception
    {
        load(dir, function, options, args);
        ConsoleHarness.invoke(Run.RunAction.ACTION_NAME);
        waitForProgramInfo();
    }

    /** Loads the settings of DemoProgram's run, saved as a JPL file, into the console. */
    static void load(File dir, String function, Properties options, String... args) throws Exception
    {
        Properties jpl = new Properties();
        jpl.putAll(options);
        jpl.setProperty("jpl_version", "2.0");
        jpl.setProperty("dratafen_version", "7.0.3");
        jpl.setProperty("-jp_is_application", "true");
        jpl.setProperty("-jp_function", function);
        jpl.setProperty("-jp_java", System.getProperty("java.home") + "/bin/java");
        jpl.setProperty("application", MAIN);
        for (int i = 0; i < args.length; i++) {
            jpl.setProperty("app_args_" + (i + 1), args[i]);
        }
        jpl.setProperty("jvm_args_1", "-classpath");
        jpl.setProperty("jvm_args_2", LauncherTest.classPath());
        jpl.setProperty("console_configuration_name", function + " " + dir.getName());
        jpl.setProperty("console_working_directory", dir.getPath());
        File file = new File(dir, function + ".jpl");
        OutputStream out = new FileOutputStream(file);
        jpl.store(out, null);
        out.close();
        SwingUtilities.invokeAndWait(() -> {
            try {
                RunSettingsMgr.getInstance().loadSettings(file.getPath());
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void waitForProgramInfo() throws Exception
    {
        ConsoleHarness.waitFor("the program info", () -> {
            JPViewerAgent agent = DrataFen.app.getViewerAgent();
            return agent != null && agent.isProgramRunning() && MAIN.equals(agent.getRunSettings().getAppName());
        });
    }

    private void run(String function, String filter, String... args) throws Exception
    {
        Properties options = new Properties();
        if (filter != null) {
            options.setProperty("-jp_collect_data", filter);
        }
        run(dir, function, options, args);
    }

    /** Waits for condition, checked on the event thread. */
    private static void waitOnScreen(String what, Callable<Boolean> condition) throws Exception
    {
        ConsoleHarness.waitFor(what, () -> {
            boolean[] met = new boolean[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    met[0] = condition.call();
                }
                catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            return met[0];
        });
    }

    /** The view of the analysis, once it shows. */
    private static Component view(AbstractAnalysis analysis, String name) throws Exception
    {
        waitOnScreen("the view " + name, () -> analysis.getViewManager().viewExists(name)
            && ((Component) analysis.getViewManager().getView(name)).isShowing());
        return (Component) analysis.getViewManager().getView(name);
    }

    /** The points of a series of the memory chart in view: 0 the heap, 1 the collections. */
    private static int points(Component view, int series)
    {
        double[] x = ((JCChart) JPUtil.getChild((Container) view, JCChart.class)).getDataView(series).getDataSource().getXSeries(0);
        return x == null ? 0 : x.length;
    }

    private static boolean enabled(String action)
    {
        return JPApplication.getActionManager().getAction(action).isEnabled();
    }

    @Test
    public void heapRuntimeMemoryChartsTheHeapListsTheLiveInstancesAndTakesASnapshot() throws Exception
    {
        run("memory", null, "wait", stop.getPath());
        ConsoleHarness.invoke(HeapRuntimeMemory.Action.ACTION_NAME);
        HeapRuntimeMemory view = (HeapRuntimeMemory) view(JPConsole.heap, HeapRuntimeMemory.RUNTIME_VIEW_NAME);
        waitOnScreen("the heap on the chart", () -> points(view, 0) > 0);
        RuntimeClassTableModel model = (RuntimeClassTableModel) ((DefaultRowSortTableModel)
            ((JTable) JPUtil.getChild(view.classTable, RuntimeClassTable.class)).getModel()).getModel();
        waitOnScreen("the instances of DemoProgram.Item", () -> {
            for (Object c : model.getCompleteDataList()) {
                if (((JPClass) c).getName().equals(MAIN + "$Item") && ((JPClass) c).getNumInstances() == 6) {
                    return true;
                }
            }
            return false;
        });
        // the view's take snapshot (with a heap dump): the snapshot comes into the navigator
        List snapshots = DrataFen.app.getProgramRunModel().getSnapshotList();
        int before = snapshots.size();
        ConsoleHarness.invoke(HeapRuntimeMemory.TAKE_SNAPSHOT_WITH_HEAPDUMP_MENU);
        ConsoleHarness.waitFor("the heap snapshot", () -> snapshots.size() == before + 1);
    }

    @Test
    public void requestGcShowsTheCollectionOnThePerformanceRuntimeMemoryChart() throws Exception
    {
        run("performance", MAIN + ":method", "wait", stop.getPath());
        ConsoleHarness.invoke("performanceRuntimeMemory");
        Component view = view(JPConsole.prof, "performanceRuntimeMemory");
        waitOnScreen("the heap on the chart", () -> points(view, 0) > 0);
        int collections = points(view, 1);
        ConsoleHarness.invoke("requestgc");
        waitOnScreen("the collection on the chart", () -> points(view, 1) > collections);
    }

    @Test
    public void runtimeCoverageShowsTheHitsAndAUseCaseClearsThem() throws Exception
    {
        run("coverage", MAIN + ":include", "wait", stop.getPath());
        ConsoleHarness.invoke("ShowCoverageRuntimeBrowserAction");
        Component view = view(JPConsole.cov, RuntimeBrowser.BROWSER_NAME);
        JTable table = (JTable) JPUtil.getChild((Container) view, JTable.class);
        double[] before = new double[1];
        waitOnScreen("DemoProgram's methods hit", () -> (before[0] = hitMethods(table)) > 0);
        // a use case starts with the data cleared: only the waiting main method is hit again
        ConsoleHarness.invoke(Snapshot.START_USE_CASE);
        waitOnScreen("the use case", () -> enabled(Snapshot.FINISH_USE_CASE)
            && hitMethods(table) > 0 && hitMethods(table) < before[0]);
        ConsoleHarness.invoke(Snapshot.FINISH_USE_CASE);
        waitOnScreen("the end of the use case", () -> enabled(Snapshot.START_USE_CASE));
    }

    /** The percentage of methods hit of DemoProgram's row in the runtime coverage table. */
    private static double hitMethods(JTable table)
    {
        for (int row = 0; row < table.getModel().getRowCount(); row++) {
            if ("DemoProgram".equals(String.valueOf(table.getModel().getValueAt(row, 1)))) {
                return Double.parseDouble(String.valueOf(table.getModel().getValueAt(row, 2)).replaceAll("[^0-9.]", ""));
            }
        }
        return 0;
    }

    @Test
    public void systemMessagesListTheAgentsMessages() throws Exception
    {
        run("performance", MAIN + ":method", "wait", stop.getPath());
        ConsoleHarness.invoke(Snapshot.SnapshotAction.ACTION_NAME);
        ConsoleHarness.invoke("showMessageList");
        Component view = view(JPConsole.prof, "MessageList");
        JList list = (JList) JPUtil.getChild((Container) view, JList.class);
        waitOnScreen("the message of the snapshot written", () -> list.getModel().getSize() > 0
            && list.getModel().getElementAt(list.getModel().getSize() - 1).toString().startsWith("Snapshot written: "));
    }

    @Test
    public void deadlockViewShowsTheDeadlockedThreadsAndKillEndsTheProgram() throws Exception
    {
        Properties options = new Properties();
        options.setProperty("-jp_collect_data", MAIN + ":method");
        options.setProperty("-jp_detect_deadlocks", "true");
        run(dir, "performance", options, "deadlock");
        Component view = view(JPConsole.prof, "DeadlockView");
        JPTree tree = (JPTree) JPUtil.getChild((Container) view, JPTree.class);
        // the deadlock, its two threads and the main thread waiting on one of them
        waitOnScreen("the deadlock", () -> tree.getRowCount() == 4);
        assertTrue(enabled("showDeadlocks"));
        ConsoleHarness.invoke(Run.KillAction.ACTION_NAME);
        ConsoleHarness.waitFor("the end of the program", () -> !DrataFen.app.getViewerAgent().isProgramAlive());
    }

    @Test
    public void attachesToARunningSessionByHostAndPortAndDetaches() throws Exception
    {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        attached = LauncherTest.launcher("-jp_function=performance", "-jp_collect_data=" + MAIN + ":method",
                                         "-jp_console_port=localhost:" + port, "-jp_snapshot_dir=" + dir,
                                         "-cp", LauncherTest.classPath(), MAIN, "wait", stop.getPath())
            .redirectOutput(new File(dir, "out.txt")).start();
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(AttachToSessionAction.ACTION_NAME));
        JPAttachToRCMDialog dialog = ConsoleWindows.window(JPAttachToRCMDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ConsoleWindows.find(dialog, JPTextField.class, f -> true).setText("localhost");
            ConsoleWindows.find(dialog, JPComboBox.class, c -> true).setText(String.valueOf(port));
        });
        ConsoleWindows.press(dialog, "OK");
        waitForProgramInfo();
        ConsoleHarness.invoke(JPAttachToRCMDialog.DetachSessionAction.ACTION_NAME);
        ConsoleHarness.waitFor("the end of the session", () -> DrataFen.app.getViewerAgent().isProgramDisconnected());
        assertTrue("the program runs on", attached.isAlive());
    }
}
