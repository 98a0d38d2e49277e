/*
 * Runs GUI actions on the Swing event thread, inline, or on one background worker thread that
 * loops for the life of the manager, taking one action at a time. An async action goes through a
 * one-slot hand-off: putPendingAction fills the slot under this object's lock and notifies the
 * worker, and fetchPendingAction empties it. JPAsyncProgress ties the two sides together. The
 * calling thread restarts progress, hands off the action and then blocks in startMonitor. It stays
 * blocked until the worker, after the action ends, calls asyncActionStopped and meets it at the
 * progress end barrier.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * A GUI action manager that provides support for actions being performed in
 * a separate thread, as well as progress monitoring.
 */
public class JPAsyncActionManager extends JPActionManager {

    /**
     * The single background thread; isWorkerThread compares the current thread against it.
     */
    WorkerThread worker;
    /**
     * Used only for wait and notify between putPendingAction and fetchPendingAction; the slot
     * itself is guarded by this object's lock.
     */
    Object actionPendingSignal;
    /**
     * One-slot hand-off; a put replaces any action that has not yet been fetched.
     */
    PendingAction pendingAction;

/**
 * Class constructor.
 */

    public JPAsyncActionManager() {

        worker = new WorkerThread(this);
        pendingAction = null;
        actionPendingSignal = new Object();
        // The progress singleton must exist before the worker starts, because restart and
        // workerFinish dereference it.
        JPAsyncProgress.init();
        worker.start();

    }

/**
 **************** real interface
 */

    public void invokeAction(JPAction a, ActionEvent e) {

        PendingAction action = new PendingAction(a, e);

        // Non-async actions run inline when already on the event thread or worker, otherwise they
        // are queued on the event thread. An async action requested from the worker itself also
        // runs inline, since handing it off would make the worker wait on its own slot.
        if(!a.isAsync()) {
            if(SwingUtilities.isEventDispatchThread() || isWorkerThread())
                action.run();
            else
                SwingUtilities.invokeLater(new PendingAction(a, e));
        }
        else if(isWorkerThread())
            a.actionPerformed(e);
        else {
            // Progress state and its end barrier are rebuilt before the hand-off so the worker's
            // progress calls see this run; startMonitor then blocks until the worker finishes,
            // keeping the wait cursor on meanwhile.
            try {
                JPApplication.appl.setWaitCursor(true);
                JPAsyncProgress.restart(a.canBeCancelled());
                putPendingAction(action);
                JPAsyncProgress.startMonitor();
            }
            finally {
                JPApplication.appl.setWaitCursor(false);
            }
        }
    }


/**
 *************************** Support
 */

    protected PendingAction fetchPendingAction() {

        PendingAction action;

        do {
            synchronized(actionPendingSignal) {
                // The 2 s timeout covers a notify sent while the worker was not waiting: the
                // action stays in the slot and is picked up on the next pass.
                try { actionPendingSignal.wait(2000); } catch(InterruptedException e) { }
            }

            // Reading and clearing under the same lock as putPendingAction means each action is
            // fetched once.
            synchronized(this) {
                action = pendingAction;
                pendingAction = null;
            }
        } while(action == null);        // defend against spurious wakeups
        return action;
    }

    protected void putPendingAction(PendingAction action) {

        synchronized(this) {                    // wake up worker thread and give it task to do
            pendingAction = action;
        }
        synchronized(actionPendingSignal) {
            actionPendingSignal.notify();
        }
    }
    
    protected void asyncActionStarted() {
    }
    
    protected void asyncActionStopped() {
        // Reaches the worker's side of the end barrier, which releases startMonitor in the thread
        // that called invokeAction.
        JPAsyncProgress.workerFinish();
    }
    
/**
 * Detect that the currently running thread is the work thread.
 *
 * @return true if the currently running thread is the work thread, false
 * otherwise.
 */
    
    protected boolean isWorkerThread() {
        return Thread.currentThread() == worker;
    }
    
    /**
 * Worker thread class.
 */

    protected static class WorkerThread extends Thread {

        JPAsyncActionManager manager;

/**
 * Class initialization.
 */

        protected WorkerThread(JPAsyncActionManager manager)
        {
            super("ActionWorker");
            this.manager = manager;
        }

/**
 * Worker thread running method.
 */

        public void run() {

            PendingAction pa;
            boolean saved;
            JPAction a;

            while(true) {
                pa = manager.fetchPendingAction();
                a = pa.getAction();
                saved = false;

                try {
                    try {
                        manager.asyncActionStarted();
                        // State is saved only for cancellable actions; the saved flag limits
                        // restore and clear to those runs.
                        if(a.canBeCancelled()) {
                            saved = true;
                            a.saveState();
                        }
                        a.actionPerformed(pa.getEvent());
                    }
                    catch(JPProgressError error) {
                        if(saved)
                            a.restoreState();
                    }
                }
                catch(JPAction.StateChangeException error) {
                    Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "action failed due to failure to save or restore state", error);
                }
                catch(Throwable error) {
                    Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "action failed due to unexpected failure", error);
                }
                // Runs whether the action completed, was cancelled or failed, discarding saved
                // state.
                try {
                    if(saved)
                        a.clearState();
                }
                catch(RuntimeException error) {
                    Logger.getLogger(JPLogger.GENERAL.getName()).log(Level.WARNING, "action failed due to unexpected failure", error);
                }
                // Must follow every action; without it the caller blocked in startMonitor would
                // never return.
                manager.asyncActionStopped();
            }
        }
    }
}
