/*
 * Stand-in for the maker's com.klg.jclass.util.swing.encode.JCEncodeComponent (a separately sold
 * library): paints a component off-screen and writes it as JPEG or PNG through javax.imageio.
 */
package com.klg.jclass.util.swing.encode;

import com.klg.jclass.util.swing.encode.resources.LocaleBundle;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class JCEncodeComponent {

    /** An output format. */
    public static class Encoding {
        protected String format;
        protected boolean alpha;

        protected Encoding(String format, boolean alpha) {
            this.format = format;
            this.alpha = alpha;
        }

        public String toString() {
            return format;
        }
    }

    public static final Encoding JPEG = new Encoding("jpeg", false);
    public static final Encoding PNG = new Encoding("png", true);

    /** Paints the component at its current size and writes it to the file. */
    public static void encode(Encoding encoding, Component component, File file)
        throws EncoderException, IOException {
        BufferedImage img = paint(component, encoding.alpha);
        try (OutputStream out = new FileOutputStream(file)) {
            write(img, encoding.format, out);
        }
    }

    static BufferedImage paint(Component c, boolean alpha) throws EncoderException {
        if (c == null || c.getWidth() <= 0 || c.getHeight() <= 0)
            throw new EncoderException(LocaleBundle.string("Component has no size"));
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(),
            alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        if (!alpha) {
            g.setColor(c.getBackground() == null ? java.awt.Color.white : c.getBackground());
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }
        c.paint(g);
        g.dispose();
        return img;
    }

    static BufferedImage toBufferedImage(Image image, boolean alpha) throws EncoderException {
        if (image == null)
            throw new EncoderException(LocaleBundle.string("Image is null"));
        ImageIcon icon = new ImageIcon(image);
        int w = icon.getIconWidth(), h = icon.getIconHeight();
        if (w <= 0 || h <= 0)
            throw new EncoderException(LocaleBundle.string("Image has no size"));
        BufferedImage img = new BufferedImage(w, h,
            alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return img;
    }

    static void write(BufferedImage img, String format, OutputStream out)
        throws EncoderException, IOException {
        if (!ImageIO.write(img, format, out))
            throw new EncoderException(LocaleBundle.string("No writer for ") + format);
    }
}
