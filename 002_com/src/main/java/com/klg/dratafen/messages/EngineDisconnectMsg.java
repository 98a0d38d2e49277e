/*
 * Represents the engine's disconnect. It is either decoded from the stream as one reason byte or
 * built locally with a chosen reason and dispose flag.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class EngineDisconnectMsg extends JPMessage
{
	public static final byte NORMAL_EXIT = (byte) 0;
	public static final byte UNEXPECTED_EXIT = (byte) 1;
	
	public byte reason;
	
	public boolean dispose;
	
	public EngineDisconnectMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.ENGINE_DISCONNECT);
		// A disconnect read from the stream always sets dispose to true.
		dispose = true;
		reason = stream.readByte();
	}
	
	public EngineDisconnectMsg(byte reason, boolean dispose)
	{
		super(JPMessage.ENGINE_DISCONNECT);
		this.dispose = dispose;
		this.reason = reason;
	}
}
