package com.dratafen.datasource.session;

/**
 * Raised when a snapshot file cannot be read, written or queried.
 */
public class SnapshotSessionException extends Exception
{
    /**
     * Constructor
     * @param message the exception message
     */
    public SnapshotSessionException (String message)
    {
        super(message);
    }

    /**
     * Constructor
     * @param message the exception message
     * @param cause the underlying failure
     */
    public SnapshotSessionException (String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Returns the message of the innermost cause that has one, else this exception's message.
     * @return the deepest known message
     */
    public String getDeepestKnownMessage ()
    {
        String message = getMessage();
        for (Throwable t = getCause(); t != null; t = t.getCause()) {
            if (t.getMessage() != null) {
                message = t.getMessage();
            }
        }
        return message != null ? message : toString();
    }
}
