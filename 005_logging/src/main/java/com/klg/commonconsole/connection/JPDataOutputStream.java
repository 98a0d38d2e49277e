package com.klg.commonconsole.connection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of a connection to a profiling agent.  Besides the
 * big-endian values of <code>DataOutputStream</code> it writes strings in
 * the form {@link JPDataInputStream#readString()} reads.
 */
public class JPDataOutputStream extends DataOutputStream {

    /** The length that marks a <code>null</code> string; no characters follow it. */
    public static final int NULL_STRING = 0xFFFF;

    public JPDataOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Write a string: an unsigned 16-bit length, then the low byte of each
     * character (ISO-8859-1), so a string takes <code>length()+2</code> bytes.
     * <code>null</code> is written as the length {@link #NULL_STRING} alone.
     *
     * @throws IOException also when the string has {@link #NULL_STRING}
     *         characters or more
     */
    public void writeString(String s) throws IOException {
        if (s == null) {
            writeShort(NULL_STRING);
            return;
        }
        if (s.length() >= NULL_STRING) {
            throw new IOException("String too long: " + s.length() + " characters");
        }
        writeShort(s.length());
        writeBytes(s);
    }
}
