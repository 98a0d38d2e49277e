/*
 * Decodes a method-info message, reading method id, class id, name and signature in that fixed
 * order.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class MethodInfoMsg extends JPMessage
{
	public long method_id;
	public long class_id;
	public String name;
	public String signature;
	
	public MethodInfoMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.METHOD_INFO);
		method_id = stream.readLong();
		class_id = stream.readLong();
		name = stream.readString();
		signature = stream.readString();
	}
}
