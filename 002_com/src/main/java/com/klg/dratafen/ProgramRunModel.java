/*
 * Maintains a three-level tree of program nodes, run nodes and snapshot entries, plus a flat
 * snapshot list kept in the same depth-first order, and reports changes to two listener groups.
 * Agent state changes enter through programStateChanged, which adds or prunes run nodes and tracks
 * the live run. Snapshots enter through addSnapshot, addSavedSnapshot and changeCurrentSnapshot,
 * which all pass into the protected addSnapshot. The current snapshot of each analysis type is
 * stored in JPConsole.instance, not here, so this class reads and writes it there. Structural
 * changes to the tree synchronize on a static lock that all instances share.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.jclass.util.JCListenerList;
import com.klg.dratafen.connection.JPViewerAgent;

import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This keeps a list of all snapshots taken as a simple list and in a Collection tree that is
 * Program->ProgramRun->Snapshot. This also keeps track of the current snapshot.
 */
public class ProgramRunModel {
	private static final Logger GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName());

	/**
	 * Event types 0 to 5 describe program and run nodes and are dispatched by
	 * fireProgramRunModelEvent. Types 10 to 17 describe snapshots and go through
	 * fireProgramRunSnapshotModelEvent. A type sent through the wrong method only logs an error.
	 */
	public static final int PROGRAM_RUN_REQUESTED = 0;
	public static final int PROGRAM_ADDED = 1;
	public static final int PROGRAM_REMOVED = 2;
	public static final int RUN_ADDED = 3;
	public static final int RUN_REMOVED = 4;
	static final int PROGRAM_RUN_STATE_CHANGED = 5;
	public static final int SNAPSHOT_ADDED = 10;
	public static final int SNAPSHOT_REMOVED = 11;
	static final int SNAPSHOT_ALL_REMOVED = 12;
	static final int SNAPSHOT_SAVED = 13;
	public static final int SNAPSHOT_CLOSED = 14;
	static final int SNAPSHOT_RENAMED = 15;
	public static final int CURRENT_SNAPSHOT_SET = 16;
	static final int CURRENT_SNAPSHOT_DATA_CHANGED = 17;

	/**
	 * Static, so every model instance synchronizes on the same monitor. Java monitors are
	 * reentrant, which lets a locked method such as removeAllSnapshots call
	 * removeNodesWithNoSnapshots, which locks again.
	 */
	protected static Boolean modelLock = new Boolean(false);
	/**
	 * Top level of the tree: ProgramRunData program nodes, matched by program name.
	 */
	protected Vector programList;
	/**
	 * Node data of the run the agent reports as live. It is set on RUNNING and cleared on
	 * VMAGENTCLOSED, ABORTED and DISCONNECTED. While set, pruning keeps its run node.
	 */
	protected ProgramRunSnapshotData currentProgramRun;
	/**
	 * Entry of the last snapshot added with isCurrent false. It is reset on BUSY, when that
	 * snapshot is removed, and by removeAllSnapshots.
	 */
	protected ProgramRunSnapshotData lastSnapshotTakenData;
	/**
	 * Every snapshot in the tree, kept in the tree's depth-first order by
	 * getSnapshotInsertPosition.
	 */
	protected Vector snapshotList;
	JCListenerList programRunModelListeners;
	JCListenerList programRunSnapshotModelListeners;

	// set when stopped without a program name; empty nodes are cleaned up on the next start
	boolean extraHousekeeping = false;

public ProgramRunModel() {
	programList = new Vector(5);
	snapshotList = new Vector(5);
}

/**
 * @return snapshotList, the list of all snapshots
 */

public Vector getSnapshotList() { return snapshotList; }


/**
 * @return the current snapshot, or null
 *
 * There is a current snapshot for every snapshot type.
 */
public Snapshot getCurrentSnapshot(int selectedAnalysisType) {
	// The current snapshot is stored per analysis type in JPConsole, so this model holds no copy
	// of it.
	return JPConsole.instance.getCurrentSnapshot(selectedAnalysisType);
}

/**
 * @return the most recently taken snapshot, or null
 */
public Snapshot getLastSnapshotTaken() {
	return (lastSnapshotTakenData == null) ? null : lastSnapshotTakenData.getSnapshot();
}


/**
 * @return true iff any snapshots
 */

public boolean anySnapshots() { return (snapshotList.size() > 0); }

/**
 * @param snapshotData
 * @return true iff passed data is in the same program run as the previous current snapshot
 */
