/*
 * Runs the data source's prepare-snapshot Task through a SwingWorker while a 250 ms Swing timer
 * copies its percentage into a JPProgressDialog. Callers start it with go, which builds the
 * dialog, sets the wait cursor, starts the worker and then the timer. The task runs inside
 * ActualTask's constructor, which records any failure in fields that finished reads later.
 * finished then shows an error dialog or, on success, hands the data to the post processor's
 * loadUI. The timer stops and disposes of the dialog once done reports true.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.util.Task;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPProgressDialog;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.util.SwingWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class PrepareSnapshotWorker {

  private SwingWorker worker;

  private Timer timer;

  private JPProgressDialog progressDialog;

  private IPrepareSnapshotPostProcessing postProcessor;

  private HeapDataSource data;

  private boolean done;

  private boolean stopTask;

  private boolean errorOccured;

  private Throwable sessionException;

  private Task task;

  public PrepareSnapshotWorker(HeapDataSource data, IPrepareSnapshotPostProcessing postProcessor) {
    this.postProcessor = postProcessor;
    this.data = data;
    task = data.getPrepareSnapshotTask();
    timer = new Timer(250, new TimerListener());
  }

  public void doInBackground() {
    worker = new SwingWorker() {
      public Object construct() {
        return new ActualTask();
      }

      public void finished() {
        done = true;
        try {
          if (errorOccured) {
            String message;
            // The dialog shows the cause's message if there is one, else the exception's own
            // message, else its toString, so a wrapping exception shows its inner message.
            Throwable ex = sessionException.getCause();
            if (ex != null && ex.getMessage() != null) {
              // This is a wrapped exception; give users the inner exception
              // message
              message = ex.getMessage();
            }
            else if (sessionException.getMessage() != null) {
              message = sessionException.getMessage();
            }
            else {
              message = sessionException.toString();
            }
            JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, JPResourceManager
                .getInstance().getString("preparingSnapshotErrorTitle"),
                JOptionPane.ERROR_MESSAGE);
          }
          else {
            postProcessor.loadUI(data);
          }
        }
        finally {
          // The finally resets the wait cursor even if loadUI or the error dialog throws.
          JPApplication.appl.setWaitCursor(false);
        }
      }
    };
    worker.start();
  }

  class TimerListener implements ActionListener {

    private int numTicks;
    public TimerListener(){
      numTicks = 0;
    }

    public void actionPerformed(ActionEvent evt) {
      if (done()) {
        timer.stop();
        progressDialog.dispose();
      } else {
        numTicks++;
        // The dialog appears only on the first tick where the task is still running, so a task
        // that finishes within 250 ms never shows it.
        if (numTicks == 1) {
          progressDialog.setVisible(true);
        }
        progressDialog.setValue(getCurrent());
      }
    }
  }

  public void go() {
    progressDialog =
        new JPProgressDialog(JPResourceManager.getInstance().getString("preparingSnapshotMsg"),
            JPResourceManager.getInstance().getString("preparingSnapshotTitle"));
    progressDialog.setMaximum(getLengthOfTask());
    progressDialog.setValue(0);
    progressDialog.setIndeterminate(false);
    JPApplication.appl.setWaitCursor(true);
    doInBackground();
    timer.start();
  }

  public int getLengthOfTask() {
    // The maximum is 100 because the task reports a percentage; 40 percent complete sets the
    // dialog to 40 of 100.
    return 100;
  }

  public int getCurrent() {
    return task.getPercentageComplete();
  }

  public boolean done() {
    // True once finished has run or once stopTask is set.
    return done || stopTask;
  }

  public static interface IPrepareSnapshotPostProcessing {
    void loadUI(HeapDataSource data);

  }

  class ActualTask {
    ActualTask() {
      try {
        task.process();
      }
      catch (Throwable ex) {
        // The exception is caught here rather than escaping the worker so that finished can report
        // it; the wait cursor is reset here and again in finished.
        sessionException = ex;
        errorOccured = true;
        JPApplication.appl.setWaitCursor(false);
      }
    }
  }

}
