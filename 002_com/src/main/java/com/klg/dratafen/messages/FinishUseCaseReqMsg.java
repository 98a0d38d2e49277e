/*
 * Builds a finish-use-case request whose body is a declared length of 1 and one action byte, taken
 * from the constants below.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class FinishUseCaseReqMsg extends JPMessage
{
	private static final int LENGTH = 1; 
	
	/**
	 * NO_ACTION and NO_HEAPDUMP share the value 0, so the no-argument constructor sends the same
	 * byte as NO_HEAPDUMP.
	 */
	public static final byte NO_ACTION = (byte) 0;
	
	public static final byte NO_HEAPDUMP = (byte) 0;
	public static final byte TAKE_HEAPDUMP = (byte) 1;
	
	private byte action;
	
	public FinishUseCaseReqMsg()
	{
		super(JPMessage.FINISH_USE_CASE);
		action = NO_ACTION;
	}

	public FinishUseCaseReqMsg(byte action)
	{
		super(JPMessage.FINISH_USE_CASE);
		this.action = action;
	}

	public void writeRest(JPDataOutputStream stream) throws IOException
	{
		stream.writeShort(LENGTH);
		stream.writeByte(action);
	}
}