public boolean isSnapshotInSameProgramRun(ProgramRunSnapshotData snapshotData) {
	if (snapshotData == null) return false;

	// The comparison is made against the previous current snapshot of the same analysis type as
	// the given entry.
	int selectedAnalysisType = snapshotData.getSnapshot().getType();
	ProgramRunSnapshotData prevProgramRunData = JPConsole.instance.getPreviousCurrentSnapshotData(selectedAnalysisType);

	if (prevProgramRunData == null) return false;

	if (snapshotData.getProgramName() == null || prevProgramRunData.getProgramName() == null) return false;
	if (snapshotData.getProgramName().compareTo(prevProgramRunData.getProgramName()) != 0) return false;
	// A run time of 0 marks an entry with no run, since addSnapshot never builds a run node for
	// time 0, so such entries never count as the same run. Example: both named "A" with times 5
	// and 5 gives true; times 0 and 0 gives false.
	if (snapshotData.getRunDateTime() == 0 || prevProgramRunData.getRunDateTime() == 0) return false;
	if (snapshotData.getRunDateTime() != prevProgramRunData.getRunDateTime()) return false;
	return true;
}

/**
 * Update the program state in the run model.
 *
 * @param programState The program state given.
 */

public void programStateChanged(int programState) {
	// Every case below reads the app name and start time from this agent, so run nodes are keyed
	// by the agent's values rather than by any snapshot's.
	JPViewerAgent agent = DrataFen.app.getViewerAgent();

	switch (programState) {
		// -1 and downloading-after-finish leave the model unchanged.
		case -1:
		case JPViewerAgent.FINISHED_BUT_DOWNLOADING_SNAPSHOTS:
			break;
		// For ABORTED and DISCONNECTED, a run that cannot be found triggers pruning of empty nodes
		// instead of an error log.
		case JPViewerAgent.VMAGENTCLOSED:
		case JPViewerAgent.ABORTED:
		case JPViewerAgent.DISCONNECTED:
			changeProgramRunState(agent.getRunSettings().getAppName(), agent.getStartTime(), programState);
			// Clearing the live run means later pruning can remove its node once it has no
			// snapshots.
			currentProgramRun = null;
			break;
		case JPViewerAgent.RUNNING:
			if (extraHousekeeping) {
				extraHousekeeping = false;
				removeNodesWithNoSnapshots();
			}
			// addProgramRun only creates nodes that are missing, so a repeated RUNNING with the
			// same name and start time reuses the existing run node.
			addProgramRun(agent.getRunSettings().getAppName(), agent.getStartTime());
			ProgramRunSnapshotData data = getRunData(agent.getRunSettings().getAppName(), agent.getStartTime());
			currentProgramRun = data;
			// New run nodes already start in RUNNING, so this fires an event only when an existing
			// run had another state.
			changeProgramRunState(currentProgramRun, JPViewerAgent.RUNNING);

			break;
		case JPViewerAgent.FINISHED:
			// FINISHED keeps currentProgramRun, so the finished run stays protected from pruning
			// until a terminal state or another RUNNING replaces it.
			changeProgramRunState(agent.getRunSettings().getAppName(), agent.getStartTime(), programState);
			break;
		case JPViewerAgent.BUSY:
			// BUSY prunes empty nodes left by earlier runs, then clears the current snapshot of
			// the agent's analysis type and the last-taken entry. It then adds only the program
			// node: a start time of 0 makes addSnapshot fire PROGRAM_RUN_REQUESTED instead of
			// adding a run.
			removeNodesWithNoSnapshots();
			changeCurrentSnapshot(null, agent.getAnalysisType());
			lastSnapshotTakenData = null;
			String progName = agent.getRunSettings().getAppName();
			addProgramRun(progName, 0);
			// With a null or empty name, addProgramRun leaves a program node with no runs. This
			// flag makes the next RUNNING state prune it before the new run is added.
			extraHousekeeping = (progName == null || progName.length() <= 0) ? true : false;
			break;
		default:
			{
				GENERAL_LOG.severe("ProgramRunModel.ProgramStateChanged: Unknown program state: " + programState);
			}
			break;
	}
}

/**
 * @param snapshot
 */

