/*
 * Builds the console-disconnect message, whose body is a declared length of 1 followed by the
 * NORMAL_DISCONNECT byte, written after the header from JPMessage.sendData.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class ConsoleDisconnectMsg extends JPMessage
{
	public static final byte NORMAL_DISCONNECT = (byte) 0;
	public static final int LENGTH = 1;
	
	public ConsoleDisconnectMsg()
	{
		super(JPMessage.CONSOLE_DISCONNECT);
	}

	public void writeRest(JPDataOutputStream stream) throws IOException
	{
		stream.writeShort(LENGTH);
		stream.writeByte(NORMAL_DISCONNECT);
	}
}
