package com.klg.dratafen.standin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.ConsoleWindows;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.Run;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.options.GeneralOptions;

import java.awt.Dialog;
import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console side of a run: the console, started from behind the licence check
 * (ConsoleHarness), loads settings saved as a JPL file and runs DemoProgram with its Run action
 * under each analysis (JPL file, jpsyscon, jplauncher behind its licence check in the TestInstall
 * tree, connection file, JPViewerAgent and the analysis's broker); it gets the program info, a
 * snapshot it asks for and the final one. With the install tree's launcher the settings check
 * before the run shows the launcher's licence message.
 */
public class ConsoleSessionTest
{
    static final String MAIN = LauncherTest.MAIN;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void consoleRunsTheProgramUnderEachAnalysisAndGetsItsSnapshots() throws Exception
    {
        start(TestInstall.home().getPath());
        runUnder("performance", MAIN + ":method", ".jpp");
        runUnder("memory", null, ".jph");
        runUnder("coverage", MAIN + ":include", ".jpc");
    }

    @Test
    public void runStopsAtTheSettingsCheckWithTheLaunchersLicenceMessage() throws Exception
    {
        start(System.getProperty("dratafen.home"));
        ConsoleLiveSessionTest.load(tmp.getRoot(), "performance", new Properties());
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(Run.RunAction.ACTION_NAME));
        JPResourceManager texts = JPResourceManager.getInstance();
        Dialog dialog = ConsoleWindows.dialog(texts.getTitle("JPRunError"));
        ConsoleWindows.press(dialog, texts.getLabel("JPRunDetailsShow"));
        String details = texts.getLabel("JPRunLicenseError") + "\nNo licenses were found in the license database.\n";
        JTextArea[] shown = new JTextArea[1];
        ConsoleHarness.waitFor("the details", () -> {
            SwingUtilities.invokeAndWait(() -> shown[0] = ConsoleWindows.find(dialog, JTextArea.class,
                                                                              t -> t.getText().equals(details)));
            return shown[0] != null;
        });
        ConsoleWindows.press(dialog, texts.getLabel("ok"));
        ConsoleWindows.closed(dialog);
    }

    /** The console, its home (the install tree the launcher is run from) and temporary files folder. */
    private void start(String home) throws Exception
    {
        final JPConsole console = ConsoleHarness.start();
        JPApplication.DRATAFEN_HOME = home;
        SwingUtilities.invokeAndWait(() -> console.getOptions().getGeneralOptions()
            .put(GeneralOptions.TEMPORARY_FILES_DIRECTORY_KEY, tmp.getRoot().getPath()));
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
