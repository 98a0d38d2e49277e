/*
 * Callback invoked whenever the shared color scale's colors or gradation change.
 */
package com.klg.dratafen;

import java.util.EventListener;

public interface JPColorScaleListener extends EventListener {
    public void colorScaleChanged();
}
