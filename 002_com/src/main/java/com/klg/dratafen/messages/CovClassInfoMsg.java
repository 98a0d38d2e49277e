/*
 * Decodes a coverage class-info message, reading class id, class name, source file and method
 * count in that fixed order.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class CovClassInfoMsg extends JPMessage
{
	public long classId;
	public String className;
	public String sourceFile;
	public int numMethods;

	public CovClassInfoMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.COV_CLASS_INFO);
		classId = stream.readLong();
		className = stream.readString();
		sourceFile = stream.readString();
		numMethods = stream.readInt();
	}
}
