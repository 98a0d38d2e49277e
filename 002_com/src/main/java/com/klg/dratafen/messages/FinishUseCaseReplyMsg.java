/*
 * Carries the time of a finish-use-case reply, built locally from a given value rather than read
 * from a stream.
 */
package com.klg.dratafen.messages;

public class FinishUseCaseReplyMsg extends JPMessage
{
	public long time;
	
	public FinishUseCaseReplyMsg(long time)
	{
		super(JPMessage.FINISH_USE_CASE_REPLY);
		this.time = time;
	}
	
	public String toString()
	{
		return "FINISH_USE_CASE_REPLY time=" + time;
	}
}
