/*
 * Stand-in for the snapshot writing of the native profiling agent (see Agent): turns what
 * Probes recorded, or a heap dump of the JVM, into snapshot files through the project's data
 * layers (CovSnapshotSessionFactory, ProfSnapshotSessionFactory, the heap layer's HPROF
 * conversion and JphWriter).
 */
package com.klg.dratafen.standin.agent;

import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovClass;
import com.dratafen.datasource.session.cov.CovCondition;
import com.dratafen.datasource.session.cov.CovMethod;
import com.dratafen.datasource.session.cov.CovSnapshotSession;
import com.dratafen.datasource.session.cov.CovSnapshotSessionFactory;
import com.dratafen.datasource.session.cov.CovSwitch;
import com.dratafen.datasource.session.md.JphWriter;
import com.dratafen.datasource.session.md.MDSnapshotSessionFactory;
import com.dratafen.datasource.session.prof.ProfSnapshotData;
import com.dratafen.datasource.session.prof.ProfSnapshotSession;
import com.dratafen.datasource.session.prof.ProfSnapshotSessionFactory;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

final class Snapshots {

    private Snapshots() {
    }

    // ------------------------------------------------------------------ coverage

    static void writeCoverage(final Agent agent, File file, final long time, final int sequence, Properties log)
        throws Exception {
        List<ClassData> classes = new ArrayList<ClassData>();
        for (Probes.ClassEntry c : Probes.classes()) {
            CovMethod[] methods = new CovMethod[c.methods.size()];
            for (int i = 0; i < methods.length; i++) {
                methods[i] = coverage(c.methods.get(i));
            }
            classes.add(new CovClass(c.id, c.name.replace('.', '/'), c.source, methods.length, methods));
        }
        CovSnapshotSession.SnapshotInfo info = new CovSnapshotSession.SnapshotInfo() {
            public boolean hasLineData() {
                return agent.granularity != 2;
            }

            public boolean hasConditionData() {
                return agent.granularity == 3;
            }

            public boolean hasAbstractMethods() {
                return agent.keepsAbstractMethods();
            }

            public String getProgramName() {
                return agent.program;
            }

            public long getProgramStartTime() {
                return agent.startTime;
            }

            public long getSnapshotTime() {
                return time;
            }

            public int getSequenceNumber() {
                return sequence;
            }
        };
        CovSnapshotSessionFactory.createSnapshot(file.getPath(), info, classes.toArray(new ClassData[classes.size()]), log);
    }

    private static CovMethod coverage(Probes.MethodEntry m) {
        int start = m.startLine;
        int n = m.numLines;
        boolean[] code = null;
        boolean[] hit = null;
        boolean[] inCatch = null;
        if ((m.coverage == 1 || m.coverage == 3) && n > 0) {
            code = new boolean[n];
            hit = new boolean[n];
            inCatch = new boolean[n];
            for (int[] line : m.lines) {
                if (line[0] - start >= 0 && line[0] - start < n) {
                    code[line[0] - start] = true;
                    hit[line[0] - start] |= Probes.wasHit(line[1]);
                }
            }
            for (int i = m.catchLines.nextSetBit(0); i >= 0 && i < n; i = m.catchLines.nextSetBit(i + 1)) {
                inCatch[i] = true;
            }
        }
        CovCondition[] conditions = null;
        CovSwitch[] switches = null;
        if (m.coverage == 3 && n > 0) {
            for (int[] c : m.conditions) {
                int i = c[0] - start;
                if (i >= 0 && i < n) {
                    conditions = conditions == null ? new CovCondition[n] : conditions;
                    conditions[i] = new CovCondition(i, c[1], Probes.wasHit(c[2]), Probes.wasHit(c[2] + 1),
                                                     conditions[i]);
                }
            }
            for (int s = 0; s < m.switchLines.size(); s++) {
                int i = m.switchLines.get(s)[0] - start;
                int probe = m.switchLines.get(s)[1];
                int[] values = m.switchValues.get(s);
                if (i >= 0 && i < n) {
                    boolean[] caseHits = new boolean[values.length];
                    for (int k = 0; k < values.length; k++) {
                        caseHits[k] = Probes.wasHit(probe + k);
                    }
                    switches = switches == null ? new CovSwitch[n] : switches;
                    switches[i] = new CovSwitch(i, values.length + 1, values, caseHits,
                                                Probes.wasHit(probe + values.length), switches[i]);
                }
            }
        }
        return new CovMethod(m.id, m.name, m.desc, start, n, Probes.wasHit(m.entryProbe), m.coverage,
                             m.methodChecksum, m.lineChecksum, code, hit, inCatch, conditions, switches);
    }

    /** The lines of a method that have code, and those of them hit, in catch blocks or not. */
    static int[] lineCounts(Probes.MethodEntry m) {
        int[] counts = new int[4];
        Set<Integer> code = new HashSet<Integer>();
        Set<Integer> hit = new HashSet<Integer>();
        for (int[] line : m.lines) {
            code.add(line[0]);
            if (Probes.wasHit(line[1])) {
                hit.add(line[0]);
            }
        }
        for (Integer line : code) {
            boolean inCatch = m.startLine > 0 && m.catchLines.get(line - m.startLine);
            counts[inCatch ? 2 : 0]++;
            if (hit.contains(line)) {
                counts[inCatch ? 3 : 1]++;
            }
        }
        return counts;
    }

