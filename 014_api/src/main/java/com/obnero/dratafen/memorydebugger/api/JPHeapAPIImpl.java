/*
 * Forwards each public call to a private native method in the "memorydebugger" library, passing
 * the flags through unchanged. The one-argument overloads fix the flag to true.
 */
package com.obnero.dratafen.memorydebugger.api;

/**
 * Provides access to callbacks to a native implementation that generate DrataFen native
 * events within the JVM.
 */

class JPHeapAPIImpl extends JPHeapAPI{

    /**
     * When the library cannot be loaded, construction fails with UnsatisfiedLinkError, and
     * getInstance catches this to fall back to the no-op instance.
     */
    protected JPHeapAPIImpl() throws UnsatisfiedLinkError {
        System.loadLibrary("memorydebugger");
    }

    public boolean save(String path) {
        return Save(path, true);
    }

    public boolean save(String path, boolean clear_after_save) {
        return Save(path, clear_after_save);
    }

    /**
     * getInstance replaces this instance with the no-op one when this returns false.
     */
    public boolean isRunning() {
        return IsRunning();
    }

    public boolean startUseCase() {
        return StartUseCase(true);
    }

    public boolean startUseCase(boolean clear_flag) {
        return StartUseCase(clear_flag);
    }


    public boolean finishUseCase(String name) {
        return FinishUseCase(name, true);
    }

    public boolean finishUseCase(String usecase_name, boolean generate_report) {
        return FinishUseCase(usecase_name, generate_report);
    }

    public boolean requestGC() {
        return RequestGC();
    }

    /**
     * These are bound to symbols in the loaded library; a missing symbol throws
     * UnsatisfiedLinkError when called.
     */
    native private boolean IsRunning();
    native private boolean Save(String path, boolean clear_after_save);
    native private boolean StartUseCase(boolean clear_flag);
    native private boolean FinishUseCase(String usecase_name, boolean generate_report);
    native private boolean RequestGC();

}