public void addSnapshot(Snapshot snapshot) {
	if (snapshot == null) {
		GENERAL_LOG.severe("Error, null snapshot in ProgramRunModel.addSnapshot");
		return;
	}

	// While a run is live, the snapshot is filed under that run whatever name and time it carries;
	// otherwise it goes under its own program name and start time. isCurrent false records it as
	// the last snapshot taken without changing the current one.
	addSnapshot((currentProgramRun != null) ? currentProgramRun.getProgramName() : snapshot.getProgramName(),
		(currentProgramRun != null) ? currentProgramRun.getRunDateTime() : snapshot.getProgramStartTime(),
		snapshot, false);
}

/**
 * @param snapshot - a saved snapshot to add and make current
 */

public void addSavedSnapshot(Snapshot snapshot) {
	if (snapshot == null) {
		GENERAL_LOG.severe("Error, null snapshot in ProgramRunModel.addSavedSnapshot");
		return;
	}

	// Closing first fires SNAPSHOT_CLOSED for the old current snapshot of this type. The saved
	// snapshot is then filed under its program name, or its app name, with isCurrent true, so it
	// becomes current.
	closeCurrentSnapshot(snapshot, snapshot.getType());

	// need to create a program run for each previous snapshot file added
	addSnapshot(getSnapshotProgramName(snapshot), snapshot.getProgramStartTime(), snapshot, true);
}

/**
 * @param snapshot
 * @param selectedAnalysisType
 *
 * Changes current snapshot for this specified type
 */

public void changeCurrentSnapshot(Snapshot snapshot, int selectedAnalysisType) {
	// The old current snapshot of this type is announced as closed unless it is the one being made
	// current.
	closeCurrentSnapshot(snapshot, selectedAnalysisType);

	ProgramRunSnapshotData data = JPConsole.instance.getCurrentSnapshotData(selectedAnalysisType);
	if (snapshot != null) {
		// The selected analysis type follows the snapshot, which may differ from
		// selectedAnalysisType.
		JPConsole.instance.setSelectedAnalysisType(snapshot.getType());
		if (data != null && data.getSnapshot() == snapshot) {
			// snapshot is already current, just reopen its windows
			JPConsole.instance.getSnapshotHandler().openDefaultWindows(snapshot);
		} else {	// got new snapshot
			// A snapshot that is not already current goes through addSnapshot with isCurrent true.
			// That adds it to the tree if missing and fires CURRENT_SNAPSHOT_SET; forceRead is
			// called before any listener hears of it.
			snapshot.forceRead();
			addSnapshot(getSnapshotProgramName(snapshot), snapshot.getProgramStartTime(), snapshot, true);
		}
	} else {
		// A null snapshot installs an empty entry, rather than null, as the current data of the
		// type. Listeners receive that empty entry with CURRENT_SNAPSHOT_SET.
		data = new ProgramRunSnapshotData();
		JPConsole.instance.setCurrentSnapshotData(selectedAnalysisType, data);
		fireProgramRunSnapshotModelEvent(new ProgramRunModelEvent(CURRENT_SNAPSHOT_SET, data));
	}
}

/**
 * Only fires SNAPSHOT_CLOSED; the current data in JPConsole stays until the caller replaces it.
 */
protected void closeCurrentSnapshot(Snapshot snapshot, int selectedAnalysisType) {
	// close the current snapshot of this type if it is not the given one
	Snapshot currentSnapshot = JPConsole.instance.getCurrentSnapshot(selectedAnalysisType, false);
	if (currentSnapshot == null || currentSnapshot == snapshot) return;

	fireProgramRunSnapshotModelEvent(new ProgramRunModelEvent(SNAPSHOT_CLOSED, JPConsole.instance.getCurrentSnapshotData(selectedAnalysisType)));
}

/**
 * @param snapshot
 */

public void snapshotSaved(Snapshot snapshot) {
	// The snapshot is found by identity in the tree. One not in the model only logs an error and
	// fires nothing.
	ProgramRunSnapshotData data = getRunData(snapshot);
	if (data == null) {
		GENERAL_LOG.severe("Error in ProgramRunModel.snapshotSaved: null ProgramRunSnapshotData");
		return;
	}

	fireProgramRunSnapshotModelEvent(new ProgramRunModelEvent(SNAPSHOT_SAVED, data));
}

/**
 * @param snapshot
 *
 * Remove snapshot from the model.
 */

