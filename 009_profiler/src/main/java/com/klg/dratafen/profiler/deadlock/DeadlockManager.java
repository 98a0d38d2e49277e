/*
 * Turns the stream of deadlock messages from the message broker into Deadlock objects and feeds
 * them to the deadlock view. State carries across calls: a DEADLOCK_MSG sets the current deadlock,
 * cause and affected messages add threads to it and set the current thread, and the trace messages
 * that follow apply to that thread, so messages must arrive in that order. The msgList and
 * objectList vectors are handed to the view when its tree is created, and receiveMessage appends
 * to them before each processMsg call.
 */
package com.klg.dratafen.profiler.deadlock;

import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.SystemMessageList;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.messages.FormattedMsg;
import com.klg.dratafen.messages.JPMessage;

import java.util.Vector;

import javax.swing.SwingUtilities;

public class DeadlockManager implements JPMessageListener {
    /**
     * Created on the first getInstance call.
     */
    private static DeadlockManager ourInstance = null;
    private Vector deadlocks;
    private Deadlock currentDeadlock;
    private Deadlock.ThreadDescription currentThread;
	private final DeadlockView deadlockView = DeadlockView.getInstance();
	private Vector msgList;
	private Vector objectList;

    private DeadlockManager() {    }

    public static DeadlockManager getInstance() {
        if (ourInstance == null) ourInstance = new DeadlockManager();
        return ourInstance;
    }

    /**
     * Must run before any message arrives, since it creates the lists that receiveMessage appends
     * to; calling it again gives the view a new tree over fresh lists.
     */
    public void initializeDeadlockManager() {
        ourInstance.deadlocks = new Vector();
        ourInstance.msgList = new Vector();
        ourInstance.objectList = new Vector();
		  ourInstance.deadlockView.newTree(ourInstance.msgList,ourInstance.objectList);
        JPMessageBroker broker = DrataFen.getMessageBroker();
        if (broker != null) {
            broker.addListener(ourInstance,  JPMessage.DEADLOCK_MSG);
            broker.addListener(ourInstance,  JPMessage.DEADLOCK_THREAD_CAUSE_MSG);
            broker.addListener(ourInstance,  JPMessage.DEADLOCK_THREAD_AFFECTED_MSG);
            broker.addListener(ourInstance,  JPMessage.DEADLOCK_THREAD_TRACE_MSG);
            broker.addListener(ourInstance,  JPMessage.DEADLOCK_TRACE_FRAME_MSG);
            broker.addListener(ourInstance,  JPMessage.DEADLOCK_TRACE_FRAME_WITH_LINE_MSG);
 			broker.addListener(ourInstance,  JPMessage.DEADLOCK_THREAD_NO_TRACE_MSG);
			broker.addListener(ourInstance,  JPMessage.DEADLOCK_END_DEADLOCK_MSG);
			broker.addListener(ourInstance,  JPMessage.DEADLOCK_END_TRACE_MSG);
        }
    }

    public void shutdownDeadlockManager () {
        JPMessageBroker broker = DrataFen.getMessageBroker();
        if (broker != null) broker.removeListener(ourInstance);
    }

    public boolean receiveMessage(JPMessage msg) {
        switch (msg.type) {
        case JPMessage.DEADLOCK_MSG:
            currentDeadlock = new Deadlock ((DeadlockMsg)msg);
            deadlocks.add(currentDeadlock);
            objectList.add(currentDeadlock);
            break;

        case JPMessage.DEADLOCK_THREAD_CAUSE_MSG:
            ThreadCauseMsg threadCauseMsg = (ThreadCauseMsg)msg;
            // Requires an earlier DEADLOCK_MSG; causing threads are kept in the deadlock but are
            // not added to objectList.
            currentThread = currentDeadlock.addCausingThread (threadCauseMsg);
            break;

        case JPMessage.DEADLOCK_THREAD_AFFECTED_MSG:
            ThreadAffectedMsg threadAffectedMsg = (ThreadAffectedMsg)msg;
            Deadlock matchingDeadlock = null;
            // Checks the current deadlock first and otherwise scans all deadlocks, keeping the
            // last match if ids repeat; currentDeadlock must already be set.
            if (currentDeadlock.getDeadlockID().equals(threadAffectedMsg.getDeadlockID()))  matchingDeadlock = currentDeadlock;
            else {
                for (int i = 0; i < deadlocks.size(); i++) {
                    Deadlock d = (Deadlock) deadlocks.get(i);
                    if (d.getDeadlockID().equals( threadAffectedMsg.getDeadlockID() ))  matchingDeadlock = d;
                }
            }
            if (matchingDeadlock == null)  {
                FormattedMsgJDK15 log = new FormattedMsgJDK15(FormattedMsg.SEVERITY_WARNING,
                        "ThreadAffectedForUnknownDeadlock",
                        new Object[] {threadAffectedMsg.getThreadName(), threadAffectedMsg.getThreadID(),threadAffectedMsg.getDeadlockID()});
                SystemMessageList.getInstance().addToMessageList(log);
                // An affected thread of an unknown deadlock still gets a description with no
                // owner, so the trace messages that follow have a thread to attach to; it is not
                // added to objectList.
                currentThread = new Deadlock.ThreadDescription ( threadAffectedMsg.getThreadName(),
                                                                 threadAffectedMsg.getThreadID(), null, false,
                                                                 threadAffectedMsg.getThreadNameBlockingMe(),
                                                                 threadAffectedMsg.getThreadIDBlockingMe());

             } else {
                currentThread = matchingDeadlock.addAffectedThread ( threadAffectedMsg );
						objectList.add(currentThread);
            }
            break;

        case JPMessage.DEADLOCK_THREAD_TRACE_MSG:
            currentThread.initStackTrace();
            break;

        case JPMessage.DEADLOCK_TRACE_FRAME_MSG:
            currentThread.addStackTraceFrame ( (TraceFrameMsg)msg );
            break;

        case JPMessage.DEADLOCK_TRACE_FRAME_WITH_LINE_MSG:
            currentThread.addStackTraceFrame ( (TraceFrameWithLineMsg)msg );
            break;

        case JPMessage.DEADLOCK_THREAD_NO_TRACE_MSG:
        case JPMessage.DEADLOCK_END_TRACE_MSG:
            // Trace endings are queued for the view only for affected threads, not for causing
            // threads.
            if (!currentThread.isCausingThread()) {
					 msgList.add(msg);
					 deadlockView.processMsg();
				}	
            break;
        case JPMessage.DEADLOCK_END_DEADLOCK_MSG:
				// By the end of a deadlock every causing thread has arrived, so the blocked-on
				// links between causing threads can be resolved.
				currentDeadlock.setThreadsBlockedOnMeFields();
				msgList.add(msg);
		      deadlockView.processMsg();
				// Showing the view and enabling the showDeadlocks action are Swing calls, so they
				// are queued onto the event dispatch thread with invokeLater.
				SwingUtilities.invokeLater(
					 new Runnable() {
						 public void run() {
							 DeadlockView.ShowDeadlockViewAction.show();
							 JPActionManager mgr = JPApplication.getActionManager();
							 mgr.setEnabled(mgr.getAction("showDeadlocks"),true);

						 }
					 }
				);
				break;
        }
      // Returns true for every message, including types the switch does not handle.
      return true;
    }
}
