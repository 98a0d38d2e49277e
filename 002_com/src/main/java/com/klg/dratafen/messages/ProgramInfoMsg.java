package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class ProgramInfoMsg extends JPMessage
{
	public long startTime;
	public String name;
	
	public ProgramInfoMsg(JPDataInputStream stream) throws IOException
	{
		// NOTE: NULL is a perfectly legal value for:
		// String name
		super(JPMessage.PROGRAM_INFO);
		startTime = stream.readLong(); 
		name = stream.readString();
	}
}
