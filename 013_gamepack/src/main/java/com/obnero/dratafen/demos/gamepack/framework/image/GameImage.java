package com.obnero.dratafen.demos.gamepack.framework.image;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Describes an image that writes its own encoded bytes. The timestamp is returned as a String, not
 * a number.
 */
public interface GameImage {

    /** The MIME content type of the image */
    String getContentType();

    /** The textual name of the image */
    String getName();

    /** The epoch timestamp of when the image was generated */
    String getTimestamp();

    /**
     * Encodes the image into the specified OutputStream
     *
     * @param out    The OutputStream target
     * @throws IOException                 Communications error during encode writes
     * @throws GameImageEncoderException   Exception thrown per an encoder implementation
     */
    void encode(OutputStream out) throws IOException, GameImageEncoderException;

}  // End: public interface GameImage
