/*
 * Downloads snapshots that a proxy offers, one at a time, on a low-priority background thread, and
 * shows progress in a dialog. addSnapshotRequest puts the offer in the table model's queue and
 * starts the worker if it isn't running. The worker loop in run takes the next entry, opens a pipe
 * and an output file, and asks the proxy for the data. The message broker then delivers data
 * chunks to receiveMessage, which writes them into the pipe while the worker copies the pipe into
 * the file until EOF. currentSnapshot is shared by these threads and is changed under this
 * object's lock; waitToShutdown sets a flag that makes the worker disconnect once the queue
 * drains.
 */
package com.klg.dratafen.proxy;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.RunSettings;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.messages.ConsoleDisconnectMsg;
import com.klg.dratafen.messages.EngineDisconnectMsg;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.messages.SnapshotAvailableMsg;
import com.klg.dratafen.messages.SnapshotCancelReqMsg;
import com.klg.dratafen.messages.SnapshotDataMsg;
import com.klg.dratafen.messages.SnapshotDownloadReqMsg;
import com.klg.dratafen.messages.SnapshotReceivedMsg;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Each interface has one role: Runnable is the worker loop, JPMessageListener receives the data
 * chunks, and TableModelListener schedules the delayed dialog on each insert.
 */
public class SnapshotReceiveBroker implements Runnable,
        JPMessageListener, TableModelListener 
{
  private static final Logger CM_LOG = 
      Logger.getLogger(JPLogger.CM.getName());
  private static final Logger CM_SNAP_LOG = 
      Logger.getLogger(JPLogger.CM_SNAPSHOT.getName());

  /**
   * run calls addAsListener at once, which uses this field, so it has to be set before the first
   * addSnapshotRequest starts the worker.
   */
  private JPMessageBroker msgBroker;

  /**
   * The worker leaves its loop only after an interrupt, a failed consume, or a shutdown
   * disconnect; addSnapshotRequest replaces it when it is no longer alive.
   */
  private Thread snapshotReceiveThread = null;

  /**
   * This stays set after its download ends, so callers test isCancelled and isDoneDownloading
   * rather than null to learn whether anything is still arriving.
   */
  private DownloadingSnapshot currentSnapshot = null;
  private SnapshotDownloadTableModel tableModel;
  private SnapshotDownloadDialog downloadDialog;

  /**
   * Nothing shown ever clears this; once set, the next finishCurrentDownload that finds the queue
   * empty sends the disconnect.
   */
  private boolean waitingToShutdown = false;

  // delay to show dialog in MILLISECONDS
  private static final int DELAY = 3000;

  private Object snapshotsLock = new Object();


  /**
   * The dialog is built and centered once and reused for every download; registering as a table
   * listener is what makes each queued insert start the delayed dialog check.
   */
  public SnapshotReceiveBroker() {
    tableModel = new SnapshotDownloadTableModel();

    downloadDialog = new SnapshotDownloadDialog(tableModel, this);
    // set size this way so that it gets centered properly
    downloadDialog.setSize(520, 320);
    JPApplication.centerWindowOnScreen(downloadDialog);
    tableModel.addTableModelListener(this);
  }

  public void setMessageBroker(JPMessageBroker msgBroker) {
    this.msgBroker = msgBroker;
  }

  /**
   * Synchronized so that two concurrent callers can't both see a dead thread and start two
   * workers. The worker is started before the entry is queued because it blocks in
   * getNextPendingSnapshot until an entry appears. If queueing throws, the request is only logged
   * and is never downloaded.
   */
  public synchronized void addSnapshotRequest(SnapshotAvailableMsg msg, 
                                              RunSettings s) {
    if (snapshotReceiveThread == null || !snapshotReceiveThread.isAlive()) {
      snapshotReceiveThread = new Thread(this);
      snapshotReceiveThread.setPriority(Thread.MIN_PRIORITY);
      snapshotReceiveThread.setName("snapshotReceiveThread");
      snapshotReceiveThread.start();
    }

    CM_SNAP_LOG.fine("Queueing: " + msg);
    try {
      tableModel.addSnapshotToQueue(msg, s);
    } catch (InterruptedException ie) {
      CM_SNAP_LOG.log(Level.FINE, 
                      "WARNING! Attempt to add to snapshot queue was " +
                      "interrupted", 
                      ie);
    } catch (InvocationTargetException ite) {
      CM_SNAP_LOG.log(Level.FINE, 
                      "WARNING! InvocationTargetException on add to " + 
                      "snapshot queue",
                      ite);
    }
  }

  /**
   * Every insert starts its own one-shot timer; DialogShower decides when it fires whether showing
   * is still needed, so several timers at once are harmless.
   */
  public void tableChanged(TableModelEvent event) {
    if (event.getType() == TableModelEvent.INSERT) {
      Timer timer = new Timer(DELAY, new DialogShower());
      timer.setRepeats(false);
      timer.start();
    }
  }

  /**
   * Returns false when there is no download, a cancel was already asked for, or the data is
   * complete. The requested flag is set only when the send succeeds, so a failed send can be
   * retried. The snapshot is marked cancelled only later, when a data message carrying the
   * cancelled flag reaches checkDownloadStatus.
   */
  public synchronized boolean cancelCurrentSnapshot() {
    if (currentSnapshot == null) {
      return false;
    } else if (currentSnapshot.hasRequestedCancel() || 
               currentSnapshot.isDoneDownloading()) {
      return false;
    } else {
      CM_SNAP_LOG.info("REQ cancel of id: " + 
                       currentSnapshot.getSnapshotID());
      boolean rc = msgBroker.send(new SnapshotCancelReqMsg(
                                              currentSnapshot.getSnapshotID()));
      CM_SNAP_LOG.info("REQ cancel rc: " + rc);
      if (rc) currentSnapshot.setHasRequestedCancel(true);
      return rc;
    }
  }

  /**
   * This method is called when we begin the disconnect while there
   * are snapshots pending. It should be assumed that no new snapshots
   * may appear, otherwise we will just keep on waiting.
   *
   * When there are no more pending requests we disconnect.
   */
  public void waitToShutdown() {
    // The flag is set first so that a download still in flight ends in finishCurrentDownload with
    // the disconnect.
    waitingToShutdown = true;
    CM_LOG.info("waiting to req. disconnect from CM");

    // The disconnect is sent here only when the queue is empty and the current download has ended;
    // in that case the worker will not reach finishCurrentDownload again. This path exits through
    // vmExit, while the worker's path passes a disconnect message to the viewer agent.
    if (tableModel.getRowCount() == 0) {
      if (currentSnapshot == null || currentSnapshot.isCancelled() || 
          currentSnapshot.isDoneDownloading()) {
        CM_SNAP_LOG.info("Queue size is 0 and current is done so REQ " + 
                         "disconnect from CM");
        msgBroker.send(new ConsoleDisconnectMsg());
        JPConsole.instance.getViewerAgent().vmExit();
        return;
      }
    }
  }

  public boolean isSnapshotsPending() {
    // return true if either the in memory queue or the current download
    // is still waiting on anything to be received
    if (tableModel.getRowCount() > 0) return true;
    if (currentSnapshot == null) return false;
    // A snapshot that is cancelled but not yet done counts as no longer pending.
    if (currentSnapshot.isCancelled() || 
        currentSnapshot.isDoneDownloading()) return false;
    return true;
  }


  public boolean isWaitingToShutdown() {
    return waitingToShutdown;
  }

  /**
   * An interrupt makes a blocked getNextPendingSnapshot throw InterruptedException, or a blocked
   * pipe read throw InterruptedIOException. Both paths end run's loop and unregister the listener.
   */
  public void interruptReceiveThread() {
    if (snapshotReceiveThread != null) {
      CM_SNAP_LOG.fine("Interrupting snapshotReceiveThread");
      snapshotReceiveThread.interrupt();
    }
  }

  /**
   * Returns true only for SNAPSHOT_DATA, the one type registered in addAsListener.
   */
  public boolean receiveMessage(JPMessage msg) {
    switch (msg.getType()) {
      case JPMessage.SNAPSHOT_DATA:
        CM_SNAP_LOG.finer("recv'd msg: " + (SnapshotDataMsg)msg);
        handleSnapshotDataMsg((SnapshotDataMsg)msg);
        return true;
      default:
        CM_SNAP_LOG.fine("SnapshotReceiveBroker recv'd unexpected msg: " + 
                         msg.getType());
        return false;
    }
  }

  /**
   * Runs on the broker's delivering thread and shares the lock with run's block that swaps
   * currentSnapshot, so the ID check and the write see the same snapshot. Chunks for any other ID,
   * such as late data of an earlier cancelled download, are logged and dropped.
   */
  private synchronized void handleSnapshotDataMsg(SnapshotDataMsg msg) {
    if (currentSnapshot == null) {
      CM_SNAP_LOG.warning(
              JPResourceManager.getInstance().getMessage(
                      "srbIgnoreMsgNoCurr",
                      new Object[] {Integer.toString(msg.type),
                                    Integer.toString(msg.snapshotID)}));
      return;
    } 

    if (currentSnapshot.getSnapshotID() != msg.snapshotID) {
      CM_SNAP_LOG.warning(
              JPResourceManager.getInstance().getMessage(
                      "srbIgnoreMsg",
                      new Object[] {Integer.toString(msg.type),
                                    Integer.toString(currentSnapshot.getSnapshotID()),
                                    Integer.toString(msg.snapshotID)}));
      return;
    }

    // The write goes into a pipe and can block until the worker drains it. On failure, writeBytes
    // has already closed the pipe and marked the snapshot cancelled, so the worker reaches EOF
    // without a done flag.
    if (!currentSnapshot.writeBytes(msg.numBytes, msg.theBytes)) {
      // need to abort here
      CM_SNAP_LOG.severe(
              JPResourceManager.getInstance().getMessage(
                      "srbWriteBytesErr",
                      Integer.toString(msg.snapshotID)));
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          downloadDialog.currentIsDone();
        }
      });
    }

    // Progress is updated only for normal chunks; cancelled and error messages leave the last
    // percentage shown.
    if (!msg.isError() && !msg.isCancelled()) {
      downloadDialog.updateDownloadStatus(msg.percentComplete);
    }

    checkDownloadStatus(msg);
  }

  private synchronized void checkDownloadStatus(SnapshotDataMsg msg) {
    // check for termination conditions of the current snapshot
    boolean doneCurrent = false;
    if (currentSnapshot == null) {
      CM_SNAP_LOG.warning(
              JPResourceManager.getInstance().getMessage(
                      "srbIgnoreMsgNoCurr",
                      new Object[] {Integer.toString(msg.type),
                                    Integer.toString(msg.snapshotID)}));
      return;
    } else if (msg.snapshotID != currentSnapshot.getSnapshotID()) {
      CM_SNAP_LOG.warning(
              JPResourceManager.getInstance().getMessage(
                      "srbIgnoreMsg",
                      new Object[] {Integer.toString(msg.type),
                                    Integer.toString(currentSnapshot.getSnapshotID()),
                                    Integer.toString(msg.snapshotID)}));
      return;
    }

    // either cancelled or finished, now done with the download
    if (msg.isCancelled()) {
      currentSnapshot.setCancelled();
      doneCurrent = true;
    } else if (msg.isError()) {
      currentSnapshot.setCancelled();
      doneCurrent = true;
    } else if (msg.isComplete()) {
      doneCurrent = true;
    }

    // check to see if we are done
    if (doneCurrent) {
      // isDownloaded is set before the pipe is closed. The worker checks isDoneDownloading only
      // after read returns -1, which cannot happen until doneReceivingBytes closes the writer
      // side.
      currentSnapshot.isDownloaded = true;
      currentSnapshot.doneReceivingBytes();

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          downloadDialog.currentIsDone();
        }
      });
    }
  }

  /**
   * Loop body for one snapshot: take the entry, build streams, request, copy the pipe to the file,
   * then keep or delete the result. Every branch ends in finishCurrentDownload, whose true result
   * stops the loop.
   */
  public void run() {
    CM_SNAP_LOG.fine("SnapshotReceiveThread starting to run");

    addAsListener();

    while (true) {
      DownloadableSnapshot currentDownloadable; 
      DownloadingSnapshot currentDownloading;

      CM_SNAP_LOG.fine("Consuming from queue");
      try {
        // Blocks until the queue has an entry; an interrupt here ends the worker.
        currentDownloadable = tableModel.getNextPendingSnapshot();
      } catch (InterruptedException ie) {
        CM_SNAP_LOG.fine("Consume was interrupted");
        break;
      }
      CM_SNAP_LOG.fine("Processing snapshot id: " + 
                       currentDownloadable.getSnapshotProxyBroadMsg().snapshotID);

      try {
        currentDownloading = new DownloadingSnapshot(currentDownloadable);
      } catch (IOException ioe) {
        CM_SNAP_LOG.log(Level.SEVERE, 
                        "Unable to open streams to download snapshot", 
                        ioe);
        JOptionPane.showMessageDialog(
                null,
                JPResourceManager.getInstance().getMessage(
                        "srbMakeDownloadingErr",
                        new Object[] {currentDownloadable.getDisplayName(),
                                      ioe.getMessage()}),
                JPResourceManager.getInstance().getString(
                        "srbErrorDialogTitle"),
                JOptionPane.ERROR_MESSAGE);

              // The failed entry is removed so the next pass takes a different one instead of
              // retrying it forever.
              tableModel.removeNextPendingSnapshot();
              if (finishCurrentDownload()) break;
        continue;
      }

      // first request the download, then pull from pipe until EOF
      boolean rc;
      // currentSnapshot is set before the request is sent and inside the same lock as
      // handleSnapshotDataMsg, so the first chunk for this ID can't arrive while another snapshot
      // is current.
      synchronized (this) {
        CM_SNAP_LOG.fine("Acquired lock. Setting current snapshot to id: " + 
                         currentDownloading.getSnapshotID());
        currentSnapshot = currentDownloading;
        rc = requestSnapshotFromProxy(currentSnapshot.getSnapshotID());
      }
      downloadDialog.setCurrent(currentDownloadable);
      tableModel.removeNextPendingSnapshot();

      // The request never went out, so no data will come: both pipe ends and the file are closed
      // and the partial file is removed.
      if (!rc) {
        CM_SNAP_LOG.warning("Failed to request snapshot download rc: " +
                            rc);
        JOptionPane.showMessageDialog(
                null,
                JPResourceManager.getInstance().getMessage(
                        "srbReqSnapErr",
                        currentDownloadable.getDisplayName()),
                JPResourceManager.getInstance().getString(
                        "srbErrorDialogTitle"),
                JOptionPane.ERROR_MESSAGE);

        currentSnapshot.doneReceivingBytes();
        currentSnapshot.doneProcessingBytes();
        currentSnapshot.deleteOutputFile();
        if (finishCurrentDownload()) break;
        continue;
      }

      // read in all of the bytes
      try {
        while (currentSnapshot.readBytes() != -1); 
      } catch (InterruptedIOException iie) {
        CM_SNAP_LOG.fine("InterruptedIOException while reading bytes from pipe");
        CM_SNAP_LOG.log(Level.FINER, "Stack trace is: ", iie);
        currentSnapshot.doneProcessingBytes();
        currentSnapshot.deleteOutputFile();
        finishCurrentDownload();
        break;
      } catch (IOException ioe) {
        CM_SNAP_LOG.log(Level.FINE, "IOException while reading bytes from pipe", ioe);
        currentSnapshot.doneProcessingBytes();
        currentSnapshot.deleteOutputFile();

        // If the snapshot was already cancelled, the read error is the expected end of a cancelled
        // transfer and no dialog is shown. Otherwise the snapshot is marked cancelled and the
        // error is shown later on the event thread, with the download dialog as parent.
        if (!currentSnapshot.isCancelled()) {
          currentSnapshot.setCancelled();
          CM_SNAP_LOG.fine("Flagged snapshot as being cancelled");

          SwingUtilities.invokeLater(
                  new MessageDialogShower(
                          downloadDialog,
                          JPResourceManager.getInstance().getMessage(
                                  "srbReadBytesErr", 
                                  currentDownloadable.getDisplayName()),
                          JPResourceManager.getInstance().getString(
                                  "srbErrorDialogTitle"),
                          JOptionPane.ERROR_MESSAGE,
                          null));
        } else {
          CM_SNAP_LOG.fine("EOFException expected since we cancelled the snapshot");
        }

        if (finishCurrentDownload()) break;
        continue;
      }
      CM_SNAP_LOG.fine("Done reading bytes from pipe");
      currentSnapshot.doneProcessingBytes();

      // After a clean EOF there are three cases: complete and uncancelled, which is added to the
      // application and acknowledged to the proxy; ended by cancel or error, whose file is
      // deleted; and no done flag at all, which means the stream closed early (for example after a
      // failed write) and is reported as missing bytes.
      if (currentSnapshot.isDoneDownloading()) {
        // download was successful, so add it to the list!
        CM_SNAP_LOG.fine("Download successful");
        if (!currentSnapshot.isCancelled()) {
          DrataFen.app.addSnapshot(currentSnapshot.getSnapshot());
          notifyProxySnapshotReceived(currentSnapshot.getSnapshotID());
        } else {
          currentSnapshot.deleteOutputFile();
        }
      } else {
        CM_SNAP_LOG.fine("Download failed, missing bytes for snapshotID: " + 
                         currentDownloadable.getSnapshotProxyBroadMsg().snapshotID);
        JOptionPane.showMessageDialog(
                null,
                JPResourceManager.getInstance().getMessage(
                        "srbMissingBytesErr",
                        currentDownloadable.getDisplayName()),
                JPResourceManager.getInstance().getString(
                        "srbErrorDialogTitle"),
                JOptionPane.ERROR_MESSAGE);
        currentSnapshot.deleteOutputFile();
      }

      // done with this run, see if we are done with all snapshots
      if (finishCurrentDownload()) break;
    }

    removeAsListener();
    CM_SNAP_LOG.fine("SnapshotReceiveThread about to stop running");
  }

  private void addAsListener() {
    msgBroker.addListener(this, JPMessage.SNAPSHOT_DATA);
  }

  private void removeAsListener() {
    msgBroker.removeListener(this, JPMessage.SNAPSHOT_DATA);
  }

  private boolean requestSnapshotFromProxy(int id) {
    CM_SNAP_LOG.fine("Requesting snapshot from proxy, id: " + id);
    return msgBroker.send(new SnapshotDownloadReqMsg(id));
  }

  private boolean notifyProxySnapshotReceived(int id) {
    CM_SNAP_LOG.fine("Notifying proxy snapshot received id: " + id);
    return msgBroker.send(new SnapshotReceivedMsg(id));
  }

  /**
   * Returns true only when the queue is empty and a shutdown is waiting, after sending the
   * disconnect. Otherwise the worker keeps looping and blocks on the empty queue. The dialog is
   * hidden whenever the queue is empty.
   */
  private boolean finishCurrentDownload() {
    CM_SNAP_LOG.fine("Completing download process");
    downloadDialog.currentIsDone();
    if (tableModel.getRowCount() == 0) {
      downloadDialog.setVisible(false);

      if (waitingToShutdown) {
        CM_SNAP_LOG.fine("Shutting down so requesting disconnect");
        msgBroker.send(new ConsoleDisconnectMsg());
        JPConsole.instance.getViewerAgent().receiveMessage(new EngineDisconnectMsg((byte)0, false));
        return true;
      }
    }

    return false;
  }


  /**
   * State of one transfer. Message-thread writes go into pipeSrc and the worker reads pipeSink
   * into fileOStream. isCancelled and isDownloaded are read by the other classes here to decide
   * whether the result is kept.
   */
  private static class DownloadingSnapshot {
    private final DownloadableSnapshot downloadableSnapshot;
    private boolean isCancelled;
    private boolean isDownloaded;
    private boolean hasRequestedCancel;
    private long numBytesDownloaded;

    private Snapshot snapshotObject;
    private File outputFile;
    private OutputStream fileOStream;
    private OutputStream pipeSrc;
    private InputStream pipeSink;
    private PipedInputStream pipedIStream;
    private static final int BUFFER_SIZE = 4096;

    private static final int MAX_RENAME_ATTEMPTS = 10000;


    /**
     * The pipe is made first, then the snapshot object and its file name, then the output file,
     * which is created or truncated when opened. A null snapshot is turned into an IOException, so
     * run handles it like any stream failure.
     */
    public DownloadingSnapshot(DownloadableSnapshot downloadableSnapshot) throws IOException {
      this.downloadableSnapshot = downloadableSnapshot;

      isCancelled = false;
      isDownloaded = false;
      hasRequestedCancel = false;
      numBytesDownloaded = (long)0;

      // make a pipe
      PipedOutputStream computedOStream = new PipedOutputStream();
      pipedIStream = new PipedInputStream(computedOStream);
      pipeSrc = new BufferedOutputStream(computedOStream);

      // make the snapshot
      snapshotObject = DrataFen.app.createSnapshot(JPConsole.instance.getViewerAgent().getAnalysisType());
      if (snapshotObject == null) throw new IOException("Failed to construct DownloadingSnapshot");

      setVMFile(snapshotObject, downloadableSnapshot);

      // get a handle on the output file and buffer it as well
      outputFile = snapshotObject.getFile();
      fileOStream = new BufferedOutputStream(new FileOutputStream(outputFile));
    }

    /**
     * The extension is everything from the display name's last '.', so "run.snap" gives ".snap".
     * The checks below keep the name inside the snapshot's own directory by rejecting separators,
     * colons and the dot names.
     */
    private void setVMFile(Snapshot ss, DownloadableSnapshot dss) 
      throws IOException 
    {
      String displayName = dss.getDisplayName();
      String extension = displayName.substring(displayName.lastIndexOf('.'));
      String baseName = dss.getSnapshotProxyBroadMsg().baseName;

      if (!isPlainFileName(baseName) || !isPlainFileName(extension) ||
          !isPlainFileName(baseName + extension)) {
        throw new IOException("invalid snapshot file name: " + baseName + extension);
      }

      // A false result from setFile ends here with the name as given. A true result is handled as
      // an existing file, so a numbered name is searched for instead.
      if (!ss.setFile(baseName + extension)) {
        return;
      }

      File currFile = ss.getFile();
      String currName = currFile.getName();
      String path = currFile.getPath();
      // Stripping the file name from the path keeps the trailing separator, so "/data/run.snap"
      // gives "/data/". If run.snap and run_1.snap both exist, the loop picks run_2.snap and
      // updates the display name to match.
      String dirName = path.substring(0, path.length() - currName.length());
      String newName = dirName + baseName;

      String newFile = "";
      String newDisplayName = "";
      for (int i = 1; i <= MAX_RENAME_ATTEMPTS; i++) {
        newFile = newName + "_" + i + extension;
        if (!(new File(newFile)).exists()) {
          // set the display name without the directory, then use full thing
          newDisplayName = baseName + "_" + i + extension;

          dss.setDisplayName(newDisplayName);
          if (ss.setFile(newFile))
            SnapshotReceiveBroker.CM_SNAP_LOG.warning(
                    "WARNING: over-wrote existing file: " + newFile);
          return;
        }
      }

      throw new IOException("unable to determine a non-existent local file name");
    }

    private static boolean isPlainFileName(String name) {
      if (name == null) return false;
      if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 ||
          name.indexOf(File.separatorChar) >= 0 || name.indexOf(':') >= 0) {
        return false;
      }
      return !name.equals(".") && !name.equals("..");
    }

    /**
     * Writes the first numBytes of the array. On failure the pipe is closed so the reader reaches
     * EOF, and the snapshot is marked cancelled so it won't be kept.
     */
    public boolean writeBytes(int numBytes, byte[] bytes) {
      try {
        pipeSrc.write(bytes, 0, numBytes);
      } catch (IOException ioe) {
        // mark the fact we had an I/O problem and need to abort
        doneReceivingBytes();
        isCancelled = true;
        return false;
      }

      return true;
    }

    /**
     * The reading wrapper is created on first use, on the worker thread. Each call copies up to
     * 4096 bytes into the file and adds them to the running count, returning -1 only at EOF.
     */
    public int readBytes() throws IOException {
      byte[] bytes = new byte[BUFFER_SIZE];
      int rc;

      if (pipeSink == null)
        pipeSink = new BufferedInputStream(pipedIStream);

      rc = pipeSink.read(bytes, 0, BUFFER_SIZE);
      if (rc != -1) {
        fileOStream.write(bytes, 0, rc);
        numBytesDownloaded += rc;
      }
      return rc;
    }

    public int getSnapshotID() {
      return downloadableSnapshot.getSnapshotProxyBroadMsg().snapshotID;
    }

    public long getNumBytesDownloaded() {
      return numBytesDownloaded;
    }

    public Snapshot getSnapshot() {
      return snapshotObject;
    }

    public void setCancelled() {
      isCancelled = true;
    }

    public boolean isCancelled() {
      return isCancelled;
    }

    public boolean isDoneDownloading() {
      return isDownloaded;
    }

    public boolean hasRequestedCancel() {
      return hasRequestedCancel;
    }

    public void setHasRequestedCancel(boolean hasRequestedCancel) {
      this.hasRequestedCancel = hasRequestedCancel;
    }

    /**
     * The flush pushes buffered chunk data into the pipe before it is closed, so the reader gets
     * every byte before -1; close errors are ignored.
     */
    public void doneReceivingBytes() {
      try {
        pipeSrc.flush();
        pipeSrc.close();
      } catch (IOException ioe) {
      }
    }

    /**
     * Closes the reader and the file; run calls this before deleteOutputFile so the file is no
     * longer held open when it is removed.
     */
    public void doneProcessingBytes() {
      try {
        if (pipeSink != null) {
          pipeSink.close();
        }
        fileOStream.flush();
        fileOStream.close();
      } catch (IOException ioe) {
        SnapshotReceiveBroker.CM_SNAP_LOG.log(Level.SEVERE, 
                                              "IOException on closing pipe", 
                                              ioe);
      }
    }

    /**
     * The result of delete is ignored; only a SecurityException is logged.
     */
    public void deleteOutputFile() {
      // remove the output file since we don't want partial files
      try {
        outputFile.delete();
      } catch (SecurityException se) {
        SnapshotReceiveBroker.CM_SNAP_LOG.log(Level.SEVERE, 
                                              "SecurityException on " +
                                              "deleting output file",
                                              se);
      }
    }
  }

  // ActionListener for when to show the dialog
  private class DialogShower implements ActionListener {
    public DialogShower() {
    }

    public void actionPerformed(ActionEvent evt) {
      // Read once into a local because the worker may replace currentSnapshot while this runs. A
      // download that ends within the delay with an empty queue never shows the dialog.
      DownloadingSnapshot ds = currentSnapshot; // get a ref to keep valid
      if (tableModel.getRowCount() == 0 &&
          (ds == null || ds.isCancelled || ds.isDownloaded)) {
        return;
      } else {
        // queue is not empty, or current is still downloading, so show the dialog
        SnapshotReceiveBroker.this.downloadDialog.setVisible(true);
      }
    }
  }

  /**
   * Holds the arguments of one showMessageDialog call so the dialog can be shown later through
   * SwingUtilities.invokeLater from the worker thread.
   */
  private static class MessageDialogShower implements Runnable {
    private Component mParentComponent;
    private Object mMessage;
    private String mTitle;
    private int mMessageType;
    private Icon mIcon;

    public MessageDialogShower(Component parent, Object message, 
                               String title, int messageType, Icon icon) {
      mParentComponent = parent;
      mMessage = message;
      mTitle = title;
      mMessageType = messageType;
      mIcon = icon;
    }

    public void run() {
      JOptionPane.showMessageDialog(mParentComponent, mMessage, mTitle, mMessageType, mIcon);
    }
  }
}
