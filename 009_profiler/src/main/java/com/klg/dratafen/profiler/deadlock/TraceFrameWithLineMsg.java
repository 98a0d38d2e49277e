package com.klg.dratafen.profiler.deadlock;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.messages.JPMessage;

import java.io.IOException;

/**
 * A formatted message holding one stack frame of a trace together with its line number.
 */
public class TraceFrameWithLineMsg extends FormattedMsgJDK15 {
  public TraceFrameWithLineMsg(JPDataInputStream in, byte tag, String msg) throws IOException {
    super(in, tag, msg);
    type = JPMessage.DEADLOCK_TRACE_FRAME_WITH_LINE_MSG;
  }

  /**
   * processMsg drops type 1005 without taking an object. The parameters are the method name first,
   * then the line number as an Integer.
   */
  public String getMethodName() {
    return (String) parameters[0];
  }

  public Integer getLineNum() {
    return (Integer) parameters[1];
  }
}
