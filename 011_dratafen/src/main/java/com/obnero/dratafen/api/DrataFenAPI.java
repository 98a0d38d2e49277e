/*
 * Abstract contract for starting and finishing a profiled use case, saving output to a path, and
 * reporting running state.
 */
package com.obnero.dratafen.api;

public abstract class DrataFenAPI {

    protected DrataFenAPI() {
        super();
    }

    public abstract boolean startUseCase();
    public abstract boolean finishUseCase(String description);
    public abstract boolean save(String output_path);
    public abstract boolean isRunning();
}
