/*
 * Carries the time value of a START_USE_CASE_REPLY message and shows it in toString; the class
 * itself does no reading or writing.
 */
package com.klg.dratafen.messages;

public class StartUseCaseReplyMsg extends JPMessage
{
	public long time;


	public StartUseCaseReplyMsg( long time ) {

		super( JPMessage.START_USE_CASE_REPLY );

		this.time = time;
	}


	public String toString() {

		return "START_USE_CASE_REPLY time=" + this.time;
	}
}
