/*
 * Decodes a runtime-metrics message from the stream: a timestamp, a one-byte count, then that many
 * long values. The getters read those values by fixed index: total memory, free memory, loaded
 * class count, GC count and GC time.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class BasicRuntimeMetricsMsg extends JPMessage
{
	/**
	 * These are fixed positions in metricData. A getter whose index is at or beyond numMetrics
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final int TOTAL_MEMORY = 0;
	private static final int FREE_MEMORY = 1;
	private static final int LOADED_CLASS_COUNT = 2;
	private static final int GC_COUNT = 3;
	private static final int GC_TIME = 4;

	
	public long time;
	public int numMetrics;
	public long[] metricData;
	
	public BasicRuntimeMetricsMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.BASIC_RUNTIME_METRICS);
		time = stream.readLong();
		numMetrics = stream.readUnsignedByte();
		metricData = new long[numMetrics];
		for(int i=0; i<numMetrics; i++)
			metricData[i] = stream.readLong();
	}
	
	public long getTotalMemory()
	{
		return metricData[TOTAL_MEMORY];
	}
	
	public long getFreeMemory()
	{
		return metricData[FREE_MEMORY];
	}

	public long getLoadedClassCount()
	{
		return metricData[LOADED_CLASS_COUNT];
	}
	
	public long getGCCount()
	{
		return metricData[GC_COUNT];
	}
	
	public long getGCTime()
	{
		return metricData[GC_TIME];
	}
}
