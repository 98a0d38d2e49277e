/*
 * Reads a message about a thread that is affected by a deadlock, with fields filled by the
 * superclass from the connection stream. The accessors return, by position: the deadlock id, the
 * thread's name and id, and the name and id of the thread that blocks it.
 */
package com.klg.dratafen.profiler.deadlock;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.messages.JPMessage;

import java.io.IOException;

/**
 * A formatted message describing a thread affected by a deadlock.
 */
public class ThreadAffectedMsg extends FormattedMsgJDK15 {
  public ThreadAffectedMsg(JPDataInputStream in, byte tag, String msg) throws IOException {
    super(in, tag, msg);
    type = JPMessage.DEADLOCK_THREAD_AFFECTED_MSG;
  }

  /**
   * Indexes 0 to 4 follow the order of the message's fields, so the accessors have to agree with
   * how the superclass fills parameters.
   */
  public Integer getDeadlockID() {
    return (Integer) parameters[0];
  }

  public String getThreadName() {
    return (String) parameters[1];
  }

  public Long getThreadID() {
    return (Long) parameters[2];
  }

  public String getThreadNameBlockingMe() {
    return (String) parameters[3];
  }

  public Long getThreadIDBlockingMe() {
    return (Long) parameters[4];
  }
}
