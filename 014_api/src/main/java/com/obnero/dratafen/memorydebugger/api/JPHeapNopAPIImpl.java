/*
 * Returns false from every operation and loads nothing, so callers get a plain failure result when
 * the native agent is missing or not running.
 */
package com.obnero.dratafen.memorydebugger.api;

/**
 * No-op implementation used when the native agent is unavailable.
 */
class JPHeapNopAPIImpl extends JPHeapAPI {

    protected JPHeapNopAPIImpl() {
    }

    public boolean save(String path) {
        return false;
    }

    public boolean save(String path, boolean clear_after_save) {
        return false;
    }

    /**
     * A false here matches the check getInstance makes before choosing this class.
     */
    public boolean isRunning() {
        return false;
    }

    public boolean startUseCase() {
        return false;
    }

    public boolean startUseCase(boolean clear_flag) {
        return false;
    }

    public boolean finishUseCase(String name) {
        return false;
    }

    public boolean finishUseCase(String usecase_name, boolean generate_report) {
        return false;
    }

    public boolean requestGC() {
        return false;
    }
}
