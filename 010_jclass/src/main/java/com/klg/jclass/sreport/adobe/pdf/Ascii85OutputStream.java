package com.klg.jclass.sreport.adobe.pdf;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class encodes the incoming bytes and writes out
 * an ASCII85 stream. 
 */
public class Ascii85OutputStream extends FilterOutputStream {
    /**
     * Holds input bytes not yet encoded. bufCount says how many, and a full group of four is
     * encoded and cleared at once.
     */
    private byte[] buffer;
    private byte[] tuple;
    private int bufCount;
    private static String EOD = "~>";
    protected static final char[] hd = new char[]{'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    private static char[] char_b = new char[2];
    private static char[] char_l = new char[16];

    public Ascii85OutputStream(OutputStream out) {
        super(out);
        buffer = new byte[4];
        tuple = new byte[5];
        bufCount = 0;
    }

    /* This writes any buffered bytes and the end-of-data marker, then frees any system resources attached to the stream.*/
    public void close() throws IOException {
        if (bufCount > 0) {
            encode(buffer, 0, bufCount);
            bufCount = 0;
        }
        // ~> is the Ascii85 end-of-data marker.
        out.write(EOD.getBytes());
        out.close();
    }

    /* This flushes the underlying stream; a pending partial group waits for close.*/
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Every group of four input bytes becomes five output characters. A trailing partial group
     * waits in buffer for the next write or flush.
     */
    public void write(byte[] bt, int off, int len) throws IOException {
        int i=0;
        if (len+bufCount >= 4) {
            // if buffer not empty
            if (bufCount > 0) {
                // read remaining bytes to buffer and write tuple
                while(bufCount < 4) {
                    // Completes the pending group from the new data first, so byte order is
                    // preserved across calls.
                    buffer[bufCount++] = bt[off+i++];
                }
                encode(buffer, 0);
                bufCount = 0;
            }
            // encode complete groups of four bytes
            while (i+3<len) {
                encode(bt, off+i);
                i += 4;
            }
        }
        // keep the remaining bytes in the buffer
        for (int j=i; j<len; j++) {
            buffer[bufCount++] = bt[off+j];
        }
    }

    public void write(byte[] bt) throws IOException {
        write(bt, 0, bt.length);
    }

    public void write(int b) throws IOException {
        buffer[bufCount++] = (byte)b;
        if (bufCount == 4) {
            encode(buffer, 0);
            bufCount = 0;
        }
    }

    /**
     * Returns a hex representation of <code>b</code>.
     * 
     * @param b a byte
     * @return the hex representation
     */
    private static String hexVal(byte b) {
        char_b[0] = hd[(b&0xF0) >> 4];
        char_b[1] = hd[b&0x0F];
        
        return new String(char_b);
    }
    
    /**
     * Returns a hex representation of <code>l</code>.
     * 
     * @param l 
     * @return the hex representation
     */
    private static String hexVal(long l) {
        char_l[0] = hd[(int)((l >> 60) & 0xFL)];
        char_l[1] = hd[(int)((l&0x0F00000000000000L) >> 56)];
        
        char_l[2] = hd[(int)((l&0x00F0000000000000L) >> 52)];
        char_l[3] = hd[(int)((l&0x000F000000000000L) >> 48)];

        char_l[4] = hd[(int)((l&0x0000F00000000000L) >> 44)];
        char_l[5] = hd[(int)((l&0x00000F0000000000L) >> 40)];

        char_l[6] = hd[(int)((l&0x000000F000000000L) >> 36)];
        char_l[7] = hd[(int)((l&0x0000000F00000000L) >> 32)];

        char_l[8] = hd[(int)((l&0x00000000F0000000L) >> 28)];
        char_l[9] = hd[(int)((l&0x000000000F000000L) >> 24)];

        char_l[10] = hd[(int)((l&0x0000000000F00000L) >> 20)];
        char_l[11] = hd[(int)((l&0x00000000000F0000L) >> 16)];

        char_l[12] = hd[(int)((l&0x000000000000F000L) >> 12)];
        char_l[13] = hd[(int)((l&0x0000000000000F00L) >> 8)];

        char_l[14] = hd[(int)((l&0x00000000000000F0L) >> 4)];
        char_l[15] = hd[(int)(l&0x000000000000000FL)];
        
        return new String(char_l);
    }
    
    private void encode(byte[] inTuple, int offset) throws IOException{
        long x = ((((long)(inTuple[offset]&0xFF))<<24) |
                (((long)(inTuple[offset+1]&0xFF))<<16) |
                (((long)(inTuple[offset+2]&0xFF))<<8 ) | 
                (((long)(inTuple[offset+3]&0xFF))));
        // An all-zero group is written as the single character z instead of five.
        if (x == 0) {
            out.write('z');
        }
        else {
            tuple = getTuple(x, tuple);
            out.write(tuple);
        }
    }

    /**
     * Final partial group: pad it with zero bytes to four, then write only len+1 characters. For
     * example, 2 bytes give 3 characters.
     */
    private void encode(byte[] inTuple, int offset, int len) throws IOException {
        long x = 0;
        for (int i=0; i<len; i++) {
            x = ((x<<8) | ((inTuple[offset+i])&0xFF));
        }
        // shift missing bytes
        for (int i=len; i<4; i++) {
            x = x<<8;
        }
        tuple = getTuple(x, tuple);
        out.write(tuple, 0, len+1);
    }
    
    private byte[] getTuple(long x, byte[] tuple) {
        // Base-85 digits, most significant in tuple[0], each offset by 33 so it falls between !
        // and u. For 2^32-1 the leading digit is 82, which stays within range.
        tuple[4] = (byte)((x%(85)) + 33); 
        tuple[3] = (byte)(((x = x/(85))%(85)) + 33);
        tuple[2] = (byte)(((x = x/(85))%(85)) + 33);
        tuple[1] = (byte)(((x = x/(85))%(85)) + 33);
        tuple[0] = (byte)((x/(85)) + 33);
        return tuple;
    }
}
