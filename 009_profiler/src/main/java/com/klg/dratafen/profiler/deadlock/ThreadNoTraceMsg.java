package com.klg.dratafen.profiler.deadlock;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.messages.JPMessage;

import java.io.IOException;

/**
 * A formatted message for a thread that has no trace.
 */
public class ThreadNoTraceMsg extends FormattedMsgJDK15 {
  public ThreadNoTraceMsg(JPDataInputStream in, byte tag, String msg) throws IOException {
    super(in, tag, msg);
    // processMsg treats type 1006 like 1008 and adds the next queued ThreadDescription as an
    // affected thread.
    type = JPMessage.DEADLOCK_THREAD_NO_TRACE_MSG;
  }
}
