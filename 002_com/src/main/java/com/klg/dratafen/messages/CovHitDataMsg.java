/*
 * Decodes coverage hit data: an unsigned 16-bit record count followed by that many records of
 * three longs each. Each record becomes one MethodHitData holding an id, a hit-line count and a
 * hit-catch-line count.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class CovHitDataMsg extends JPMessage
{
	public static class MethodHitData
	{
		public long id;
		public long numHitLines;
		public long numHitCatchLines;

		public MethodHitData(long id, long numHitLines, long numHitCatchLines)
		{
			this.id = id;
			this.numHitLines = numHitLines;
			this.numHitCatchLines = numHitCatchLines;
		}
	}
	
	public MethodHitData[] methodData;

	public CovHitDataMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.COV_HIT_DATA);
		// The unsigned read keeps the count in 0..65535, and zero yields an empty array; for
		// example, a count of 2 reads six longs.
		int length = stream.readUnsignedShort();
		methodData = new MethodHitData[length];
		for(int i=0; i<length; i++)
		{
			long id = stream.readLong();
			long numHitLines = stream.readLong();
			long numHitCatchLines = stream.readLong();
			methodData[i] = new MethodHitData(id, numHitLines, numHitCatchLines);
		}
	}
}
