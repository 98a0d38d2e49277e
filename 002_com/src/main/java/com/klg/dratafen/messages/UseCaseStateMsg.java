/*
 * Decodes a use-case state report by reading one status byte and then a 64-bit time, in that
 * order, from the stream.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class UseCaseStateMsg extends JPMessage
{
	private static final byte NOT_ACTIVE    = 0;
	private static final byte NOT_SUPPORTED = -1;

	public byte active;
	public long time;


	public UseCaseStateMsg( JPDataInputStream in ) throws IOException {

		super( JPMessage.USE_CASE_STATE );

		this.active = in.readByte();
		this.time   = in.readLong();
	}


	/**
	 * Every value but 0 counts as active, including -1, so an unsupported state also reports true
	 * here; useCaseSupported tells the two apart.
	 */
	public boolean isActive() {

		return (this.active != UseCaseStateMsg.NOT_ACTIVE);
	}


	public boolean useCaseSupported() {

		return (this.active != UseCaseStateMsg.NOT_SUPPORTED);
	}
}
