/*
 * Stand-in for the snapshot writing of the native profiling agent (see Agent): turns what
 * Probes recorded, or a heap dump of the JVM with what Allocations recorded, into snapshot files
 * through the project's data layers (CovSnapshotSessionFactory, ProfSnapshotSessionFactory, the
 * heap layer's HPROF conversion and JphWriter).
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

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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

    private static final String ALLOCATIONS = Allocations.class.getName();

    /**
     * Dumps the heap, converts the dump with the heap data layer and writes the result with the
     * run's program name, times and execution log in its header and, where allocations are
     * recorded, the recorded instances' allocation stacks and times and the garbage of each class
     * and stack. The snapshot of a run that started a use case is marked as having one.
     */
    static void writeHeap(Agent agent, File file, long time, Properties log) throws Exception {
        File dir = Files.createTempDirectory("jpagent").toFile();
        File hprof = new File(dir, "heap.hprof");
        List converted = new ArrayList();
        try {
            Allocations.Recorded recorded = Allocations.dumpHeap(hprof.getPath());
            MDSnapshotSessionFactory.newHprofDumpTask(hprof.getPath(), "heap", dir.getPath(), converted).process();
            Converted dump = new Converted((String) converted.get(0), recorded);
            while (dump.pass < 2) {
                dump.read(null);
            }
            int flags = dump.flags | (recorded == null ? 0 : JphWriter.HAS_TRACES | JphWriter.HAS_GARBAGE_MONITOR)
                | (agent.useCaseTime >= 0 ? JphWriter.HAS_USE_CASE : 0);
            JphWriter writer = new JphWriter(new FileOutputStream(file), agent.program, agent.startTime, time, flags);
            try {
                writer.writeExecutionLog(log);
                dump.read(writer);
                if (recorded != null) {
                    dump.writeRecorded(writer);
                }
            }
            finally {
                writer.close();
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

    /**
     * A converted heap dump, read in passes: the first finds the classes and the largest method,
     * frame and trace ids; the second the recorded instances, through the dumped slots of
     * Allocations and their referents; the third writes its entries, a recorded instance with its
     * trace and time, and leaves out the agent's references to the instances.
     */
    private static final class Converted {
        final String path;
        final Allocations.Recorded recorded;
        int pass;
        int flags;
        final Map<String, Long> classIds = new HashMap<String, Long>();
        long holder = -1;
        long allocationClass = -1;
        long arrayClass = -1;
        int slotsIndex = -1;
        int referentIndex = -1;
        long slotArray = -1;
        final Map<Long, Long> referents = new HashMap<Long, Long>();
        final Map<Long, long[]> arrays = new HashMap<Long, long[]>();
        /** The slot of each recorded instance in the dump. */
        final Map<Long, Integer> slotOf = new HashMap<Long, Integer>();
        long methodBase;
        long frameBase;
        long traceBase;

        /** Reads the header; with nothing recorded, the entries are only written. */
        Converted(String path, Allocations.Recorded recorded) throws IOException {
            this.path = path;
            this.recorded = recorded;
            pass = recorded == null ? 2 : 0;
            readHeader().close();
        }

        /** The header: magic, version, flags, program, start and snapshot time. */
        private DataInputStream readHeader() throws IOException {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path), 65536));
            in.skipBytes(9);
            flags = in.readUnsignedByte();
            in.readUTF();
            in.readLong();
            in.readLong();
            return in;
        }

        void read(JphWriter out) throws IOException {
            DataInputStream in = readHeader();
            try {
                long[] refs = new long[256];
                for (int tag = in.readUnsignedByte(); tag != 0; tag = in.readUnsignedByte()) {
                    switch (tag) {
                    case 1:
                        // the log is the run's
                        in.readUTF();
                        in.readUTF();
                        break;
                    case 2:
                        long id = in.readLong();
                        String name = in.readUTF();
                        String source = in.readUTF();
                        long superId = in.readLong();
                        long size = in.readLong();
                        int statics = in.readInt();
                        String[] staticNames = names(in);
                        String[] fieldNames = names(in);
                        if (pass == 0) {
                            classes(id, name, staticNames, fieldNames);
                        }
                        else if (out != null) {
                            out.writeClass(id, name, source, superId, size, statics, staticNames, fieldNames);
                        }
                        break;
                    case 3:
                        long method = in.readLong();
                        long owner = in.readLong();
                        String methodName = in.readUTF();
                        String signature = in.readUTF();
                        int startLine = in.readInt();
                        int endLine = in.readInt();
                        methodBase = Math.max(methodBase, method);
                        if (out != null) {
                            out.writeMethod(method, owner, methodName, signature, startLine, endLine);
                        }
                        break;
                    case 4:
                        long frame = in.readLong();
                        long frameMethod = in.readLong();
                        int line = in.readInt();
                        frameBase = Math.max(frameBase, frame);
                        if (out != null) {
                            out.writeFrame(frame, frameMethod, line);
                        }
                        break;
                    case 5:
                        long trace = in.readLong();
                        long[] frames = new long[in.readInt()];
                        for (int i = 0; i < frames.length; i++) {
                            frames[i] = in.readLong();
                        }
                        traceBase = Math.max(traceBase, trace);
                        if (out != null) {
                            out.writeTrace(trace, frames);
                        }
                        break;
                    case 6:
                        long record = in.readLong();
                        int type = in.readUnsignedByte();
                        long classId = in.readLong();
                        long recordSize = in.readLong();
                        int length = in.readInt();
                        long allocationTime = in.readLong();
                        long traceId = in.readLong();
                        int n = in.readInt();
                        if (refs.length < n) {
                            refs = new long[n];
                        }
                        for (int i = 0; i < n; i++) {
                            refs[i] = in.readLong();
                        }
                        if (pass == 1) {
                            slots(record, classId, refs, n);
                        }
                        else if (out != null && classId != allocationClass && record != slotArray) {
                            Integer slot = slotOf.get(record);
                            if (slot != null) {
                                traceId = traceBase + recorded.slotTraces[slot];
                                allocationTime = recorded.slotTimes[slot];
                            }
                            out.writeRecord(record, type, classId, recordSize, length, allocationTime, traceId, refs, n);
                        }
                        break;
                    case 7:
                        long garbageClass = in.readLong();
                        long garbageTrace = in.readLong();
                        long dead = in.readLong();
                        long freed = in.readLong();
                        if (out != null) {
                            out.writeGarbage(garbageClass, garbageTrace, dead, freed);
                        }
                        break;
                    default:
                        throw new IOException("unknown entry tag " + tag + " in " + path);
                    }
                }
            }
            finally {
                in.close();
            }
            if (pass == 1) {
                long[] elements = arrays.get(slotArray);
                for (int i = 0; elements != null && i < elements.length && i < recorded.slotTraces.length; i++) {
                    Long instance = referents.get(elements[i]);
                    if (instance != null && instance != 0 && recorded.slotTraces[i] != 0) {
                        slotOf.put(instance, i);
                    }
                }
            }
            pass++;
        }

        private static String[] names(DataInputStream in) throws IOException {
            String[] names = new String[in.readInt()];
            for (int i = 0; i < names.length; i++) {
                names[i] = in.readUTF();
            }
            return names;
        }

        /** First pass: the class ids by name, and where Allocations keeps its slots. */
        private void classes(long id, String name, String[] staticNames, String[] fieldNames) {
            if (!classIds.containsKey(name)) {
                classIds.put(name, id);
            }
            if (name.equals(ALLOCATIONS)) {
                holder = id;
                slotsIndex = Arrays.asList(staticNames).indexOf("slots");
            }
            else if (name.equals(ALLOCATIONS + "$Allocation")) {
                allocationClass = id;
                referentIndex = Arrays.asList(fieldNames).indexOf("referent");
            }
            else if (name.equals(ALLOCATIONS + "$Allocation[]")) {
                arrayClass = id;
            }
        }

        /** Second pass: the slot array, its elements and their referents. */
        private void slots(long record, long classId, long[] refs, int n) {
            if (record == holder && slotsIndex >= 0 && slotsIndex < n) {
                slotArray = refs[slotsIndex];
            }
            else if (classId == allocationClass && referentIndex >= 0 && referentIndex < n) {
                referents.put(record, refs[referentIndex]);
            }
            else if (classId == arrayClass) {
                arrays.put(record, Arrays.copyOf(refs, n));
            }
        }

        /**
         * The recorded methods, frames and traces, numbered after the dump's own, and the garbage
         * of each class and trace.
         */
        void writeRecorded(JphWriter out) throws IOException {
            for (int i = 0; i < recorded.methods.length; i++) {
                String[] m = recorded.methods[i];
                Long owner = classIds.get(m[0]);
                out.writeMethod(methodBase + i + 1, owner == null ? 0 : owner, m[1], m[2], 0, 0);
            }
            for (int i = 0; i < recorded.frames.length; i++) {
                out.writeFrame(frameBase + i + 1, methodBase + recorded.frames[i][0], recorded.frames[i][1]);
            }
            for (int i = 0; i < recorded.traces.length; i++) {
                long[] frames = new long[recorded.traces[i].length];
                for (int f = 0; f < frames.length; f++) {
                    frames[f] = frameBase + recorded.traces[i][f];
                }
                out.writeTrace(traceBase + i + 1, frames);
            }
            for (int i = 0; i < recorded.siteClasses.length; i++) {
                long[] counts = recorded.siteCounts[i];
                Long classId = classIds.get(recorded.siteClasses[i]);
                if (counts[2] > 0) {
                    out.writeGarbage(classId == null ? 0 : classId, traceBase + counts[0], counts[2], counts[3]);
                }
            }
        }
    }
}
