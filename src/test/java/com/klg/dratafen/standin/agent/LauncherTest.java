package com.klg.dratafen.standin.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovSnapshotSessionFactory;
import com.dratafen.datasource.session.cov.MethodData;
import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionFactory;
import com.dratafen.datasource.session.prof.ProfSnapshotSession;
import com.dratafen.datasource.session.prof.ProfSnapshotSessionFactory;
import com.obnero.dratafen.profiler.api.JPPerformanceAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs DemoProgram with the stand-in launcher (install/bin, made by the build's process-classes
 * phase) under each analysis, from behind its licence check (TestInstall's bin/jplauncher), and
 * reads the snapshot it leaves through the data layers; install/bin's own launcher stops at the
 * check.
 */
public class LauncherTest
{
    static final String MAIN = DemoProgram.class.getName();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The class path of DemoProgram and of the API it calls. */
    static String classPath() throws Exception
    {
        return new File(DemoProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
            + new File(JPPerformanceAPI.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** The launcher, from behind its licence check. */
    static ProcessBuilder launcher(String... args) throws Exception
    {
        return program(new File(TestInstall.launcher()), args);
    }

    static ProcessBuilder program(File program, String... args)
    {
        assertTrue("the build makes " + program.getParentFile() + "/jpagent.jar",
                   new File(program.getParentFile(), "jpagent.jar").exists());
        List<String> command = new ArrayList<String>();
        command.add(program.getAbsolutePath());
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(true);
    }

    /** Runs the launcher, from behind its licence check, to the end; returns what it printed. */
    public static String run(String... args) throws Exception
    {
        Process p = launcher(args).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** The snapshots with the suffix in the folder. */
    private File[] snapshots(String suffix)
    {
        return tmp.getRoot().listFiles((dir, name) -> name.endsWith(suffix));
    }

    /** Calls, exception exits and catches of a method, summed over its nodes. */
    private static long[] counts(ProfSnapshotSession s, long node, String method)
    {
        long[] sum = new long[3];
        for (long c = s.getFirstChild(node); c != 0; c = s.getSibling(c)) {
            if (s.getNodeType(c) <= 1 && s.getMethodName(s.getNodeDrataFenID(c)).equals(method)) {
                sum[0] += s.getNumCalls(c);
                sum[1] += s.getNumExceptionExits(c);
                sum[2] += s.getNumCatches(c);
            }
            long[] below = counts(s, c, method);
            for (int i = 0; i < 3; i++) {
                sum[i] += below[i];
            }
        }
        return sum;
    }

    /**
     * The install tree's launcher and jpattach run JPJavaVM first, which finds no valid licence:
     * they exit 10 with its message as the console reads it, and the program does not run.
     */
    @Test
    public void installedLauncherStopsAtTheLicenceCheck() throws Exception
    {
        Process p = program(new File("install/bin/jplauncher"), "-jp_function=performance",
                            "-jp_collect_data=" + MAIN + "*:method", "-jp_snapshot_dir=" + tmp.getRoot(),
                            "-cp", classPath(), MAIN, "save", new File(tmp.getRoot(), "saved.jpp").getPath()).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(out, 10, p.waitFor());
        assertEquals("$$##JPRunSeparatorString##$$No licenses were found in the license database.\n", out);
        assertEquals(0, tmp.getRoot().list().length);

        // an id no JVM has: past the check, attaching would fail
        p = program(new File("install/bin/jpattach"), "0").start();
        out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(out, 10, p.waitFor());
        assertTrue(out, out.contains("No licenses were found in the license database."));
    }

    @Test
    public void performanceSnapshotHoldsTheCallsOfTheProgram() throws Exception
    {
        // no action: the methods are timed, as the console reads such a filter
        run("-jp_function=performance", "-jp_collect_data=" + MAIN + "*",
            "-jp_snapshot_dir=" + tmp.getRoot(), "-cp", classPath(), MAIN);

        ProfSnapshotSession s = ProfSnapshotSessionFactory.getSnapshotSession(snapshots(".jpp")[0].getPath(), null);
        assertEquals(MAIN, s.getSnapshotInfo().getProgramName());
        assertEquals(177, counts(s, s.getRoot(), "fib")[0]);
        assertEquals(1, counts(s, s.getRoot(), "thrower")[1]);
        assertEquals(1, counts(s, s.getRoot(), "main")[2]);
        assertEquals(0, counts(s, s.getRoot(), "neverCalled")[0]);
        assertEquals(MAIN + "*", s.getExecutionLog().getProperty("dratafen.actual.option.-jp_collect_data"));
    }

    /** The console's way: the settings in a JPL file, the launcher given -jp_input. */
    @Test
    public void coverageSnapshotOfAJplFileHoldsLineConditionAndSwitchHits() throws Exception
    {
        Properties jpl = new Properties();
        jpl.setProperty("jpl_version", "2.0");
        jpl.setProperty("-jp_is_application", "true");
        jpl.setProperty("-jp_function", "coverage");
        jpl.setProperty("-jp_granularity", "condition");
        jpl.setProperty("-jp_collect_data", MAIN + "*:include," + MAIN + ".neverCalled():exclude:disable");
        jpl.setProperty("application", MAIN);
        jpl.setProperty("jvm_args_1", "-classpath");
        jpl.setProperty("jvm_args_2", classPath());
        File file = tmp.newFile("run.jpl");
        OutputStream out = new FileOutputStream(file);
        jpl.store(out, null);
        out.close();
        run("-jp_input=" + file, "-jp_snapshot_dir=" + tmp.getRoot());

        ClassData[] classes = CovSnapshotSessionFactory.getSnapshotSession(snapshots(".jpc")[0].getPath(), null)
            .getClassData();
        assertEquals(MAIN.replace('.', '/'), classes[0].getName());
        assertEquals("DemoProgram.java", classes[0].getSrcFile());
        MethodData neverCalled = method(classes, "neverCalled");
        assertFalse(neverCalled.wasHit());
        assertTrue(neverCalled.lineHasCode(0));
        assertFalse(neverCalled.lineHit(0));
        assertTrue(method(classes, "thrower").lineHit(0));

        MethodData fib = method(classes, "fib");
        assertEquals(3, fib.levelOfDetail());
        assertTrue(fib.getConditions()[0].wasTrueHit());
        assertTrue(fib.getConditions()[0].wasFalseHit());
        MethodData kind = method(classes, "kind");
        assertArrayEquals(new int[] {0, 1}, kind.getSwitchData()[0].getCaseValues());
        assertArrayEquals(new boolean[] {true, true}, kind.getSwitchData()[0].getCaseHits());
        assertTrue(kind.getSwitchData()[0].wasDefaultHit());

        MethodData main = method(classes, "main");
        boolean catchLineHit = false;
        for (int i = 0; i < main.getNumLines(); i++) {
            catchLineHit |= main.lineInCatchBlock(i) && main.lineHit(i);
        }
        assertTrue(catchLineHit);
    }

    private static MethodData method(ClassData[] classes, String name)
    {
        for (MethodData m : classes[0].getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void heapSnapshotHoldsTheObjectsTheProgramKeeps() throws Exception
    {
        run("-jp_function=memory", "-jp_snapshot_dir=" + tmp.getRoot(), "-cp", classPath(), MAIN);

        String file = snapshots(".jph")[0].getPath();
        assertEquals(MAIN, MDSnapshotSessionFactory.getSnapshotInfo(file).getProgramName());
        MDSnapshotSession s = MDSnapshotSessionFactory.createMDSnapshotSession(file, null);
        s.newGenerateSectionsTask().process();
        MDSession.Selection all = s.createFilter(1, 100, null);
        long items = -1;
        for (long id : s.getRowIDs(all)) {
            if (s.getClassName(id).equals(MAIN + "$Item")) {
                items = s.getLiveCount(all, id);
            }
        }
        assertEquals(6, items);
        assertEquals(MAIN, s.getExecutionLog().getProperty("dratafen.general.program"));
    }

    @Test
    public void apiSaveFromInsideTheProgramWritesASnapshot() throws Exception
    {
        File saved = new File(tmp.getRoot(), "saved.jpp");
        String out = run("-jp_function=performance", "-jp_collect_data=" + MAIN + "*:method", "-jp_final_snapshot=false",
                         "-jp_snapshot_dir=" + tmp.getRoot(), "-cp", classPath(), MAIN, "save", saved.getPath());

        // true from the performance library, false from the heap one: the run is no heap analysis
        assertTrue(out, out.contains("true false"));
        ProfSnapshotSession s = ProfSnapshotSessionFactory.getSnapshotSession(saved.getPath(), null);
        assertEquals(177, counts(s, s.getRoot(), "fib")[0]);
        assertEquals(1, snapshots(".jpp").length);
    }

    @Test
    public void triggerTakesSnapshotsOnTheCallsItNames() throws Exception
    {
        // fib's second call, then every third one, twice: calls 2 and 5
        run("-jp_function=performance", "-jp_collect_data=" + MAIN + "*:method", "-jp_final_snapshot=false",
            "-jp_trigger=" + MAIN + ".fib():entry(2;3;2):take_snapshot", "-jp_snapshot_dir=" + tmp.getRoot(),
            "-cp", classPath(), MAIN);

        File[] files = snapshots(".jpp");
        Arrays.sort(files);
        assertEquals(2, files.length);
        ProfSnapshotSession first = ProfSnapshotSessionFactory.getSnapshotSession(files[0].getPath(), null);
        assertEquals(2, counts(first, first.getRoot(), "fib")[0]);
    }
}
