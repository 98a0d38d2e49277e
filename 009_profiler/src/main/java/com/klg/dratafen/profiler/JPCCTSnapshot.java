/*
 * Wraps one profiler snapshot file. read opens a ProfSnapshotSession through the factory and sets
 * its timer type. The ProfilerSnapshot and JPCallModel are then built lazily on that session and
 * reused until reset clears them. Snapshot info is fetched once and cached, either from the open
 * session or straight from the file. Console-section bytes, the execution log and the list of open
 * views are stored through the session or the snapshot ini. Session errors are shown in dialogs
 * rather than thrown, except in save, which rethrows them as IOException.
 */
package com.klg.dratafen.profiler;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.prof.ProfSnapshotSession;
import com.dratafen.datasource.session.prof.ProfSnapshotSessionFactory;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JplFile;
import com.klg.dratafen.ReadOnlyException;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.options.GeneralOptions;
import com.klg.dratafen.profiler.datasource.ProfilerDataSource;
import com.klg.dratafen.profiler.datasource.ProfilerSnapshot;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * result of one profile session
 */

public class JPCCTSnapshot extends Snapshot {

  /**
   * Session on the snapshot file; null until read or realRead opens it, and null again after
   * reset.
   */
  private ProfSnapshotSession snapshotSession;
  /**
   * Built from snapshotSession on first use by getProfilerSnapshot.
   */
  private ProfilerSnapshot profilerSnapshot;
  /**
   * Cached by hasSnapshotInfo; reset does not clear it, so it survives a close.
   */
  private ProfSnapshotSession.SnapshotInfo snapshotInfo;
  /**
   * Built by getCallModel; getTotalTime and getTotalMemory read it directly, so getCallModel must
   * have run first.
   */
  private JPCallModel callModel;


  /**
   * Sets the snapshot type to 1. Icons load only when an application instance exists, but console
   * settings bound to this snapshot are always created.
   */
  public JPCCTSnapshot() {
    super();
    type = 1;
    if (DrataFen.app != null) {
      icon = JPResourceManager.getInstance().getIcon("profile");
      currentIcon = JPResourceManager.getInstance().getIcon("currentProfile");
    }
    consoleSettings = new ProfilerConsoleSettings(this);
  }

  public ProfilerDataSource getProfilerSnapshot() {
    if (snapshotSession == null) {
      // it is possible that real read was never called, so do the
      // read section of it now.
      realRead(false);
    }

    // Created once per session and reused until reset sets it back to null.
    if (profilerSnapshot == null) {
      profilerSnapshot = new ProfilerSnapshot(snapshotSession);
    }
    return profilerSnapshot;
  }

