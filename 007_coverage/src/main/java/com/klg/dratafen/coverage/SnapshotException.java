/*
 * Checked exception that holds a message, given directly or copied from another exception's
 * message, plus a scene text that defaults to a fixed placeholder.
 */
package com.klg.dratafen.coverage;

public class SnapshotException extends Exception
{
    private String scene = "Failure scene unavailable";
    
    public SnapshotException(String msg)
    {
        super(msg);
    }
    
    public SnapshotException(Exception cause)
    {
        super(cause.getMessage());
    }
    
    public String getScene()
    {
        return scene;
    }
}
