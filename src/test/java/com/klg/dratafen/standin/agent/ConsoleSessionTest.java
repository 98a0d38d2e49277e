package com.klg.dratafen.standin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.options.GeneralOptions;

import java.io.File;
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

    /** Runs DemoProgram with settings saved as a JPL file, as the Run action does. */
    private void runUnder(String function, String filter, String suffix) throws Exception
    {
        File stop = new File(tmp.getRoot(), function + ".stop");
        Properties options = new Properties();
        if (filter != null) {
            options.setProperty("-jp_collect_data", filter);
        }
        final List snapshots = DrataFen.app.getProgramRunModel().getSnapshotList();
        final int before = snapshots.size();
        ConsoleLiveSessionTest.run(tmp.getRoot(), function, options, "wait", stop.getPath());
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
