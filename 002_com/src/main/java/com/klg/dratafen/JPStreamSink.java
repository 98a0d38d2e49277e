package com.klg.dratafen;

/*
 * An interface for objects that accept the output destined for the described
 * OutputStreams.
 * StreamIndex is provided to allow multiplexing of various streams into one
 * input interface. It is not required to use it.
 */

public interface JPStreamSink {
    /**
     * Values returned by getStorageMethod. They pick the store overload the reader calls;
     * PRINT_STRING calls none.
     */
    final static int STORE_CHARACTER             = 0;
    final static int STORE_CHARACTER_ARRAY       = 1;
    final static int STORE_STRING                = 2;
    final static int PRINT_STRING                = 3;

    int  getStorageMethod();
    void store(char b, int streamIndex);
    void store(char[] buf, int length, int streamIndex);
    void store(String line, int streamIndex);
}
