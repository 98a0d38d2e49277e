package com.klg.dratafen;

import java.util.EventListener;

/**
 * An interface called when a JPCurrent object changes
 */
public interface JPCurrentListener extends EventListener {
    /**
     * Called for each posted event, on the posting thread.
     */
    public void currentChanged(JPCurrentEvent evt);
}
