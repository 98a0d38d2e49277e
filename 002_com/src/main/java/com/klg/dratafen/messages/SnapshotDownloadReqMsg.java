/*
 * Builds the request for one snapshot by id; writeRest writes the payload length 2 and then the id
 * as a 16-bit value.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class SnapshotDownloadReqMsg extends JPMessage
{
	public static final int LENGTH = 2;

	public int snapshotID;


	public SnapshotDownloadReqMsg( int snapshotID ) {

		super( JPMessage.SNAPSHOT_DOWNLOAD_REQ );

		this.snapshotID = snapshotID;
	}


	public void writeRest( JPDataOutputStream out ) throws IOException {

		out.writeShort( SnapshotDownloadReqMsg.LENGTH );
		// The id fills exactly the two payload bytes that LENGTH announces.
		out.writeShort( this.snapshotID );
	}

}