public void removeSnapshot(Snapshot snapshot) {
	// The tree is searched from the end, and the search stops after the first entry holding this
	// exact snapshot. A snapshot present twice therefore loses only one entry per call.
	synchronized (modelLock) {
		if (programList == null) { return; }
		boolean removedOne = false;
		for (int progPos = programList.size()-1; progPos >= 0; progPos--) {
			Vector runList = ((ProgramRunData)programList.elementAt(progPos)).list;
			if (runList == null || runList.size() == 0) { continue; }
			for (int runPos = runList.size()-1; runPos >= 0; runPos--) {
				Vector snapList = ((ProgramRunData)runList.elementAt(runPos)).list;
				if (snapList == null || snapList.size() == 0) { continue; }
				for (int snapPos = snapList.size()-1; snapPos >= 0; snapPos--) {
					ProgramRunSnapshotData data = (ProgramRunSnapshotData)snapList.elementAt(snapPos);
					if (data.getSnapshot() == snapshot) {
						snapList.removeElementAt(snapPos);
						snapshotList.removeElement(snapshot);

						// References held outside the tree are dropped before the event, so the
						// last-taken and previous-current getters no longer return the removed
						// snapshot.
						if (snapshot == getLastSnapshotTaken()) {
							lastSnapshotTakenData = null;
						}
						if (snapshot == JPConsole.instance.getPreviousCurrentSnapshot(snapshot.getType())) {
							JPConsole.instance.setPreviousCurrentSnapshotData(null, snapshot.getType());
						}
						// wasCurrentSnapshot tells listeners of SNAPSHOT_REMOVED whether the
						// removal also replaced the current snapshot with an empty entry.
						if (JPConsole.instance.getCurrentSnapshot(snapshot.getType()) == snapshot) {
							data.setWasCurrentSnapshot(true);
							changeCurrentSnapshot(null, snapshot.getType());
						} else {
							data.setWasCurrentSnapshot(false);
						}

						fireProgramRunSnapshotModelEvent(new ProgramRunModelEvent(SNAPSHOT_REMOVED, data));
						// data2 is the run node's own data. Comparing it with currentProgramRun
						// keeps the live run node even when its last snapshot goes.
						ProgramRunSnapshotData data2 = ((ProgramRunData)runList.elementAt(runPos)).prsData;

						if (snapList.size() == 0) {	// remove empty run node
							if (currentProgramRun != data2) {
								data2 = ((ProgramRunData)runList.elementAt(runPos)).prsData;
								runList.removeElementAt(runPos);
								fireProgramRunModelEvent(new ProgramRunModelEvent(RUN_REMOVED, data2));
							}
						}

						// A program node whose last run was just removed goes too, firing
						// PROGRAM_REMOVED after RUN_REMOVED.
						if (runList.size() == 0) {	// remove empty program node
							if (currentProgramRun != data2) {
								data2 = ((ProgramRunData)programList.elementAt(progPos)).prsData;
								programList.removeElementAt(progPos);
								fireProgramRunModelEvent(new ProgramRunModelEvent(PROGRAM_REMOVED, data2));
							}
						}

						removedOne = true;
						break;
					}
				}
				if (removedOne) { break; }	// break out of run loop
			}
			if (removedOne) { break; }	// break out of program loop
		}
	}
}

/**
 *
 * Remove all snapshots from the model
 */
public void removeAllSnapshots() {
	synchronized (modelLock) {
		if (programList == null) { return; }

		// References outside the tree are cleared first. Each run's snapshot list is then emptied
		// while the nodes themselves stay in place.
		lastSnapshotTakenData = null;
		JPConsole.instance.clearAllPreviousCurrentSnapshots();

		for (int progPos = programList.size()-1; progPos >= 0; progPos--) {
			Vector runList = ((ProgramRunData)programList.elementAt(progPos)).list;
			if (runList == null || runList.size() == 0) { continue; }
			for (int runPos = runList.size()-1; runPos >= 0; runPos--) {
				Vector snapList = ((ProgramRunData)runList.elementAt(runPos)).list;
				if (snapList == null || snapList.size() == 0) { continue; }
				snapList.removeAllElements();
			}
		}

		ProgramRunSnapshotData data = new ProgramRunSnapshotData();

		// The clone is taken before clearing, so the event carries every removed snapshot in its
		// former order.
		Vector cancelledSnaps = (Vector)snapshotList.clone();
		snapshotList.removeAllElements();

		fireProgramRunSnapshotModelEvent(new ProgramRunModelEvent(SNAPSHOT_ALL_REMOVED, data, cancelledSnaps));
		// Pruning runs after the event, so listeners see SNAPSHOT_ALL_REMOVED before any
		// RUN_REMOVED or PROGRAM_REMOVED. The live run node and its program survive.
		removeNodesWithNoSnapshots();
	}
}

