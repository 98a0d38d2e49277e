/*
 * Formatted message announcing a new deadlock, with its type set to DEADLOCK_MSG.
 */
package com.klg.dratafen.profiler.deadlock;

import com.klg.commonconsole.connection.JPDataInputStream;
import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.messages.JPMessage;

import java.io.IOException;

public class DeadlockMsg extends FormattedMsgJDK15 {

    public DeadlockMsg (JPDataInputStream jpdis, byte sev, String msg) throws IOException  {
        super (jpdis, sev, msg);
        this.type = JPMessage.DEADLOCK_MSG;
    }

    /**
     * The superclass fills parameters; index 0 holds the deadlock id and index 1 the causing
     * thread count.
     */
    public Integer getID() {   return (Integer) parameters[0];  }
    public Integer getNumThreadsCausing() { return (Integer) parameters[1];  }

}
