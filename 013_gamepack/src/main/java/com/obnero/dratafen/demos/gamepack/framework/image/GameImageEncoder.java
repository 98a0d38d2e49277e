package com.obnero.dratafen.demos.gamepack.framework.image;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes either a Component or an already built Image. Each write goes to the given stream, and
 * errors specific to the encoder are reported as GameImageEncoderException.
 */
public interface GameImageEncoder {

    /**
     * Encodes the specified Component into the specified OutputStream
     *
     * @param comp   The AWT Component to be encoded
     * @param out    The target to encode the image into
     * @throws IOException                 Communications error during encode writes
     * @throws GameImageEncoderException   Exception thrown per an encoder implementation
     */
    public void encode(Component comp, OutputStream out) throws IOException, GameImageEncoderException;

    /**
     * Encodes the specified Image object into the specified OutputStream
     *
     * @param image  The AWT Image to be encoded
     * @param out    The target to encode the image into
     * @throws IOException                 Communications error during encode writes
     * @throws GameImageEncoderException   Exception thrown per an encoder implementation
     */
    public void encode(Image image, OutputStream out) throws IOException, GameImageEncoderException;

}  // end: interface GameImageEncoder
