/*
 * Progress for actions run on the worker thread, with an optional cancel dialog. A cancel request
 * is turned into a JPProgressError thrown from the worker's next progress call. The calling thread
 * and the worker meet at a two-party Barrier. restart rebuilds per-run state and installs this
 * object as the shared progress instance. startMonitor waits on the caller side and puts up the
 * dialog if the worker has not finished after 3 s. workerFinish, on the worker side, hides the
 * dialog and reaches the barrier. init must be called once before the static methods, which all go
 * through the singleton.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.layouts.JPVerticalFlowLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventListener;
import java.util.logging.Logger;

import javax.swing.JProgressBar;

/**
 * An asynchronous DrataFen progress class. This class is designed to allow for
 * cancelling of an action started in worker thread.
 */

public class JPAsyncProgress extends JPProgress {

    /**
     * Set by the constructor; the static entry points dereference it.
     */
    private static JPAsyncProgress singleton = null;

    /**
     * The progress instance in effect before restart; restored once the monitor sees the worker
     * finish.
     */
    private JPProgress savedInstance_;
    private Barrier endBarrier;
    private AsyncProgressDialog progressDialog = null;
    /**
     * cancelDelivered makes the error fire once per run; after that, progress calls return without
     * reporting.
     */
    private boolean allowCancel = false, cancelled = false, cancelDelivered = false;

/**
 *  Class constructor.
 */

    private JPAsyncProgress() {
        singleton = this;
    }

/**
 ******************* public interface
 */

    public static void init() {
        new JPAsyncProgress();
    }

    public static void restart(boolean allowCancelling) {
        singleton.asyncRestart(allowCancelling);
    }
    
    public static void startMonitor() {
        singleton.asyncStartMonitor();
    }
    
    public static void workerFinish() {
        singleton.asyncFinish();
    }
    
/**
 ***************** mainline
 */

    private void asyncRestart(boolean allowCancelling) {

        super.start("PSDefault", 100);
        
        // A fresh two-party barrier each run: one arrival from the monitoring caller, one from the
        // worker.
        endBarrier = new Barrier(2);
        progressDialog = new AsyncProgressDialog(this, "PSDefault", "PSDefault", bars_, allowCancelling);
        allowCancel = allowCancelling;
        cancelled = false;
        cancelDelivered = false;

        // Swapped under lock_ so progress reported during the action reaches this object.
        synchronized(lock_) {
            savedInstance_ = instance_;
            instance_ = this;
        }
    }

    private void asyncStartMonitor() {

        if(!working_)
            return;

        int dialogWaitTime = 3000;      // don't put up cancel dialog yet
        
        // Each failed reach withdraws the caller's arrival, so it can retry. Example: the worker
        // is still busy after 3 s, so the dialog is shown. For a non-cancellable run, later checks
        // wait 100 ms each. setCancelled has effect only when cancelling is allowed.
        while(!reachEndBarrier(dialogWaitTime)) {
            if(!allowCancel)
                dialogWaitTime = 100;
            progressDialog.setVisible(true);
            setCancelled(true);
            // asynchronous procedure will signal finish at next makeProgress
        }
        
        // Reached only after both parties met, so the worker is done reporting before the previous
        // instance is restored.
        super.finish();

        synchronized(lock_) {
            instance_ = savedInstance_;
        }
    }
    
    private void asyncFinish() {
        // Worker side: hides the dialog and retries every 1 s until the caller has also reached
        // the barrier.
        do {
            if(progressDialog != null)
                progressDialog.setVisible(false);
        }
        while(!reachEndBarrier(1000));    // note that this may be called
                                          // before the dialog is initially put up!
        progressDialog = null;
    }

/**
 ******************************** Overloaded Progress methods
 */

    protected void makeProgress(String label, double portion) {

        if(working_ && JPApplication.isViewer()) {
            // only cancel things that were started from the viewing console

            if(cancelDelivered)
                return;
            // Cancellation is checked before reporting, so a cancelled run throws instead of
            // advancing the bar.
            if(isCancelled() && allowCancel) {
                cancelDelivered = true;
                throw new JPProgressError();
            }
            super.makeProgress(label, portion);
        }
    }
    
    protected void makeApparentProgress(String message, int wait) {

        if(!working_ || !JPApplication.isViewer() || cancelDelivered)
            return;

        super.makeApparentProgress(message, wait);

        // Checked after the base call, so the apparent-progress step completes before the error is
        // thrown.
        if(isCancelled() && allowCancel) {
            cancelDelivered = true;
            throw new JPProgressError();
        }
        // The dialog exists only between restart and asyncFinish, hence the null check.
        if(progressDialog != null)
            progressDialog.update(message, currentValue_);
    }

