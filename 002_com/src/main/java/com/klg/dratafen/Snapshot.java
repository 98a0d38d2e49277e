/*
 * Models one profiling snapshot file: tables of its classes and methods, a lazily read execution
 * log of properties, and a console section holding viewer data as XML, with subclasses doing the
 * actual file reading and writing. The static open(File, boolean) checks the path, refuses files
 * already in the application's snapshot list, builds a subclass from the file suffix and calls
 * asyncRead, which resets the tables and calls realRead. In the viewer, a successful read then
 * loads the viewer data, applies console settings and may register the snapshot with the
 * application. Writing goes the other way through writeViewerData, writeViewerDataExiting and
 * writeConsoleSection, and dispose closes the snapshot and deletes a temporary file.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.messages.ClearDataReqMsg;
import com.klg.dratafen.messages.FinishUseCaseReqMsg;
import com.klg.dratafen.messages.JPMessage;
import com.klg.dratafen.messages.StartUseCaseReqMsg;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringBufferInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public abstract class  Snapshot {
	protected static final Logger SNAPSHOT_LOG = Logger.getLogger(JPLogger.SNAPSHOT.getName());

	/**
	 * These action names are used both to build the use-case actions and to switch their
	 * enablement through the action manager.
	 */
	public static String START_USE_CASE = "startUseCase";
	public static String FINISH_USE_CASE = "finishUseCase";

	protected Vector comments = new Vector();

	public abstract void readExecutionLog();

	/**
	 * Calls the subclass's readExecutionLog only while executionLogRead is false and a file is
	 * set; the returned flag keeps its default of false unless that read changes it.
	 */
	public boolean hasExecutionLog() {
		if (!executionLogRead && snapshotFile != null) {
			readExecutionLog();
		}
		return hasExecutionLog;
	}

	/**
	 * Null until readExecutionLog fills it; getExecutionLog triggers that read on demand, but
	 * getAppName does not.
	 */
	protected Properties executionLog;

	public void incrementDiffCount() {
		diffCount++;
	}

	public void decrementDiffCount() {
		diffCount--;
	}

	public JPIniFile getIniFile() {
		return snapshot_ini;
	}

	public boolean isTemporary() {
		return isTemporary;
	}

	public void setTemporary(boolean f) {
		isTemporary = f;
	}

	/**
	 * Does not trigger a read, so before the log is loaded the fallback text is returned; a loaded
	 * log without the property yields null.
	 */
	public String getAppName() {
		if (executionLog != null)
			return executionLog.getProperty("dratafen.general.program");
		return "Unknown Application";
	}

	public String getProgramName() {
		return getAppName();
	}

	public Date getDate() {
		return snapshotDate;
	}

	/**
	 * Keeps snapshotTime in milliseconds in step with the date; a null date throws
	 * NullPointerException after the field is already set.
	 */
	public void setDate(Date date) {
		this.snapshotDate = date;
		setSnapshotTime(date.getTime());
	}

	public void setSnapshotTime(long progTime) {
		this.snapshotTime = progTime;
	}

	public long getSnapshotTime() {
		return snapshotTime;
	}

	public abstract long getProgramStartTime();

	public ConsoleSettings getConsoleSettings() {
		return consoleSettings;
	}

	/**
	 * These getters go through getExecutionLog, so they may trigger a read; getOSVersion throws
	 * NumberFormatException when os.version is absent or not a plain integer, such as "10.0".
	 */
	public String getVersion() {
		return getExecutionLog().getProperty("dratafen.general.version");
	}

	public String getOSName() {
		return getExecutionLog().getProperty("os.name");
	}

	public int getOSVersion() {
		return Integer.parseInt(getExecutionLog().getProperty("os.version"));
	}

	public String getMachineName() {
		return getExecutionLog().getProperty("dratafen.general.hostname");
	}

	public int getType() {
		return type;
	}

	public JplFile getJplFile() {
		return jplFile;
	}

	public void applyConsoleSettings() {
		if (consoleSettings != null)
			consoleSettings.apply();
	}

	public File getFile() {
		return snapshotFile;
	}

	protected abstract boolean hasSnapshotInfo();

	public void setFile(File f) {
		snapshotFile = f;
	}

	public boolean isHeapSnapshot() {
		return false;
	}

	/**
	* Set the filename and check to see if it exists
	* Path separators can be specified as either "\" or "/" and
	* this method will adjust them for the running system.
	*
	* @return true if the file exists; false otherwise
	*/
	public boolean setFile(String s) {
		boolean answer = true;
		// Normalizes separators for this system: on a '/' system, "runs\\a.x" becomes "runs/a.x".
		char psep = System.getProperty("file.separator").charAt(0);
		char nonpsep = (psep == '\\') ? '/' : '\\';
		snapshotFile = new File(s.replace(nonpsep, psep));

		final String fname = snapshotFile.getName();
		// Only the last name component survives; the file is placed in the temporary files
		// directory, so "C:\\runs\\a.x" ends up as a.x inside that directory.
		snapshotFile = new File(DrataFen.app.getOptions().getGeneralOptions().getTemporaryFilesDirectory(), fname);

		boolean xist = false;
		// A SecurityException counts as not existing, but snapshotFile stays set either way.
		try {
			xist = snapshotFile.exists();
		} catch (SecurityException ignore) {
		}
		if (!xist)
			answer = false;
		return answer;
	}

	public void setLabel(String s) {
		if (s != null && s.length() > 0)
			labelName = s;
	}

	public String getLabel() {
		return labelName;
	}

	/**
	 * Strips the last extension, so "run.v2.x" gives "run.v2"; a name like ".x" has its dot at
	 * index 0 and is kept whole. An empty result falls back to a generated name, which uses up a
	 * counter value.
	 */
	public String getFilenameLabel() {
		String s = null;
		if (snapshotFile != null) {
			s = snapshotFile.getName();
			if (s != null && s.length() > 0) {
				int last = s.lastIndexOf(".");
				if (last > 0) {
					s = s.substring(0, last);
				}
			}
		}
		if (s == null || s.length() <= 0) {
			s = getNextSnapshotFileName();
		}
		return s;
	}

	public String toString() {
		String s;
		if (labelName != null)
			s = labelName;
		else
			s = "unnamed";
		return s;
	}

	/**
	 * Uses the label, else the application name, and keeps the text after its last dot, so
	 * "com.acme.Main" gives "Main"; without a dot lastIndexOf is -1 and the whole string is kept.
	 */
	public String getSuggestedSaveFile() {
		String s = labelName;
		if (s == null)
			s = getAppName();
		if (s != null && s.length() > 0)
			return s.substring(s.lastIndexOf(".") + 1);
		return getSnapshotFilename(true);
	}

	/**
	 * The counter is static and shared by every snapshot, so each call anywhere gives the next
	 * number.
	 */
	public String getNextSnapshotFileName() {
		String name = "snapshot_" + snapshot_counter;
		snapshot_counter++;
		return name;
	}

	protected JPIniFile snapshot_ini;

	protected Hashtable classes = new Hashtable();
	/**
	 * Unlike classes, methods is only created by reset or clearClassesAndMethods, so addMethod,
	 * findMethod and getNumMethods need one of them to have run first.
	 */
	protected Hashtable methods;

	/**
	 * While the log stays null, every call retries readExecutionLog.
	 */
	public Properties getExecutionLog() {
		if (executionLog == null) {
			readExecutionLog();
		}
		return executionLog;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public ImageIcon getCurrentIcon() {
		return currentIcon;
	}

	public String getExtension() {
		return DrataFen.getExtensionForType(type);
	}

	public String getSuffix() {
		return DrataFen.getSuffixForType(type);
	}

	public String getSourceName() {
		return "Source";
	}

	public void addMethod(JPMethod pdMethod) {
		methods.put(pdMethod.getID(), pdMethod);
	}

	public final JPMethod findMethod(long mid) {
		return (JPMethod) methods.get(mid);
	}

	/**
	 * A second root class takes over the method objects of the first for the shared prefix and
	 * points them back at itself; with 5 old and 3 new methods, 3 are copied and the method count
	 * becomes 5. Any other class simply replaces an entry with the same ID.
	 */
	public void addClass(JPClass cls) {
		//Check for a redefinition of the <ROOT> class
		if (cls.getID() == ProgramRunInfo.ROOTCLASS_ID.longValue()) {
			JPClass rootClass = findClass(ProgramRunInfo.ROOTCLASS_ID);
			if (rootClass != null) {
				//we found an existing root class so we need to copy
				//over all the methods to the new class
				Vector oldMethods = rootClass.getMethods();
				Vector newMethods = cls.getMethods();
				int numToCopy = Math.min(oldMethods.size(), newMethods.size());
				for (int i = 0; i < numToCopy; i++) {
					newMethods.setElementAt(oldMethods.get(i), i);
					((JPMethod)newMethods.get(i)).clazz = cls;
				}
				cls.setNumMethods(rootClass.getNumMethods());

				//insert the new ROOT class
				classes.put(ProgramRunInfo.ROOTCLASS_ID, cls);
				return;
			}
		}
		//insert the class
		classes.put(cls.getID(), cls);
	}

	/**
	 * The array order follows Hashtable enumeration, not insertion order or ID order.
	 */
	public final JPClass[] getClasses() {
		JPClass[] jpcl = new JPClass[classes.size()];
		int idx = 0;
		for (Enumeration es = classes.elements(); es.hasMoreElements();) {
			jpcl[idx] = (JPClass) es.nextElement();
			idx++;
		}
		return jpcl;
	}

	public int getNumClasses() {
		return classes.size();
	}

	public int getNumMethods() {
		return methods.size();
	}

	public JPClass findClass(long classID) {
		return (JPClass) classes.get(classID);
	}

	/**
	* Save a snapshot to the filename given.
	*
	* @param f the File object where the snapshot is to be saved
	*/
	public abstract void save(File f) throws java.io.IOException;

	/**
	* Close a snapshot.
	*/
	public abstract boolean close();

	/**
	 * The temporary file is deleted only after a successful close; if deletion fails, false is
	 * returned and snapshotFile is kept so a later dispose can retry, otherwise the reference is
	 * cleared even for non-temporary files.
	 */
	public boolean dispose() {
		boolean result = close();

		if( result && snapshotFile != null && isTemporary() ) {
			if( !snapshotFile.delete() ) {
				SNAPSHOT_LOG.warning("WARNING: failure to remove temporary file (Engine is still holding on): " + snapshotFile);
				return false;
			}
		}
		snapshotFile = null;
		return result;
	}

	/**
	 * Copies in 4 KB blocks until read returns -1; each stream is closed separately, so a failing
	 * close on the input still lets the output close, and close errors are swallowed.
	 */
	protected static void copy(File src, File destination) throws java.io.IOException {
		FileInputStream in = null;
		FileOutputStream out = null;

		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(destination);

			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {}
			}
		}
	}

	public boolean beenRead() {
		return snapshotLoaded;
	}

	public void asyncRead() {
		if( snapshotLoaded )
			return;

		// Clears both tables first so read fills them from empty; an already loaded snapshot is
		// left untouched.
		reset();
		realRead();
	}

	public void forceRead() {
		forceRead(true, true);
	}

	/**
	 * Resets only when not yet loaded; setSnapshot decides whether a successful viewer read
	 * registers the snapshot with the application.
	 */
	public void forceRead(boolean doReset, final boolean setSnapshot) {
		if (doReset && !snapshotLoaded)
			reset();
		realRead(setSnapshot);
	}

	public boolean realRead() {
		return realRead(true);
	}

	public boolean realRead(final boolean setSnapshot) {
		if( snapshotLoaded )
			return true;

		// Outside the viewer, only read's result counts: no viewer data is loaded and nothing is
		// registered.
		boolean result =  read(snapshotFile);
		if (!JPApplication.isViewer())
			return result;

		if( result ) {
			SNAPSHOT_LOG.info("reading in viewer data");
			readViewerData();
			applyConsoleSettings();

			if( setSnapshot ) {
				SNAPSHOT_LOG.info("adding saved snapshot");
				DrataFen.app.addSavedSnapshot(this);
			}
		} else {
			SNAPSHOT_LOG.severe("failed reading snapshot file: "+snapshotFile);
		}
		return result;
	}

	protected abstract boolean read(File snapshotFile);

	/**
	 * Shows why the file could not be read, in the console only; elsewhere read's false result is
	 * the caller's report.
	 */
	protected static void showReadError(Object message, String title) {
		if (JPApplication.isViewer())
			JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * When the path ends with the suffix and no extension is wanted, exactly four characters are
	 * cut, so "/t/run.abc" gives "/t/run"; without a file the result is the empty string.
	 */
	public String getSnapshotFilename(boolean includeExt) {
		if (snapshotFile != null) {
			String name = snapshotFile.getAbsolutePath();
			if (name.endsWith(getSuffix()) && !includeExt) {
				name = name.substring(0, name.length() - 4);
			}
			return name;
		}
		return "";
	}

	public abstract void setActiveWindowPositions();

	public byte[] getActiveWindowPositions() {
		return snapshot_ini.getByteArray();
	}

	/**
	 * Called by writeViewerDataExiting after console settings are converted and before the XML is
	 * serialized, so changes a writer makes to the viewer data are saved.
	 */
	public static interface ViewerDataWriter {
		public void notifyViewerDataWrite();
	}

	private ArrayList viewerDataWriters = new ArrayList();

	private void notifyWriteViewerData() {
		synchronized (viewerDataWriters) {
			for (int i = 0; i < viewerDataWriters.size(); i++) {
				((ViewerDataWriter) viewerDataWriters.get(i)).notifyViewerDataWrite();
			}
		}
	}

	protected abstract JplFile getJplFileSection();

	/**
	 * An empty console section or a parse failure both end in the finally block, which swaps in an
	 * empty viewerdata document, so a JPViewerData is always built from some node.
	 */
	protected void readViewerData() {
		JPXMLDocument consoleDoc;
		JPXMLNode viewerChildNode = null;

		try {
			byte[] consoleData = getConsoleSection();

			if (consoleData.length == 0) {
				viewerChildNode = null;
			} else {
				consoleDoc = new JPXMLDocument();
				consoleDoc.setValidating(false);
				consoleDoc.parse(new ByteArrayInputStream(consoleData));

				viewerChildNode = consoleDoc.getDocument();
			}
		} catch (JPXMLException jxe) {
			SNAPSHOT_LOG.log(Level.FINE, "failed to read viewer child node", jxe);
		} finally {
			if (viewerChildNode == null) {
				String invalidTempDoc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<viewerdata/>";
				consoleDoc = new JPXMLDocument();
				consoleDoc.setValidating(false);

				try {
					consoleDoc.parse(new StringBufferInputStream(invalidTempDoc));
				} catch(JPXMLException jxe) {
					// Only the fixed fallback document can fail here, and that failure is
					// escalated rather than logged.
					throw new RuntimeException("Unable to create viewer section!");
				}

				viewerChildNode = consoleDoc.getDocument();
			}
		}

		try {
			viewerSnapshotData = new JPViewerData(viewerChildNode);
		} catch (JPXMLException jxe) {
			SNAPSHOT_LOG.log(Level.SEVERE, "unexpected problems while reading viewer data", jxe);
			// If the node cannot be turned into viewer data, a fresh instance from getInstance is
			// used instead.
			viewerSnapshotData = JPViewerData.getInstance();
		}

		// Window positions go from the viewer data into the ini form here; writeViewerDataExiting
		// turns them back into viewer data.
		snapshot_ini.setArray(viewerSnapshotData.convertViewerDataToIni("window_positions"));

		if (consoleSettings != null) {
			consoleSettings.parseViewerData(viewerSnapshotData);
		}
	}

	protected abstract byte[] getConsoleSection();

	/**
	 * Null until readViewerData runs; writeViewerDataExiting substitutes getInstance when it is
	 * still null.
	 */
	private JPViewerData viewerSnapshotData = null;

	static class FinishUseCaseAction extends JPAction {
		public FinishUseCaseAction() {
			super(FINISH_USE_CASE);
		}

		public void actionPerformed(ActionEvent e) {
			final JPActionManager mgr = JPApplication.getActionManager();
			// A null event only updates enablement, re-enabling start only while the program is
			// alive; a real event disables finish and sends the request when a broker exists.
			if (e == null) {
				mgr.setEnabled(FINISH_USE_CASE, false);
				if (DrataFen.app.getViewerAgent().isProgramAlive())
					mgr.setEnabled(START_USE_CASE, true);
			} else {
				mgr.setEnabled(FINISH_USE_CASE, false);
				JPMessageBroker broker = DrataFen.getMessageBroker();
				if (broker != null)
					broker.send(new FinishUseCaseReqMsg());
			}
		}
	}

	static class StartUseCaseAction extends JPAction {
		public StartUseCaseAction() {
			super(START_USE_CASE);
		}

		public void actionPerformed(ActionEvent e) {
			final JPActionManager mgr = JPApplication.getActionManager();
			// A null event enables finish and dispatches a clear-data message through the broker
			// with no null check; a real event disables start and sends the request when a broker
			// exists.
			if (e == null) {
				mgr.setEnabled(START_USE_CASE, false);
				mgr.setEnabled(FINISH_USE_CASE, true);
				DrataFen.getMessageBroker().dispatch(new ClearDataReqMsg());
			} else {
				mgr.setEnabled(START_USE_CASE, false);
				JPMessageBroker broker = DrataFen.getMessageBroker();
				if (broker != null)
					broker.send(new StartUseCaseReqMsg());
			}
		}
	}

	public static class SnapshotAction extends JPAction {
		public static final String ACTION_NAME = "takeSnapshot";

		SnapshotAction() {
			super(ACTION_NAME);
		}

		public void actionPerformed(ActionEvent e) {
			DrataFen.getMessageBroker().send(JPMessage.TAKE_SNAPSHOT);
		}
	}

	/**
	 * Same effect as clearClassesAndMethods, but protected so subclasses can extend the reset done
	 * before each read.
	 */
	protected void reset() {
		classes = new Hashtable();
		methods = new Hashtable();
	}

	public void clearClassesAndMethods() {
		classes = new Hashtable();
		methods = new Hashtable();
	}

	public abstract boolean restoreActiveWindowPositions();

	public void writeViewerDataExiting() {
		// Order matters: positions are taken first, then converted into a fresh window_positions
		// category, console settings and writers add their data, and only then is everything
		// serialized and written.
		byte[] windowPositions = getActiveWindowPositions();

		if (viewerSnapshotData == null) {
			SNAPSHOT_LOG.warning("Unexpected null value for viewer snapshot data!");
			viewerSnapshotData = JPViewerData.getInstance();
		}

		JPViewerData.Category viewerWindowPos =
			viewerSnapshotData.createCategory("window_positions");

		viewerSnapshotData.convertIniToViewerData(windowPositions, viewerWindowPos);
		if (consoleSettings != null)
			consoleSettings.convertToViewerData(viewerSnapshotData);
		notifyWriteViewerData();

		byte[] xmlData = viewerSnapshotData.toXml();
		writeConsoleSection( xmlData );
	}

	protected void writeViewerData() {
		// Window positions are refreshed from the display only when this is the current snapshot
		// of its type; otherwise the stored ini bytes are written.
		if (JPConsole.instance.getCurrentSnapshot(type, false) == this)
			setActiveWindowPositions();
		
		writeViewerDataExiting();
	}

	protected abstract void writeConsoleSection(byte[] xmlData);

	public boolean open() {
		if (snapshotLoaded)
			return true;

		// only read snapshots already registered with the application
		Vector snapshotList = DrataFen.app.getSnapshotList();
		boolean found = false;
		for (int i = 0; i < snapshotList.size(); i++) {
			Snapshot snapshot = (Snapshot) snapshotList.elementAt(i);
			if (snapshot.getFile() != null && snapshot.getFile().equals(snapshotFile)) {
				found = true;
				break;
			}
		}
		if (!found)
			return false;

		asyncRead();
		return true;
	}

	public void setIcons(File filename) {
		// nothing
	}

	public static class OpenActionEvent extends ActionEvent {
		/**
		 * A null filename makes OpenAction ask the user with a file dialog.
		 */
		String filename;
		public OpenActionEvent(Object source, String actionCommand, String filename) {
			super(source, ActionEvent.ACTION_PERFORMED, actionCommand);
			this.filename = filename;
		}
	}

	public static class OpenAction extends JPAction {
		public static final String ACTION_NAME = "open";

		public OpenAction() {
			super(ACTION_NAME, true);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Any event that is not an OpenActionEvent is rewrapped with a null filename,
				// which leads to the dialog.
				actionPerformed((OpenActionEvent)e);
			} catch (ClassCastException ex) {
				actionPerformed(new OpenActionEvent(e.getSource(), e.getActionCommand(), null));
			}
		}

		public void actionPerformed(OpenActionEvent e) {
			final String snapshotExtensionList = DrataFen.getExtensionList();
			// Filter and extension lists are comma-separated and built in parallel, each ending
			// with the "all snapshots" entry.
			String filters = snapshotExtensionList + ','
				+ JPResourceManager.getInstance().getString("allSnapshotsFilter");
			String extensionList = JPConsole.instance.getExtensionDescriptionList();
			String extensions = extensionList + ','
				+ JPResourceManager.getInstance().getLabel("allSnapshotsExtension");

			File filename = null;
			if (e.filename == null) {
				final JPFileDialog dlg = new JPFileDialog(JPApplication.appl.getTopFrame(), "snapshotDirectoryDialog");
				dlg.setMultiSelectionEnabled(true);
				dlg.setFileHidingEnabled(false);
				filename = dlg.showDialog(JPFileDialog.LOAD, "openSnapshot", filters, extensions);
			} else {
				filename = new File(e.filename);
			}
			// A cancelled dialog, a missing path or a directory returns silently; only the static
			// open shows messages.
			if (filename == null || !(filename.exists() && filename.isFile()))
				return;
			Snapshot.open(filename, false);
		}
	}

	/**
	 * 
	 * @param filename filename of snapshot to open
	 * @param temporary will snapshot be deleted when it is unloaded? 
	 * @return whether the snapshot was opened successfully
	 */
	public static boolean open(File filename, boolean temporary) {
		// Each rejection shows a dialog and returns false, except a null, missing or non-regular
		// file, which returns false silently; the snapshot opened here never calls
		// setFile(String), so it keeps the given path instead of moving to the temporary
		// directory.
		final DrataFen app = DrataFen.app;
		final JPResourceManager mgr = JPResourceManager.getInstance();

		if (filename == null || !(filename.exists() && filename.isFile())) {
			return false;
		}

		SNAPSHOT_LOG.fine("Snapshot::open(File " + filename.getPath() + " )");

		boolean success = true;
		Vector snapshotList = app.getSnapshotList();
		for (int i = 0; i < snapshotList.size(); i++) {
			Snapshot snapshot = (Snapshot) snapshotList.elementAt(i);
			if (snapshot.getFile() != null && snapshot.getFile().equals(filename)) {
				String message = mgr.getLabel("alreadyOpen");
				String title = mgr.getTitle("alreadyOpen");
				JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}

		String filenameString = filename.getPath();
		// The suffix includes the dot and comes from the whole path, so "runs/a.x" gives ".x"; a
		// dot appearing only in a directory name would also be taken.
		int suffix = filenameString.lastIndexOf(".");
		if (suffix == -1) {
			String message = mgr.getLabel("invalidSnapshot");
			String title = mgr.getTitle("invalidSnapshot");
			JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A null snapshot means the suffix maps to no type the application can create.
		Snapshot snapshot = app.createSnapshot(DrataFen.getTypeForSuffix(filenameString.substring(suffix)));
		if (snapshot != null) {
			snapshot.setTemporary(temporary);
			snapshot.snapshotFile = filename;
			snapshot.setIcons(filename);
			snapshot.asyncRead();
		} else {
			String message = mgr.getLabel("invalidSnapshot");
			String title = mgr.getTitle("invalidSnapshot");
			JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), message, title, JOptionPane.ERROR_MESSAGE);
			success = false;
		}
		return success;
	}

	protected Navigator.SnapshotNode navigator_node;

	protected File snapshotFile;
	protected boolean check_parseData = true;
	/**
	 * Defaults to true, so dispose deletes the file unless setTemporary(false) is called; the
	 * static open always sets it explicitly.
	 */
	protected boolean isTemporary = true;
	protected boolean snapshotLoaded = false;
	protected String labelName;

	/**
	 * Starts at 1, so the first generated name is "snapshot_1".
	 */
	protected static int snapshot_counter = 1;

	/**
	 * Both come from construction time until setDate replaces them.
	 */
	protected Date snapshotDate = new Date();
	protected long snapshotTime = snapshotDate.getTime();

	protected int type;

	protected ImageIcon icon = null;
	protected ImageIcon currentIcon = null;
	protected int diffCount;
	protected ConsoleSettings consoleSettings = null;
	protected JplFile jplFile;
	protected boolean hasExecutionLog;
	protected boolean executionLogRead;

	public Snapshot() {
		// Starts with a null array; readViewerData later fills it with the saved window positions.
		this.snapshot_ini = new JPIniFile((byte[])null);
		diffCount = 0;
	}
}
