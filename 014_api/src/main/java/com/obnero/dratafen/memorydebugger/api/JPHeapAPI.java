package com.obnero.dratafen.memorydebugger.api;

import com.obnero.dratafen.api.DrataFenAPI;

/**
 * The JPHeapAPI object is a singleton giving the running application access
 * to the memory debugger agent.
 */
public abstract class JPHeapAPI extends DrataFenAPI {

    /**
     * Stays null until the first getInstance call, then holds whichever implementation that call
     * picked.
     */
    private static JPHeapAPI api_instance = null;

    /**
     * Returns the unique <code>JPHeapAPI</code> instance for this package.
     * This will create
     * the instance if it previously does not exist. If the agent is not loaded or
     * there was some problem with the native library for this particular platform, a no-op
     * instance will be returned to avoid problems caused by an inability to load
     * the library.
     */
    public static JPHeapAPI getInstance() {
        if (api_instance == null) {
            try {
                api_instance = new JPHeapAPIImpl();
                // A loaded library whose agent is not running is swapped for the no-op so every
                // later call returns false.
                if (!api_instance.isRunning()) {
                    api_instance = new JPHeapNopAPIImpl();
                }
            } catch (UnsatisfiedLinkError uler) {
                // Only a failed library load is caught; any other error from construction reaches
                // the caller.
                api_instance = new JPHeapNopAPIImpl();
            }
        }
        return api_instance;
    }

    public abstract boolean startUseCase(boolean clear_flag);

    public abstract boolean finishUseCase(String usecase_name, boolean generate_report);

    public abstract boolean requestGC();

    public abstract boolean save(String path, boolean clear_after_save);

}
