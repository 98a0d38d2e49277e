package com.klg.dratafen.heap;

import static org.junit.Assert.assertTrue;

import com.klg.dratafen.ConsoleFailures;
import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.heap.table.InstancesTable;
import com.klg.dratafen.profheap.AssignPackageColoursDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The heap views of a console started from behind its licence check (ConsoleHarness), as the
 * user reaches them: actions run as their menu items run them, the memory tab's views, their
 * tables' rows; and what goes wrong on the way (ConsoleFailures, and the stack traces that the
 * heap views print where they catch an exception).
 */
final class ConsoleHeapViews {

    private static final ByteArrayOutputStream stderr = new ByteArrayOutputStream();

    private ConsoleHeapViews() {
    }

    /**
     * Starts the console and from then on collects what goes wrong in it.
     */
    static void start() throws Exception {
        ConsoleHarness.start();
        ConsoleFailures.watch();
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                err.write(b);
                synchronized (stderr) {
                    stderr.write(b);
                }
            }
        }, true));
    }

    /**
     * Fails on an exception in the console so far.
     */
    static void check() {
        ConsoleFailures.check();
        synchronized (stderr) {
            String text = stderr.toString();
            assertTrue(text, !text.contains("\tat "));
        }
    }

    /**
     * Runs the action, enabled, as its menu item does and waits until the memory tab shows view.
     */
    static <T> T show(String action, String view) throws Exception {
        assertTrue(action, on(() -> JPApplication.getActionManager().getAction(action).isEnabled()));
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(action));
        return shown(view);
    }

    /**
     * Waits until the memory tab shows view. The package colours dialog of a first graph is
     * closed as the user would; a message on the way fails.
     */
    static <T> T shown(String view) throws Exception {
        Object[] selected = new Object[1];
        ConsoleHarness.waitFor(view, () -> {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof AssignPackageColoursDialog && w.isShowing()) {
                        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                    } else if (w instanceof Dialog && w.isShowing() && child(w, JOptionPane.class) != null) {
                        throw new AssertionError(((Dialog) w).getTitle() + ": " + child(w, JOptionPane.class).getMessage());
                    }
                }
                selected[0] = JPConsole.heap.getViewManager().getSelectedView();
            });
            return selected[0] != null && ((JPTabbedView) selected[0]).getViewName().equals(view)
                    && ((Component) selected[0]).isShowing();
        });
        return (T) selected[0];
    }

    /**
     * Opens a snapshot as File > Open does with that file chosen; the Instances view shows it.
     */
    static InstancesView open(File file) throws Exception {
        SwingUtilities.invokeLater(() -> JPApplication.getActionManager().actionPerformed(
                new Snapshot.OpenActionEvent(JPConsole.instance.getFrame(), "open", file.getPath())));
        return classes(shown("instancesView"));
    }

    /** Waits until the Instances view shows its classes. */
    static InstancesView classes(InstancesView view) throws Exception {
        ConsoleHarness.waitFor("the classes", () -> on(() -> child(view, InstancesTable.class).getRowCount() > 0));
        return view;
    }

    /** What call returns on the event thread. */
    static <T> T on(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return (T) result[0];
    }

    static <T extends Component> T child(Object container, Class<T> type) {
        return (T) JPUtil.getChild((Container) container, type);
    }

    /** The rows of the view's table of that type, sorted, each as its cells, trimmed, "|" between. */
    static List<String> rows(Object view, Class<? extends JTable> type) throws Exception {
        return on(() -> {
            JTable table = child(view, type);
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < table.getRowCount(); r++) {
                StringBuilder row = new StringBuilder();
                for (int c = 0; c < table.getColumnCount(); c++) {
                    row.append(c == 0 ? "" : "|").append(String.valueOf(table.getValueAt(r, c)).trim());
                }
                rows.add(row.toString().replaceAll("  +", " "));
            }
            Collections.sort(rows);
            return rows;
        });
    }

    /** The rows of rows that hold text. */
    static List<String> having(List<String> rows, String text) {
        List<String> having = new ArrayList<>();
        for (String row : rows) {
            if (row.contains(text)) {
                having.add(row);
            }
        }
        return having;
    }

    /** Double-clicks the first row of the view's table of that type whose column is text. */
    static void doubleClick(Object view, Class<? extends JTable> type, int column, String text) throws Exception {
        on(() -> {
            JTable table = child(view, type);
            for (int r = 0; r < table.getRowCount(); r++) {
                if (String.valueOf(table.getValueAt(r, column)).equals(text)) {
                    Rectangle cell = table.getCellRect(r, column, true);
                    for (int count = 1; count <= 2; count++) {
                        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                            table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(),
                                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                                    cell.x + 1, cell.y + 1, count, false, MouseEvent.BUTTON1));
                        }
                    }
                    return null;
                }
            }
            throw new AssertionError(text + " not in the table");
        });
    }

    /** Selects the first row of the view's table of that type whose column is text. */
    static void select(Object view, Class<? extends JTable> type, int column, String text) throws Exception {
        on(() -> {
            JTable table = child(view, type);
            for (int r = 0; r < table.getRowCount(); r++) {
                if (String.valueOf(table.getValueAt(r, column)).equals(text)) {
                    table.setRowSelectionInterval(r, r);
                    return null;
                }
            }
            throw new AssertionError(text + " not in the table");
        });
    }
}
