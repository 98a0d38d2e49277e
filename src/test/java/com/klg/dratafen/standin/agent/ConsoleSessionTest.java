package com.klg.dratafen.standin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.Run;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.options.GeneralOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console side of a run: the console, started from behind the licence check
 * (ConsoleHarness), loads settings saved as a JPL file and runs DemoProgram with its Run action
 * under each analysis (JPL file, jpsyscon, jplauncher, connection file, JPViewerAgent and the
 * analysis's broker); it gets the program info, a snapshot it asks for and the final one.
 */
public class ConsoleSessionTest
{
    static final String MAIN = LauncherTest.MAIN;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void consoleRunsTheProgramUnderEachAnalysisAndGetsItsSnapshots() throws Exception
    {
        final JPConsole console = ConsoleHarness.start();
        SwingUtilities.invokeAndWait(() -> console.getOptions().getGeneralOptions()
            .put(GeneralOptions.TEMPORARY_FILES_DIRECTORY_KEY, tmp.getRoot().getPath()));
        runUnder("performance", MAIN + ":method", ".jpp");
        runUnder("memory", null, ".jph");
        runUnder("coverage", MAIN + ":include", ".jpc");
    }

    /** Loads settings saved as a JPL file and runs them as the Run action does. */
    private void runUnder(String function, String filter, String suffix) throws Exception
    {
        File stop = new File(tmp.getRoot(), function + ".stop");
        Properties jpl = new Properties();
        jpl.setProperty("jpl_version", "2.0");
        jpl.setProperty("dratafen_version", "7.0.3");
        jpl.setProperty("-jp_is_application", "true");
        jpl.setProperty("-jp_function", function);
        if (filter != null) {
            jpl.setProperty("-jp_collect_data", filter);
        }
        jpl.setProperty("-jp_java", System.getProperty("java.home") + "/bin/java");
        jpl.setProperty("application", MAIN);
        jpl.setProperty("app_args_1", "wait");
        jpl.setProperty("app_args_2", stop.getPath());
        jpl.setProperty("jvm_args_1", "-classpath");
        jpl.setProperty("jvm_args_2", LauncherTest.classPath());
        jpl.setProperty("console_configuration_name", function);
        jpl.setProperty("console_working_directory", tmp.getRoot().getPath());
        File file = new File(tmp.getRoot(), function + ".jpl");
        OutputStream out = new FileOutputStream(file);
        jpl.store(out, null);
        out.close();
        final List snapshots = DrataFen.app.getProgramRunModel().getSnapshotList();
        final int before = snapshots.size();
        SwingUtilities.invokeAndWait(() -> {
            try {
                RunSettingsMgr.getInstance().loadSettings(file.getPath());
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        ConsoleHarness.invoke(Run.RunAction.ACTION_NAME);

        ConsoleHarness.waitFor("the program info", () -> {
            JPViewerAgent agent = DrataFen.app.getViewerAgent();
            return agent != null && agent.isProgramRunning() && MAIN.equals(agent.getRunSettings().getAppName());
        });
        ConsoleHarness.invoke(Snapshot.SnapshotAction.ACTION_NAME);
        ConsoleHarness.waitFor("the snapshot", () -> snapshots.size() == before + 1);
        File snapshot = ((Snapshot) snapshots.get(before)).getFile();
        assertEquals(tmp.getRoot(), snapshot.getParentFile());
        assertTrue(snapshot.getName(), snapshot.getName().endsWith(suffix));

        stop.createNewFile();
        ConsoleHarness.waitFor("the final snapshot and the end of the run", () -> snapshots.size() == before + 2
            && !DrataFen.app.getViewerAgent().isProgramAlive());
    }
}
