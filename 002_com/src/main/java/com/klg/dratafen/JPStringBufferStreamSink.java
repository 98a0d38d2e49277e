package com.klg.dratafen;

public class JPStringBufferStreamSink implements JPStreamSink
{
    protected StringBuffer _buffer = new StringBuffer();
    private int _storageMethod = 2;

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
     * @param storeType the storage type
     */
    public void store(char ch, int storeType)
    {
        // storeType and the storage method are not consulted; every store appends to the one
        // buffer in call order.
        _buffer.append(ch);
    }

    /**
     * Store a String.
     * @param s string to store
     * @param storeType the storage type
     */
    public void store(String s, int storeType)
    {
        _buffer.append(s);
    }

    /**
     * Store a char array, starting at its first element.
     * @param text text to store
     * @param count how many elements of the text to store
     * @param offset not used
     */
    public void store(char[] text, int count, int offset)
    {
        // Always copies from index 0, so offset has no effect; count must not exceed text.length.
        _buffer.append(text, 0, count);
    }

    public String toString()
    {
        return _buffer.toString();
    }
}
