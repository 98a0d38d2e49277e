/*
 * Reads one stack-frame message through the superclass and tags it with the trace-frame type; its
 * only field, at index 0, is the method name.
 */
package com.klg.dratafen.profiler.deadlock;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.messages.JPMessage;

import java.io.IOException;

/**
 * A formatted message holding one stack frame of a trace.
 */
public class TraceFrameMsg extends FormattedMsgJDK15 {
  public TraceFrameMsg(JPDataInputStream in, byte tag, String msg) throws IOException {
    super(in, tag, msg);
    type = JPMessage.DEADLOCK_TRACE_FRAME_MSG;
  }

  public String getMethodName() {
    return (String) parameters[0];
  }
}