/**
 * @param newName
 *
 * Change name of Snapshot label
 */

public void renameSnapshot(Snapshot snapshot, String newName) {
	synchronized (modelLock) {
		// The label changes even when the snapshot is not in the tree; in that case only the event
		// is skipped.
		snapshot.setLabel(newName);
		ProgramRunSnapshotData data = getRunData(snapshot);
		if (data == null) {
			GENERAL_LOG.severe("Error in ProgramRunModel.renameSnapshot: ProgramRunSnapshotData");
			return;
		}

		fireProgramRunSnapshotModelEvent(new ProgramRunModelEvent(SNAPSHOT_RENAMED, data));
	}
}

/**
 * Adds a run node without snapshots. With a start time of 0, only the program node is ensured and
 * PROGRAM_RUN_REQUESTED is fired.
 */
protected void addProgramRun(String programName, long programStartTime) {
	addSnapshot(programName, programStartTime, null, false);
}

/**
 * Each level is found or created in turn, firing PROGRAM_ADDED, RUN_ADDED or SNAPSHOT_ADDED only
 * for nodes that were missing, so repeating a call adds nothing. A null program name never matches
 * an existing node, so every call with it adds another program node.
 */
protected void addSnapshot(String programName, long programStartTime, Snapshot snapshot, boolean isCurrent) {
	synchronized (modelLock) {
		if (programList == null) {
			programList = new Vector(5);
		}
		int programPos = getProgramPosition(programName);

		if (programPos < 0) {
			programPos = programList.size();
			ProgramRunSnapshotData data = new ProgramRunSnapshotData();
			data.setProgramName(programName);
			programList.addElement(new ProgramRunData(data));
			fireProgramRunModelEvent(new ProgramRunModelEvent(PROGRAM_ADDED, data));
		}
		// program node exists, nothing to do

		if (programStartTime == 0) {
			ProgramRunSnapshotData data = ((ProgramRunData)programList.elementAt(programPos)).prsData;
			fireProgramRunModelEvent(new ProgramRunModelEvent(PROGRAM_RUN_REQUESTED, data));
			return;
		}

		Vector runList = ((ProgramRunData)programList.elementAt(programPos)).list;
		if (runList == null) {
			runList = new Vector(5);
			((ProgramRunData)programList.elementAt(programPos)).list = runList;
		}

		int runPos = getRunPosition(runList, programStartTime);
		if (runPos < 0) {
			runPos = runList.size();
			ProgramRunSnapshotData data = new ProgramRunSnapshotData();
			data.setProgramName(programName);
			data.setRunDateTime(programStartTime);
			data.setProgramRunState(JPViewerAgent.RUNNING);
			runList.addElement(new ProgramRunData(data));
			fireProgramRunModelEvent(new ProgramRunModelEvent(RUN_ADDED, data));
		}

		// Without a snapshot, the call only ensures the program and run nodes.
		if (snapshot == null) { return; }

		Vector snapList = ((ProgramRunData)runList.elementAt(runPos)).list;
		if (snapList == null) {
			snapList = new Vector(5);
			((ProgramRunData)runList.elementAt(runPos)).list = snapList;
		}

		int snapPos = getSnapshotPosition(snapList, snapshot);
		ProgramRunSnapshotData data = null;
		if (snapPos < 0) {
			snapPos = snapList.size();
			data = new ProgramRunSnapshotData();
			data.setProgramName(programName);
			data.setRunDateTime(programStartTime);
			// Whenever a new entry is created, the label is reset to the filename label, replacing
			// any earlier rename.
			snapshot.setLabel(snapshot.getFilenameLabel());
			data.setSnapshot(snapshot);
			snapList.addElement(data);
			// The entry is already in snapList, so getSnapshotInsertPosition finds it and returns
			// its depth-first index. Example: program A's run holds two snapshots and this is the
			// first in program B's run, giving index 2.
			snapshotList.insertElementAt(snapshot, getSnapshotInsertPosition(snapshot));

			fireProgramRunSnapshotModelEvent(new ProgramRunModelEvent(SNAPSHOT_ADDED, data));
		}

		// An entry that already existed is fetched by its position so it can still become current.
		// A snapshot already current fires no second CURRENT_SNAPSHOT_SET.
		if (isCurrent && JPConsole.instance.getCurrentSnapshot(snapshot.getType(), false) != snapshot) {
			if (data == null) { data = (ProgramRunSnapshotData)snapList.elementAt(snapPos); }

			JPConsole.instance.setCurrentSnapshotData(snapshot.getType(), data);
			JPConsole.instance.setSelectedAnalysisType(snapshot.getType());

			fireProgramRunSnapshotModelEvent(new ProgramRunModelEvent(CURRENT_SNAPSHOT_SET, data));
		}
		// data is null when the snapshot was already in the tree, so re-adding a known snapshot
		// with isCurrent false leaves no last-taken entry.
		if (!isCurrent) {
			lastSnapshotTakenData = data;
		}
	}
}

