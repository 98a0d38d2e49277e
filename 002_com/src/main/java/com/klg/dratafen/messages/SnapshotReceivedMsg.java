/*
 * Acknowledges a received snapshot by id; writeRest writes the payload length 2, then the id as a
 * 16-bit value.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class SnapshotReceivedMsg extends JPMessage
{
	private static final int LENGTH = 2;

	public int snapshotID;


	public SnapshotReceivedMsg( int snapshotID ) {

		super( JPMessage.SNAPSHOT_RECEIVED );

		this.snapshotID = snapshotID;
	}


	public void writeRest( JPDataOutputStream out ) throws IOException {

		out.writeShort( SnapshotReceivedMsg.LENGTH );
		// The cast keeps only the low 16 bits, so an id above 32767 is sent with its top bit set.
		out.writeShort( (short) this.snapshotID  );
	}

}
