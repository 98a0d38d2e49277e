/*
 * Decodes a message made of a severity, a pattern string and typed parameters, then fills the
 * pattern with java.text.MessageFormat so that toString returns the finished text. Constructors
 * that take a stream call readParameters. It reads the parameter count, a length that it discards,
 * and then each type-tagged parameter in order. The severity-and-text constructor skips the stream
 * and stores the text exactly as given.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

public class FormattedMsg extends JPMessage
{
	// severity vals
	public static final byte SEVERITY_WARNING = (byte) 3;
	public static final byte SEVERITY_ERROR = (byte) 2;
	public static final byte SEVERITY_FATAL = (byte) 1;
	
	// parameter types
	public static final byte STRING_TYPE = (byte) 1;
	public static final byte INT_TYPE = (byte) 2;
	public static final byte LONG_TYPE = (byte) 3;
	public static final byte DATETIME_TYPE = (byte) 4;
	
	public byte severity;
	public String formattedMsg;
	protected Object[] parameters;
	
	public FormattedMsg()
	{
			
	}
	
	public FormattedMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.FORMATTED_DATA);
		severity = stream.readByte();
		
		String formattedMsg = stream.readString();
		readParameters(stream, formattedMsg);
	}
	
	/**
	 * Unlike the stream-only constructor, this one keeps the default NOVALUE type and takes both
	 * severity and pattern from the caller.
	 */
	public FormattedMsg(JPDataInputStream stream, byte severity, String formattedMsg) throws IOException
	{
		this.severity = severity;
		readParameters(stream, formattedMsg);	
	}
	
	public FormattedMsg(byte severity, String formattedMsg)
	{
		this.severity = severity;
		this.formattedMsg = formattedMsg;
	}

	public void readParameters(JPDataInputStream stream, String formattedMessage) throws IOException
	{
		String finalFormattedMessage = formattedMessage;
		boolean doFormat = true;
		
		// With a null pattern the parameters are still read off the stream, but formatting is
		// skipped and formattedMsg ends up null.
		if(finalFormattedMessage == null)
		{		
			finalFormattedMessage = formattedMessage;
			doFormat = false;
		}

		// The count is read as a signed byte. Zero skips parameter decoding and formatting, so the
		// pattern is kept exactly as written, braces included.
		int numParameters = stream.readByte();	

		/* length */ stream.readUnsignedShort();
			
		if(numParameters != 0)
		{
			parameters = new Object[numParameters];

			for(int x = 0; x < numParameters; x++)
			{
				byte paramType = stream.readByte();
				// A type byte that matches no case reads nothing more and leaves that slot null.
				switch (paramType)
				{
					case STRING_TYPE:
					{
						parameters[x] = stream.readString();
						break;
					}
					case INT_TYPE:
					{
						int intval = stream.readInt();
						parameters[x] = new Integer(intval);
						break;
					}
					case LONG_TYPE:
					{
						long longval = stream.readLong();
						parameters[x] = new Long(longval);
						break;
					}
					case DATETIME_TYPE:
					{
						long longval = stream.readLong();
						// For example, 1,500,000,000 ns becomes 1,500, the millisecond count
						// java.util.Date takes.
						longval=longval/1000000; //convert from nanoseconds to milliseconds
						parameters[x] = new Date(longval);	
					}			
				}
			}
				
			if(doFormat)
				finalFormattedMessage = MessageFormat.format(finalFormattedMessage, parameters);
		}
		formattedMsg=finalFormattedMessage;
	}
	
	
	public String toString()
	{	
		
		return formattedMsg;
	}
}
