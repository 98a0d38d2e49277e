/*
 * Decodes a per-class instance table: a flag byte marking a full or partial list, an unsigned
 * 16-bit class count, then five longs per class. The five values go into five parallel arrays that
 * share one index per class.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class MDInstanceDataMsg extends JPMessage
{
	public static final byte PARTIAL_INSTANCE_LIST = (byte) 0;
	public static final byte FULL_INSTANCE_LIST = (byte) 1;	
	
	public boolean is_full_list = false;
	
	public long[] class_id = null;
	public long[] class_count = null;
	public long[] class_size = null;
	public long[] class_cmlcnt = null;
	public long[] class_cmlsize = null;
	
	public MDInstanceDataMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.MD_INSTANCE_DATA);
		// Any flag byte other than FULL_INSTANCE_LIST, including PARTIAL_INSTANCE_LIST, leaves
		// is_full_list false.
		if(stream.readByte() == FULL_INSTANCE_LIST)
			is_full_list = true;
		int numClasses = stream.readUnsignedShort();
		class_id = new long[numClasses];
		class_count = new long[numClasses];
		class_size = new long[numClasses];
		class_cmlcnt = new long[numClasses];
		class_cmlsize = new long[numClasses];
		// For each class the order is id, count, size, then the two cml values; for example, three
		// classes read fifteen longs.
		for(int i=0; i<numClasses; i++)
		{
			class_id[i]      = stream.readLong();
			class_count[i]   = stream.readLong();
			class_size[i]    = stream.readLong();
			class_cmlcnt[i]  = stream.readLong();
			class_cmlsize[i] = stream.readLong();
		}
	}
	
	public String toString()
	{
		return "INSTANCE_LIST_REPLY num_classes=" + class_id.length;
	}
}