protected void changeProgramRunState(String programName, long programStartTime, int programState) {
	changeProgramRunState(getRunData(programName, programStartTime), programState);
}

protected void changeProgramRunState(ProgramRunSnapshotData data, int programState) {
	if (data == null &&
		(programState == JPViewerAgent.ABORTED || programState == JPViewerAgent.DISCONNECTED)) {
		removeNodesWithNoSnapshots();
	} else {
		if (data == null) {
			GENERAL_LOG.severe("Error in ProgramRunModel.changeProgramRunState: ProgramRunSnapshotData");
			return;
		}
		// An unchanged state returns before the event, so listeners only hear real transitions.
		if (data.getProgramRunState() == programState) { return; }

		data.setProgramRunState(programState);

		fireProgramRunModelEvent(new ProgramRunModelEvent(PROGRAM_RUN_STATE_CHANGED, data));
	}
}

protected void removeNodesWithNoSnapshots() {
	synchronized (modelLock) {
		if (programList == null) { return; }
		// Iteration runs from the end, so removing a node never shifts the ones still to be
		// visited.
		for (int progPos = programList.size()-1; progPos >= 0; progPos--) {
			Vector runList = ((ProgramRunData)programList.elementAt(progPos)).list;
			if (runList == null || runList.size() == 0) {	// remove empty program node
				// the event needs the data, so fetch it before removing the node
				ProgramRunSnapshotData data = ((ProgramRunData)programList.elementAt(progPos)).prsData;
				programList.removeElementAt(progPos);
				fireProgramRunModelEvent(new ProgramRunModelEvent(PROGRAM_REMOVED, data));
			} else {
				for (int runPos = runList.size()-1; runPos >= 0; runPos--) {
					Vector snapList = ((ProgramRunData)runList.elementAt(runPos)).list;
					ProgramRunSnapshotData data = ((ProgramRunData)runList.elementAt(runPos)).prsData;
					boolean isCurrentRun = isSameProgramRun(currentProgramRun, data);
					// By Java precedence the test reads null || (empty && not live). A run with a
					// null list is removed even when live; an empty one is removed only when it is
					// not the live run.
					if (snapList == null || snapList.size() == 0 && !isCurrentRun) {	// remove empty run node
						data = ((ProgramRunData)runList.elementAt(runPos)).prsData;
						runList.removeElementAt(runPos);
						fireProgramRunModelEvent(new ProgramRunModelEvent(RUN_REMOVED, data));
					}
				}

				// A program whose runs were all pruned here goes as well, so the live run keeps
				// its program alive.
				if (runList.size() == 0) {	// remove empty program node
					// the event needs the data, so fetch it before removing the node
					ProgramRunSnapshotData data = ((ProgramRunData)programList.elementAt(progPos)).prsData;
					programList.removeElementAt(progPos);
					fireProgramRunModelEvent(new ProgramRunModelEvent(PROGRAM_REMOVED, data));
				}
			}

		}
	}
}

protected int getProgramPosition(String programName) {
	// A null name never matches, so callers keyed on null always get -1.
	if (programName == null) return -1;

	for (int progPos = 0; progPos < programList.size(); progPos++) {
		ProgramRunSnapshotData data = ((ProgramRunData)programList.elementAt(progPos)).prsData;
		// Names are compared exactly, and the first node with the name wins.
		if (data != null && data.getProgramName() != null && data.getProgramName().compareTo(programName) == 0) { return progPos; }
	}

	return -1;
}

protected int getRunPosition(Vector runList, long programStartTime) {
	int runPos = -1;

	for (int i = 0; i < runList.size(); i++) {
		ProgramRunSnapshotData data = ((ProgramRunData)runList.elementAt(i)).prsData;
		// Within one program, a run is identified only by its start time.
		if (data.getRunDateTime() == programStartTime) {
			runPos = i; break;
		}
	}

	return runPos;
}