    // ------------------------------------------------------------------ performance

    static void writePerformance(final Agent agent, File file, Properties log) throws Exception {
        ProfSnapshotData data = new ProfSnapshotData();
        String encapsulated = agent.options.getProperty("-jp_collect_encapsulated", "grouped");
        int detail = encapsulated.equals("full") ? 8 : encapsulated.equals("none") ? 2 : 4;
        data.setEncapsulationDetail(detail, detail);
        Set<Probes.MethodEntry> used = new HashSet<Probes.MethodEntry>();
        List<Probes.Calls> threads = Probes.threads();
        for (int t = 0; t < threads.size(); t++) {
            Probes.Calls c;
            synchronized (threads.get(t)) {
                c = threads.get(t).copy();
            }
            boolean[] keep = new boolean[c.count];
            for (int n = c.count - 1; n > 0; n--) {
                keep[n] |= c.calls[n] > 0;
                keep[c.parent[n]] |= keep[n];
            }
            if (keep[0]) {
                long threadId = (1L << 32) + t;
                data.addThread(threadId, c.thread.getName());
                add(data, c, 0, data.addNode(ProfSnapshotData.ROOT, 2, threadId), keep, used);
            }
        }
        Set<Probes.ClassEntry> classes = new HashSet<Probes.ClassEntry>();
        for (Probes.MethodEntry m : used) {
            data.addMethod(m.id, m.owner.id, m.name, m.desc, m.startLine, m.numLines, 2);
            classes.add(m.owner);
        }
        for (Probes.ClassEntry c : classes) {
            data.addClass(c.id, c.name, c.source, c.methods.size());
        }
        ProfSnapshotSession.SnapshotInfo info = new ProfSnapshotSession.SnapshotInfo() {
            public boolean hasObjectData() {
                return false;
            }

            public boolean hasCPUTime() {
                return Probes.cpuTime;
            }

            public String getProgramName() {
                return agent.program;
            }

            public long getProgramStartTime() {
                return agent.startTime;
            }
        };
        ProfSnapshotSessionFactory.createSnapshot(file.getPath(), info, data, log);
    }

    /** Adds the kept children of node n of a thread's tree under snapshot node parent. */
    private static void add(ProfSnapshotData data, Probes.Calls c, int n, long parent, boolean[] keep,
                            Set<Probes.MethodEntry> used) {
        long[] time = c.time;
        long[] cpu = c.cpu;
        for (int child = c.firstChild[n]; child != 0; child = c.sibling[child]) {
            if (!keep[child]) {
                continue;
            }
            used.add(Probes.method(c.method[child]));
            long node = data.addNode(parent, 0, c.method[child]);
            long childTime = 0;
            long childCpu = 0;
            for (int g = c.firstChild[child]; g != 0; g = c.sibling[g]) {
                childTime += time[g];
                childCpu += cpu[g];
            }
            data.add(node, ProfSnapshotData.CALLS, c.calls[child]);
            data.add(node, ProfSnapshotData.CUMUL_TIME, time[child]);
            data.add(node, ProfSnapshotData.SELF_TIME, Math.max(0, time[child] - childTime));
            data.add(node, ProfSnapshotData.CUMUL_CPU_TIME, cpu[child]);
            data.add(node, ProfSnapshotData.SELF_CPU_TIME, Math.max(0, cpu[child] - childCpu));
            data.add(node, ProfSnapshotData.EXCEPTION_EXITS, c.exceptionExits[child]);
            data.add(node, ProfSnapshotData.CATCHES, c.catches[child]);
            add(data, c, child, node, keep, used);
        }
    }

    // ------------------------------------------------------------------ memory

    /**
     * Dumps the heap, converts the dump with the heap data layer and writes the result with the
     * run's program name, times and execution log in its header.
     */
    static void writeHeap(Agent agent, File file, long time, Properties log) throws Exception {
        File dir = Files.createTempDirectory("jpagent").toFile();
        File hprof = new File(dir, "heap.hprof");
        List converted = new ArrayList();
        try {
            ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(hprof.getPath(), true);
            MDSnapshotSessionFactory.newHprofDumpTask(hprof.getPath(), "heap", dir.getPath(), converted).process();
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream((String) converted.get(0))));
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                // the converted header: magic, version, flags, program, start and snapshot time
                in.skipBytes(9);
                int flags = in.readUnsignedByte();
                in.readUTF();
                in.readLong();
                in.readLong();
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                JphWriter writer = new JphWriter(head, agent.program, agent.startTime, time, flags);
                writer.writeExecutionLog(log);
                writer.close();
                // all but the end tag, which the converted entries bring
                out.write(head.toByteArray(), 0, head.size() - 1);
                in.transferTo(out);
            }
            finally {
                in.close();
                out.close();
            }
        }
        finally {
            for (Object path : converted) {
                new File((String) path).delete();
            }
            hprof.delete();
            dir.delete();
        }
    }
}
