/*
 * Wraps a coverage snapshot file for the console. read opens a CovSnapshotSession through the
 * factory, and lazy accessors build on that session: getCoverageSnapshot wraps it in a
 * CovSnapshot, and getModel walks its class and method data to fill a JPMethodNodeModel and the
 * inherited class and method tables. Header facts such as program name, start time and whether
 * line or condition data exist come from a SnapshotInfo that is cached separately and read
 * straight from the file name. Session exceptions are shown as dialogs, except in save, which
 * rethrows them as IOException; close releases the session, and reset clears the session, wrapper
 * and model so they are rebuilt on next use.
 */
package com.klg.dratafen.coverage;

import com.dratafen.datasource.session.SnapshotSessionException;
import com.dratafen.datasource.session.cov.ClassData;
import com.dratafen.datasource.session.cov.CovSnapshotSession;
import com.dratafen.datasource.session.cov.CovSnapshotSessionFactory;
import com.dratafen.datasource.session.cov.MethodData;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JplFile;
import com.klg.dratafen.ReadOnlyException;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.coverage.datasource.CovSnapshot;
import com.klg.dratafen.coverage.datasource.CoverageDataSource;
import com.klg.dratafen.options.GeneralOptions;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class CoverageSnapshot extends Snapshot {

  /**
   * Captions resolved once, when the class is initialised, through the resource manager.
   */
  public static final String LINE_INFO_CAPTION = JPResourceManager.getInstance().getLabel("LineInfoCaption");
  public static final String LINE_INFO_YUP = JPResourceManager.getInstance().getLabel("LineInfoYup");
  public static final String LINE_INFO_NOPE = JPResourceManager.getInstance().getLabel("LineInfoNope");

  /**
   * Open session for the file; null until read loads it, and set back to null by reset.
   */
  private CovSnapshotSession snapshotSession;
  /**
   * Wrapper over snapshotSession, built on first request and handed out as the CoverageDataSource.
   */
  private CovSnapshot coverageSnapshot;

  /**
   * Header info read from the file name by hasSnapshotInfo; reset does not clear it, so it
   * survives close.
   */
  private CovSnapshotSession.SnapshotInfo snapshotInfo;
  /**
   * Method tree built by the first getModel call; null means it must be built again.
   */
  private JPMethodNodeModel model;

  public boolean hasLineInfo() {
    // When the header cannot be read the answer is false, so snapshotInfo is never dereferenced
    // while null.
    if (hasSnapshotInfo()) {
      return snapshotInfo.hasLineData();
    }

    return false;
  }

  public boolean hasConditionInfo() {
    if (hasSnapshotInfo()) {
      return snapshotInfo.hasConditionData();
    }

    return false;
  }

  public CoverageSnapshot() {
    type = 2;
    // Icons are loaded only when running as the viewer.
    if (JPApplication.isViewer() == true) {
      icon = JPResourceManager.getInstance().getIcon("coverage");
      currentIcon = JPResourceManager.getInstance().getIcon("currentCoverage");
    }
  }

  public CoverageDataSource getCoverageSnapshot() {
    // A missing session means the file has not been read yet, so it is loaded before the wrapper
    // is built.
    if (snapshotSession == null) {
      // load the snapshot session
      realRead(false);
    }
    // The wrapper is created once and reused until reset drops it.
    if (coverageSnapshot == null) {
      coverageSnapshot = new CovSnapshot(snapshotSession);
    }
    return coverageSnapshot;
  }

  /**
   * Reads the SnapshotInfo structure for this Snapshot file if not read yet.
   * @return true if the SnapshotInfo structure is available
   */
  protected boolean hasSnapshotInfo() {
    // The lookup is retried on every call while it keeps failing, so a bad file shows its error
    // dialog each time.
    if (snapshotInfo == null) {
        try {
          snapshotInfo = CovSnapshotSessionFactory.getSnapshotInfo(getSnapshotFilename(true));
        }
        catch (SnapshotSessionException e) {
          String title = JPResourceManager.getInstance().getTitle("snapReadErr");
          JOptionPane.showMessageDialog(
                  DrataFen.app.getTopFrame(), e.getDeepestKnownMessage(), title, JOptionPane.ERROR_MESSAGE);
        }
        catch (NullPointerException e) {
          // A NullPointerException from the lookup is reported like a session error, but with its
          // own message.
          String title = JPResourceManager.getInstance().getTitle("snapReadErr");
          JOptionPane.showMessageDialog(
                  DrataFen.app.getTopFrame(), e.getLocalizedMessage(), title, JOptionPane.ERROR_MESSAGE);
        }
    }
    return snapshotInfo != null;
  }

  /**
   * Copy the properties as they were in effect during the profiling
   * session into the Properties field, executionLog.
   */
  public void readExecutionLog() {
    // getCoverageSnapshot loads the session first if it is not open yet.
    try {
        executionLog = getCoverageSnapshot().getExecutionLog();
        // An empty property set counts as no log: size 0 gives hasExecutionLog false.
        hasExecutionLog = (executionLog != null) && (executionLog.size() != 0);
      }
      catch (SnapshotSessionException e) {
        String title = JPResourceManager.getInstance().getTitle("readExecutionLogError");
        JOptionPane.showMessageDialog(
            DrataFen.app.getTopFrame(), e.getDeepestKnownMessage(),
            title, JOptionPane.ERROR_MESSAGE);

        // On failure an empty Properties replaces the log, so readers see an empty set rather than
        // the previous value.
        executionLog = new Properties();
        hasExecutionLog = false;

      }
      // Set after success and failure alike, so a failed read is not attempted again.
      executionLogRead = true;
  }

  public String getAppName() {
    if (hasSnapshotInfo()==false) {
      // Falls back to the base class name when the header is unavailable.
      return super.getAppName();
    }
    return snapshotInfo.getProgramName();
  }

  public long getProgramStartTime() {
    if (hasSnapshotInfo()==false) {
      return 0;
    }
    // The stored start time is divided by 1,000,000; a stored 1,500,000,000 becomes 1,500. Without
    // a header the result is 0.
    return snapshotInfo.getProgramStartTime() / 1000000;
  }

  protected void reset() {
    super.reset();
    // Clears per-load state so the next access reads the file again.
    comments = new Vector<String>();
    model = null;
    snapshotSession = null;
    coverageSnapshot = null;
  }

  /** Write the console section to the snapshot. */
  protected void writeConsoleSection(byte[] data) {
    try {
      // Needs an open session; with snapshotSession null the resulting NullPointerException falls
      // to the silent RuntimeException catch below.
      snapshotSession.setConsoleSection(data);
    }
    catch ( SnapshotSessionException e ) {
      String title = JPResourceManager.getInstance().getTitle("writeConsoleSection");

      JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
          e.getDeepestKnownMessage(),
          title, JOptionPane.WARNING_MESSAGE);
    }
    catch ( RuntimeException e ) {
      // ignore.
    }
  }

  protected byte[] getConsoleSection() {
    try {
      byte[] data = snapshotSession.getConsoleSection();
      // A missing section comes back as an empty array, so every path of this method returns a
      // non-null array.
      if(data==null) {
        data=new byte[0];
      }
      return data;
    }
    catch ( SnapshotSessionException ex ) {

      String title = JPResourceManager.getInstance().getTitle("readConsoleSection");

      JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(),title,JOptionPane.WARNING_MESSAGE);
      return new byte[0];
    }
    catch ( RuntimeException ex ) {
      // ignore.
      return new byte[0];
    }
  }

  protected synchronized boolean read(final File f) {

    JPResourceManager resourceMgr = JPResourceManager.getInstance();
    // An already loaded snapshot returns at once; close clears the flag so a later read reopens
    // the file.
    if (snapshotLoaded == true) {
      return true;
    }

    boolean error = false;
    String fileName = f.getPath();
    SNAPSHOT_LOG.info("in CoverageSnapshot.read reading file "+fileName);
    try {

      // A readable but non-writable file is rejected before opening; an unreadable file skips this
      // check and is left to the factory.
      if (f.canRead() == true) {
        if (f.canWrite() == false) {
          // read only!
          throw new ReadOnlyException();
        }
      }
      snapshotSession = CovSnapshotSessionFactory.getSnapshotSession(fileName, GeneralOptions.getTemporaryDirectory());
      // The notice about an imported file appears only in the viewer.
      if (snapshotSession.wasImported() && JPApplication.isViewer()) {
        JOptionPane.showMessageDialog(
            DrataFen.app.getTopFrame(), JPResourceManager.getInstance().getString("ConvertedSnapshot"),
            JPResourceManager.getInstance().getTitle("ConvertedSnapshot"),
            JOptionPane.INFORMATION_MESSAGE);
      }

    }
    catch (ReadOnlyException e) {
      // the file is read-only
      String msg = JPResourceManager.getInstance().getMessage("fileReadOnly", f.getAbsolutePath());
      String title = resourceMgr.getTitle("fileReadOnly");

      showReadError(msg, title);

      error = true;
    }

    catch (SnapshotSessionException e ) {
      String title = resourceMgr.getTitle("readError");

      error = true;

      showReadError(e.getDeepestKnownMessage(), title);
    }
    catch (Throwable e) {

      // Any other failure, including Errors, is logged with its stack trace and reported with the
      // file path and exception text.
      error = true;

      SNAPSHOT_LOG.log(Level.SEVERE, "Error: failed to read file: "+fileName, e);
      showReadError(resourceMgr.getMessage("snapReadErr", new Object[]{f.getAbsolutePath(), e.toString()}),
          resourceMgr.getTitle("snapReadErr"));
    }

    // The flag mirrors success, so a failed read is attempted again on the next call.
    snapshotLoaded = !error;
    return snapshotLoaded;
  }


  /**
   * save the coverage snapshot to a different name.
   * @param f the file to write to
   */
  public void save(File f) throws ReadOnlyException, IOException {
    // A null target makes the call a no-op.
    if (f == null) {
      return;
    }

    // Only an existing non-writable target is refused; a new file is left for saveAs to create.
    if((f.exists()) && (f.canWrite()==false)) {
      throw new ReadOnlyException();
    }

    // When this is the console's current snapshot, viewer data is written into it first so the
    // copy includes it.
    if (JPConsole.instance.getCurrentSnapshot(1, false) == this) {
      writeViewerData();
    }
    try {

      // With no open session, a temporary one is opened just for the copy and closed in finally
      // even if saveAs throws; this instance stays unloaded.
      if(snapshotSession==null) {
        CovSnapshotSession tempSession = CovSnapshotSessionFactory.getSnapshotSession(snapshotFile.getPath(),
            JPConsole.instance.getOptions().getGeneralOptions().getTemporaryFilesDirectory());
        try {
          tempSession.saveAs(f.getAbsolutePath());
        } finally {
          tempSession.close();
        }
      } else {
        snapshotSession.saveAs(f.getAbsolutePath());
      }

    }
    catch ( SnapshotSessionException e ) {
      // Session failures surface as IOException carrying the deepest known message.
      throw new IOException(e.getDeepestKnownMessage());
    }

    // A temporary source file is deleted once copied elsewhere; saving onto the same path keeps
    // it.
    if ((isTemporary()) && (!snapshotFile.getAbsolutePath().equals(f.getAbsolutePath()))) {
      snapshotFile.delete();
    }
    snapshotFile = f;

    setTemporary(false);

    // The application is asked to rename only when no label is set or it differs from the new
    // file's label.
    if (labelName == null || labelName.compareTo(getFilenameLabel()) != 0) {
      DrataFen.app.renameSnapshot(this, getFilenameLabel());
    }
  }

  public boolean close() {

    // A failure while closing is shown, but reset still runs and the method still returns true.
    if(snapshotSession!=null) {
      try {
        snapshotSession.close();
      } catch(SnapshotSessionException e) {
        String title = JPResourceManager.getInstance().getTitle("closeError");
        JOptionPane.showMessageDialog(
            DrataFen.app.getTopFrame(),
            e.getDeepestKnownMessage(),
            title,
            JOptionPane.ERROR_MESSAGE);
      }
    }
    reset();
    snapshotLoaded = false;
    return true;
  }

  public JPMethodNodeModel getModel() {
    // forceRead makes sure the file is loaded before the class data is requested.
    if (model == null) {
      forceRead();
      model = new JPMethodNodeModel();

      try {

        ClassData[] classes = getCoverageSnapshot().getClassData();

        // Classes are registered in a first pass so that the second pass can look each one up by
        // ID.
        for (int i = 0; i < classes.length; i++) {
          addClass(new JPClass(classes[i].getName(),
              classes[i].getID(),
              classes[i].getMethods().length,
              classes[i].getSrcFile()));
        }

        for (int i = 0; i < classes.length; i++) {
          JPClass jpc = findClass(classes[i].getID());
          MethodData[] methods = classes[i].getMethods();
          for (int j = 0; j < methods.length; j++) {
            JPMethod jpm = new JPMethod(jpc, methods[j].getID(),
                methods[j].getName(), methods[j].getSig());

            jpm.setStartLine(methods[j].getStartLine());
            jpm.setNumLines(methods[j].getNumLines());
            addMethod(jpm);
            jpc.addMethod(jpm);
            // Methods whose levelOfDetail is 0 become leaf nodes and get no hit or line data.
            boolean leafNode = (methods[j].levelOfDetail() == 0);
            model.addNode(jpm, leafNode);
            SNAPSHOT_LOG.fine("added method to model: " + jpm);

            // Hit and line data go on the node the model holds for this method ID, looked up again
            // after addNode.
            JPMethodNode node = model.findMethodNode(methods[j].getID());
            if ( node != null && ! leafNode ) {
                node.setMethodData( methods[j].wasHit());
                SNAPSHOT_LOG.fine("set data for method: " + methods[j].getID());
                if (methods[j].hasLineData()) {
                  node.addLineData(methods[j]);
                }
            }
          }
        }

        // compress runs only when the whole build succeeded; after a session error the partly
        // built model is still kept and returned on later calls.
        compress();
      }
      catch (SnapshotSessionException e) {
        String title = JPResourceManager.getInstance().getTitle("readError");

        JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), e.getDeepestKnownMessage(),
            title,
            JOptionPane.ERROR_MESSAGE);
      }
    }
    return model;
  }

  /**
   * Compress the Application model. Drops classes whose names end in ')'
   * when none of their methods was hit.
   */
  void compress() {

    // A class whose name ends in ')' is kept if any method's node reports wasHit above 0: counts
    // 0, 0, 2 keep it, all zeros null it out.
    JPClass [] classes = getClasses();
    for (int i=0; i<classes.length; i++) {
      if (classes[i] == null) {
        continue;
      }

      String className = classes[i].getName();
      if (className.endsWith(")")) {

        boolean hit = false;
        Vector<JPMethod> methods = classes[i].getMethods();
        int methodSize = methods.size();
        for (int j=0; j<methodSize; j++) {
          if (methods.get(j) == null) {
            continue;
          }
          JPMethodNode mNode = (JPMethodNode) methods.get(j).node;
          if(mNode.wasHit()>0) {
            hit=true;
            break;
          }
        }

        if (hit == false) {
          classes[i] = null;
        }
      }
    }
  }

  public void setActiveWindowPositions() {
    // An empty view list is stored as the string "none" instead of an empty list.
    String[] list = JPConsole.cov.getViewManager().getExistingViewNames();
    if (list.length == 0) {
      snapshot_ini.setString("Profile", "ActiveWindows", "none");
    }
    else {
      synchronized (snapshot_ini) {
        snapshot_ini.setStringList("Profile", "ActiveWindows", list);
      }
    }
  }

  public boolean restoreActiveWindowPositions() {

    boolean changesMade = false;
    // A missing key means there is nothing to restore, so false is returned.
    String[] list = snapshot_ini.getStringList("Profile", "ActiveWindows", null);
    if (list == null) {
      return changesMade;
    }
    // this is restoring the active windows for the snapshot, so we use the global:
    synchronized (JPIniFileManager.getInstance().getSuiteIniFile()) {

      for (int i = 0; i < list.length; i++) {
        // Only names starting with "Browser" reopen a window, each through the browser action;
        // true means at least one action ran.
        if (list[i].startsWith("Browser")) {
          JPAction action = JPApplication.appl.getAction("browser");
          if (action != null) {
            changesMade = true;
            action.actionPerformed(null);
          }
        }
      }
    }
    return changesMade;
  }

  /** Returns the coverage-specific jpl file section. */
  protected JplFile getJplFileSection() {
    // A new section object is created on each call.
    return new CoverageJplFile();
  }

}
