/*
 * Decodes one block of a snapshot download from an input stream. The constructor reads, in order,
 * an unsigned 16-bit snapshot id, a status byte, a progress byte and an unsigned 16-bit byte
 * count, then fills a buffer of that many bytes. The three status predicates each compare the
 * status byte against one private code.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class SnapshotDataMsg extends JPMessage
{
	private static final byte DOWNLOAD_COMPLETE  = 1;
	private static final byte DOWNLOAD_CANCELLED = 2;
	private static final byte DOWNLOAD_ERROR     = 3;

	public int     snapshotID;
	public byte    status;
	public byte    percentComplete;
	public int     numBytes;
	public byte[]  theBytes;	// dynamically sized


 	public SnapshotDataMsg( JPDataInputStream in ) throws IOException {

		super( JPMessage.SNAPSHOT_DATA );

		this.snapshotID      = in.readUnsignedShort();
		this.status          = in.readByte();
		this.percentComplete = in.readByte();
		this.numBytes        = in.readUnsignedShort();
		// numBytes comes from an unsigned short, so the buffer holds 0 to 65535 bytes; with 0 the
		// loop below never runs.
		this.theBytes        = new byte[ this.numBytes ];

		int nbytesRead = 0;
		int offset     = 0;
		int bytesLeft  = this.numBytes;

		while (nbytesRead < this.numBytes) {

			// A read may return fewer bytes than asked, so the loop moves offset forward and
			// shrinks bytesLeft; e.g. numBytes 1000 and a first read of 600 leaves offset 600 and
			// bytesLeft 400.
			int nread = in.getInputStream().read( this.theBytes, offset, bytesLeft );

			// A negative count means end of stream; the loop stops and the short total raises the
			// IOException below.
			if (nread < 0) break;

			bytesLeft  -= nread;
			nbytesRead += nread;
			offset     += nread;
		}

		if (nbytesRead != this.numBytes) throw new IOException( "Failed to read entire byte block");
	}


	public boolean isCancelled() {

		return (this.status == SnapshotDataMsg.DOWNLOAD_CANCELLED);
	}

	public boolean isComplete() {

		return (this.status == SnapshotDataMsg.DOWNLOAD_COMPLETE);
	}

	public boolean isError() {

		return (this.status == SnapshotDataMsg.DOWNLOAD_ERROR);
	}

	public String toString() {

		StringBuffer sB = new StringBuffer();

		sB.append( "SNAPSHOT_BYTES_BROAD [262] id: " );
		sB.append( this.snapshotID ).append( " blockSize: " ).append( this.numBytes );

		return sB.toString();
	}

}
