/*
 * Stand-in for the JDK-internal JPEG codec API (com.sun.image.codec.jpeg), which later JDKs dropped.
 * Only the members that the gamepack's JPEG encoder calls; the encoding is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

    private JPEGCodec() {
    }

    /** Returns an encoder that writes JPEG data to the given stream. */
    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