protected int getSnapshotPosition(Vector snapList, Snapshot snapshot) {
	int snapPos = -1;
	long snapDateTime = snapshot.getSnapshotTime();

	for (int i = 0; i < snapList.size(); i++) {
		ProgramRunSnapshotData data = (ProgramRunSnapshotData)snapList.elementAt(i);
		// Both the identical object and an equal snapshot time must match.
		if (data.getSnapshot() == snapshot && data.getSnapshotDateTime() == snapDateTime) {
			snapPos = i; break;
		}
	}

	return snapPos;
}

protected int getSnapshotInsertPosition(Snapshot snapshot) {
	int insPos = -1;
	boolean done = false;

	for (int progPos = 0; progPos < programList.size() && !done; progPos++) {
		Vector runList = ((ProgramRunData)programList.elementAt(progPos)).list;
		if (runList == null) { continue; }
		for (int runPos = 0; runPos < runList.size() && !done; runPos++) {
			Vector snapList = ((ProgramRunData)runList.elementAt(runPos)).list;
			if (snapList == null) { continue; }
			for (int snapPos = 0; snapPos < snapList.size() && !done; snapPos++) {
				// insPos counts every entry visited, so it ends at the zero-based depth-first
				// index of the snapshot.
				insPos++;
				ProgramRunSnapshotData data = (ProgramRunSnapshotData)snapList.elementAt(snapPos);
				if (data.getSnapshot() == snapshot) { done = true; break; }
			}
		}
	}

	return insPos;
}

protected ProgramRunSnapshotData getRunData(String programName, long startTime) {
	if (programList == null) return null;

	int progPos = getProgramPosition(programName);
	if (progPos < 0) return null;

	Vector runList = ((ProgramRunData)programList.elementAt(progPos)).list;
	if (runList == null) return null;

	int runPos = getRunPosition(runList, startTime);
	if (runPos < 0) return null;

	return ((ProgramRunData)runList.elementAt(runPos)).prsData;
}

/**
 * @param snapshot
 * @return ProgramRunSnapshotData instance given a snapshot, or null
 */

public ProgramRunSnapshotData getRunData(Snapshot snapshot) {
	// Searches by identity from the end and returns the first matching entry.
	if (snapshot == null || programList == null) {	return null; }
	for (int progPos = programList.size()-1; progPos >= 0; progPos--) {
		Vector runList = ((ProgramRunData)programList.elementAt(progPos)).list;
		if (runList == null || runList.size() == 0) { continue; }
		for (int runPos = runList.size()-1; runPos >= 0; runPos--) {
			Vector snapList = ((ProgramRunData)runList.elementAt(runPos)).list;
			if (snapList == null || snapList.size() == 0) { continue; }
			for (int snapPos = snapList.size()-1; snapPos >= 0; snapPos--) {
				ProgramRunSnapshotData data = (ProgramRunSnapshotData)snapList.elementAt(snapPos);
				if (data.getSnapshot() == snapshot) {
					return data;
				}
			}
		}
	}
	return null;
}

/**
 * @param data1
 * @param data2
 * @return true iff data1 is continuation in same program instance as data2
 */
public boolean isSameProgram(ProgramRunSnapshotData data1, ProgramRunSnapshotData data2) {
	// Missing data or names count as the same program, so this method leans toward true, whereas
	// isSameProgramRun leans toward false.
	if (data1 == null || data2 == null) { return true; }

	String name1 = data1.getProgramName();
	String name2 = data2.getProgramName();
	if (name1 == null || name2 == null) { return true; }

	if (name1.compareTo(name2) == 0) { return true; }

	return false;
}
/**
 * @param data1
 * @param data2
 * @return true iff data1 is same program run instance as data2
 */
protected boolean isSameProgramRun(ProgramRunSnapshotData data1, ProgramRunSnapshotData data2) {
	if (data1 == null || data2 == null) { return false; }

	String name1 = data1.getProgramName();
	String name2 = data2.getProgramName();
	// Without names, the two entries are the same run only if they are the same object.
	if (name1 == null || name2 == null) { return data1 == data2; }
	if (name1.compareTo(name2) == 0 &&
		data1.getRunDateTime() == data2.getRunDateTime()) {
		return true;
	} else {
		return false;
	}
}

protected String getSnapshotProgramName(Snapshot snapshot) {
	// Falls back to the app name when the snapshot has no program name.
	String progName = snapshot.getProgramName();
	if (progName == null) {
		progName = snapshot.getAppName();
	}
	return progName;
}

