package com.klg.jclass.sreport.ttf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole font file into memory.
 */
public class FontFileReader {
    protected byte[] data;

    /**
     * Reads the stream to its end and closes it; length is the expected size, or -1 if unknown.
     */
    public FontFileReader(InputStream in, int length) throws IOException {
	if (in == null)
	    throw new IOException("font file not found");
	ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.max(length, 32));
	try {
	    in.transferTo(buf);
	} finally {
	    in.close();
	}
	data = buf.toByteArray();
    }

    public byte[] getAllBytes() {
	return data;
    }
}
