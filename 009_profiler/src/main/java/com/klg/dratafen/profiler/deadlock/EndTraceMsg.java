package com.klg.dratafen.profiler.deadlock;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.messages.JPMessage;

import java.io.IOException;

/**
 * A formatted message that marks the end of an affected thread's trace.
 */
public class EndTraceMsg extends FormattedMsgJDK15 {
  public EndTraceMsg(JPDataInputStream in, byte tag, String msg) throws IOException {
    super(in, tag, msg);
    // processMsg answers type 1008 by adding the next queued ThreadDescription as an affected
    // thread.
    type = JPMessage.DEADLOCK_END_TRACE_MSG;
  }
}
