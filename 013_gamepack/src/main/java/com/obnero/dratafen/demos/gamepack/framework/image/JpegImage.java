/*
 * Game image with its content type fixed to image/jpeg, whose encode writes the wrapped AWT Image
 * to the given stream. A new JPEG encoder is built for each call.
 */
package com.obnero.dratafen.demos.gamepack.framework.image;

import com.obnero.dratafen.demos.gamepack.framework.image.encoder.jpeg.JPEGGameImageEncoder;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Category;

public class JpegImage extends AbstractGameImage {

    private final static Category log = Category.getInstance(JpegImage.class.getName());

    public JpegImage(Image i, String name) {
        super(i, "image/jpeg", name);
    }

    public void encode(OutputStream out) throws IOException, GameImageEncoderException {
        // write the jpeg to the output stream
        JPEGGameImageEncoder encoder = new JPEGGameImageEncoder();
        encoder.saveImage(this.image, out);
    }
}
