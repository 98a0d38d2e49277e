/*
 * Part of the stand-in for the native profiling agent (see Agent): deadlock detection of a
 * performance analysis run with -jp_detect_deadlocks=true. Once a second it asks the JVM for
 * threads deadlocked on monitors or ownable synchronizers (ThreadMXBean.findDeadlockedThreads)
 * and sends each new deadlock as the profiler's deadlock messages (FORMATTED_DATA of kind 3): the
 * deadlock, its causing threads (the cycle of threads waiting on each other) with their stack
 * traces and the end of the deadlock; then each thread that waits on it, directly or through
 * another (an affected thread), with its stack trace, also when it comes to wait later.
 */
package com.klg.dratafen.standin.agent;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Deadlocks {

    /** The first six characters of each message code; the console reads the rest. */
    private static final String CODE = "jp_dl_";
    private static final int VERSION = 1;

    private final ThreadMXBean mx = ManagementFactory.getThreadMXBean();
    /** The deadlock of each thread sent, causing or affected. */
    private final Map<Long, Integer> sent = new HashMap<Long, Integer>();
    private int nextId = 1;

    /** Sends the deadlocks and affected threads found since the last call, if a console is there. */
    void check(Session session) {
        if (mx.findDeadlockedThreads() == null) {
            return;
        }
        Map<Long, ThreadInfo> threads = new HashMap<Long, ThreadInfo>();
        for (ThreadInfo t : mx.dumpAllThreads(false, false)) {
            threads.put(t.getThreadId(), t);
        }
        for (ThreadInfo t : threads.values()) {
            List<ThreadInfo> cycle = sent.containsKey(t.getThreadId()) ? null : cycle(t, threads);
            if (cycle != null) {
                if (!session.formatted(3, VERSION, CODE + "deadlock", nextId, cycle.size())) {
                    return;
                }
                int id = nextId++;
                for (ThreadInfo c : cycle) {
                    session.formatted(3, VERSION, CODE + "causing_thread", c.getThreadName(), c.getThreadId(),
                                      c.getLockOwnerName(), c.getLockOwnerId());
                    trace(session, c);
                    sent.put(c.getThreadId(), id);
                }
                session.formatted(3, VERSION, CODE + "end_deadlock");
            }
        }
        // the threads waiting on those sent, those nearer to the deadlock first
        for (boolean more = true; more;) {
            more = false;
            for (ThreadInfo t : threads.values()) {
                Integer id = sent.get(t.getLockOwnerId());
                if (id != null && !sent.containsKey(t.getThreadId())) {
                    if (!session.formatted(3, VERSION, CODE + "affected_thread", id, t.getThreadName(), t.getThreadId(),
                                           t.getLockOwnerName(), t.getLockOwnerId())) {
                        return;
                    }
                    trace(session, t);
                    sent.put(t.getThreadId(), id);
                    more = true;
                }
            }
        }
    }

    /** The cycle of lock owners that t is in, from t on; null if it is in none. */
    private static List<ThreadInfo> cycle(ThreadInfo t, Map<Long, ThreadInfo> threads) {
        List<ThreadInfo> cycle = new ArrayList<ThreadInfo>();
        for (ThreadInfo u = t; u != null && cycle.size() <= threads.size(); u = threads.get(u.getLockOwnerId())) {
            if (u == t && !cycle.isEmpty()) {
                return cycle;
            }
            cycle.add(u);
        }
        return null;
    }

    private static void trace(Session session, ThreadInfo t) {
        StackTraceElement[] frames = t.getStackTrace();
        if (frames.length == 0) {
            session.formatted(3, VERSION, CODE + "no_trace");
            return;
        }
        session.formatted(3, VERSION, CODE + "trace");
        for (StackTraceElement f : frames) {
            String method = f.getClassName() + "." + f.getMethodName();
            if (f.getLineNumber() >= 0) {
                session.formatted(3, VERSION, CODE + "line_frame", method, f.getLineNumber());
            }
            else {
                session.formatted(3, VERSION, CODE + "frame", method);
            }
        }
        session.formatted(3, VERSION, CODE + "end_trace");
    }
}
