/*
 * Forwards each public method to the same-named private native method of the loaded "profiler"
 * library and returns its boolean unchanged.
 */
package com.obnero.dratafen.profiler.api;

class JPPerformanceAPIImpl extends JPPerformanceAPI {
    protected JPPerformanceAPIImpl () throws UnsatisfiedLinkError {
        super();
        // Loading here makes construction throw UnsatisfiedLinkError when the library is absent,
        // which the getInstance factory catches to fall back to the no-op class.
        System.loadLibrary("profiler");
    }
    public boolean clear() {
        return Clear();
    }
    public boolean save(String outputPath) {
        return Save(outputPath);
    }
    public boolean isRunning() {
        return IsRunning();
    }
    public boolean requestGC() {
        return RequestGC();
    }
    public boolean startUseCase() {
        return StartUseCase();
    }
    /**
     * The argument is the use case description and is passed unchanged to the native call.
     */
    public boolean finishUseCase(String outputPath) {
        return FinishUseCase(outputPath);
    }


    private native boolean Clear();
    private native boolean IsRunning();
    private native boolean Save(String outputPath);
    private native boolean RequestGC();
    private native boolean StartUseCase();
    private native boolean FinishUseCase(String description);
}
