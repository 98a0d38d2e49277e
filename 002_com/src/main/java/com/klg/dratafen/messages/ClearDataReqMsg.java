/*
 * Builds a clear-data request. After the header written by JPMessage.sendData, its body is a
 * declared length of 1 and a single action byte.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class ClearDataReqMsg extends JPMessage
{
	private static final int LENGTH = 1;
	public static final byte REGULAR_DATA = (byte) 0;
	public static final byte GARBAGE_DATA = (byte) 1;
	public static final byte RESEND_COVERAGE_DATA = (byte) 2;
	private byte action;

	/**
	 * The no-argument form sends REGULAR_DATA.
	 */
	public ClearDataReqMsg()
	{
		super(JPMessage.CLEAR_DATA);
		action = REGULAR_DATA;
	}
	
	public ClearDataReqMsg(byte action)
	{
		super(JPMessage.CLEAR_DATA);
		this.action = action;
	}
	
	public void writeRest(JPDataOutputStream stream) throws IOException
	{
		stream.writeShort(LENGTH);
		stream.writeByte(action);
	}
}
