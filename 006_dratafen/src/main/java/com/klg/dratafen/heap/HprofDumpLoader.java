/*
 * Runs an HPROF conversion Task on a SwingWorker thread and shows its outcome on the
 * event-dispatching thread. A caller polls done() and getCurrent() for progress. The
 * converted-snapshot list is shared: the importing action hands the same list to the task factory,
 * and finished() reads the file paths from it once processing ends. Failures caught on the worker
 * thread reach finished() through errorOccured and sessionException.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.util.Task;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgressInterface;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.util.SwingWorker;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Manages the launching of the Task which converts an HPROF dump to our format.
 */
public class HprofDumpLoader implements ProgressInterface {

   private SwingWorker worker;

   private List convertedSnapshots;

   /**
    * Set only in finished(), so done() turns true only after the results or the error have been
    * handled.
    */
   private boolean done;

   private boolean stopTask;

   /**
    * Written on the worker thread and read in finished(), which the SwingWorker runs after
    * construct returns.
    */
   private boolean errorOccured;

   private Throwable sessionException;

   private Task task;

   public HprofDumpLoader(Task t, List convertedSnapshots) {
      this.convertedSnapshots = convertedSnapshots;
      this.done = false;
      this.stopTask = false;
      this.errorOccured = false;
      this.task = t;
   }

   /**
    * Start the loader
    */
   public void go() {
      worker = new SwingWorker() {
         /**
          * Compute the value.
          */
         public Object construct() {
            // Building ActualTask runs task.process() synchronously in its constructor, so this
            // call is the whole background job.
            return new ActualTask();
         }

         /**
          * Runs on the event-dispatching thread.
          */
         public void finished() {
            done = true;
            
            if (errorOccured) {
               //display error message to user via joptionpane
               String msg, title;
               int msgType;
               // If the exception has no message, toString() is shown instead, which still gives
               // at least the exception's class name.
               if (sessionException.getMessage() != null) {
                  StringBuffer buf = new StringBuffer(JPResourceManager
                        .getInstance().getString("ImportHprofDumpError"));
                  buf.append("\n\nError: ");
                  buf.append(sessionException.getMessage());
                  msg = buf.toString();
                  title = JPResourceManager.getInstance().getString(
                        "ImportDumpErrorTitle");
                  msgType = JOptionPane.ERROR_MESSAGE;
               } else {
                  msg = sessionException.toString();
                  title = JPResourceManager.getInstance().getString(
                        "ImportDumpErrorTitle");
                  msgType = JOptionPane.ERROR_MESSAGE;
               }
               JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), msg,
                     title, msgType);
            } else {
               //add the converted snapshot to the ui in dratafen.
               if(convertedSnapshots.size() == 0) {
                  // With an empty list there is no snapshot to open, so an information dialog is
                  // shown and nothing else happens.
                  JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                     JPResourceManager.getInstance().getString(
                        "ImportHprofNoHeapdump"),
                     JPResourceManager.getInstance().getString(
                        "ImportHprofNoHeapdumpTitle"),
                     JOptionPane.INFORMATION_MESSAGE);
                  return;
               }
               // Starts at 1 because entry 0 is opened separately below. With three paths, entries
               // 1 and 2 become temporary snapshots, then entry 0 is opened last.
               for (int i=1; i < convertedSnapshots.size(); ++i) {
                  Snapshot snapshot = DrataFen.app.createSnapshot( 0 );
                  // A null snapshot gives an error dialog for that path, and the loop goes on with
                  // the next one.
                  if ( snapshot != null ) {
                     String heapdumpFileName = (String)convertedSnapshots.get(i);
                     snapshot.setTemporary( true );
                     File file = new File( heapdumpFileName );
                     snapshot.setFile( file );
                     snapshot.setIcons( file );
                     DrataFen.app.addSnapshot( snapshot );
                  }
                  else {
                     String msg = JPResourceManager.getInstance().getLabel(
                           "invalidSnapshot" );
                     String title = JPResourceManager.getInstance().getTitle(
                           "invalidSnapshot" );
                     JOptionPane.showMessageDialog( DrataFen.app.getTopFrame(),
                        msg, title, JOptionPane.ERROR_MESSAGE );
                  } 
               }
               //add and bring the first heapdump to the top.
               Snapshot.open(new File((String)convertedSnapshots.get(0)), true);
            }
         }// finished()
      };
      worker.start();
   }

   public int getLengthOfTask() {
      // Fixed at 100 so that the task's percentage from getCurrent fits the progress bar's maximum
      // directly.
      return 100;
   }

   public int getCurrent() {
      return task.getPercentageComplete();
   }

   public void stop() {
      this.stopTask = true;
   }

   /**
    * stop() only makes this report true. It does not interrupt task.process().
    */
   public boolean done() {
      return done || stopTask;
   }

   /**
    * The actual long running task.
    */

   class ActualTask {
      ActualTask() {
         try {
            task.process();
         } catch (Throwable t) {
            sessionException = t;
            errorOccured = true;
            // Resets the wait cursor from the worker thread as soon as processing fails.
            JPApplication.appl.setWaitCursor(false);
         }
      }
   }//ActualTask
}
