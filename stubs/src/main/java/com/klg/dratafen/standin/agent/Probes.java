/*
 * Stand-in for the data collection of the native profiling agent (see Agent): the static
 * methods that the code Instrumenter adds to the program's classes calls, and the data they
 * record. Coverage keeps one hit flag a probe (a method entry, a line, each outcome of a
 * condition, each case of a switch); performance keeps a calling-context tree a thread, with
 * calls, elapsed and CPU times, exception exits and catches a node. Also the registry of the
 * instrumented classes and methods that the snapshots are built from.
 */
package com.klg.dratafen.standin.agent;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Probes {

    /** Data is added only while this is set (a use case runs); the call stacks are kept always. */
    static volatile boolean recording = true;
    /** Set when elapsed time is not enough: -jp_measurement=cpu. */
    static boolean cpuTime;

    private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();

    // ------------------------------------------------------------------ registry

    /** An instrumented class. */
    static final class ClassEntry {
        final long id;
        final String name;
        String source;
        final List<MethodEntry> methods = new ArrayList<MethodEntry>();
        boolean announced;

        ClassEntry(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** A method of an instrumented class with the probes put into it. */
    static final class MethodEntry {
        final int id;
        final ClassEntry owner;
        final String name;
        final String desc;
        /** Coverage level: 0 none (abstract), 1 line, 2 method, 3 condition; 0 if not covered. */
        int coverage;
        boolean profiled;
        int entryProbe = -1;
        int startLine;
        int numLines;
        long methodChecksum;
        long lineChecksum;
        /** Pairs of line and probe. */
        final List<int[]> lines = new ArrayList<int[]>();
        /** Triples of line, opcode and probe (true outcome; probe + 1 is the false one). */
        final List<int[]> conditions = new ArrayList<int[]>();
        /** Line, probe and the case values (probe + i is case i, probe + values the default). */
        final List<int[]> switchLines = new ArrayList<int[]>();
        final List<int[]> switchValues = new ArrayList<int[]>();
        final BitSet catchLines = new BitSet();
        long sentHits = -1;

        MethodEntry(int id, ClassEntry owner, String name, String desc) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.desc = desc;
        }
    }

    private static final List<ClassEntry> classes = new ArrayList<ClassEntry>();
    private static MethodEntry[] methods = new MethodEntry[256];
    private static int methodCount;

    static synchronized MethodEntry newMethod(ClassEntry owner, String name, String desc) {
        if (++methodCount == methods.length) {
            methods = Arrays.copyOf(methods, 2 * methodCount);
        }
        return methods[methodCount] = new MethodEntry(methodCount, owner, name, desc);
    }

    static synchronized MethodEntry method(int id) {
        return methods[id];
    }

    /** Makes an instrumented class part of the snapshots, once its new code was made. */
    static synchronized void register(ClassEntry c) {
        classes.add(c);
    }

    static synchronized List<ClassEntry> classes() {
        return new ArrayList<ClassEntry>(classes);
    }

    // ------------------------------------------------------------------ coverage

    private static final boolean[][] pages = new boolean[1 << 12][];
    private static int probeCount;
    private static final Map<Integer, int[]> lookupKeys = new ConcurrentHashMap<Integer, int[]>();

    /** Reserves n consecutive probes. */
    static synchronized int newProbes(int n) {
        int first = probeCount;
        probeCount += n;
        for (int p = first >>> 12; p <= (probeCount - 1) >>> 12; p++) {
            if (pages[p] == null) {
                pages[p] = new boolean[1 << 12];
            }
        }
        return first;
    }

    static void setLookupKeys(int probe, int[] keys) {
        lookupKeys.put(probe, keys);
    }

    static boolean wasHit(int probe) {
        return probe >= 0 && pages[probe >>> 12][probe & 4095];
    }

    private static void mark(int probe) {
        pages[probe >>> 12][probe & 4095] = true;
    }

    /** A method entry or a line was reached. */
    public static void hit(int probe) {
        if (recording) {
            mark(probe);
        }
    }

    /** Before IFxx (b = 0) or IF_ICMPxx: records whether the jump is taken. */
    public static void ifInt(int a, int b, int probe, int opcode) {
        if (recording) {
            boolean taken;
            switch ((opcode - 153) % 6) {
            case 0: taken = a == b; break;
            case 1: taken = a != b; break;
            case 2: taken = a < b; break;
            case 3: taken = a >= b; break;
            case 4: taken = a > b; break;
            default: taken = a <= b; break;
            }
            mark(taken ? probe : probe + 1);
        }
    }

    /** Before IFNULL, IFNONNULL (b = null), IF_ACMPEQ or IF_ACMPNE. */
    public static void ifRef(Object a, Object b, int probe, int opcode) {
        if (recording) {
            boolean equalTaken = opcode == 165 || opcode == 198;
            mark((a == b) == equalTaken ? probe : probe + 1);
        }
    }

    /** Before TABLESWITCH: cases low .. low + cases - 1. */
    public static void tableSwitch(int value, int probe, int low, int cases) {
        if (recording) {
            mark(value >= low && value - low < cases ? probe + value - low : probe + cases);
        }
    }

    /** Before LOOKUPSWITCH, whose keys were given with setLookupKeys. */
    public static void lookupSwitch(int value, int probe) {
        if (recording) {
            int[] keys = lookupKeys.get(probe);
            int i = Arrays.binarySearch(keys, value);
            mark(i >= 0 ? probe + i : probe + keys.length);
        }
    }

    static synchronized void clearHits() {
        for (int p = 0; p < pages.length && pages[p] != null; p++) {
            Arrays.fill(pages[p], false);
        }
        for (int i = 1; i <= methodCount; i++) {
            methods[i].sentHits = -1;
        }
    }

    // ------------------------------------------------------------------ performance

    /** The calling-context tree of one thread; node 0 is the thread itself. */
    static final class Calls {
        final Thread thread;
        int count = 1;
        int[] parent = new int[64];
        int[] firstChild = new int[64];
        int[] sibling = new int[64];
        int[] method = new int[64];
        long[] calls = new long[64];
        long[] time = new long[64];
        long[] cpu = new long[64];
        long[] exceptionExits = new long[64];
        long[] catches = new long[64];
        int depth;
        int[] stackNode = new int[16];
        long[] stackStart = new long[16];
        long[] stackCpu = new long[16];

        Calls(Thread thread) {
            this.thread = thread;
        }

        int current() {
            return depth == 0 ? 0 : stackNode[depth - 1];
        }

        int child(int node, int m) {
            int last = 0;
            for (int c = firstChild[node]; c != 0; c = sibling[c]) {
                if (method[c] == m) {
                    return c;
                }
                last = c;
            }
            int n = count++;
            if (n == parent.length) {
                int size = 2 * n;
                parent = Arrays.copyOf(parent, size);
                firstChild = Arrays.copyOf(firstChild, size);
                sibling = Arrays.copyOf(sibling, size);
                method = Arrays.copyOf(method, size);
                calls = Arrays.copyOf(calls, size);
                time = Arrays.copyOf(time, size);
                cpu = Arrays.copyOf(cpu, size);
                exceptionExits = Arrays.copyOf(exceptionExits, size);
                catches = Arrays.copyOf(catches, size);
            }
            parent[n] = node;
            method[n] = m;
            if (last == 0) {
                firstChild[node] = n;
            }
            else {
                sibling[last] = n;
            }
            return n;
        }

        void enter(int m) {
            int n = child(current(), m);
            if (depth == stackNode.length) {
                stackNode = Arrays.copyOf(stackNode, 2 * depth);
                stackStart = Arrays.copyOf(stackStart, 2 * depth);
                stackCpu = Arrays.copyOf(stackCpu, 2 * depth);
            }
            stackNode[depth] = n;
            stackCpu[depth] = cpuTime ? THREADS.getCurrentThreadCpuTime() : 0;
            stackStart[depth++] = System.nanoTime();
            if (recording) {
                calls[n]++;
            }
        }

        /** The depth of the innermost open call of m, or -1. */
        int find(int m) {
            for (int d = depth - 1; d >= 0; d--) {
                if (method[stackNode[d]] == m) {
                    return d;
                }
            }
            return -1;
        }

        /** Ends the open calls down to the one at depth d. */
        void unwind(int d, boolean exceptional) {
            long now = System.nanoTime();
            long nowCpu = cpuTime ? THREADS.getCurrentThreadCpuTime() : 0;
            while (depth > d) {
                int n = stackNode[--depth];
                if (recording) {
                    time[n] += now - stackStart[depth];
                    cpu[n] += nowCpu - stackCpu[depth];
                    if (exceptional || depth > d) {
                        exceptionExits[n]++;
                    }
                }
            }
        }

        /** A copy to read, with the open calls' time up to now. */
        Calls copy() {
            Calls c = new Calls(thread);
            c.count = count;
            c.parent = Arrays.copyOf(parent, count);
            c.firstChild = Arrays.copyOf(firstChild, count);
            c.sibling = Arrays.copyOf(sibling, count);
            c.method = Arrays.copyOf(method, count);
            c.calls = Arrays.copyOf(calls, count);
            c.time = Arrays.copyOf(time, count);
            c.cpu = Arrays.copyOf(cpu, count);
            c.exceptionExits = Arrays.copyOf(exceptionExits, count);
            c.catches = Arrays.copyOf(catches, count);
            long now = System.nanoTime();
            for (int d = 0; d < depth; d++) {
                c.time[stackNode[d]] += now - stackStart[d];
            }
            return c;
        }

        void clear() {
            Arrays.fill(calls, 0);
            Arrays.fill(time, 0);
            Arrays.fill(cpu, 0);
            Arrays.fill(exceptionExits, 0);
            Arrays.fill(catches, 0);
            long now = System.nanoTime();
            long nowCpu = cpuTime ? THREADS.getCurrentThreadCpuTime() : 0;
            Arrays.fill(stackStart, now);
            Arrays.fill(stackCpu, nowCpu);
        }
    }

    private static final List<Calls> threads = new ArrayList<Calls>();
    private static final ThreadLocal<Calls> CALLS = new ThreadLocal<Calls>() {
        protected Calls initialValue() {
            Calls c = new Calls(Thread.currentThread());
            synchronized (threads) {
                threads.add(c);
            }
            return c;
        }
    };

    static List<Calls> threads() {
        synchronized (threads) {
            return new ArrayList<Calls>(threads);
        }
    }

    public static void enter(int method) {
        Calls c = CALLS.get();
        synchronized (c) {
            c.enter(method);
        }
    }

    /** Before a return: ends the innermost call of the method and any left open above it. */
    public static void exit(int method) {
        Calls c = CALLS.get();
        synchronized (c) {
            int d = c.find(method);
            if (d >= 0) {
                c.unwind(d, false);
            }
        }
    }

    /** In the handler that rethrows what leaves the method. */
    public static void exitThrow(int method) {
        Calls c = CALLS.get();
        synchronized (c) {
            int d = c.find(method);
            if (d >= 0) {
                c.unwind(d, true);
            }
        }
    }

    /** At the start of a catch block: the calls above the method's were left by the exception. */
    public static void caught(int method) {
        Calls c = CALLS.get();
        synchronized (c) {
            int d = c.find(method);
            if (d >= 0) {
                c.unwind(d + 1, true);
                if (recording) {
                    c.catches[c.stackNode[d]]++;
                }
            }
        }
    }

    static void clearCalls() {
        for (Calls c : threads()) {
            synchronized (c) {
                c.clear();
            }
        }
    }

    // ------------------------------------------------------------------ triggers

    /** At the entry or before the returns of a method a trigger names. */
    public static void trigger(int trigger) {
        Agent.fire(trigger);
    }
}
