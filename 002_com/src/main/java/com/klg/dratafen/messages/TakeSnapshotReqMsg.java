/*
 * Builds a take-snapshot request whose one-byte payload is an action flag; writeRest writes the
 * payload length 1 and then the flag. The no-argument constructor sends NO_ACTION, which equals
 * NO_HEAPDUMP (0), while INCLUDE_HEAPDUMP sends 1.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class TakeSnapshotReqMsg extends JPMessage
{
	private static final int LENGTH = 1;

	public static final byte NO_ACTION       = 0;
	public static final byte NO_HEAPDUMP     = 0;
	public static final byte INCLUDE_HEAPDUMP = 1;

	private byte action = NO_ACTION;


	public TakeSnapshotReqMsg() {

		super( JPMessage.TAKE_SNAPSHOT );
	}


	public TakeSnapshotReqMsg( byte action ) {

		super( JPMessage.TAKE_SNAPSHOT );

		this.action = action;
	}


	public void writeRest( JPDataOutputStream out ) throws IOException {

		out.writeShort( TakeSnapshotReqMsg.LENGTH );
		out.writeByte( this.action  );
	}

}
