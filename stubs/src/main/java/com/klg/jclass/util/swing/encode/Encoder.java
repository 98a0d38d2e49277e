/*
 * Stand-in for the maker's com.klg.jclass.util.swing.encode.Encoder (a separately sold library):
 * writes an image or a component to a stream in one format.
 */
package com.klg.jclass.util.swing.encode;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {

    public void encode(Image image, OutputStream output) throws IOException, EncoderException;

    public void encode(Component component, OutputStream output) throws IOException, EncoderException;
}
