/*
 * Runs an import task through a SwingWorker and, when it ends, either opens the converted snapshot
 * file or shows an error dialog. It also answers progress queries: the length is fixed at 100 and
 * the current value is the task's percentage, so progress is on a 0 to 100 scale. go must be
 * called to start the work, and stop only marks the loader done.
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

import javax.swing.JOptionPane;

public class TextDumpLoader implements ProgressInterface {

    private SwingWorker worker;

    private File convertedSnapshot;

    private boolean done;

    private boolean stopTask;

    private boolean errorOccured;

    private Throwable sessionException;
    private Task task;

    public TextDumpLoader(Task importTask, File snapshot) {
        this.convertedSnapshot = snapshot;
        done = false;
        stopTask = false;
        errorOccured = false;
        task = importTask;
    }

    /**
     * Runs the whole task inside its constructor and catches any Throwable, errors included. It
     * stores the Throwable and sets errorOccured instead of rethrowing, so finished can report it.
     * The wait cursor is cleared only on this failure path.
     */
    class ActualTask {

        ActualTask() {
            try {
                task.process();
            }
            catch (Throwable e) {
                TextDumpLoader.this.sessionException = e;
                errorOccured = true;
                JPApplication.appl.setWaitCursor(false);
            }
        }
    }

    public void go() {
        worker = new SwingWorker() {

            public Object construct() {
                return new ActualTask();
            }

            // The message is chosen in order: a NoClassDefFoundError gets the missing-class text,
            // its message and the missing-jar hint. Any other throwable with a message gets the
            // generic import error plus that message, and one without a message falls back to its
            // toString.
            public void finished() {
                done = true;

                if (errorOccured) {
                    String message;

                    if (sessionException instanceof NoClassDefFoundError) {
                        StringBuffer messageBuffer = new StringBuffer(JPResourceManager.getInstance().getString(
                                "importMissingClass"));
                        messageBuffer.append(' ');
                        messageBuffer.append(sessionException.getMessage());
                        messageBuffer.append("\n\n");
                        messageBuffer.append(JPResourceManager.getInstance().getString("importPHDMissingJar"));
                        message = messageBuffer.toString();

                    }
                    else if (sessionException.getMessage() != null) {
                        StringBuffer msgBuf = new StringBuffer(JPResourceManager.getInstance().getString(
                                "ImportDumpError"));
                        msgBuf.append("\n\nError: ");
                        msgBuf.append(sessionException.getMessage());
                        message = msgBuf.toString();

                    }
                    else {
                        message = sessionException.toString();
                    }

                    JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, JPResourceManager.getInstance()
                            .getString("ImportDumpErrorTitle"), JOptionPane.ERROR_MESSAGE);

                }
                else {
                    Snapshot.open(convertedSnapshot, true);
                }
            }
        };

        worker.start();
    }

    public int getLengthOfTask() {
        return 100;
    }

    public int getCurrent() {
        return task.getPercentageComplete();
    }

    /**
     * Does not touch the running task; it only makes done return true.
     */
    public void stop() {
        stopTask = true;
    }

    public boolean done() {
        return (done || stopTask);
    }
}