protected void fireProgramRunModelEvent(ProgramRunModelEvent event) {
	// Dispatches each node event type to its own listener method. Snapshot types arriving here
	// only log.
	Enumeration e = JCListenerList.elements(programRunModelListeners);

	while (e.hasMoreElements()) {
		ProgramRunModelListener listener = (ProgramRunModelListener)e.nextElement();

		switch (event.getType()) {
			case PROGRAM_RUN_REQUESTED:
				listener.programRunRequested(event);
				break;
			case PROGRAM_ADDED:
				listener.programAdded(event);
				break;
			case PROGRAM_REMOVED:
				listener.programRemoved(event);
				break;
			case RUN_ADDED:
				listener.runAdded(event);
				break;
			case RUN_REMOVED:
				listener.runRemoved(event);
				break;
			case PROGRAM_RUN_STATE_CHANGED:
				listener.programRunStateChanged(event);
				break;
			default:
				GENERAL_LOG.severe("Error in ProgramRunModel.fireProgramRunModelEvent: unknown type: " + event.getType());
		}
	}
}

/**
 * @param listener
 *
 * Add a ProgramRunModelListener to the model's listeners list.
 */

public void addProgramRunModelListener(ProgramRunModelListener listener) {
	// The result of the add call replaces the field, so the field always holds the list returned
	// by JCListenerList.
	programRunModelListeners = JCListenerList.add(programRunModelListeners, listener);
}

/**
 * @param listener
 *
 * Remove a ProgramRunModelListener from the model's listeners list.
 */

public void removeProgramRunModelListener(ProgramRunModelListener listener) {
	programRunModelListeners = JCListenerList.remove(programRunModelListeners, listener);
}

protected void fireProgramRunSnapshotModelEvent(ProgramRunModelEvent event) {
	// Same dispatch pattern as fireProgramRunModelEvent, for the snapshot event types.
	Enumeration e = JCListenerList.elements(programRunSnapshotModelListeners);

	while (e.hasMoreElements()) {
		ProgramRunSnapshotModelListener listener = (ProgramRunSnapshotModelListener)e.nextElement();

		switch (event.getType()) {
			case SNAPSHOT_ADDED:
				listener.snapshotAdded(event);
				break;
			case SNAPSHOT_REMOVED:
				listener.snapshotRemoved(event);
				break;
			case SNAPSHOT_ALL_REMOVED:
				listener.snapshotAllRemoved(event);
				break;
			case SNAPSHOT_SAVED:
				listener.snapshotSaved(event);
				break;
			case SNAPSHOT_CLOSED:
				listener.snapshotClosed(event);
				break;
			case SNAPSHOT_RENAMED:
				listener.snapshotRenamed(event);
				break;
			case CURRENT_SNAPSHOT_SET:
				listener.currentSnapshotSet(event);
				break;
			case CURRENT_SNAPSHOT_DATA_CHANGED:
				listener.currentSnapshotDataChanged(event);
				break;
			default:
				GENERAL_LOG.severe("Error in ProgramRunModel.fireProgramRunSnapshotModelEvent: unknown type: " + event.getType());
		}
	}
}

public void addProgramRunSnapshotModelListener(ProgramRunSnapshotModelListener listener) {
	programRunSnapshotModelListeners = JCListenerList.add(programRunSnapshotModelListeners, listener);
}

public void removeProgramRunSnapshotModelListener(ProgramRunSnapshotModelListener listener) {
	programRunSnapshotModelListeners = JCListenerList.remove(programRunSnapshotModelListeners, listener);
}


/**
 * A node of the program/run tree.
 * The programList member of the ProgramRunModel class contains a list of
 * ProgramRunData objects, each holding a list of run ProgramRunData objects,
 * whose lists in turn hold the ProgramRunSnapshotData of the snapshots.
 * Each ProgramRunData object also holds a ProgramRunSnapshotData object for its node.
 */
public static class ProgramRunData {
	/**
	 * Data for this node: the program name, plus start time and run state for run nodes.
	 */
	public ProgramRunSnapshotData prsData;
	/**
	 * For a program node, holds run ProgramRunData nodes; for a run node, holds
	 * ProgramRunSnapshotData entries directly, so the element type depends on the level.
	 */
	public Vector list;

	public ProgramRunData(ProgramRunSnapshotData prsData) {
		this.prsData = prsData;
		list = new Vector(5);
	}
}
}
