/*
 * Drives one run end to end: the console starts and waits on a connection file with a viewer agent
 * set to attach, and a second thread launches DemoProgram with the application-server and
 * console-attached options, the memory function and a garbage monitor. The test thread then polls
 * through ConsoleHarness.waitFor, first for the agent to report the program, then for the heap
 * settings to turn to garbage analysis, then, after opening the runtime memory view, for its table
 * to show one allocation site. Creating the stop file lets the run end, and the thread is joined
 * once snapshots stop downloading.
 */
package com.klg.dratafen;

import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.heap.HeapRuntimeMemory;
import com.klg.dratafen.heap.table.GarbageMonitorTable;
import com.klg.dratafen.heap.table.GarbageMonitorTableModel;
import com.klg.dratafen.integration.JPRunner;
import com.klg.dratafen.proxy.ConnectionFileWaiter;
import com.klg.dratafen.standin.agent.AllocationRecordingTest;
import com.klg.dratafen.standin.agent.DemoProgram;
import com.klg.jclass.util.swing.DefaultRowSortTableModel;
import com.obnero.dratafen.profiler.api.JPPerformanceAPI;

import java.io.File;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A run started as an application-server integration's start script starts it connects to the
 * console: the launcher gets the options JPRunner gives the script (-jp_is_application=false,
 * -jp_console_attached=true) and a connection file, on which the console waits as for a J2EE run it
 * starts. The console runs from behind its licence check (ConsoleHarness), the program from behind
 * the launcher's (AllocationRecordingTest.launch). The memory analysis has the garbage monitor on:
 * the runtime memory view lists where the selected instances were allocated.
 */
public class ConsoleIntegrationRunTest
{
    /**
     * A fresh folder for each test holds the connection file, the stop file and the snapshot
     * directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runOfAnIntegrationScriptConnectsAndItsGarbageMonitorShowsTheAllocations() throws Exception
    {
        final JPConsole console = ConsoleHarness.start();
        File connection = tmp.newFile("jpcm.properties");
        // Not created yet: the program gets this path after "wait", and creating it at the end
        // lets the run finish.
        File stop = new File(tmp.getRoot(), "stop");
        RunSettings settings = new RunSettings();
        settings.getRemote().setRemoteType(RemoteSettings.RemoteType.ATTACH_TO_RCM);
        // The same directory goes to the launcher as -jp_snapshot_dir, so console and program
        // agree on where snapshots land.
        settings.getVM().setSnapshotDir(tmp.getRoot().getPath());
        ConnectionFileWaiter.startWaiting(connection.getPath(), console.createViewerAgent(settings));

        String main = DemoProgram.class.getName();
        // Each entry is the folder or jar a class was loaded from; going through toURI keeps
        // escaped characters such as spaces from breaking the path.
        String classPath = new File(DemoProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI())
            + File.pathSeparator
            + new File(JPPerformanceAPI.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The launch runs on its own thread so the test thread stays free to poll the console
        // while the program runs.
        Thread run = new Thread(() -> {
            try {
                AllocationRecordingTest.launch(JPRunner.JPAPPSERVER_OPT, JPRunner.JPCONSOLE_ATTACTED_OPT,
                                               "-jp_connection_file=" + connection, "-jp_function=memory",
                                               "-jp_collect_data=" + main + "*:include", "-jp_garbage_monitor=10",
                                               "-jp_snapshot_dir=" + tmp.getRoot(), "-cp", classPath, main, "wait",
                                               stop.getPath());
            }
            catch (Exception e) {
                // Runnable cannot throw checked exceptions, so they are wrapped.
                throw new IllegalStateException(e);
            }
        });
        run.start();
        ConsoleHarness.waitFor("the program info", () -> {
            JPViewerAgent agent = DrataFen.app.getViewerAgent();
            return agent != null && agent.isProgramRunning() && main.equals(agent.getRunSettings().getAppName());
        });

        // The -jp_garbage_monitor option given to the launcher has to reach the console's current
        // heap settings before the view is opened.
        ConsoleHarness.waitFor("the garbage monitor's state", () -> RunSettingsMgr.getInstance().getCurrentSettings()
            .getHeap().getRunAnalysisType() == HeapRunSettings.GARBAGE_ANALYSIS);
        ConsoleHarness.invoke(HeapRuntimeMemory.Action.ACTION_NAME);
        // The view, its table and the model may not exist yet, hence a null check at each step;
        // they are read on the event thread and the one-element array carries the answer out.
        ConsoleHarness.waitFor("DemoProgram.Item allocated in main", () -> {
            boolean[] shown = new boolean[1];
            SwingUtilities.invokeAndWait(() -> {
                HeapRuntimeMemory view = (HeapRuntimeMemory) JPConsole.heap.getViewManager()
                    .getView(HeapRuntimeMemory.RUNTIME_VIEW_NAME);
                JTable table = view == null || view.hotspotsTable == null ? null
                    : (JTable) JPUtil.getChild(view.hotspotsTable, GarbageMonitorTable.class);
                GarbageMonitorTableModel model = table == null ? null
                    : (GarbageMonitorTableModel) ((DefaultRowSortTableModel) table.getModel()).getModel();
                // One row only, located at DemoProgram's main, e.g.
                // "com.klg.dratafen.standin.agent.DemoProgram.main()".
                shown[0] = model != null && model.getRowCount() == 1
                    && model.getLocationString(0).equals(main + ".main()");
            });
            return shown[0];
        });

        stop.createNewFile();
        // Waiting for the downloads too keeps the temporary folder from being removed while
        // snapshots are still written into it.
        ConsoleHarness.waitFor("the end of the run", () -> !DrataFen.app.getViewerAgent().isProgramAlive()
            && !DrataFen.app.getViewerAgent().isStillDownloadingSnapshots());
        run.join();
    }
}
