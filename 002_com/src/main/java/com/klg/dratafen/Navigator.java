/*
 * Shows programs, their runs and their snapshots as a three-level tree and keeps it in step with
 * the console's program-run model. The model callbacks shown here only queue the event and
 * schedule processMsg with invokeLater; processMsg then takes the oldest event on the Swing event
 * thread and passes it by type to a process method that adds, relabels or removes nodes. Program
 * nodes hold the program name as user data, run nodes a Long timestamp and snapshot nodes the
 * Snapshot, and node lookups and edits lock on root. currentProgramNode and currentRunNode, set
 * when a run reports RUNNING, let lookups skip the search. Tree selection changes are passed on to
 * SelectListeners and to the console.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.jclass.util.JCListenerList;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.components.JPTreeNode;
import com.klg.dratafen.connection.JPViewerAgent;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 *
 * This class extends the JPPanel class so it can show up as a
 * Window in the console. Most of the work of this class is done
 * in the JPTree object.
 */
public class Navigator
        extends JPPanel
        implements
        java.awt.event.ActionListener,
        ProgramRunModelListener,
        ProgramRunSnapshotModelListener,
        javax.swing.event.TreeSelectionListener {

    /**
     * Shared by the message handlers to log failed lookups at fine level, so the messages appear
     * only when that level is enabled.
     */
    private static final Logger GENERAL_LOG = Logger.getLogger(
            JPLogger.GENERAL.getName());

    /**
     * Passed to the JPPanel constructor as this panel's window name.
     */
    public static final String NAVIGATOR_NAME = "MDINavigator";
    /**
     * Built in the constructor but installed on the tree only when this navigator is active.
     */
    protected JPopupMenu popup;
    /**
     * These three fields keep the last snapshot set current for each snapshot type;
     * processCurrentSnapshotSetMsg uses them only to ignore a repeated set of the same snapshot.
     */
    protected Snapshot currentHeapSnapshot;
    protected Snapshot currentCovSnapshot;
    protected Snapshot currentProfSnapshot;
    /**
     * Hidden root whose children are the program nodes; it is also the lock object for every tree
     * lookup and edit in this class.
     */
    protected JPTreeNode root;
    /**
     * Cached nodes of the run last reported RUNNING; getProgramNode and getRunNode return them at
     * once when they match, and a state change to ABORTED, VMAGENTCLOSED or DISCONNECTED clears
     * them, while FINISHED leaves them set.
     */
    protected JPTreeNode currentProgramNode;
    protected JPTreeNode currentRunNode;
    protected boolean active; // indicates whether this is the Active Navigator
    /**
     * Starts null; JCListenerList.add and remove return the updated list, which is stored back
     * here.
     */
    protected JCListenerList navigatorSelectListeners;

    /**
     * The queue of incoming ProgramRunModelEvents
     */
    private Vector msgQueue = new Vector();
    private com.klg.dratafen.components.JPTree outliner;
    private javax.swing.Icon program_icon;

    /** Creates a new instance of Navigator */
    public Navigator(boolean active) {
        super(NAVIGATOR_NAME);
        // A 1x1 grid makes the single scroll pane fill the whole panel.
        setLayout(new java.awt.GridLayout(1, 1));
        root = new JPTreeNode();
        this.active = active;
        JPConsole.instance.getProgramRunModel().addProgramRunModelListener(this);
        JPConsole.instance.getProgramRunModel().addProgramRunSnapshotModelListener(
                this);
        // The tree shows the hidden root and everything added beneath it.
        outliner = new com.klg.dratafen.components.JPTree(root);
        add(new JScrollPane(outliner));

        // Program and run nodes get no open or closed icon, and leaves get the blank icon from the
        // resource manager.
        outliner.setOpenIcon(null);
        outliner.setClosedIcon(null);
        outliner.setLeafIcon(JPResourceManager.getInstance().getIcon("blank"));
        // Hiding the root while showing root handles still lets the top-level program nodes be
        // expanded and collapsed.
        outliner.setRootVisible(false);
        outliner.setShowsRootHandles(true);

        outliner.addActionListener(this);
        outliner.addTreeSelectionListener(this);
        popup = new NavigatorPopupMenu();
        // An inactive navigator gets no popup but still reacts to tree actions and selection.
        if (active) {
            outliner.setPopupMenu(popup);
        }
        // Swing shows tooltips only for components registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(outliner);
    }

    public boolean isActive() {
        return active;
    }

    /**************
     *************
     *****
     **** The following methods process incoming mesages asynchronously.
     **** Receipt of a ProgramRunModelEvent
     **** causes the msg to be added to the msgQueue and user takes no
     **** further action.
     **** The msg is then processed when the user-thread notifies the AWT-Event thread.
     **** The processing method will remove the msg from the queue.
     ******
     ********************/
    synchronized public void addMsg(ProgramRunModelEvent event) {
        // Synchronized with getNextMsg so adds and removes never interleave. Each event schedules
        // exactly one processMsg, and since invokeLater runs tasks in order and events are
        // appended at the end, events are handled oldest first.
        msgQueue.add(event);
        // generate an event
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                processMsg();
            }

        });
    }

    /**
     * Removes the oldest event. In the shown code only processMsg calls this, once per queued
     * event; on an empty queue Vector.remove throws.
     */
    synchronized public ProgramRunModelEvent getNextMsg() {
        return (ProgramRunModelEvent) msgQueue.remove(0);
    }

    /**
     * Runs on the event thread. An event whose type matches no case is still dequeued and then
     * dropped.
     */
    protected void processMsg() {
        ProgramRunModelEvent event;
        event = getNextMsg();
        switch (event.getType()) {
            case ProgramRunModel.PROGRAM_RUN_REQUESTED:
                processProgramRunRequestedMsg(event);
                break;
            case ProgramRunModel.PROGRAM_ADDED:
                processProgramAddedMsg(event);
                break;
            case ProgramRunModel.PROGRAM_REMOVED:
                processProgramRemovedMsg(event);
                break;
            case ProgramRunModel.RUN_ADDED:
                processRunAddedMsg(event);
                break;
            case ProgramRunModel.RUN_REMOVED:
                processRunRemovedMsg(event);
                break;
            case ProgramRunModel.PROGRAM_RUN_STATE_CHANGED:
                processProgramRunStateChangedMsg(event);
                break;

            case ProgramRunModel.SNAPSHOT_ADDED:
                processSnapshotAddedMsg(event);
                break;
            case ProgramRunModel.SNAPSHOT_REMOVED:
                processSnapshotRemovedMsg(event);
                break;
            case ProgramRunModel.SNAPSHOT_ALL_REMOVED:
                processSnapshotAllRemovedMsg(event);
                break;

            case ProgramRunModel.SNAPSHOT_SAVED:
                processSnapshotSavedMsg(event);
                break;
            case ProgramRunModel.SNAPSHOT_CLOSED:
                processSnapshotClosedMsg(event);
                break;
            case ProgramRunModel.SNAPSHOT_RENAMED:
                processSnapshotRenamedMsg(event);
                break;
            case ProgramRunModel.CURRENT_SNAPSHOT_SET:
                processCurrentSnapshotSetMsg(event);
                break;
            case ProgramRunModel.CURRENT_SNAPSHOT_DATA_CHANGED:
                processCurrentSnapshotDataChangedMsg(event);
                break;
        }
    }

    /**
     * After this no more model events are queued, but processMsg calls already scheduled still run
     * and consume events queued earlier.
     */
    public void removeListeners() {
        outliner.removeActionListener(this);
        outliner.removeTreeSelectionListener(this);
        JPConsole.instance.getProgramRunModel().removeProgramRunModelListener(this);
        JPConsole.instance.getProgramRunModel().removeProgramRunSnapshotModelListener(
                this);
    }

    /**
     * Called for tree action events; it does nothing unless the selected node holds a Snapshot,
     * otherwise it makes that snapshot current for its own type.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        Snapshot snapshot = getSelectedSnapshot();
        if (snapshot == null) {
            return;
        }
        JPConsole.instance.changeCurrentSnapshot(snapshot,
                snapshot.getType());
    }

    /**
     * Links snapshot and node both ways: the node's user data is the snapshot and
     * snapshot.navigator_node wraps the node. The new node is then made visible and scrolled to.
     */
    public void addSnapshot(JPTreeNode programRunNode, Snapshot snapshot) {
        JPTreeNode snapshotNode;

        synchronized (root) {
            snapshotNode = new JPTreeNode(snapshot, false);
            // The SnapshotNode registers itself as a select listener; removeSnapshot undoes this
            // through removeListeners.
            snapshot.navigator_node = new SnapshotNode(snapshot, snapshotNode);
            snapshotNode.setUserData(snapshot);
            snapshotNode.setIcon(snapshot.getIcon());
            snapshotNode.setFontStyle(Font.PLAIN);
            programRunNode.add(snapshotNode);
            // makeVisible expands the ancestors so the new leaf is shown even when its run node
            // was collapsed.
            outliner.makeVisible(snapshotNode);
            outliner.scrollPathToVisible(new TreePath(snapshotNode.getPath()));
        }
    }

    /**
     * Does nothing when snapshot.navigator_node is not set. After removal, selection moves to the current
     * run node, or to the root when no run is current.
     */
    public void removeSnapshot(Snapshot snapshot) {
        synchronized (root) {
            if (snapshot.navigator_node == null) {
                return;
            }
            // Removing the select listener first keeps the detached SnapshotNode from being
            // notified again.
            snapshot.navigator_node.removeListeners();
            JPTreeNode snapshotNode = snapshot.navigator_node.treeNode;
            // Clearing both links means getSelectedSnapshot and the popup no longer find this
            // snapshot, and a second removal returns early.
            snapshotNode.setUserData(null);
            snapshotNode.remove();
            snapshot.navigator_node = null;
            if (currentRunNode != null) {
                outliner.select(currentRunNode);
            } else {
                outliner.select(root);
            }
        }
    }

    /**
     * Returns null when nothing is selected or when a program or run node is selected, since those
     * hold a String or a Long.
     */
    public Snapshot getSelectedSnapshot() {
        Snapshot snapshot = null;
        JPTreeNode node = outliner.getSelectedNode();

        if (node != null && node.getUserData() instanceof Snapshot) {
            snapshot = (Snapshot) node.getUserData();
        }
        return snapshot;
    }

    /**
     * x and y are in tree coordinates. Off any row getRowForLocation gives -1, getPathForRow
     * returns null for it, and the method returns null.
     */
    public Snapshot getSnapshotForPopup(int x, int y) {

        TreePath path;
        JPTreeNode node;
        Snapshot snapshot = null;
        int selRow = outliner.getRowForLocation(x, y);

        path = outliner.getPathForRow(selRow);
        if (path == null) {
            return (null);
        }
        node = (JPTreeNode) path.getLastPathComponent();

        if (node != null && node.getUserData() instanceof Snapshot) {
            snapshot = (Snapshot) node.getUserData();
        }
        return snapshot;
    }

    /**
     * A null or empty name is replaced by the "unknownProgram" label, so unnamed programs share
     * one node. The cached current program is tried first, then the root's children are scanned by
     * exact string comparison. With add set, a missing node is created, so two calls for "demo"
     * leave a single node. Without add, a missing name returns null.
     */
    public JPTreeNode getProgramNode(String program_name, boolean add) {
        JPTreeNode programNode = null;
        JPTreeNode childNode;

        if (program_name == null || program_name.length() <= 0) {
            program_name = JPResourceManager.getInstance().getLabel("unknownProgram");
        }
        // This shortcut reads the cached node outside the root lock.
        if (currentProgramNode != null && currentProgramNode.getUserData() != null
                && ((String) currentProgramNode.getUserData()).compareTo(
                program_name) == 0) {
            return (currentProgramNode);
        }

        synchronized (root) {
            for (int i = 0; i < root.getChildCount(); i++) {
                childNode = (JPTreeNode) root.getChildAt(i);
                // Skips children whose user data has been cleared.
                if (childNode.getUserData() == null) {
                    continue;
                }
                if (((String) childNode.getUserData()).compareTo(program_name)
                        == 0) {
                    programNode = childNode;
                    break;
                }
            }
            if (programNode == null && add) {
                // create the programNode
                programNode = new JPTreeNode(program_name);
                programNode.setUserData(program_name);
                programNode.setIcon(program_icon);
                root.add(programNode);
                outliner.makeVisible(programNode);
                outliner.scrollPathToVisible(new TreePath(programNode.getPath()));
            }
        }
        return (programNode);
    }

    /**
     * Finds a run by the exact millisecond timestamp in its Long user data. Without add a missing
     * run returns null, and a null programNode always returns null.
     */
    public JPTreeNode getRunNode(JPTreeNode programNode, long dateTime, boolean add) {
        JPTreeNode runNode = null;
        JPTreeNode childNode;
        // This shortcut compares the time stamp with currentRunNode and checks that it belongs
        // to programNode.
        if (currentRunNode != null && currentRunNode.getUserData() != null
                && programNode != null && currentRunNode.getParent() == programNode
                && ((Long) currentRunNode.getUserData()).longValue() == dateTime) {
            return (currentRunNode);
        }

        synchronized (root) {
            if (programNode == null) {
                return (null);
            }
            for (int i = 0; i < programNode.getChildCount(); i++) {
                childNode = (JPTreeNode) programNode.getChildAt(i);
                if (childNode.getUserData() != null) {
                    if (((Long) childNode.getUserData()).longValue() == dateTime) {
                        runNode = childNode;
                        break;
                    }
                }
            }
            if (runNode == null && add) {
                // create the runNode
                runNode = new JPTreeNode(getRunNodeLabel(dateTime));
                runNode.setUserData(new Long(dateTime));
                runNode.setIcon(program_icon);
                programNode.add(runNode);
                outliner.makeVisible(runNode);
                outliner.scrollPathToVisible(new TreePath(runNode.getPath()));
            }
        }
        return (runNode);
    }

    public void programRemoved(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * Uses the same unknown-program fallback as getProgramNode so both map a name to the same
     * node. The first matching program node is removed even if it still has runs; that case is
     * only logged.
     */
    public void processProgramRemovedMsg(ProgramRunModelEvent evt) {
        JPTreeNode childNode, programNode = null;

        synchronized (root) {
            String program_name = ((ProgramRunSnapshotData) evt.getSource()).getProgramName();
            if (program_name == null || program_name.length() <= 0) {
                program_name = JPResourceManager.getInstance().getLabel(
                        "unknownProgram");
            }

            // Reached only when the resource lookup itself returned null.
            if (program_name == null) {
                GENERAL_LOG.fine(
                        "Error: Navigator.programRemoved program_name is null ");
                return;
            }

            for (int i = 0; i < root.getChildCount(); i++) {
                childNode = (JPTreeNode) root.getChildAt(i);
                if (((String) childNode.getUserData()).compareTo(program_name)
                        == 0) {
                    programNode = childNode;
                    if (programNode.isLeaf() == false) {
                        GENERAL_LOG.fine(
                                "Error: Navigator.programRemoved programNode is not a leaf "
                                + program_name);
                    }
                    // User data is cleared before the node leaves the tree, so the cached-node
                    // shortcuts no longer match it.
                    programNode.setUserData(null);
                    programNode.remove();
                    break;
                }
            }
        }
        return;
    }

    public void runRemoved(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * Removes only the run node; its program node stays even when no runs are left. The outer loop
     * does not stop at a match, so every program node with that name is searched.
     */
    public void processRunRemovedMsg(ProgramRunModelEvent evt) {
        JPTreeNode childNode, programNode, runNode;

        synchronized (root) {
            String program_name = ((ProgramRunSnapshotData) evt.getSource()).getProgramName();
            if (program_name == null || program_name.length() <= 0) {
                program_name = JPResourceManager.getInstance().getLabel(
                        "unknownProgram");
            }
            long dateTime = ((ProgramRunSnapshotData) evt.getSource()).getRunDateTime();

            if (program_name == null) {
                GENERAL_LOG.fine(
                        "Error: Navigator.programRemoved program_name is null ");
                return;
            }

            for (int i = 0; i < root.getChildCount(); i++) {
                childNode = (JPTreeNode) root.getChildAt(i);
                if (((String) childNode.getUserData()).compareTo(program_name)
                        == 0) {
                    programNode = childNode;
                    // Logged when the program has no runs, and the search goes on anyway.
                    if (programNode.isLeaf() == true) {
                        GENERAL_LOG.fine(
                                "Error: Navigator.runRemoved programNode is a leaf "
                                + program_name);
                    }
                    for (int j = 0; j < programNode.getChildCount(); j++) {
                        childNode = (JPTreeNode) programNode.getChildAt(j);
                        if (((Long) childNode.getUserData()).longValue() == dateTime) {
                            runNode = childNode;
                            if (runNode.isLeaf() == false) {
                                GENERAL_LOG.fine(
                                        "Error: Navigator.runRemoved runNode is not a leaf ");
                            }
                            // User data is cleared before removal, as with program nodes.
                            runNode.setUserData(null);
                            runNode.remove();
                            break;
                        }
                    }
                }
            }
        }
        return;
    }

    public void snapshotSaved(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * No nodes change; the tree is only told to refresh its display.
     */
    public void processSnapshotSavedMsg(ProgramRunModelEvent evt) {
        outliner.treeDidChange();
    }

    public void snapshotClosed(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * Restores the normal icon and plain font, undoing the current-snapshot styling that
     * processCurrentSnapshotSetMsg applies.
     */
    public void processSnapshotClosedMsg(ProgramRunModelEvent evt) {

        Snapshot snapshot = ((ProgramRunSnapshotData) evt.getSource()).getSnapshot();
        if (snapshot != null && snapshot.navigator_node != null) {
            snapshot.navigator_node.treeNode.setIcon(snapshot.getIcon());
            snapshot.navigator_node.treeNode.setFontStyle(Font.PLAIN);
        }
        return;
    }

    public void currentSnapshotSet(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * If the snapshot is already current for its type, nothing happens, so a repeated event for
     * snapshot A does not select or restyle it again. Types other than 0, 1 and 2 are not tracked
     * and so are always selected and restyled.
     */
    public void processCurrentSnapshotSetMsg(ProgramRunModelEvent evt) {
        Snapshot snapshot = ((ProgramRunSnapshotData) evt.getSource()).getSnapshot();
        if (snapshot != null) {
            switch (snapshot.getType()) {
                case 0:
                    if (snapshot == currentHeapSnapshot) {
                        return;
                    }
                    currentHeapSnapshot = snapshot;
                    break;
                case 1:
                    if (snapshot == currentProfSnapshot) {
                        return;
                    }
                    currentProfSnapshot = snapshot;
                    break;
                case 2:
                    if (snapshot == currentCovSnapshot) {
                        return;
                    }
                    currentCovSnapshot = snapshot;
                    break;
            }
        }
        // A null snapshot only clears the tree selection.
        if (snapshot == null) {
            outliner.setSelectionPath(null);
            return;
        }
        // A snapshot that has no node in this tree is recorded as current but not shown.
        if (snapshot.navigator_node == null) {
            return;
        }
        outliner.select(snapshot.navigator_node.treeNode);
        JPTreeNode snapshotNode = snapshot.navigator_node.treeNode;
        // The current icon and bold font stay until a SNAPSHOT_CLOSED event resets them.
        snapshotNode.setIcon(snapshot.getCurrentIcon());
        snapshotNode.setFontStyle(Font.BOLD);
        outliner.treeDidChange();
    }

    public void currentSnapshotDataChanged(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * The tree does not change here; the event still passes through the queue so the queue stays
     * matched to its scheduled processMsg calls.
     */
    public void processCurrentSnapshotDataChangedMsg(ProgramRunModelEvent evt) {
    }

    /**
     * Maps a JPViewerAgent state to its resource label; any other value gives a single space, so
     * the run's status reads "( " plus a space plus " )".
     */
    public String getAppStateString(int value) {
        String label;
        JPResourceManager mgr = JPResourceManager.getInstance();

        if (value == JPViewerAgent.RUNNING) {
            label = mgr.getLabel("Running");
        } else if (value == JPViewerAgent.FINISHED) {
            label = mgr.getLabel("Exited");
        } else if (value == JPViewerAgent.ABORTED) {
            label = mgr.getLabel("Aborted");
        } else if (value == JPViewerAgent.VMAGENTCLOSED) {
            label = mgr.getLabel("VMClosed");
        } else if (value == JPViewerAgent.DISCONNECTED) {
            label = mgr.getLabel("Disconnected");
        } else {
            label = " ";
        }
        return (label);
    }

    /**
     * Formats with the default locale's date and time style.
     */
    public String getRunNodeLabel(long dateTime) {
        java.util.Date date = new java.util.Date(dateTime);
        return (DateFormat.getDateTimeInstance().format(date));
    }

    public void programRunRequested(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * Changes only a program node that already exists. For "demo" it sets the label "demo " and
     * the status text "demo ( " plus the StartingProgram label plus " )".
     */
    public void processProgramRunRequestedMsg(ProgramRunModelEvent evt) {
        JPTreeNode programNode;
        String program_name = ((ProgramRunSnapshotData) evt.getSource()).getProgramName();

        programNode = getProgramNode(program_name, false);

        // Show Node is Starting
        if (programNode != null) {
            StringBuffer buffer = new StringBuffer(50);
            if (program_name != null) {
                buffer.append(program_name);

                buffer.append(' ');
            }
            programNode.setLabel(buffer.toString());

            buffer.append("( ");
            buffer.append(JPResourceManager.getInstance().getLabel(
                    "StartingProgram"));
            buffer.append(" )");
            String appStateString = buffer.toString();
            DrataFen.app.setStatusText(appStateString);
        }

    }

    public void programAdded(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * Creates the program node if missing; a repeated event finds the existing node.
     */
    public void processProgramAddedMsg(ProgramRunModelEvent evt) {
        String program_name = ((ProgramRunSnapshotData) evt.getSource()).getProgramName();
        getProgramNode(program_name, true);
    }

    public void runAdded(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * Creates the program node and then the run node as needed, so a run can be shown even without
     * an earlier PROGRAM_ADDED event.
     */
    public void processRunAddedMsg(ProgramRunModelEvent evt) {

        String program_name = ((ProgramRunSnapshotData) evt.getSource()).getProgramName();
        long dateTime = ((ProgramRunSnapshotData) evt.getSource()).getRunDateTime();
        JPTreeNode programNode = getProgramNode(program_name, true);
        getRunNode(programNode, dateTime, true);
    }

    public void programRunStateChanged(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * Looks up nodes without creating them. RUNNING caches the nodes and resets the program label
     * to the bare name, dropping the "Starting" space suffix. Example: RUNNING for run t of "demo"
     * sets the status to "demo " plus t's date, then "   ( Running )". Any other state clears the
     * status text.
     */
    public void processProgramRunStateChangedMsg(ProgramRunModelEvent evt) {

        JPTreeNode programNode, runNode;
        StringBuffer buffer;
        int state = ((ProgramRunSnapshotData) evt.getSource()).getProgramRunState();

        String program_name = ((ProgramRunSnapshotData) evt.getSource()).getProgramName();
        long dateTime = ((ProgramRunSnapshotData) evt.getSource()).getRunDateTime();

        programNode = getProgramNode(program_name, false);
        // getRunNode returns null when programNode is null, so an unknown program leaves runNode
        // null.
        runNode = getRunNode(programNode, dateTime, false);
        if (state == JPViewerAgent.RUNNING) {
            currentProgramNode = programNode;
            currentRunNode = runNode;
            if (programNode != null) {
                programNode.setLabel(program_name);
            }
        }

        if (runNode != null) {
            buffer = new StringBuffer();
            // The label is rebuilt from the stored timestamp, so earlier state text is replaced
            // rather than appended to.
            buffer.append(getRunNodeLabel(((Long) runNode.getUserData()).longValue()));
            runNode.setLabel(buffer.toString());

            buffer.append("   ( ");
            buffer.append(getAppStateString(state));
            buffer.append(" )");
            if (state == JPViewerAgent.RUNNING) {
                DrataFen.app.setStatusText(
                        program_name + " " + buffer.toString());
            } else {
                DrataFen.app.setStatusText("");
            }
        }

        if (state == JPViewerAgent.ABORTED
                || state == JPViewerAgent.VMAGENTCLOSED
                || state == JPViewerAgent.DISCONNECTED) {
            currentProgramNode = null;
            currentRunNode = null;
        }
        return;
    }

    public void snapshotAdded(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * Never creates program or run nodes; if either lookup fails or the event has no snapshot, the
     * event is logged and dropped.
     */
    public void processSnapshotAddedMsg(ProgramRunModelEvent evt) {

        String progName = ((ProgramRunSnapshotData) evt.getSource()).getProgramName();

        long dateTime = ((ProgramRunSnapshotData) evt.getSource()).getRunDateTime();
        JPTreeNode programNode = getProgramNode(progName, false);
        JPTreeNode runNode = getRunNode(programNode, dateTime, false);
        Snapshot snapshot = ((ProgramRunSnapshotData) evt.getSource()).getSnapshot();

        if (runNode == null || snapshot == null) {
            Logger.getLogger(
                    JPLogger.GENERAL.getName()).fine(
                    "Error: Navigator.snapshotAdded runNode or snapshot is null ");
            return;
        }
        addSnapshot(runNode, snapshot);
    }

    public void snapshotRemoved(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * removeSnapshot returns early for a snapshot that has no node in this tree.
     */
    public void processSnapshotRemovedMsg(ProgramRunModelEvent evt) {
        Snapshot snapshot = ((ProgramRunSnapshotData) evt.getSource()).getSnapshot();
        removeSnapshot(snapshot);
    }

    public void snapshotAllRemoved(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * The event data is a Vector of Snapshots, removed from last to first. Holding the root lock
     * across the loop makes the batch one locked step; Java monitors are reentrant, so the lock
     * inside removeSnapshot does not block.
     */
    public void processSnapshotAllRemovedMsg(ProgramRunModelEvent evt) {

        synchronized (root) {

            Vector allSnapshots = (Vector) evt.getEventData();
            Snapshot snapshot;

            for (int i = allSnapshots.size() - 1; i >= 0; i--) {
                snapshot = (Snapshot) allSnapshots.elementAt(i);
                removeSnapshot(snapshot);
            }
        }

    }

    public void snapshotRenamed(ProgramRunModelEvent evt) {
        addMsg(evt);
    }

    /**
     * The node label is reset to the snapshot's toString.
     */
    public void processSnapshotRenamedMsg(ProgramRunModelEvent evt) {
        Snapshot snapshot = ((ProgramRunSnapshotData) evt.getSource()).getSnapshot();
        if (snapshot != null && snapshot.navigator_node != null) {
            snapshot.navigator_node.setLabel(snapshot.toString());
        }

    }

    /**
     * add, remove and fire all synchronize on this Navigator, so the list is not swapped while it
     * is being walked.
     */
    synchronized public void addNavigatorSelectListener(
            SelectListener listener) {
        navigatorSelectListeners = JCListenerList.add(
                navigatorSelectListeners, listener);
    }

    synchronized public void removeNavigatorSelectListener(
            SelectListener listener) {
        navigatorSelectListeners = JCListenerList.remove(
                navigatorSelectListeners, listener);
    }

    /**
     * Calls navigatorSelect on every listener in the list as it stands when enumeration starts.
     */
    synchronized public void fireNavigatorSelect() {
        java.util.Enumeration enumeration = JCListenerList.elements(
                navigatorSelectListeners);
        while (enumeration.hasMoreElements()) {
            ((SelectListener) enumeration.nextElement()).navigatorSelect();
        }
    }

    /**
     * Splits a comma-separated resource label without trimming, so "Open,Close" gives "Open" and
     * "Close", and spaces around commas are kept.
     */
    public static String[] getMenuInitString() {
        return JPResourceManager.getInstance().getLabel("navigatorPopUps").split(
                ",");
    }

    /**
     * Its own items are never shown; show opens the console's snapshot popup in its place.
     */
    class NavigatorPopupMenu extends JPPopupMenu {

        public NavigatorPopupMenu() {
        }

        /**
         * Does nothing over rows that are not snapshots. It disables every item, then, if the node
         * under the cursor does not allow children, selects it, enables the items and calls
         * configureSnapshotSelectedActions once per item.
         */
        public void show(java.awt.Component invoker, int x, int y) {

            Snapshot snapshot = null;

            if ((snapshot = getSnapshotForPopup(x, y)) == null) {
                return;
            }

            JPPopupMenu snapshotPopup = JPConsole.instance.getSnapshotPopup(
                    snapshot);
            JMenuItem menuItem;

            int itemCount = snapshotPopup.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                menuItem = snapshotPopup.getItem(i);

                if (menuItem == null) {
                    continue;
                }
                menuItem.setEnabled(false);
            }

            TreePath tp = outliner.getPathForLocation(x, y);
            if (tp != null && tp.getPath().length > 0) {
                outliner.makeVisible(tp);
                outliner.setSelectionPath(tp);

                TreeNode tn = (TreeNode) tp.getLastPathComponent();
                if (!tn.getAllowsChildren()) {
                    for (int i = 0; i < itemCount; i++) {
                        menuItem = snapshotPopup.getItem(i);
                        if (menuItem != null) {
                            menuItem.setEnabled(true);
                        }
                        JPConsole.instance.configureSnapshotSelectedActions(
                                JPConsole.instance.getSelectedSnapshot());
                    }
                }
            }
            snapshotPopup.show(invoker, x, y);
        }
    }

    /**
     * Wraps one snapshot's tree node. While the snapshot is in the tree it stays registered as a
     * select listener; a double click makes the snapshot current, the same result as
     * Navigator.actionPerformed.
     */
    public class SnapshotNode
            implements ActionListener,
            SelectListener,
            MouseListener {

        protected Snapshot snapshot;
        protected JPTreeNode treeNode;

        /**
         * Registering here means every SnapshotNode must later call removeListeners, which
         * removeSnapshot does.
         */
        protected SnapshotNode(Snapshot snapshot, JPTreeNode node) {
            this.snapshot = snapshot;
            treeNode = node;
            addNavigatorSelectListener(this);
        }

        protected void removeListeners() {
            removeNavigatorSelectListener(this);
        }

        public void setLabel(String label) {
            treeNode.setLabel(label);
        }

        public void actionPerformed(ActionEvent evt) {
            treeNode.getTree().select(treeNode);
        }

        public void navigatorSelect() {
        }

        public void mouseClicked(java.awt.event.MouseEvent evt) {
            // Two or more clicks make the snapshot current; a single click changes nothing here.
            if (evt.getClickCount() > 1) {
                JPConsole.instance.changeCurrentSnapshot(snapshot,
                        snapshot.getType());
            }
        }

        public void mousePressed(java.awt.event.MouseEvent evt) {
        }

        public void mouseReleased(java.awt.event.MouseEvent evt) {
        }

        public void mouseEntered(java.awt.event.MouseEvent evt) {
        }

        public void mouseExited(java.awt.event.MouseEvent evt) {
        }
        // End of MouseListener Interface methods
    }

    /**
     * Implementers are called through fireNavigatorSelect each time the tree selection changes.
     */
    public interface SelectListener extends java.util.EventListener {

        public void navigatorSelect();
    }

    /**
     * Runs for every tree selection change; the select listeners are notified first, then the
     * console.
     */
    public void valueChanged(TreeSelectionEvent evt) {
        fireNavigatorSelect();
        JPConsole.instance.snapshotStateChanged();
    }
}
