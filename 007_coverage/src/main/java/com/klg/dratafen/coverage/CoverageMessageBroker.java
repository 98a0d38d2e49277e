package com.klg.dratafen.coverage;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.commonconsole.connection.JPDataOutputStream;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.messages.CovClassInfoMsg;
import com.klg.dratafen.messages.CovHitDataMsg;
import com.klg.dratafen.messages.CovMethodInfoMsg;
import com.klg.dratafen.messages.CovStateMsg;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.options.CombinedSessionOptions;

import java.io.IOException;

public class CoverageMessageBroker
    extends JPMessageBroker {

  /**
   * Message broker handles communications with the runtime.
   * @param in_stream stream the runtime's messages are read from
   * @param out_stream stream messages to the runtime are written to
   */
  public CoverageMessageBroker(JPDataInputStream in_stream,
                               JPDataOutputStream out_stream) {
    super(in_stream,out_stream);
  }

  /**
   * Do whatever sort of message processing is specific to coverage.  Delegate
   * the rest to JPMessageBroker.
   */
  public boolean receive(int type, int length) throws IOException {
    MSG_LOG.fine("received: "+type);
    // Message bodies are read from in_stream inside this block, so anything else synchronizing on
    // the stream cannot read mid-message.
    synchronized (in_stream) {
      // Handle a message.
      switch (type) {
      case JPMessage.COV_STATE:
        CovStateMsg msg = new CovStateMsg(in_stream);
        // The state is applied to the current run settings before the optional browser is opened,
        // so the browser sees the new analysis flags.
        RunSettingsMgr.getInstance().getCurrentSettings().getCoverage().setRunAnalysisFlags(msg);
        if ( ((CombinedSessionOptions)
          JPConsole.instance.getOptions().getSessionOptions()).getShowCoverageRuntimeBrowser()) {
          JPApplication.getActionManager().invokeAction(RuntimeBrowser.Action.ACTION_NAME);
        }
        break;
    case JPMessage.COV_CLASS_INFO:
      dispatch(new CovClassInfoMsg(in_stream));
      break;
    case JPMessage.COV_METHOD_INFO:
      dispatch(new CovMethodInfoMsg(in_stream));
      break;
    case JPMessage.COV_HIT_DATA:
      dispatch(new CovHitDataMsg(in_stream));
      break;
    default:
      // Types other than 600 to 603 go to the base broker; a false result means no handler took
      // the message.
      if (super.receive(type, length)) {
        return true;
      }
      return false;
    }
    // Coverage message bodies have been consumed by the constructors above, so these types are
    // reported as handled.
    return true;
    }
  }
}
