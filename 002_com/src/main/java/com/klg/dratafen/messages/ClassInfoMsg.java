/*
 * Decodes a class-info message, reading id, size, name and source in that fixed order, so size
 * comes before the two strings.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class ClassInfoMsg extends JPMessage
{
	public long id;
	public String name;
	public String source;
	public int size;
	
	public ClassInfoMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.CLASS_INFO);
		id = stream.readLong();
		size = stream.readInt();
		name = stream.readString();
		source = stream.readString();
		// A source that does not end in .java is set to null, so callers see either a .java name
		// or null.
		if(source != null)
		{
			if(!source.endsWith(".java"))
				source = null;
		}
	}
	
	public String toString()
	{
		return "Class " + id + ":: " + name;
	}
}
