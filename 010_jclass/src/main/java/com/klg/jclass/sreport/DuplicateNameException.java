package com.klg.jclass.sreport;

/**
 * Thrown to indicate that an attempt has been made to apply an object's name to
 * another element within a container/parent.
 */

public class DuplicateNameException extends RuntimeException
{

    /**
     * These are both null when the exception is built with the message-only constructor.
     */
    public Object newObject = null;
    public Object oldObject = null;

    public DuplicateNameException(String s)
    {
	super(s);
    }

    public DuplicateNameException(Object newObject, Object oldObject, String s)
    {
	super(s);
	this.newObject = newObject;
	this.oldObject = oldObject;
    }

}
