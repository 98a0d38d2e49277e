/*
 * Decodes a coverage method-info message in a fixed field order: two ids, two strings, a data-type
 * byte and four ints. hasLineData then reports whether the method carries per-line coverage.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class CovMethodInfoMsg extends JPMessage
{
	/**
	 * These codes are compared against dataType, and only LINE and CONDITION count as line data.
	 */
	private static final byte NONE = (byte) 0;		// not used
	private static final byte LINE = (byte) 1;
	private static final byte METHOD = (byte) 2;
	private static final byte CONDITION = (byte) 3;
	private static final byte NATIVE = (byte) 4;

	public long methodId;
	public long classId;
	public String methodName;
	public String methodSig;
	public byte dataType;
	public int numLines;
	public int numExecutableLines;
	public int numCatch;
	public int startLine;

	public CovMethodInfoMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.COV_METHOD_INFO);
		methodId = stream.readLong();
		classId = stream.readLong();
		methodName = stream.readString();
		methodSig = stream.readString();
		dataType = stream.readByte();
		numLines = stream.readInt();
		numExecutableLines = stream.readInt();
		numCatch = stream.readInt();
		startLine = stream.readInt();
	}

	/**
	 * Returns false for METHOD, NATIVE, NONE and any other code.
	 */
	public boolean hasLineData()
	{
		return (dataType == LINE) || (dataType == CONDITION);
	}
}
