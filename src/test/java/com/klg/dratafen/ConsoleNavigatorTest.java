/*
 * Opens one snapshot of each analysis type once for the whole class, then checks the tabs, the
 * execution log, the navigator's Save and Delete actions and the system messages view against
 * them. The class setup runs DemoProgram once per function, each into its own folder, opens the
 * result through the Open action's file dialog and keeps it in opened at the index of its analysis
 * type. All tests share that console and array, and the Save and Delete test renames the coverage
 * snapshot and removes the memory one from the console's list. ConsoleFailures is watched from the
 * start and checked after each test.
 */
package com.klg.dratafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.components.JPMenuBar;
import com.klg.dratafen.standin.agent.DemoProgram;
import com.klg.dratafen.standin.agent.LauncherTest;

import java.io.File;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The snapshots in the navigator, the execution log and system messages views on the console
 * started from behind its licence check, with a snapshot of each analysis of DemoProgram run
 * under the stand-in launcher (from behind its licence check, TestInstall), opened with File > Open.
 */
public class ConsoleNavigatorTest
{
    /**
     * Used both as the main class and as the prefix of the classes whose data is collected.
     */
    static final String MAIN = DemoProgram.class.getName();

    /**
     * The index doubles as the analysis type given to getCurrentSnapshot and
     * setSelectedAnalysisType: 0 memory, 1 performance, 2 coverage.
     */
    static final String[] FUNCTIONS = {"memory", "performance", "coverage"};

    /**
     * A class rule keeps the folder until every test has run, so the snapshot files outlive each
     * test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** The snapshots by analysis type. */
    static Snapshot[] opened = new Snapshot[3];

    @BeforeClass
    public static void openASnapshotOfEachAnalysis ()
        throws Exception
    {
        JPConsole console = ConsoleHarness.start();
        ConsoleFailures.watch();
        String classPath = new File(DemoProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        for (int type = 0; type < 3; type++) {
            // A folder per function, so the first file it lists is the snapshot of this run.
            File dir = tmp.newFolder(FUNCTIONS[type]);
            LauncherTest.run("-jp_function=" + FUNCTIONS[type], "-jp_collect_data=" + MAIN + "*:include",
                             "-jp_snapshot_dir=" + dir, "-cp", classPath, MAIN);
            // Queued with invokeLater because the click can block on the file dialog it opens;
            // choose then waits for that dialog.
            SwingUtilities.invokeLater(() -> ConsoleHarness.click(Snapshot.OpenAction.ACTION_NAME));
            ConsoleWindows.choose(dir.listFiles()[0]);
            // Lambdas need an effectively final copy of the loop index.
            int t = type;
            // The assignment inside the condition stores the snapshot as soon as the console
            // reports one for type t.
            ConsoleHarness.waitFor("the " + FUNCTIONS[type] + " snapshot", () -> (opened[t] = console.getCurrentSnapshot(t, false)) != null);
        }
    }

    @After
    public void nothingFailed ()
    {
        // Pairs with the watch started in the class setup.
        ConsoleFailures.check();
    }

    /** Selects the tab of the analysis type as a click on it does. */
    static void selectTab (int type)
        throws Exception
    {
        // Runs on the event thread, where the tab switch happens for a real click.
        SwingUtilities.invokeAndWait(() -> JPConsole.instance.setSelectedAnalysisType(type));
    }

    @Test
    public void currentSnapshotOfEachAnalysisSwitchesWithTheTab ()
        throws Exception
    {
        // Walks coverage, performance, memory, so each step moves to a different tab than the one
        // before.
        for (int type = 2; type >= 0; type--) {
            selectTab(type);
            int t = type;
            SwingUtilities.invokeAndWait(() -> {
                JPConsole console = JPConsole.instance;
                // assertSame: the very snapshot opened in setup, not an equal copy.
                assertSame(opened[t], console.getCurrentSnapshot(console.getSelectedAnalysisType(), false));
                assertSame(console.getAnalysisType(t).getSelectedView(), console.getSelectedView());
                assertNotNull(console.getSelectedView());
                assertTrue(JPApplication.getActionManager().getAction(JPExecutionLog.Action.ACTION_NAME).isEnabled());
                // the Snapshot menu, built when none was open, follows its items
                assertTrue(((JPMenuBar) console.getFrame().getJMenuBar()).getMenu("snapshot").isEnabled());
            });
        }
    }

    @Test
    public void executionLogShowsTheLogOfTheTabsSnapshot ()
        throws Exception
    {
        selectTab(1);
        // The Execution Log window opens without the test waiting on it; window then polls until
        // it shows.
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(JPExecutionLog.Action.ACTION_NAME));
        JPExecutionLog log = ConsoleWindows.window(JPExecutionLog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The first showing table of the log; any row whose second column holds the
            // performance snapshot's path passes.
            JTable general = ConsoleWindows.find(log, JTable.class, t -> true);
            boolean file = false;
            for (int row = 0; row < general.getRowCount(); row++) {
                file |= opened[1].getFile().getPath().equals(general.getValueAt(row, 1));
            }
            assertTrue(file);
        });
        // Pressing OK closes the log, and closed waits for it so the next test does not meet it.
        ConsoleWindows.press(log, JPResourceManager.getInstance().getLabel("OK"));
        ConsoleWindows.closed(log);
    }

    /** Save as, from the navigator's popup: the snapshot takes the new file and its name. */
    @Test
    public void savedAsSnapshotIsRenamedAndDeletedOneLeaves ()
        throws Exception
    {
        Snapshot coverage = opened[2];
        // The node's action on the event thread picks this snapshot as the one Save works on.
        SwingUtilities.invokeAndWait(() -> coverage.navigator_node.actionPerformed(null));
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(SnapshotHandler.SaveAction.ACTION_NAME));
        File saved = new File(tmp.getRoot(), "renamed.jpc");
        ConsoleWindows.choose(saved);
        // The node's label is the file name without its extension: "renamed.jpc" shows as
        // "renamed".
        ConsoleHarness.waitFor("the renamed snapshot", () -> "renamed".equals(String.valueOf(coverage.navigator_node.treeNode.getUserObject())));
        assertEquals(saved, coverage.getFile());
        assertTrue(saved.length() > 0);

        Snapshot heap = opened[0];
        SwingUtilities.invokeAndWait(() -> heap.navigator_node.actionPerformed(null));
        ConsoleHarness.invoke(SnapshotHandler.DeleteAction.ACTION_NAME);
        // A deleted snapshot loses its navigator node, which is what the wait watches for.
        ConsoleHarness.waitFor("the deleted snapshot", () -> heap.navigator_node == null);
        Vector snapshots = DrataFen.app.getSnapshotList();
        assertFalse(snapshots.contains(heap));
        assertTrue(snapshots.contains(coverage));
    }

    @Test
    public void systemMessagesViewListsAMessage ()
        throws Exception
    {
        SystemMessageList.getInstance().addToMessageList(new FormattedMsgJDK15((byte) 3, "a warning of the settings check"));
        ConsoleHarness.invoke(SystemMessageList.SHOW_MESSAGE_LIST_ACTION);
        ConsoleHarness.waitFor("the message", () -> {
            JList[] list = new JList[1];
            // Searched from the main frame; the first showing list found is taken as the message
            // list.
            SwingUtilities.invokeAndWait(() -> list[0] = ConsoleWindows.find(JPConsole.instance.getFrame(), JList.class, l -> true));
            // Exactly one entry, so the view must start empty in this console.
            return list[0] != null && list[0].getModel().getSize() == 1
                && list[0].getModel().getElementAt(0).toString().contains("a warning of the settings check");
        });
    }
}
