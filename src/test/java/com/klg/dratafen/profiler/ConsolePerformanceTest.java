package com.klg.dratafen.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleFailures;
import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.components.ConsoleToolBarButton;
import com.klg.dratafen.options.DisplayDataOptions;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profiler.table.MethodDetailTable;
import com.klg.dratafen.profiler.table.SourceLineTableModel;
import com.klg.dratafen.standin.agent.DemoProgram;
import com.klg.dratafen.standin.agent.LauncherTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console's performance jobs on snapshots of DemoProgram run under the stand-in launcher (from
 * behind its licence check, TestInstall): the console is started on one of them (from behind its
 * own) and each view is opened with the action its menu item invokes. An exception in the console fails the test.
 */
public class ConsolePerformanceTest
{
    static final String MAIN = DemoProgram.class.getName();

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static File first;

    static File second;

    /** Runs DemoProgram under the performance analysis; returns the snapshot it leaves. */
    static File snapshot (String name)
        throws Exception
    {
        File dir = tmp.newFolder(name);
        String classPath = new File(DemoProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        LauncherTest.run("-jp_function=performance", "-jp_collect_data=" + MAIN + "*:method", "-jp_snapshot_dir=" + dir,
                         "-cp", classPath, MAIN);
        return dir.listFiles()[0];
    }

    @BeforeClass
    public static void startOnASnapshot ()
        throws Exception
    {
        first = snapshot("first");
        second = snapshot("second");
        ConsoleHarness.start(first.getPath());
        ConsoleFailures.watch();
        // the source of DemoProgram, as the user adds it in the options
        SwingUtilities.invokeAndWait(() -> JPConsole.instance.getOptions().getSourcePathOptions()
            .addToSourcePath(new File("src/test/java").getAbsolutePath()));
    }

    @After
    public void nothingFailed ()
    {
        ConsoleFailures.check();
    }

    /** The view the action leaves selected. */
    static JPTabbedView invoke (String action)
        throws Exception
    {
        ConsoleHarness.invoke(action);
        JPTabbedView[] view = new JPTabbedView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = JPConsole.instance.getSelectedView());
        return view[0];
    }

    static JPCallGraphModel graph ()
    {
        return JPCallGraphBrowser.getBrowser().graphModel;
    }

    /** The call node of the method (class and name) while it is in the call tree, else null. */
    static JPCallNode node (String method)
    {
        BaseModel.NodeIterator nodes = graph().getCallModel().nodeIterator(false);
        while (nodes.hasMoreElements()) {
            JPCallNode node = (JPCallNode) nodes.nextElement();
            if (node.getMethod().getShortName(false).equals(method)) {
                return node;
            }
        }
        return null;
    }

    /** Selects the node of the method in the call graph, as a click on it does. */
    static void select (String method)
        throws Exception
    {
        SwingUtilities.invokeAndWait(() -> graph().selectNode(node(method)));
    }

    /** The rows of each table of the class in the view, in the order they are laid out. */
    static List<Integer> rows (Object view, Class table)
    {
        List<Integer> rows = new ArrayList<Integer>();
        for (Component c : JPUtil.getChildren((Container) view, table)) {
            rows.add(((JTable) c).getRowCount());
        }
        return rows;
    }

