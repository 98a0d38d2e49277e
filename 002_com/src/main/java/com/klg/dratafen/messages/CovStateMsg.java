/*
 * Decodes a coverage-state message as a one-byte count followed by that many state bytes, where
 * index GRANULARITY_STATE holds the coverage granularity.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class CovStateMsg extends JPMessage
{
	private static final int GRANULARITY_STATE = 0;
	
	private static final int LINE = 1;
	private static final int METHOD = 2;
	private static final int CONDITION = 3;
	
	private int numStates;
	private byte[] states;

	public CovStateMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.COV_STATE);
		numStates = stream.readUnsignedByte();
		states = new byte[numStates];
		for(int i=0; i<numStates; i++)
			states[i] = stream.readByte();
	}

	/**
	 * Any granularity other than METHOD counts as line data. An empty state list makes this throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean hasLineData()
	{
		return states[GRANULARITY_STATE] != METHOD;
	}
}
