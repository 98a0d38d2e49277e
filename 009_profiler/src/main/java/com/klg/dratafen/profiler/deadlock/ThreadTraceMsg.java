/*
 * Reads a message from the stream through the superclass and tags it as the start of a thread's
 * trace; it adds no accessors of its own.
 */
package com.klg.dratafen.profiler.deadlock;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.messages.JPMessage;

import java.io.IOException;

/**
 * A formatted message that starts a thread's trace.
 */
public class ThreadTraceMsg extends FormattedMsgJDK15 {
  public ThreadTraceMsg(JPDataInputStream in, byte tag, String msg) throws IOException {
    super(in, tag, msg);
    type = JPMessage.DEADLOCK_THREAD_TRACE_MSG;
  }
}
