/*
 * Reads a message about a thread that causes a deadlock. The accessors return, by position: the
 * thread's name and id, then the name and id of the thread blocking it, without a deadlock id,
 * unlike an affected-thread message.
 */
package com.klg.dratafen.profiler.deadlock;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.messages.JPMessage;

import java.io.IOException;

/**
 * A formatted message describing a thread that causes a deadlock.
 */
public class ThreadCauseMsg extends FormattedMsgJDK15 {
  public ThreadCauseMsg(JPDataInputStream in, byte tag, String msg) throws IOException {
    super(in, tag, msg);
    type = JPMessage.DEADLOCK_THREAD_CAUSE_MSG;
  }

  public String getThreadName() {
    return (String) parameters[0];
  }

  public Long getThreadID() {
    return (Long) parameters[1];
  }

  public String getThreadNameBlockingMe() {
    return (String) parameters[2];
  }

  public Long getThreadIDBlockingMe() {
    return (Long) parameters[3];
  }
}
