package com.obnero.dratafen.demos.gamepack.framework.image;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the encoders: a Component is painted into an image first, and every image is written
 * by the subclass's saveImage.
 */
public abstract class AbstractGameImageEncoder implements GameImageEncoder {

    /**
     * Encodes an image and writes it to the output stream.
     *
     * @param img the image to be encoded
     * @param out where to write to
     * @throws IOException                 Communications error during encode writes
     * @throws GameImageEncoderException   when the image cannot be encoded
     */
    public abstract void saveImage(Image img, OutputStream out) throws IOException, GameImageEncoderException;

    public void encode(Component comp, OutputStream out) throws IOException, GameImageEncoderException {
        if (comp == null)
            error("Image encoding error: Component is NULL.");

        BufferedImage image = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        comp.paint(g);
        g.dispose();
        saveImage(image, out);
    }

    public void encode(Image image, OutputStream out) throws IOException, GameImageEncoderException {
        saveImage(image, out);
    }

    /**
     * Reports an encoding error. It always throws, so callers do not go on after it.
     *
     * @param msg the error message
     * @throws GameImageEncoderException always
     */
    protected void error(String msg) throws GameImageEncoderException {
        throw new GameImageEncoderException(msg);
    }

}  // end: class AbstractGameImageEncoder
