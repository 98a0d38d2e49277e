package com.obnero.dratafen.demos.gamepack.framework.image.encoder.jpeg;

import com.obnero.dratafen.demos.gamepack.framework.image.AbstractGameImageEncoder;
import com.obnero.dratafen.demos.gamepack.framework.image.GameImageEncoderException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * GameImageEncoder that has the capability of 
 * encoding the image into a JPEG format and save it to
 * an output stream. 
 *
 */
public class JPEGGameImageEncoder extends AbstractGameImageEncoder{

    /**
     * The quality of the image when encoding the image.
     * (Range: 0 to 1)
     */
    public float quality = 1;     // best quality by default

    /**
     * Encodes an image and save it to the output stream.
     * 
     * @param img the image to be encoded
     * @param ofile where to output to.
     * 
     * @exception GameImageEncoderException when encoding 
     *                the image encounters an error.
     */
    public void saveImage (Image img, OutputStream ofile)
                  throws IOException, GameImageEncoderException {

		if (img == null)
			error ("JPEG encoding error: Image is NULL.");

		/* Images that are not BufferedImages, or that carry an alpha
		 * channel (such as TYPE_INT_ARGB), are drawn to an RGB BufferedImage
		 * before encoding.
		 */
		BufferedImage bi;
		if ((img instanceof BufferedImage) && 
		       !((BufferedImage) img).getColorModel().hasAlpha()) {

			bi = (BufferedImage) img;

		} else {
			bi = new BufferedImage (img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);

			Graphics2D biGC = bi.createGraphics();
			biGC.drawImage (img, 0, 0, null);
			biGC.dispose();
		}

		try {
	        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(ofile);
			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(bi);
			param.setQuality(quality, false);
			encoder.setJPEGEncodeParam(param);
	        encoder.encode(bi);

		} catch (Exception e) {
			error (new StringBuffer().append ("JPEG encoding error : ").append (e.getMessage()).toString());
			e.printStackTrace();
		}
	}


	/**
	 * Gets the quality of the image when encoding the image.
	 * @return quality value
	 */
	public float getQuality() {
		return quality;
	}


	/**
	 * Sets the quality of the image when encoding the image.
	 * @param qlty quality value
	 */
	public void setQuality (float qlty) {

		if (qlty <0) qlty = 0F;
		else if (qlty > 1) qlty = 1F;

		quality = qlty;
	}

}
