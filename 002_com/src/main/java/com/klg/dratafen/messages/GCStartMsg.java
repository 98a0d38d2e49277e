package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class GCStartMsg extends JPMessage
{
	public long time;
	
	public GCStartMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.GC_START);
		time = stream.readLong();
	}
}
