/*
 * Marks a frame-end condition raised because an item would not fit. Only the constructor that
 * takes a Render records the offending item, so every other constructor leaves it null.
 */
package com.klg.jclass.sreport;

import com.klg.jclass.sreport.render.Render;

public class ObjectWillNotFitException extends EndOfFrameException
{
	protected Render offendingItem = null;

	public ObjectWillNotFitException() 
	{
		super();
	}

	public ObjectWillNotFitException(String s)
	{
		super(s);
	}

	public ObjectWillNotFitException(JCFlowInfo info, String reason)
	{
		super(info, reason);
	}

	public ObjectWillNotFitException(JCFlowInfo info, Render item, String reason)
	{
		super(info, reason);
		offendingItem = item;
	}

	public Render getOffendingItem()
	{
		return offendingItem;
	}
}
