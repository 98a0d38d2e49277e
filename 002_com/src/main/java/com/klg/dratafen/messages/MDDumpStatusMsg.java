/*
 * Decodes a heap-dump progress message holding one status byte. getStatus exposes it for
 * comparison with the STATUS_ constants, and toString shows the raw byte.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class MDDumpStatusMsg extends JPMessage
{
	/**
	 * A status byte not listed here is stored and returned unchanged.
	 */
	public static final byte STATUS_REQUESTING_HEAPDUMP = (byte) 0;
	public static final byte STATUS_READING_HEAP = (byte) 1;
	public static final byte STATUS_WRITING_SNAPSHOT = (byte) 8;
	public static final byte STATUS_SNAPSHOT_COMPLETE = (byte) 9;
	
	private byte status;
	
	public MDDumpStatusMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.MD_DUMP_STATUS);
		status = stream.readByte();
	}

	public byte getStatus()
	{
		return status;	
	}
	
	public String toString()
	{
		return "HEAP_SNAPSHOT_STATUS_MSG id=" + status;
	}
}
