/*
 * Decodes profiler-specific messages from the agent's input stream on top of the base message
 * broker. receive builds runtime-metrics and GC-start messages itself while holding the stream's
 * lock and dispatches them. It hands every other id to the superclass and returns whether any
 * layer recognized it. handleFeatureMessage claims feature messages carrying the deadlock profiler
 * id. It reads a version byte and a label, maps the label's suffix to a deadlock message type and
 * dispatches the result, while other profiler ids go to the superclass.
 */
package com.klg.dratafen.profiler;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.commonconsole.connection.JPDataOutputStream;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.messages.BasicRuntimeMetricsMsg;
import com.klg.dratafen.messages.GCStartMsg;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.profiler.deadlock.DeadlockMsg;
import com.klg.dratafen.profiler.deadlock.EndDeadlockMsg;
import com.klg.dratafen.profiler.deadlock.EndTraceMsg;
import com.klg.dratafen.profiler.deadlock.ThreadAffectedMsg;
import com.klg.dratafen.profiler.deadlock.ThreadCauseMsg;
import com.klg.dratafen.profiler.deadlock.ThreadNoTraceMsg;
import com.klg.dratafen.profiler.deadlock.ThreadTraceMsg;
import com.klg.dratafen.profiler.deadlock.TraceFrameMsg;
import com.klg.dratafen.profiler.deadlock.TraceFrameWithLineMsg;

import java.io.IOException;

public class ProfilerMessageBroker extends JPMessageBroker {
   /**
    * Profiler id that marks a feature message as deadlock data; handleFeatureMessage compares the
    * received id against it.
    */
   protected static byte DEADLOCK = 3;
   /**
    * The ids below are compared with the received label after its first six characters are
    * removed, not with the whole label.
    */
   protected static String DEADLOCK_MSG_ID = "deadlock";
   protected static String CAUSING_THREAD_MSG_ID = "causing_thread";
   protected static String NO_TRACE_MSG_ID = "no_trace";
   protected static String TRACE_MSG_ID = "trace";
   protected static String FRAME_MSG_ID = "frame";
   protected static String LINE_FRAME_MSG_ID = "line_frame";
   protected static String END_TRACE_MSG_ID = "end_trace";
   protected static String END_DEADLOCK_MSG_ID = "end_deadlock";
   protected static String AFFECTED_THREAD_MSG_ID = "affected_thread";

   public ProfilerMessageBroker(JPDataInputStream in_stream, JPDataOutputStream out_stream) {
      super(in_stream, out_stream);
   }

   public boolean receive(int id, int length) throws IOException {
      MSG_LOG.fine("received: " + id);

      // Each message constructor is handed the shared stream inside this lock, so no other holder
      // of the same lock can read from the stream while a message is being built.
      synchronized(in_stream) {
         switch (id) {
            case JPMessage.BASIC_RUNTIME_METRICS:
               dispatch(new BasicRuntimeMetricsMsg(in_stream));
               break;
            case JPMessage.GC_START:
               dispatch(new GCStartMsg(in_stream));
               break;
            default:
               // The base broker's answer becomes this method's result, so false means no broker
               // layer knew the id.
               if (super.receive(id, length)) {
                  return true;
               }

               return false;
         }

         // Reached only by the two cases handled above.
         return true;
      }
   }

   protected void handleFeatureMessage(JPDataInputStream in_stream, byte profiler_id) throws IOException {
      if (profiler_id == DEADLOCK) {
         // Order matters: the version byte comes first and the label second, then each constructor
         // below gets the stream positioned after both.
         byte version = in_stream.readByte();
         String msgLabel = in_stream.readString();
         // The label must be longer than six characters or substring throws
         // StringIndexOutOfBoundsException; a label of any six characters followed by "frame"
         // selects TraceFrameMsg. The full label, not the suffix, is passed on to the
         // constructors.
         String shortLabel = msgLabel.substring(6);
         FormattedMsgJDK15 msg;
         if (shortLabel.equals(FRAME_MSG_ID)) {
            msg = new TraceFrameMsg(in_stream, version, msgLabel);
         } else if (shortLabel.equals(LINE_FRAME_MSG_ID)) {
            msg = new TraceFrameWithLineMsg(in_stream, version, msgLabel);
         } else if (shortLabel.equals(CAUSING_THREAD_MSG_ID)) {
            msg = new ThreadCauseMsg(in_stream, version, msgLabel);
         } else if (shortLabel.equals(AFFECTED_THREAD_MSG_ID)) {
            msg = new ThreadAffectedMsg(in_stream, version, msgLabel);
         } else if (shortLabel.equals(TRACE_MSG_ID)) {
            msg = new ThreadTraceMsg(in_stream, version, msgLabel);
         } else if (shortLabel.equals(NO_TRACE_MSG_ID)) {
            msg = new ThreadNoTraceMsg(in_stream, version, msgLabel);
         } else if (shortLabel.equals(END_TRACE_MSG_ID)) {
            msg = new EndTraceMsg(in_stream, version, msgLabel);
         } else if (shortLabel.equals(DEADLOCK_MSG_ID)) {
            msg = new DeadlockMsg(in_stream, version, msgLabel);
         } else {
            // A label matching no known suffix still gets a generic message built from the stream,
            // which is then dropped without dispatch; only the end-deadlock suffix reaches the
            // constructor after this block.
            if (!shortLabel.equals(END_DEADLOCK_MSG_ID)) {
               new FormattedMsgJDK15(in_stream, version, msgLabel);
               return;
            }

            msg = new EndDeadlockMsg(in_stream, version, msgLabel);
         }

         this.dispatch(msg);
      } else {
         // Non-deadlock profiler ids are left entirely to the base broker.
         super.handleFeatureMessage(in_stream, profiler_id);
      }

   }
}
