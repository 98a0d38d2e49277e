package com.klg.dratafen.heap;

import static com.klg.dratafen.heap.ConsoleHeapViews.classes;
import static com.klg.dratafen.heap.ConsoleHeapViews.having;
import static com.klg.dratafen.heap.ConsoleHeapViews.on;
import static com.klg.dratafen.heap.ConsoleHeapViews.rows;
import static com.klg.dratafen.heap.ConsoleHeapViews.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratafen.datasource.session.md.IbmDumpConversionTest;
import com.klg.dratafen.ConsoleHarness;
import com.klg.dratafen.ConsoleWindows;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.heap.table.InstancesTable;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File > Import Dump on the console started from behind its licence check: a binary HPROF dump
 * of this JVM, an IBM text heapdump and an IBM portable heap dump become snapshots that the
 * Instances view shows.
 */
public class ConsoleHeapImportTest {

    static final int N = 11;

    /** Only this test makes these. */
    static class Kept {
    }

    static List<Kept> held = new ArrayList<>();

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static File hprof;

    /** The snapshots converted into the console's temporary files directory. */
    static List<File> imported = new ArrayList<>();

    @BeforeClass
    public static void dumpAndStart() throws Exception {
        for (int i = 0; i < N; i++) {
            held.add(new Kept());
        }
        hprof = new File(folder.getRoot(), "kept.hprof");
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(hprof.getPath(), true);
        ConsoleHeapViews.start();
    }

    @After
    public void nothingWentWrong() {
        ConsoleHeapViews.check();
    }

    @AfterClass
    public static void deleteImported() {
        for (File file : imported) {
            file.delete();
        }
    }

    /**
     * Runs the menu item's import action, chooses the dump in its file dialog and waits for the
     * Instances view of the snapshot it was converted to.
     */
    static InstancesView importDump(String action, File dump) throws Exception {
        assertTrue(action, on(() -> JPApplication.getActionManager().getAction(action).isEnabled()));
        String root = dump.getName().substring(0, dump.getName().indexOf('.'));
        SwingUtilities.invokeLater(() -> ConsoleHarness.click(action));
        ConsoleWindows.choose(dump);
        ConsoleHarness.waitFor("the snapshot of " + dump.getName(), () -> on(() -> {
            Snapshot current = JPConsole.heap.getCurrentSnapshot();
            return current != null && current.getFile().getName().startsWith(root + "_");
        }));
        imported.add(on(() -> JPConsole.heap.getCurrentSnapshot().getFile()));
        return classes(shown("instancesView"));
    }

    @Test
    public void binaryHprofTextAndPortableDumpsAreImported() throws Exception {
        InstancesView view = importDump("importBinaryHprofDump", hprof);
        List<String> kept = having(rows(view, InstancesTable.class), "|ConsoleHeapImportTest$Kept|");
        assertEquals(1, kept.size());
        assertTrue(kept.get(0), kept.get(0).contains("|" + N + " ("));

        File text = IbmDumpConversionTest.writeTextHeapdump(folder.newFile("heapdump.txt"));
        view = importDump("importIBMTextDump", text);
        assertEquals(1, having(rows(view, InstancesTable.class), "pkg|Node|2 (").size());

        File phd = IbmDumpConversionTest.writePortableHeapDump(folder.newFile("portable.phd"));
        view = importDump("importIBMPhdDump", phd);
        assertEquals(1, having(rows(view, InstancesTable.class), "pkg|Node|2 (").size());
    }
}
