/*
 * Builds a sort request whose body is a declared length of 1 and one criterion byte.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class MDGMSortReqMsg extends JPMessage
{
	private static final int LENGTH = 1;

	private final byte sortCriterion;

	public MDGMSortReqMsg(int i)
	{
		super(JPMessage.MD_GM_SORT);
		// The cast keeps only the low 8 bits of the argument; for example, 258 is sent as 2.
		sortCriterion = (byte) i;
	}

	public void writeRest(JPDataOutputStream stream) throws IOException
	{
		stream.writeShort(LENGTH);
		stream.writeByte(sortCriterion);
	}
}
