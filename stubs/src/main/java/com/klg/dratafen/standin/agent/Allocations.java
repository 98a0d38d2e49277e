/*
 * Part of the stand-in for the native profiling agent (see Agent): the allocation recording of a
 * memory analysis. Instrumenter puts a call of allocated into the constructors of the classes the
 * collect filters select, after the superclass's constructor; it records where the instance was
 * allocated (the stack below its class's constructors, at most MAX_DEPTH frames), its size and,
 * while a use case runs, its time, and keeps a weak reference to it. When the instance is
 * collected, its class and stack count one more dead instance and its bytes (the garbage
 * monitor). A heap snapshot finds the recorded instances through the static array of these
 * references, whose elements the heap dump holds in order, each with its referent: element i of
 * the dumped array is slot i here.
 */
package com.klg.dratafen.standin.agent;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class Allocations {

    /** The frames kept of an allocation's stack. */
    static final int MAX_DEPTH = 64;

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
    private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<Object>();

    /** A recorded instance: a weak reference to it, with its slot, site, size and time. */
    static final class Allocation extends WeakReference<Object> {
        final int slot;
        final Site site;
        final long size;
        /** The allocation time (ns since the epoch) in a use case, else 0. */
        final long time;

        Allocation(Object instance, int slot, Site site, long size, long time) {
            super(instance, QUEUE);
            this.slot = slot;
            this.site = site;
            this.size = size;
            this.time = time;
        }
    }

    /** The instances of one class allocated at one stack: live now, and allocated and dead since a clear. */
    static final class Site {
        final String className;
        final int trace;
        final long size;
        long live;
        long allocated;
        long dead;
        long freed;

        Site(String className, int trace, long size) {
            this.className = className;
            this.trace = trace;
            this.size = size;
        }
    }

    private static Agent agent;
    private static Instrumentation instrumentation;

    /** The recorded instances by slot; null for a free slot. A heap snapshot reads it. */
    private static Allocation[] slots = new Allocation[1024];
    private static int slotCount;
    private static int[] freeSlots = new int[64];
    private static int freeCount;

    /** Methods (class, name, descriptor), frames (method, line) and traces (frames), numbered from 1. */
    private static final Map<String, Integer> methodIds = new HashMap<String, Integer>();
    private static final List<String[]> methods = new ArrayList<String[]>();
    private static final Map<Long, Integer> frameIds = new HashMap<Long, Integer>();
    private static final List<int[]> frames = new ArrayList<int[]>();
    private static final Map<List<Integer>, Integer> traceIds = new HashMap<List<Integer>, Integer>();
    private static final List<int[]> traces = new ArrayList<int[]>();
    /** The sites by class name and trace, in the order seen. */
    private static final Map<String, Site> sites = new LinkedHashMap<String, Site>();

    private Allocations() {
    }

    /** Starts the recording: the thread that counts the collected instances. */
    static void start(Agent a, Instrumentation inst) {
        agent = a;
        instrumentation = inst;
        Thread t = new Thread("jpagent garbage monitor") {
            public void run() {
                while (true) {
                    try {
                        collected((Allocation) QUEUE.remove());
                    }
                    catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * In a constructor of a selected class, after its superclass's: records the instance, if it
     * is of that class (a subclass's constructor records its own instances).
     */
    public static void allocated(Object instance) {
        final Class<?> type = instance.getClass();
        if (agent == null || WALKER.walk(s -> s.skip(1).findFirst()).get().getDeclaringClass() != type) {
            return;
        }
        List<StackWalker.StackFrame> stack = WALKER.walk(s -> s.skip(1)
            .dropWhile(f -> f.getDeclaringClass() == type && f.getMethodName().equals("<init>"))
            .limit(MAX_DEPTH).collect(Collectors.toList()));
        long size = instrumentation.getObjectSize(instance);
        long time = agent.useCaseActive ? agent.now() : 0;
        synchronized (Allocations.class) {
            Integer[] frameList = new Integer[stack.size()];
            for (int i = 0; i < frameList.length; i++) {
                frameList[i] = frame(stack.get(i));
            }
            List<Integer> key = Arrays.asList(frameList);
            Integer trace = traceIds.get(key);
            if (trace == null) {
                int[] ids = new int[frameList.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = frameList[i];
                }
                traces.add(ids);
                trace = traces.size();
                traceIds.put(key, trace);
            }
            Site site = sites.get(type.getName() + " " + trace);
            if (site == null) {
                site = new Site(type.getName(), trace, size);
                sites.put(type.getName() + " " + trace, site);
            }
            site.allocated++;
            site.live++;
            int slot = freeCount > 0 ? freeSlots[--freeCount] : slotCount++;
            if (slot == slots.length) {
                slots = Arrays.copyOf(slots, 2 * slot);
            }
            slots[slot] = new Allocation(instance, slot, site, size, time);
        }
    }

    /** The id of a stack frame's method and line. */
    private static int frame(StackWalker.StackFrame f) {
        String key = f.getClassName() + " " + f.getMethodName() + f.getDescriptor();
        Integer method = methodIds.get(key);
        if (method == null) {
            methods.add(new String[] {f.getClassName(), f.getMethodName(), f.getDescriptor()});
            method = methods.size();
            methodIds.put(key, method);
        }
        long line = Math.max(0, f.getLineNumber());
        Integer frame = frameIds.get((line << 32) | method);
        if (frame == null) {
            frames.add(new int[] {method, (int) line});
            frame = frames.size();
            frameIds.put((line << 32) | method, frame);
        }
        return frame;
    }

    /** A collected instance: the garbage of its site; its slot is free. */
    private static synchronized void collected(Allocation a) {
        if (slots[a.slot] == a) {
            slots[a.slot] = null;
            if (freeCount == freeSlots.length) {
                freeSlots = Arrays.copyOf(freeSlots, 2 * freeCount);
            }
            freeSlots[freeCount++] = a.slot;
            a.site.live--;
            a.site.dead++;
            a.site.freed += a.size;
        }
    }

    /** The counts of allocated and dead instances start again. */
    static synchronized void clear() {
        for (Site s : sites.values()) {
            s.allocated = 0;
            s.dead = 0;
            s.freed = 0;
        }
    }

    /**
     * The garbage monitor's rows, one a class and allocating method: the class name, the method
     * (class, name, descriptor; null if unknown), its number, and the live, dead and freed counts
     * and the instance size.
     */
    static synchronized List<Object[]> hotspots() {
        Map<String, Object[]> rows = new LinkedHashMap<String, Object[]>();
        for (Site s : sites.values()) {
            int[] trace = traces.get(s.trace - 1);
            int method = trace.length == 0 ? 0 : frames.get(trace[0] - 1)[0];
            Object[] row = rows.get(s.className + " " + method);
            if (row == null) {
                row = new Object[] {s.className, method == 0 ? null : methods.get(method - 1), method, new long[4]};
                rows.put(s.className + " " + method, row);
            }
            long[] counts = (long[]) row[3];
            counts[0] += s.live;
            counts[1] += s.dead;
            counts[2] += s.freed;
            counts[3] = s.size;
        }
        return new ArrayList<Object[]>(rows.values());
    }

    /** What was recorded at a heap dump: the slots' traces and times, methods, frames, traces and sites. */
    static final class Recorded {
        long[] slotTraces;
        long[] slotTimes;
        String[][] methods;
        int[][] frames;
        int[][] traces;
        /** Each site's class name, and its trace, allocated, dead and freed counts. */
        String[] siteClasses;
        long[][] siteCounts;
    }

    /**
     * Dumps the heap with the slots as they are, then counts the instances that the dump's
     * collection freed as garbage.
     * @return what was recorded, null if nothing is recorded in this run
     */
    static synchronized Recorded dumpHeap(String path) throws IOException {
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(path, true);
        if (agent == null) {
            return null;
        }
        Recorded r = new Recorded();
        r.slotTraces = new long[slotCount];
        r.slotTimes = new long[slotCount];
        for (int i = 0; i < slotCount; i++) {
            Allocation a = slots[i];
            if (a != null) {
                r.slotTraces[i] = a.site.trace;
                r.slotTimes[i] = a.time;
                if (a.refersTo(null)) {
                    collected(a);
                }
            }
        }
        r.methods = methods.toArray(new String[methods.size()][]);
        r.frames = frames.toArray(new int[frames.size()][]);
        r.traces = traces.toArray(new int[traces.size()][]);
        r.siteClasses = new String[sites.size()];
        r.siteCounts = new long[sites.size()][];
        int i = 0;
        for (Site s : sites.values()) {
            r.siteClasses[i] = s.className;
            r.siteCounts[i++] = new long[] {s.trace, s.allocated, s.dead, s.freed};
        }
        return r;
    }
}
