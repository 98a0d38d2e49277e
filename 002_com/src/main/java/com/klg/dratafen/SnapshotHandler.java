package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.connection.JPViewerAgent;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class SnapshotHandler implements ProgramRunModelListener, ProgramRunSnapshotModelListener {

	public static final String SNAPSHOT_FILE_DIRECTORY = "snapshotFileDirectory";

	protected ProgramRunModel model;

	/*
	 * When set, the next current snapshot change does not open the default windows
	 */
	private boolean _doNotOpenDefaultWindows;

	public SnapshotHandler(ProgramRunModel model) {
		_doNotOpenDefaultWindows = false;
		this.model = model;
		// Because registration happens here, constructing the handler is enough to receive both
		// kinds of model event.
		model.addProgramRunModelListener(this);
		model.addProgramRunSnapshotModelListener(this);
	}

	// Start of ProgramRunModelListener interface methods
	public void programRunRequested(ProgramRunModelEvent event) {
		// close any open runtime windows (viewers) from previously run program
		JPConsole.instance.closeRuntimeWindows();
		setFrameTitle(((ProgramRunSnapshotData) event.getSource()).getProgramName());
		JPSourceFile.resetAdditionalSourcePath();
	}

	public void programAdded(ProgramRunModelEvent event) {}

	public void programRemoved(ProgramRunModelEvent event) {}

	public void runAdded(ProgramRunModelEvent event) {}

	public void runRemoved(ProgramRunModelEvent event) {}

	public void programRunStateChanged(ProgramRunModelEvent event) {
		int state = ((ProgramRunSnapshotData) event.getSource()).getProgramRunState();
		// RUNNING puts the program name back in the title, and VMAGENTCLOSED, ABORTED and
		// DISCONNECTED clear it. Any other state leaves the title unchanged.
		if (state == JPViewerAgent.RUNNING) {
			setFrameTitle(((ProgramRunSnapshotData) event.getSource()).getProgramName());
		}
		if (state == JPViewerAgent.VMAGENTCLOSED || state == JPViewerAgent.ABORTED || state == JPViewerAgent.DISCONNECTED) {
			setFrameTitle(null);
		}
	}
	// End of ProgramRunModelListener interface methods

	// Start of ProgramRunSnapshotModelListener interface methods
	public void snapshotAdded(ProgramRunModelEvent event) {}

	public void snapshotRemoved(ProgramRunModelEvent event) {
		Snapshot snapshot = ((ProgramRunSnapshotData) event.getSource()).getSnapshot();
		// if the model says it is the current snapshot (although that is reset now)
		if (((ProgramRunSnapshotData) event.getSource()).getWasCurrentSnapshot()) {
			// if there are any open snapshot (diff) windows, close them
			if (JPConsole.instance.snapshotViewsExist(snapshot.getType())) {
				// Window positions are recorded while the windows are still open, then the windows
				// are closed and viewer data is written. snapshotAllRemoved and snapshotClosed
				// keep the same order.
				snapshot.setActiveWindowPositions();
				JPConsole.instance.closeOpenSnapshotWindows(snapshot);
				snapshot.writeViewerDataExiting();
			}
		}
		// Disposal happens whether or not the snapshot was current.
		snapshot.dispose();
		JPConsole.instance.snapshotStateChanged();
	} // snapshotRemoved

	public void snapshotAllRemoved(ProgramRunModelEvent event) {
		AbstractAnalysis analyses[] = JPConsole.instance.getAnalysisTypes();
		for (int i = 0; i < analyses.length; i++) {
			Snapshot s = analyses[i].getCurrentSnapshot();
			if (s != null) {
				s.setActiveWindowPositions();
				JPConsole.instance.closeOpenSnapshotWindows(s);
				s.writeViewerDataExiting();
			}
		}
		// Current snapshots are cleared only after their windows are closed, and before any
		// snapshot is disposed.
		JPConsole.instance.clearAllCurrentSnapshots();
		Vector snapshotsToDispose = (Vector) event.getEventData();
		// Event data must be a Vector of Snapshot; the snapshots are disposed from last to first.
		for (int i = snapshotsToDispose.size() - 1; i >= 0; i--) {
			Snapshot s = (Snapshot) snapshotsToDispose.elementAt(i);
			s.dispose();
		}
		JPConsole.instance.snapshotStateChanged();
	} // snapshotAllRemoved

	public void snapshotSaved(ProgramRunModelEvent event) {}

	public void snapshotClosed(ProgramRunModelEvent event) {
		Snapshot snapshot = ((ProgramRunSnapshotData) event.getSource()).getSnapshot();

		if (snapshot != null) {
			snapshot.setActiveWindowPositions();
			JPConsole.instance.closeOpenSnapshotWindows(snapshot);
			snapshot.writeViewerDataExiting();
		}

		if (snapshot != null) {
			snapshot.close();
		}
	} // snapshotClosed

	public void snapshotRenamed(ProgramRunModelEvent event) {}

	public void currentSnapshotSet(ProgramRunModelEvent event) {
		Snapshot snapshot = ((ProgramRunSnapshotData) event.getSource()).getSnapshot();

		if (snapshot != null) {
			snapshot.open();

			// perhaps the snapshotmodel is request to load a new snapshot
			// for the same program run.
			if (!model.isSnapshotInSameProgramRun((ProgramRunSnapshotData) event.getSource())) {
				JPSourceFile.resetAdditionalSourcePath();
			}

			// When the flag is set, restoreActiveWindowPositions is not called at all and counts
			// as success. The flag is cleared only on this path, so an event with a null snapshot
			// leaves it pending for the next one.
			boolean snapshotWindowsOpened = _doNotOpenDefaultWindows || snapshot.restoreActiveWindowPositions();
			// reset this temp varaible so that it doesn't get caught on the future calls
			_doNotOpenDefaultWindows = false;

			if (!snapshotWindowsOpened) {
				JPViewerAgent viewerAgent = JPConsole.instance.getViewerAgent();
				// Defaults open only when there is no viewer agent, or its program is no longer
				// alive or has finished; while a live program is attached, windows that were not
				// restored stay closed.
				if ((viewerAgent == null) || !viewerAgent.isProgramAlive() || viewerAgent.isProgramFinished()) {
					// some window positions couldn't be restored, so open the defaults for this Snapshot type
					openDefaultWindows(snapshot);
				}
			} // if any windows couldn't be restored
		} // if a current snapshot is selected
		JPConsole.instance.snapshotStateChanged();
	} // current snapshot set

	public void openDefaultWindows(Snapshot snapshot) {
		int type = snapshot.getType();
		AbstractAnalysis analysis = JPConsole.instance.getAnalysisType(type);

		analysis.openDefaultSnapshotWindows(snapshot);
	}

	public void currentSnapshotDataChanged(ProgramRunModelEvent event) {}
	// End of ProgramRunSnapshotModelListener interface methods

	public Vector getUnsavedSnapshots() {
		// Temporary snapshots are the unsaved ones; the result is a new Vector, empty when every
		// snapshot is saved.
		Vector allsnapshots = model.getSnapshotList();
		Vector unsavedSnapshots = new Vector();
		for (int i = 0; i < allsnapshots.size(); i++) {
			Snapshot snapshot = (Snapshot) allsnapshots.elementAt(i);
			if (snapshot.isTemporary()) {
				unsavedSnapshots.addElement(snapshot);
			}
		}
		return unsavedSnapshots;
	}

	/**
	 * checkSnapshotName - checks whether another snapshot in the list
	 * already uses the given file path.
	 *
	 * @param snapshots - all snapshots...
	 * @param snapshot - snapshot being saved
	 * @param path - path to the snapshot.
	 * @return - whether some one else has already chosen the name
	 */
	public static boolean checkSnapshotName(Vector snapshots, Snapshot snapshot, String path) {
		boolean alreadyChosen = false;

		for (int i = 0; i < snapshots.size(); i++) {
			Snapshot sv = (Snapshot) snapshots.elementAt(i);
			// Files are compared by reference, so the snapshot's own File is skipped, and
			// snapshots without a file never clash. Paths must match exactly.
			if ((sv.getFile() != null) && (sv.getFile() != snapshot.getFile())) {
				if (path.equals(sv.getFile().getPath())) {
					alreadyChosen = true;
					break;
				}
			} // file != null and not this snapshot
		} // for ( i .. sv.size() )
		return alreadyChosen;
	} // checkSnapshotName method

	/**
	 * isSnapshotFileLoaded - checks whether another loaded snapshot
	 * was read from the given file path.
	 *
	 * @param path - path to the snapshot.
	 * @return - whether another loaded snapshot uses the file
	 */
	public static boolean isSnapshotFileLoaded(String path, Snapshot snapshot) {
		// check other loaded Snapshots list
		Vector snapshots = JPConsole.instance.getProgramRunModel().getSnapshotList();

		for (int i = 0; i < snapshots.size(); i++) {
			Snapshot sv = (Snapshot) snapshots.elementAt(i);
			// Skips the given snapshot by identity; a compareTo of 0 means the two paths are
			// identical strings.
			if ((sv != snapshot) && (sv.getFile() != null)) {
				if (path.compareTo(sv.getFile().getPath()) == 0) {
					return true;
				} // if same file name
			} // if not *this* & not null
		} // for all loaded snapshots
		return false;
	}

	public void disposeAllSnapshots() {
		Vector snapshots = model.getSnapshotList();
		// Each snapshot's diff count is decremented before that snapshot is disposed.
		for (int i = 0; i < snapshots.size(); i++) {
			((Snapshot) snapshots.elementAt(i)).decrementDiffCount();
			((Snapshot) snapshots.elementAt(i)).dispose();
		}
	}

	// snapshot and programrun frame titles

	void setFrameTitle(String title) {
		JPApplication.appl.updateTitle(title);
	}

	/**
	 * getFrameSnapshotTitle returns full frame title which consists of displayed label of frame
	 * plus the snapshot label, if there is one.
	 *
	 * @param baseTitleKey - this key is used to determine the frame title in the title.properties file
	 * @param snapshot - this parameter represent snapshot and is used to determine its label
	 */
	public static String getFrameSnapshotTitle(String baseTitleKey, Snapshot snapshot) {
		return getFrameSnapshotTitle(baseTitleKey, snapshot, true);
	}

	/**
	 * getFrameSnapshotTitle returns full frame title which consists of displayed label of frame
	 * plus the snapshot label, if there is one. plainTitle is not used.
	 *
	 *@param baseTitleKey - this key is used to determine the frame title in the title.properties file
	 */
	public static String getFrameSnapshotTitle(String baseTitleKey, Snapshot snapshot, boolean plainTitle) {
		String title;
		JPResourceManager resourceManager = JPResourceManager.getInstance();

		// get the title of the frame
		title = resourceManager.getTitle(baseTitleKey);

		// With base title "Heap" and label "Snapshot 3" the result is "Heap: Snapshot 3"; a
		// missing snapshot or label leaves the base title alone.
		if ((snapshot != null) && (snapshot.getLabel() != null)) {
			title = title + ": " + snapshot.getLabel();
		}
		return title;
	}
	/*
	 * setFrameSnapshotTitle sets the title of a frame corresponding to baseTitleKey = baseTitleKey (look above)
	 */

	public static void setFrameSnapshotTitle(String baseTitleKey, Snapshot snapshot) {
		setFrameSnapshotTitle(baseTitleKey, snapshot, true);
	} // setFrameSnapshotTitle()

	public static void setFrameSnapshotTitle(String baseTitleKey, Snapshot snapshot, boolean plainTitle) {
		FrameInterface frame = JPApplication.appl.findWindow(baseTitleKey);

		// Nothing happens when no window is registered under the key.
		if (frame != null) {
			frame.setTitle(getFrameSnapshotTitle(baseTitleKey, snapshot, plainTitle));
		}
	} // setFrameSnapshotTitle()

	public static class DeleteAction extends JPAction {
		public static final String ACTION_NAME = "deleteSnapshot";
		DeleteAction() {
			super(ACTION_NAME);
		}

		public void actionPerformed(ActionEvent evt) {
			Snapshot selectedSnapshot = JPConsole.instance.getSelectedSnapshot();
			// The prompt appears only for a temporary snapshot while the unsaved-snapshot warning
			// is on; otherwise the snapshot is removed directly.
			if (selectedSnapshot.isTemporary()
					&& JPConsole.instance.getOptions().getGeneralOptions().getWarnOnUnsavedSnapshots()) {
				// find out what the user wants to do before deleting
				String title = JPResourceManager.getInstance().getLabel("unsavedSnapshotTitle");
				String message = JPResourceManager.getInstance().getLabel("unsavedSnapshot");
				// Closing the dialog without a choice returns CLOSED_OPTION, which is treated
				// just as CANCEL, so the snapshot is kept.
				int answer = JOptionPane
						.showConfirmDialog(DrataFen.app.getTopFrame(), message + "\n" + selectedSnapshot, title + " -- "
								+ selectedSnapshot.toString(), JOptionPane.YES_NO_CANCEL_OPTION);
				// YES save and then delete
				if (answer == JOptionPane.YES_OPTION) {
					SaveAction saveAction = (SaveAction) JPConsole.instance.getAction(SaveAction.ACTION_NAME);
					SaveActionEvent saveEvt = new SaveActionEvent(evt.getSource(), SaveAction.ACTION_NAME,
							selectedSnapshot);
					saveAction.actionPerformed(saveEvt);
					// SaveAction sets cancelled when its file dialog was dismissed or the save
					// failed, and the deletion is then abandoned.
					if (saveEvt.cancelled) {
						return;
					}
				} else if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
					return;
				}
			} // if snapshot is okay to remove

			JPConsole.instance.removeSnapshot(selectedSnapshot);
		}
	}

	public static class DeleteAllAction extends JPAction {
		public static final String ACTION_NAME = "deleteAllSnapshots";
		DeleteAllAction() {
			super(ACTION_NAME);
		}

		public void actionPerformed(ActionEvent evt) {
			Vector unsaved = JPConsole.instance.getUnsavedSnapshots();
			// The dialog is shown only when the unsaved-snapshot warning is on; its answer decides
			// whether everything is removed.
			boolean proceed = !JPConsole.instance.getOptions().getGeneralOptions().getWarnOnUnsavedSnapshots();
			if (!proceed) {
				proceed = UnsavedAllSnapshotsDialog.show(unsaved);
			}
			if (proceed) {
				JPConsole.instance.removeAllSnapshots();
			}
		}
	}

	/**
	 * Carries the snapshot to save into SaveAction and reports back whether the user cancelled.
	 */
	static class SaveActionEvent extends ActionEvent {

		Snapshot snapshot;
		boolean cancelled;
		SaveActionEvent(Object source, String commandName, Snapshot snapshot) {
			super(source, ActionEvent.ACTION_FIRST, commandName);
			this.snapshot = snapshot;
			cancelled = false;
		}
	}

	public static class SaveAction extends JPAction {
		public static final String ACTION_NAME = "saveSnapshot";
		SaveAction() {
			super(ACTION_NAME);
		}

		public void actionPerformed(ActionEvent evt) {
			SaveActionEvent saveEvt;
			try {
				// if another action handler uses qualification to pass in the snapshot to save...
				saveEvt = (SaveActionEvent) evt;
				actionPerformed(saveEvt);
			} catch (ClassCastException cce) {
				// catch straight save actions from the menu / toolbar button
				Snapshot selectedSnapshot = JPConsole.instance.getSelectedSnapshot();
				saveEvt = new SaveActionEvent(evt.getSource(), evt.getActionCommand(), selectedSnapshot);
				actionPerformed(saveEvt);
			}
		}

		public void actionPerformed(SaveActionEvent evt) {
			Snapshot snapshot = evt.snapshot;
			String extension = snapshot.getExtension();
			String extDesc = JPConsole.instance.getExtensionDescription(evt.snapshot.getType());
			Vector snapshots = JPConsole.instance.getUnsavedSnapshots();
			JPResourceManager resourceManager = JPResourceManager.getInstance();

			File fl;
			String message;
			// Loops until a usable file is chosen or the dialog is cancelled. A name ending in the
			// snapshot suffix is checked as is. A name with no dot gets the suffix appended, so
			// "run1" becomes "run1" plus the suffix. Any other extension, as in "run1.txt", is
			// rejected as invalidFile.
			while (true) {

				JPFileDialog dialog = new JPFileDialog(JPApplication.appl.getTopFrame(),
						SnapshotHandler.SNAPSHOT_FILE_DIRECTORY);
				// show hidden files too
				dialog.setFileHidingEnabled(false);
				fl = dialog.showDialog(JPFileDialog.SAVE, resourceManager.getTitle(ACTION_NAME) + " "
						+ snapshot.getLabel(), extension, extDesc, snapshot.getSuggestedSaveFile());

				// user hit cancel before choosing a file
				if (fl == null) {
					break;
				}

				String path = fl.getPath();
				String name = fl.getName();
				boolean alreadyChosen = false;
				boolean alreadyLoaded = false;

				if (path.endsWith(snapshot.getSuffix())) {
					// Name clashes are checked against unsaved snapshots first, then against every
					// loaded snapshot through isSnapshotFileLoaded.
					if (SnapshotHandler.checkSnapshotName(snapshots, snapshot, path)) {
						alreadyChosen = true;
					} else if (SnapshotHandler.isSnapshotFileLoaded(path, snapshot)) {
						alreadyLoaded = true;
					} else {
						break;
					}
				} else if (name.indexOf(".") == -1) {
					// append default file extension
					path = path.concat(snapshot.getSuffix());
					if (SnapshotHandler.checkSnapshotName(snapshots, snapshot, path)) {
						alreadyChosen = true;
					} else if (SnapshotHandler.isSnapshotFileLoaded(path, snapshot)) {
						alreadyLoaded = true;
					} else {
						// Only the appended-suffix case replaces the chosen File; the other
						// accepted case saves to the File exactly as the dialog returned it.
						fl = new File(path);
						break;
					}
				}

				// pop it up modally for the whole application, not just the file dialog window
				if (alreadyChosen) {
					message = "cannotOverwrite";
				} else if (alreadyLoaded) {
					message = "overwriteLoaded";
				} else {
					message = "invalidFile";
				}
				String messageText = JPResourceManager.getInstance().getMessage(message, path);
				JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), messageText, resourceManager.getTitle(message),
						JOptionPane.WARNING_MESSAGE);
			} // while cancel isn't hit and filename is invalid (or null)
			// A save that fails below sets cancelled, so a caller such as DeleteAction
			// does not carry on as if the save had happened.
			evt.cancelled = fl == null || snapshot == null;
			if (!evt.cancelled) {
				// The wait cursor is reset in the finally block whatever the outcome. On
				// ReadOnlyException or IOException the snapshot is not reported as saved.
				try {
					JPApplication.appl.setWaitCursor(true);
					try {
						snapshot.save(fl);
						JPConsole.instance.snapshotSaved(snapshot);
					} catch (ReadOnlyException e) {
						evt.cancelled = true;
						String m = resourceManager.getLabel("fileReadOnly");
						String t = resourceManager.getTitle("fileReadOnly");
						JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), m, t, JOptionPane.ERROR_MESSAGE);
					} catch (IOException e) {
						evt.cancelled = true;
						String m = resourceManager.getMessage("saveError", new Object[] { fl.getPath(), e.toString() });
						String t = resourceManager.getTitle("saveError");
						Logger logger = Logger.getLogger(JPLogger.GENERAL.getName());
						logger.log(Level.SEVERE, "failed to save snapshot", e);
						JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), m, t, JOptionPane.ERROR_MESSAGE);
					}
				} finally {
					JPApplication.appl.setWaitCursor(false);
				}

			} // if cancel wasn't clicked on save file dialog
		} // actionPerformed(SaveActionEvent)
	} // SaveAction

	public static class ViewAction extends JPAction {

		public static final String ACTION_NAME = "viewSnapshot";

		ViewAction() {
			super(ACTION_NAME);
		}

		public void actionPerformed(ActionEvent evt) {
			JPConsole.instance.changeCurrentSnapshot(DrataFen.app.getSelectedSnapshot(), DrataFen.app.getSelectedSnapshot()
					.getType());
		}
	}

	/**
	 * Return true if there are open windows of specified view type.
	 */
	public boolean windowsUp(int type) {
		return JPConsole.instance.snapshotViewsExist(type);
	}

	/**
	 * One-shot flag, consumed by the next currentSnapshotSet that carries a snapshot.
	 */
	public void setDoNotOpenDefaultWindows(boolean doNotOpenDefaultWindows) {
		_doNotOpenDefaultWindows = doNotOpenDefaultWindows;
	}
}
