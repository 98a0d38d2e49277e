/*
 * Stand-in for the JDK-internal JPEG codec API (com.sun.image.codec.jpeg), which later JDKs dropped.
 * Only the quality setting that the gamepack's JPEG encoder calls.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    private float quality = 0.75f;

    JPEGEncodeParam() {
    }

    /**
     * Sets the compression quality, from 0 (smallest) to 1 (best). The baseline flag is accepted and
     * has no effect: javax.imageio writes baseline JPEG.
     */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = Math.max(0f, Math.min(1f, quality));
    }

    float getQuality() {
        return quality;
    }
}
