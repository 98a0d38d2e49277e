package com.klg.dratafen.standin.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionFactory;
import com.obnero.dratafen.memorydebugger.api.JPHeapAPI;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A memory analysis of Garden with its Leaf instances selected: the snapshot at exit holds where
 * each Leaf was allocated, the use case's Leafs and the Leafs collected of each allocation site.
 * The run starts as jplauncher starts it once its licence check passed: Launcher.afterCheck of
 * install/bin/jpagent.jar (made by the build) starts the program in a JVM with the agent.
 */
public class AllocationRecordingTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The analysed program: keeps two Leafs, then two more in a use case, and drops five. */
    public static class Garden
    {
        static final List<Leaf> kept = new ArrayList<Leaf>();

        static class Leaf
        {
        }

        static void grow()
        {
            kept.add(new Leaf());
            kept.add(new Leaf());
        }

        static void litter()
        {
            for (int i = 0; i < 5; i++) {
                new Leaf();
            }
        }

        public static void main(String[] args)
        {
            grow();
            JPHeapAPI.getInstance().startUseCase(false);
            grow();
            litter();
            JPHeapAPI.getInstance().finishUseCase("garden", false);
        }
    }

    /** Launcher.afterCheck, the launcher's step after its licence check, as jplauncher loads it. */
    public static int launch(String... args) throws Exception
    {
        File jar = new File("install/bin/jpagent.jar");
        assertTrue("the build makes " + jar, jar.exists());
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null)) {
            Method afterCheck = loader.loadClass(Launcher.class.getName()).getDeclaredMethod("afterCheck", String[].class);
            afterCheck.setAccessible(true);
            return (Integer) afterCheck.invoke(null, (Object) args);
        }
    }

    @Test
    public void snapshotHoldsTheAllocationStacksTheUseCaseAndTheCollectedInstances() throws Exception
    {
        String garden = Garden.class.getName();
        assertEquals(0, launch("-jp_function=memory", "-jp_collect_data=" + garden + "*:include",
                               "-jp_snapshot_dir=" + tmp.getRoot(), "-cp", LauncherTest.classPath(), garden));

        String file = tmp.getRoot().listFiles()[0].getPath();
        MDSnapshotSession.SnapshotInfo info = MDSnapshotSessionFactory.getSnapshotInfo(file);
        assertTrue(info.hasTraces() && info.hasUseCase() && info.hasGarbageMonitorData());
        MDSnapshotSession s = MDSnapshotSessionFactory.createMDSnapshotSession(file, null);
        MDSession.ClassMatcher leafs = new MDSession.ClassMatcher() {
            public int size()
            {
                return 1;
            }

            public String getClassPattern(int i)
            {
                return Garden.Leaf.class.getName();
            }
        };
        MDSession.Selection all = s.createFilter(1, 100, leafs);
        long leaf = s.getRowIDs(all)[0];
        long[] kept = s.getRecordIDs(all, leaf);
        assertEquals(4, kept.length);
        for (long r : kept) {
            long allocatedIn = s.getTraceFrameMethodID(s.getTraceFrames(s.getRecordTraceID(r))[0]);
            assertEquals("grow", s.getMethodName(allocatedIn));
            assertEquals(garden, s.getClassName(s.getMethodClassID(allocatedIn)));
        }
        assertEquals(2, s.getRecordIDs(s.createFilter(1, 1, leafs), leaf).length);

        MDSession.Selection garbage = s.createFilter(4, 100, leafs, null);
        long[] rows = s.getGarbageMonitorIDs(garbage);
        assertEquals(1, rows.length);
        long site = s.getTraceIDs(garbage, rows[0])[0];
        assertEquals("litter", s.getMethodName(s.getTraceFrameMethodID(s.getTraceFrames(site)[0])));
        assertEquals(5, s.getDeadCount(garbage, rows[0]));
    }
}
