/*
 * Builds a snapshot-cancel request whose body is a declared length of 2 followed by the snapshot
 * id.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class SnapshotCancelReqMsg extends JPMessage
{
	private static final int LENGTH = 2;
	
	public int snapshotID;
	
	public SnapshotCancelReqMsg(int snapshotID)
	{
		super(JPMessage.SNAPSHOT_CANCEL);
		this.snapshotID = snapshotID;
	}
	
	public void writeRest(JPDataOutputStream stream) throws IOException
	{
		stream.writeShort(LENGTH);
		// The id is written as a short, matching the unsigned 16-bit id that SnapshotAvailableMsg
		// reads.
		stream.writeShort(snapshotID);
	}
}
