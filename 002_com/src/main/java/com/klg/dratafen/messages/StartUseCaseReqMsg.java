/*
 * Builds a start-use-case request whose one-byte payload is an action flag; writeRest writes the
 * payload length 1 and then the flag. The no-argument constructor sends NO_ACTION, which has the
 * same value 0 as NO_TRACES, while COLLECT_TRACES sends 1.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataOutputStream;

import java.io.IOException;

public class StartUseCaseReqMsg extends JPMessage
{
	private static final int  LENGTH = 1;

	public static final byte NO_ACTION = 0;
	public static final byte NO_TRACES = 0;
	public static final byte COLLECT_TRACES = 1;

	private byte action = NO_ACTION;


	public StartUseCaseReqMsg() {

		super( JPMessage.START_USE_CASE );
	}


	public StartUseCaseReqMsg( byte action ) {

		super( JPMessage.START_USE_CASE );

		this.action = action;
	}


	public void writeRest( JPDataOutputStream out ) throws IOException {

		out.writeShort( StartUseCaseReqMsg.LENGTH );
		out.writeByte( this.action  );
	}

}
