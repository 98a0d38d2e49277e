package com.klg.commonconsole.connection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The input stream of a connection to a profiling agent.  Besides the
 * big-endian values of <code>DataInputStream</code> it reads the strings
 * and unsigned 32-bit values that the agent sends.
 *
 * @see JPDataOutputStream
 */
public class JPDataInputStream extends DataInputStream {

    public JPDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * Read a string written by {@link JPDataOutputStream#writeString(String)}:
     * an unsigned 16-bit length, then one byte a character (ISO-8859-1).
     * The length {@link JPDataOutputStream#NULL_STRING} stands for
     * <code>null</code>.
     */
    public String readString() throws IOException {
        int length = readUnsignedShort();
        if (length == JPDataOutputStream.NULL_STRING) return null;

        byte[] bytes = new byte[length];
        readFully(bytes);
        return new String(bytes, "ISO-8859-1");
    }

    /**
     * Read an unsigned 32-bit value.
     */
    public long readUnsignedInt() throws IOException {
        return readInt() & 0xFFFFFFFFL;
    }

    /**
     * Get the stream this one reads from, for raw blocks of data.
     */
    public InputStream getInputStream() {
        return in;
    }
}
