package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSnapshotSessionFactory;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/** Heap snapshots of this JVM for the tests: its live heap dumped and converted to a .jph. */
public final class HeapDumps {

    private HeapDumps() {
    }

    /** Dumps the live heap to dir/name.hprof and returns the .jph converted from it, in dir. */
    public static File dumpAndConvert(File dir, String name) throws Exception {
        File hprof = new File(dir, name + ".hprof");
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(hprof.getPath(), true);
        List converted = new ArrayList();
        MDSnapshotSessionFactory.newHprofDumpTask(hprof.getPath(), name, dir.getPath(), converted).process();
        return new File((String) converted.get(0));
    }
}
