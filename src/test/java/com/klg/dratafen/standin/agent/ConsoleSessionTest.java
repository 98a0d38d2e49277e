package com.klg.dratafen.standin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleMainFrame;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.Run;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.SettingsFileHandler;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.options.GeneralOptions;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console side of a run: the console is built as JPConsole.main builds it, from behind the
 * licence check, loads settings saved as a JPL file and runs DemoProgram with its Run action
 * under each analysis (JPL file, jpsyscon, jplauncher, connection file, JPViewerAgent and the
 * analysis's broker); it gets the program info, a snapshot it asks for and the final one.
 */
public class ConsoleSessionTest
{
    static final String MAIN = LauncherTest.MAIN;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Test
    public void consoleRunsTheProgramUnderEachAnalysisAndGetsItsSnapshots() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        try {
            run();
        }
        finally {
            System.setProperty("user.home", home);
        }
    }

    private void run() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            // the console and its frame as JPConsole.main makes them, before startMainWindow checks the licence
            JPConsole console = new JPConsole();
            ConsoleMainFrame frame = new ConsoleMainFrame("main", console.getAction("exit"));
            console.setFrame(frame);
            console.updateTitle();
            frame.pack();
            SettingsFileHandler.getInstance();
            console.getOptions().getGeneralOptions().put(GeneralOptions.TEMPORARY_FILES_DIRECTORY_KEY, tmp.getRoot().getPath());
        });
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
            JPApplication.getActionManager().invokeAction(Run.RunAction.ACTION_NAME);
        });

        waitFor("the program info", () -> {
            JPViewerAgent agent = DrataFen.app.getViewerAgent();
            return agent != null && agent.isProgramRunning() && MAIN.equals(agent.getRunSettings().getAppName());
        });
        DrataFen.getMessageBroker().send(306);
        waitFor("the snapshot", () -> snapshots.size() == before + 1);
        File snapshot = ((Snapshot) snapshots.get(before)).getFile();
        assertEquals(tmp.getRoot(), snapshot.getParentFile());
        assertTrue(snapshot.getName(), snapshot.getName().endsWith(suffix));

        stop.createNewFile();
        waitFor("the final snapshot and the end of the run", () -> snapshots.size() == before + 2
            && !DrataFen.app.getViewerAgent().isProgramAlive());
    }
}
