/*
 * Decodes a memory-debug state message as a one-byte count followed by that many state bytes.
 * Index 0 holds the GM state and index 1 the threshold state, and the getters read those two
 * slots.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class MDStateMsg extends JPMessage
{
	private static final int GM_STATE = 0;
	private static final int THRESHOLD_STATE = 1;

	/**
	 * These GM_ values are compared with states[GM_STATE]. A stored byte of -1 sign-extends to
	 * GM_INACTIVE.
	 */
	public static final int GM_INACTIVE = -1;
	public static final int GM_DEAD_COUNT = 0;
	public static final int GM_OBJECT_SIZE = 1;
	public static final int GM_FREE_MEMORY = 2;
	
	private int numStates;
	private byte[] states;

	public MDStateMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.MD_STATE);
		numStates = stream.readUnsignedByte();
		states = new byte[numStates];
		for(int i=0; i<numStates; i++)
		{
			states[i] = stream.readByte();
		}
	}

	/**
	 * The getters index fixed slots, so a message with fewer states than the slot needs throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean isGMActive()
	{
		return states[GM_STATE] != GM_INACTIVE;
	}
	
	public int getGMState()
	{
		return states[GM_STATE];
	}
	
	public boolean isThresholdsSet()
	{
		return states[THRESHOLD_STATE] != 0;
	}
	
	public int getThresholdState()
	{
		return states[THRESHOLD_STATE];
	}
	
}
