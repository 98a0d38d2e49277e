/*
 * Stand-in for the maker's com.klg.jclass.util.swing.encode.PNGEncoder (a separately sold
 * library): PNG output through javax.imageio.
 */
package com.klg.jclass.util.swing.encode;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

public class PNGEncoder implements Encoder {

    public void encode(Image image, OutputStream output) throws IOException, EncoderException {
        saveImage(image, output);
    }

    public void encode(Component component, OutputStream output) throws IOException, EncoderException {
        JCEncodeComponent.write(JCEncodeComponent.paint(component, true), "png", output);
    }

    /** Writes the image as PNG. */
    public void saveImage(Image image, OutputStream output) throws IOException, EncoderException {
        JCEncodeComponent.write(JCEncodeComponent.toBufferedImage(image, true), "png", output);
    }
}
