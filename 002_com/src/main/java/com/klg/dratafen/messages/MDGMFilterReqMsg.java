/*
 * Builds a request carrying a filter string and a filter-type byte, either CLASS_FILTER or
 * ALLOCATING_METHOD_FILTER. writeRest writes the body length, then the type, then the string.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class MDGMFilterReqMsg extends JPMessage
{
	public static final byte CLASS_FILTER = 0;
	public static final byte ALLOCATING_METHOD_FILTER = 1;
	
	private final String filter;
	private final byte filterType;

	public MDGMFilterReqMsg(String filter, byte filterType)
	{
		super(JPMessage.MD_GM_FILTER);
		this.filter = filter;
		this.filterType = filterType;
	}

	public String toString()
	{
		return filter + ", " + "type=" + filterType;
	}
	
	public void writeRest(JPDataOutputStream stream) throws IOException
	{
		// The declared length is the string's char count plus 3; for example, the filter "Foo"
		// declares 6.
		stream.writeShort(filter.length() + 3);
		stream.writeByte(filterType);
		stream.writeString(filter);
	}
}