    @Test
    public void callGraphMethodListDetailSourceAndDiffOfRealRuns ()
        throws Exception
    {
        // call graph: prune and focus on fib, each undone; threads shown and hidden again
        assertTrue(invoke("callGraph") instanceof JPCallGraphBrowser);
        ConsoleHarness.waitFor("the call tree", () -> graph().getCallModel() != null);
        select("DemoProgram.fib");
        invoke(JPCallGraphModel.PRUNE_ACTION_NAME);
        assertNull(node("DemoProgram.fib"));
        invoke("cctUndo");
        assertNotNull(node("DemoProgram.fib"));
        select("DemoProgram.fib");
        invoke(JPCallGraphModel.ISOLATE_ACTION_NAME);
        assertNull(node("DemoProgram.main"));
        invoke("cctUndo");
        assertNotNull(node("DemoProgram.main"));

        JPCCTSnapshot snapshot = (JPCCTSnapshot) JPConsole.instance.getCurrentSnapshot(1, false);
        assertTrue(JPApplication.getActionManager().getAction(JPCallGraphBrowser.INCLUDE_EXCLUDE_THREADS_TOGGLE).isEnabled());
        invoke(JPCallGraphBrowser.INCLUDE_EXCLUDE_THREADS_TOGGLE);
        assertTrue(snapshot.isThreadsIncluded());
        invoke(JPCallGraphBrowser.INCLUDE_EXCLUDE_THREADS_TOGGLE);
        assertFalse(snapshot.isThreadsIncluded());

        // the root and the six methods DemoProgram calls
        JPTabbedView list = invoke(JPMethodListBrowser.OpenAction.ACTION_NAME);
        assertEquals(7, ((JPMethodListBrowser) list).getNumMethods());

        // main's callees (Item.<init>, kind, fib, thrower), then its caller, the root
        select("DemoProgram.main");
        JPTabbedView detail = invoke(JPMethodDetail.Action.ACTION_NAME);
        assertTrue(detail instanceof JPMethodDetail);
        assertEquals(Arrays.asList(4, 1), rows(detail, MethodDetailTable.class));
        // the detail of fib in the same view, then its Back button: main again
        select("DemoProgram.fib");
        invoke(JPMethodDetail.Action.ACTION_NAME);
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : JPUtil.getChildren((Container) detail, ConsoleToolBarButton.class)) {
                AbstractButton b = (AbstractButton) c;
                if (b.isEnabled() && "MDback".equals(b.getActionCommand())) {
                    ((JPMethodDetail) detail).actionPerformed(new ActionEvent(b, 0, b.getActionCommand()));
                }
            }
        });
        assertEquals("DemoProgram.main", ((JPMethodDetail) detail).getCurrentMethod().getMethod().getShortName(false));

        JPTabbedView source = invoke("source");
        assertTrue(source instanceof JPSourceView);
        JTable lines = (JTable) JPUtil.getChild((Container) source, JTable.class);
        assertEquals("package com.klg.dratafen.standin.agent;", lines.getValueAt(0, lines.getColumnCount() - 1));
        // a line's share of the method's time shows with the percentage option, whatever the signature one
        JPCallNode main = (JPCallNode) node("DemoProgram.main").clone();
        main.lines = new JPMethodData[] {new JPMethodData(30, 30, 0, 0, 1), new JPMethodData(30, 30, 0, 0, 1)};
        String[] cells = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            DisplayDataOptions display = DrataFen.app.getOptions().getDisplayDataOptions();
            int line = main.getMethod().getStartLine();
            display.put(new Object[] {DisplayDataOptions.SHOW_METHOD_SIGNATURES_KEY, false, DisplayDataOptions.SHOW_PERCENTAGES_KEY, true});
            cells[0] = new SourceLineTableModel().formatValue(main, JPEnum.SELF_TIME, line);
            display.put(new Object[] {DisplayDataOptions.SHOW_METHOD_SIGNATURES_KEY, true, DisplayDataOptions.SHOW_PERCENTAGES_KEY, false});
            cells[1] = new SourceLineTableModel().formatValue(main, JPEnum.SELF_TIME, line);
            display.put(DisplayDataOptions.SHOW_PERCENTAGES_KEY, true);
        });
        assertTrue(cells[0], cells[0].contains("%"));
        assertFalse(cells[1], cells[1].contains("%"));

        // the second run against the first through the snapshot diff dialog
        SwingUtilities.invokeAndWait(() -> JPApplication.getActionManager().actionPerformed(
            new Snapshot.OpenActionEvent(JPConsole.instance.getFrame(), "open", second.getPath())));
        SwingUtilities.invokeLater(() -> ConsoleHarness.click("snapDiffOpenDialog"));
        PerfSnapDiffOpenDialog[] dialog = new PerfSnapDiffOpenDialog[1];
        ConsoleHarness.waitFor("the snapshot diff dialog", () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof PerfSnapDiffOpenDialog && w.isShowing()) {
                    dialog[0] = (PerfSnapDiffOpenDialog) w;
                }
            }
            return dialog[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> {
            // the baseline; the other one is the current snapshot
            ((JComboBox) JPUtil.getChild(dialog[0], JComboBox.class)).setSelectedIndex(0);
            for (Component c : JPUtil.getChildren(dialog[0], AbstractButton.class)) {
                if ("ok".equals(((AbstractButton) c).getActionCommand())) {
                    ((AbstractButton) c).doClick();
                }
            }
        });
        JPTabbedView[] diff = new JPTabbedView[1];
        SwingUtilities.invokeAndWait(() -> diff[0] = JPConsole.instance.getSelectedView());
        assertEquals(7, ((JPSnapshotDiffBrowser) diff[0]).getNumMethods());
    }
}