  // read the execution log
  public void readExecutionLog() {
    try {
      // hasExecutionLog is true only for a non-null, non-empty log; an empty Properties counts as
      // no log.
      executionLog = getProfilerSnapshot().getExecutionLog();
      hasExecutionLog = (executionLog != null) && (executionLog.size() != 0);
    } catch (SnapshotSessionException ex) {
      String title = JPResourceManager.getInstance().getTitle("readExecutionLogError");
      JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(),
          title, JOptionPane.ERROR_MESSAGE);
      // On failure an empty log replaces any earlier one, so later readers never see null.
      executionLog = new Properties();
      hasExecutionLog = false;
    }
    // Set on both the success and the failure path, so a failed read still counts as read.
    executionLogRead = true;
  }

  public JPCallModel getCallModel() {
    if (callModel == null) {
      callModel = new JPCallModel(this, getProfilerSnapshot());
    }
    return callModel;
  }

  public long getTotalTime() {
    // Delegates to callModel, which getCallModel must have created.
    return callModel.getTotalTime();
  }

  public long getTotalMemory() {
    return callModel.getTotalMemory();
  }

  protected JPCCTFilterManager getCCTFilterManager() {
    // Without console settings there is no filter manager, and isThreadsIncluded defaults to true.
    if (consoleSettings == null) {
      return null;
    }
    return ((ProfilerConsoleSettings) consoleSettings).getCCTFilterManager();
  }

  protected boolean isThreadsIncluded() {
    if (consoleSettings == null) {
      return true;
    } else {
      return !((ProfilerConsoleSettings) consoleSettings).getCCTFilterManager().isExcludeThreads();
    }
  }

  public boolean hasObjectData() {
    return (getProfilerSnapshot().hasObjectData());
  }


  protected void writeConsoleSection(byte[] section) {
    try {
      // Failures are shown as a warning dialog and not passed to the caller.
      snapshotSession.setConsoleSection(section);
    } catch (SnapshotSessionException ex) {
      String title = JPResourceManager.getInstance().getTitle("writeConsoleSection");
      JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(),
          title, JOptionPane.WARNING_MESSAGE);
    } catch (RuntimeException e) {
      // this should never happen in theory
    }
  }


  protected byte[] getConsoleSection() {
    try {
      byte[] section = snapshotSession.getConsoleSection();
      // A missing section becomes an empty array, so callers never get null, including on both
      // error paths.
      if (section == null) {
        section = new byte[0];
      }
      return section;
    } catch (SnapshotSessionException ex) {
      String title = JPResourceManager.getInstance().getTitle("readConsoleSection");
      JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(),
          title, JOptionPane.WARNING_MESSAGE);
      return new byte[0];
    } catch (RuntimeException e) {
      // this should never happen in theory
      return new byte[0];
    }
  }

  public void applyConsoleSettings() {
    // The default filter goes in first, so apply works on top of it.
    consoleSettings.applyDefaultFilter();
    consoleSettings.apply();
  }

  protected boolean hasSnapshotInfo() {
    // Fetched lazily. If no session is open, the info is read from the file named by
    // getSnapshotFilename(true). After an error snapshotInfo stays null, so the next call tries
    // again and may show the dialog again.
    if (snapshotInfo == null) {
      try {
        if (snapshotSession != null) {
          snapshotInfo = snapshotSession.getSnapshotInfo();
        } else {
          snapshotInfo = ProfSnapshotSessionFactory.getSnapshotInfo(getSnapshotFilename(true));
        }
      } catch (SnapshotSessionException e) {
        String title = JPResourceManager.getInstance().getTitle("snapReadErr");
        JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), e.getDeepestKnownMessage(), title, JOptionPane.ERROR_MESSAGE);
      } catch (NullPointerException e) {
        String title = JPResourceManager.getInstance().getTitle("snapReadErr");
        JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), e.getLocalizedMessage(), title, JOptionPane.ERROR_MESSAGE);
      }
    }
    return (snapshotInfo != null);
  }

  public String getAppName() {
    if (!hasSnapshotInfo()) {
      // Without snapshot info, the base class name is used.
      return super.getAppName();
    }
    return snapshotInfo.getProgramName();
  }

  public long getProgramStartTime() {
    if (!hasSnapshotInfo()) {
      return 0;
    }
    // Integer division by 1000000: a stored 3,500,000,000 gives 3500, and 999,999 gives 0. Missing
    // info also gives 0.
    return snapshotInfo.getProgramStartTime() / 1000000;
  }

  /**
   * Read data from file
   */
  public synchronized boolean read(File file) {
    JPResourceManager resourceManager = JPResourceManager.getInstance();

    // A second read on a loaded snapshot returns at once without reopening the session.
    if (snapshotLoaded) {
      // this is already loaded
      return true;
    }

    boolean haveError = false;
    // Class, method and comment tables start empty on each real read attempt.
    classes = new Hashtable<String,Vector>();
    methods = new Hashtable<String,Vector>();
    comments = new Vector<String>();

    String path = file.getPath();
    SNAPSHOT_LOG.info("in JPCCTSnapshot.read reading file " + path);
    try {
      // A readable file that is not writable is refused as read-only. A file that cannot be read
      // skips this check and goes to the factory, whose error is reported below.
      if (file.canRead()) {
        if (!file.canWrite()) {
          throw new ReadOnlyException();
        }
      }

      // Sessions work in the configured temporary directory.
      snapshotSession = ProfSnapshotSessionFactory.getSnapshotSession(path, GeneralOptions.getTemporaryDirectory());
      // The converted-snapshot notice appears only in viewer mode.
      if (snapshotSession.wasImported() && JPApplication.isViewer()) {
        JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), JPResourceManager.getInstance().getString("ConvertedSnapshot"),
            JPResourceManager.getInstance().getTitle("ConvertedSnapshot"), JOptionPane.INFORMATION_MESSAGE);
      }
      // timer type: 2 when the snapshot has CPU time, otherwise 1
      if (hasSnapshotInfo()) {
        snapshotSession.setTimerType(snapshotInfo.hasCPUTime() ? 2 : 1);
      } else {
        snapshotSession.setTimerType(1);
      }
    } catch (ReadOnlyException e) {
      String err1 = JPResourceManager.getInstance().getMessage("fileReadOnly", file.getAbsolutePath());
      String err2 = resourceManager.getTitle("fileReadOnly");
      showReadError(err1, err2);
      haveError = true;
    } catch (SnapshotSessionException ex) {
      String error = resourceManager.getTitle("readError");
      showReadError(ex.getDeepestKnownMessage(), error);
      haveError = true;
    } catch (Throwable t) {
      SNAPSHOT_LOG.log(Level.SEVERE, "Error: failed to read file: " + path, t);
      String msg = resourceManager.getMessage("snapReadErr",
          new Object[]{file.getAbsolutePath(), t.toString()});
      showReadError(msg, resourceManager.getTitle("snapReadErr"));
      haveError = true;
    }
    // The snapshot counts as loaded only if no branch above set haveError.
    snapshotLoaded = (!haveError);
    return snapshotLoaded;

  }

  /*
    This will set most of the members to null or their default values.
  */
  public void reset() {
    // Drops the cached call model, profiler snapshot and session, so the next access rebuilds
    // them; snapshotInfo is kept.
    super.reset();
    callModel = null;
    snapshotSession = null;
    profilerSnapshot = null;
  }

  public boolean close() {
    // A failed close is reported but does not stop the reset below.
    if (snapshotSession != null) {
      try {
        snapshotSession.close();
      } catch (SnapshotSessionException ex) {
        String title = JPResourceManager.getInstance().getTitle("closeError");
        JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(), title, JOptionPane.ERROR_MESSAGE);
      }
    }
    this.reset();

    // stop the instances tab in method detail
    if (JPApplication.isViewer()) {
      // In viewer mode the method-detail action is configured with null so it no longer refers to
      // this snapshot.
      JPMethodDetail.Action.getAction().configure(null);
    }

    snapshotLoaded = false;
    // Returns true whether or not the session closed cleanly.
    return true;
  }


  // saves snapshot to disk
  public void save(File newFile) throws ReadOnlyException, IOException {
    // A null target is a no-op. An existing but unwritable target raises ReadOnlyException before
    // anything is written.
    if (newFile == null) {
      return;
    }
    if ((newFile.exists()) && !(newFile.canWrite())) {
      throw new ReadOnlyException();
    }
    // write the viewer data of the current snapshot
    if (JPConsole.instance.getCurrentSnapshot(1, false) == this) {
      writeViewerData();
    }

    try {
      if (snapshotSession == null) {
        // With no open session, a temporary one is opened on the current file just to copy it. The
        // finally block closes it even if saveAs throws.
        ProfSnapshotSession session = ProfSnapshotSessionFactory.getSnapshotSession(
            snapshotFile.getPath(), JPConsole.instance.getOptions().getGeneralOptions().getTemporaryFilesDirectory());
        try {
          session.saveAs(newFile.getAbsolutePath());
        } finally {
          session.close();
        }
      } else {
        snapshotSession.saveAs(newFile.getAbsolutePath());
      }
    } catch (SnapshotSessionException ex) {
      // Session errors reach the caller as IOException carrying the deepest known message.
      throw new IOException(ex.getDeepestKnownMessage());
    }

    // if it is a temporary file, delete the old file
    if (isTemporary()) {
      // The old temporary file is deleted only if it is a different path, so saving onto the same
      // path keeps the new copy.
      if (!(snapshotFile.getAbsolutePath().equals(newFile.getAbsolutePath()))) {
        snapshotFile.delete(); // only delete temporary files
      }
    }

    snapshotFile = newFile;
    setTemporary(false);
    // The snapshot is renamed when it has no label or its label differs from the new filename
    // label.
    if ((labelName == null) || (labelName.compareTo(getFilenameLabel()) != 0)) {
      DrataFen.app.renameSnapshot(this, getFilenameLabel());
    }
  }


  protected JplFile getJplFileSection() {
    return new ProfilerJplFile();
  }

  public void setActiveWindowPositions() {
    String[] existingWindows = JPConsole.prof.getViewManager().getExistingViewNames();

    // With no open views, the literal "none" is stored instead of a list.
    if (existingWindows.length == 0) {
      snapshot_ini.setString("Profile", "ActiveWindows", "none");
      return;
    }
    synchronized (snapshot_ini) {
      snapshot_ini.setStringList("Profile", "ActiveWindows", existingWindows);
    }
  }


  public boolean restoreActiveWindowPositions() {
    // Stored view names map to actions. Unknown names are skipped. True is returned if any mapped
    // action exists.
    boolean restoredAny = false;

    String[] existingWindows = snapshot_ini.getStringList("Profile", "ActiveWindows", null);

    if (existingWindows == null) {
      return restoredAny;
    }

    synchronized (JPIniFileManager.getInstance().getSuiteIniFile()) {
      for (int i = 0; i < existingWindows.length; i++) {
        String action = null;
        if (existingWindows[i].equals("MethodList")) {
          action = "methodList";
        } else if (existingWindows[i].equals("CallGraphBrowser")) {
          action = "callGraph";
        } else if (existingWindows[i].startsWith("MethodDetail")) {
          action = "methodDetail";
        } else {
          continue;
        }

        JPAction a = DrataFen.app.getAction(action);
        if (a != null) {
          restoredAny = true;
          if (action.equals("methodDetail")) {
            JPMethodDetail.Action.show(existingWindows[i], this);
          } else {
            a.actionPerformed(null);
          }
        }
      }
    }

    return restoredAny;
  }


  public boolean hasDifferentCctFilter(JPCCTSnapshot other) {
    // True when the two CCT filter managers are not equal.
    return !this.getCCTFilterManager().equalTo(other.getCCTFilterManager());
  }
}
