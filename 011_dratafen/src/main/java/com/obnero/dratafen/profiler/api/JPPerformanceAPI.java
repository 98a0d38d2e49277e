package com.obnero.dratafen.profiler.api;

import com.obnero.dratafen.api.DrataFenAPI;

public abstract class JPPerformanceAPI extends DrataFenAPI {

    /**
     * Returns one shared instance, created on the first call; later calls reuse it even if the
     * profiler starts running afterwards.
     */
    public static JPPerformanceAPI getInstance() {
        if(api_instance == null) {
            try {
                api_instance = new JPPerformanceAPIImpl();
                // Fall back to the no-op implementation when the native library
                // loads but the profiler itself isn't running.
                if (!api_instance.isRunning()) {
                    api_instance = new JPPerformanceNopAPIImpl();
                }
            } catch(java.lang.UnsatisfiedLinkError error) {
                api_instance = new JPPerformanceNopAPIImpl();
            }
        }
        return api_instance;
    }

    public abstract boolean clear();
    public abstract boolean requestGC();

    private static JPPerformanceAPI api_instance = null;
}