    protected void showMessage(String title) {
        if(progressDialog != null)
            progressDialog.setTitle(title);
    }

/**
 ******************** Guts
 */

    private synchronized void setCancelled(boolean value) {
        // Ignored when cancelling is not allowed, so the flag stays false for such runs.
        if(allowCancel)
            cancelled = value;
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }
    
    // returns true once both parties have reached the end barrier
    private boolean reachEndBarrier(long waitTime) {
        return endBarrier.reach(waitTime);
    }

/**
 ******************** Progress dialog subclass
 */

    private static class AsyncProgressDialog extends JPDialog implements ActionListener, EventListener {

        private static final Logger UI_LOG = Logger.getLogger(JPLogger.UI.getName());
        protected JProgressBar connection_meter;
        protected boolean allowCancel = true;
        protected JPAsyncProgress progress = null;
        protected JPLabel message;
        protected JPPanel panel;
        private long lasttime;
        // The progress bar is only updated every 1/4 second.

        public AsyncProgressDialog(JPAsyncProgress progress, String title, String label, int max, boolean allowCancelling) {

            // The same key string is passed as title and label; the label is resolved through
            // JPResourceManager.
            super(title, true, false);

            this.progress = progress;

            // The cancel button is checked in actionPerformed. It is removed when
            // cancelling is not allowed.
            removeButton(OK);
            allowCancel = allowCancelling;
            if(!allowCancel)
                removeButton(CANCEL);
            // Replaces the default closer so that closing the window counts as a cancel request.
            removeWindowListener(getDialogCloser());
            addWindowListener(new ProgressDialogCloser());

            panel = new JPPanel();
            setDrawingArea(panel);

            panel.setLayout(new JPVerticalFlowLayout(FlowLayout.LEFT));

            message = new JPLabel(JPResourceManager.getInstance().getLabel(label));
            panel.add(message);

            // The bar runs from 0 to max-1, where max is the progress bar count passed in by
            // restart.
            connection_meter = new JProgressBar(0, max-1);
            panel.add(connection_meter);

            setResizable(false);
        }

        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            // enforce a minimum width
            if(size.width < 300)
                size.width = 300;
            return size;
        }

        public void actionPerformed(ActionEvent event) {

            UI_LOG.finer("AyncProgressDialog got event: "+event);

            // Only sets the flag; the worker sees it at its next progress call.
            if (allowCancel && getButtonHit(event) == CANCEL)
                progress.setCancelled(true);
            
        }

        public void update(String text, int value) {

            UI_LOG.finest("AsyncProgress dialog setting progress to: "+value);

            long currentTime = System.currentTimeMillis();

            // Throttled to one update per 250 ms, but value 0 is always applied. Example: a value
            // arriving 100 ms after the last applied one is skipped, while its text is still set.
            if(value == 0 || (currentTime - lasttime) > (1000/4)) {
                connection_meter.setValue(value);
                lasttime = currentTime;
            }
            if(text != null)
                message.setText(JPResourceManager.getInstance().getLabel(text));
        }

/**
 * Window closer listener class.
 */

        protected class ProgressDialogCloser extends WindowAdapter {

            public void windowClosing(WindowEvent e) {
                UI_LOG.finer("AsyncProgress dialog closing window");
                if(allowCancel)
                    progress.setCancelled(true);
            }
        }
    }
    
    /**
     * Counts arrivals. The arrival that brings the count to max wakes all waiters and returns
     * true. Others wait, and with a positive timeout a waiter that is still short withdraws its
     * arrival and returns false. Example: caller reach(3000) sets count 1, times out and drops
     * back to 0. The worker's later reach sets count 1 and waits until the caller retries, making
     * 2.
     */
    private static class Barrier {
    
        int reachCount, max;
        Object signal;
    
        protected Barrier(int max) {
            signal = new Object();
            this.max = max;
            reachCount = 0;
        }
        
        protected boolean reach(long additional) {
            synchronized(this) {
                // Counting under this object's lock keeps concurrent arrivals from both seeing a
                // count below max.
                reachCount++;
                if(reachCount >= max) {
                    synchronized (signal) {
                        signal.notifyAll();
                    }
                    return true;
                }
            }
            // Waits without holding this object's lock, so the other party can still arrive.
            while(true) {
                synchronized(signal) {
                    try {
                        if (additional > 0)
                            signal.wait(additional);
                        else {
                            // With no positive timeout the waiter never gives up; it re-checks
                            // every 1 s.
                            signal.wait(1000);
                        }
                    } catch (InterruptedException e) { }
                }
                synchronized(this) {
                    if(reachCount >= max)
                        return true;
                    if(additional > 0) {
                        // Withdrawing the arrival lets the same party call reach again without
                        // being counted twice.
                        reachCount--;
                        return false;
                    }
                }
            }
        }
    }
}
