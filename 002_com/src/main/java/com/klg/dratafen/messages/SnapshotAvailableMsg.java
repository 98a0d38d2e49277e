/*
 * Decodes a snapshot-available notice: an unsigned 16-bit snapshot id, followed by a base name
 * string and a file name string.
 */
package com.klg.dratafen.messages;

import com.klg.commonconsole.connection.JPDataInputStream;

import java.io.IOException;

public class  SnapshotAvailableMsg extends JPMessage
{
	public int snapshotID;
	public String baseName;
	public String fileName;
	
	public SnapshotAvailableMsg(JPDataInputStream stream) throws IOException
	{
		super(JPMessage.SNAPSHOT_AVAILABLE);
		snapshotID = stream.readUnsignedShort();
		baseName = stream.readString();
		fileName = stream.readString();
	}
}
