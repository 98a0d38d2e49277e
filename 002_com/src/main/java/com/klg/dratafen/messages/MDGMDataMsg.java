/*
 * Decodes a table of per-record allocation statistics. It reads an unsigned int into nbr_gc, then
 * an unsigned 16-bit record count, then each record as six longs. The six values go into six
 * parallel arrays, so index i across method_id, class_id, dead_count, live_count, dead_object_size
 * and dead_memory describes one record.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class MDGMDataMsg extends JPMessage
{
	public long nbr_gc = 0;
	
	private int numRecords;
	
	public long[] method_id = null;
	public long[] dead_count = null;
	public long[] live_count = null;
	public long[] class_id = null;
	public long[] dead_object_size = null;
	public long[] dead_memory = null;
	
	public MDGMDataMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.MD_GM_DATA);
		nbr_gc = stream.readUnsignedInt();
		if(nbr_gc >= 0)
		{
			numRecords = stream.readUnsignedShort();
			method_id  = new long[numRecords];
			class_id   = new long[numRecords];
			dead_count = new long[numRecords];
			live_count = new long[numRecords];
			dead_object_size = new long[numRecords];
			dead_memory = new long[numRecords];
			// Each record's fields must be read in exactly this order. For example, two records
			// consume twelve longs, filling index 0 of every array before index 1.
			for(int i=0; i<numRecords; i++)
			{
				method_id[i]         = stream.readLong();
				class_id[i]          = stream.readLong();
				dead_count[i]        = stream.readLong();
				live_count[i]		 = stream.readLong();
				dead_object_size[i]  = stream.readLong();
				dead_memory[i] 	  	 = stream.readLong();
			}
		}
	}
	
	/**
	 * Reports the record count as the length of class_id.
	 */
	public String toString()
	{
		return "MD_GM_DATA num_hotspots=" + class_id.length;
	}
}
