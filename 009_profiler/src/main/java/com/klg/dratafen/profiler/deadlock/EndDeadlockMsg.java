package com.klg.dratafen.profiler.deadlock;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.messages.JPMessage;

import java.io.IOException;

/**
 * A formatted message that marks the end of a deadlock.
 */
public class EndDeadlockMsg extends FormattedMsgJDK15 {
  public EndDeadlockMsg(JPDataInputStream in, byte tag, String msg) throws IOException {
    super(in, tag, msg);
    // processMsg answers type 1007 by adding the next queued Deadlock to the tree.
    type = JPMessage.DEADLOCK_END_DEADLOCK_MSG;
  }
}
