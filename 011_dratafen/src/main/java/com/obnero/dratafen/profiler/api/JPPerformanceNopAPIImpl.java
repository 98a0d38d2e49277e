/*
 * Fallback when the native library fails to load or isn't running; every operation does nothing
 * and returns false.
 */
package com.obnero.dratafen.profiler.api;

class JPPerformanceNopAPIImpl extends JPPerformanceAPI {
    protected JPPerformanceNopAPIImpl () {
        super();
    }
    public boolean clear() {
        return false;
    }
    public boolean save(String outputPath) {
        return false;
    }
    /**
     * Returning false matches the running check getInstance uses.
     */
    public boolean isRunning() {
        return false;
    }
    public boolean requestGC() {
        return false;
    }
    public boolean startUseCase() {
        return false;
    }
    public boolean finishUseCase(String outputPath) {
        return false;
    }
}
