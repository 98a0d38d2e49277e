package com.klg.dratafen;

public class JPStringBufferStreamSink implements JPStreamSink
{
    protected StringBuffer _buffer = new StringBuffer();
    private int _storageMethod = STORE_STRING;

    public int getStorageMethod()
    {
        return _storageMethod;
    }

    public void setStorageMethod(int value)
    {
        _storageMethod = value;
    }

    /**
     * Store a char.
     * @param ch character to store
     * @param streamIndex the index of the stream the character came from
     */
    public void store(char ch, int streamIndex)
    {
        // streamIndex and the storage method are not consulted; every store appends to the one
        // buffer in call order.
        _buffer.append(ch);
    }

    /**
     * Store a String.
     * @param s string to store
     * @param streamIndex the index of the stream the string came from
     */
    public void store(String s, int streamIndex)
    {
        _buffer.append(s);
    }

    /**
     * Store a char array, starting at its first element.
     * @param text text to store
     * @param count how many elements of the text to store
     * @param streamIndex not used
     */
    public void store(char[] text, int count, int streamIndex)
    {
        // Always copies from index 0; count must not exceed text.length.
        _buffer.append(text, 0, count);
    }

    public String toString()
    {
        return _buffer.toString();
    }
}
