/*
 * Each performance and heap call goes through a getInstance object, while coverage is queried
 * through static methods. All of them are checked in a JVM started without the agent.
 */
package com.obnero.dratafen.api;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.obnero.dratafen.coverage.api.JPCoverageAPI;
import com.obnero.dratafen.memorydebugger.api.JPHeapAPI;
import com.obnero.dratafen.profiler.api.JPPerformanceAPI;

/** Without a profiling agent in the JVM every call of the in-program API answers false. */
public class NoAgentApiTest {
    @Test
    public void everyApiAnswersFalseWithoutAnAgent() {
        JPPerformanceAPI perf = JPPerformanceAPI.getInstance();
        assertFalse(perf.isRunning());
        assertFalse(perf.save("x"));
        assertFalse(perf.clear());
        JPHeapAPI heap = JPHeapAPI.getInstance();
        assertFalse(heap.isRunning());
        assertFalse(heap.requestGC());
        assertFalse(JPCoverageAPI.isRunning());
        assertFalse(JPCoverageAPI.save("x"));
    }
}
