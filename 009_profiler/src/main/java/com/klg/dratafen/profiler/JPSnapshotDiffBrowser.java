/*
 * Shows a table that compares two profiler snapshots, a baseline and an other, and keeps the view
 * in step with the console's snapshot list. createPerfSnapDiffView either reuses an existing diff
 * view or builds a new one, then calls setSnapshots to load both call models. setNodeVisibility
 * then fills the table with the other snapshot's nodes: either all of them, or only those whose
 * metrics differ from the baseline. A static singleton records the live browser so that static
 * queries can ask whether a snapshot is being compared. storeState clears that singleton and
 * closes whichever snapshot of the pair is not the console's current one. The nested actions drive
 * the equality toggle and the open buttons by looking the view up by name.
 */
package com.klg.dratafen.profiler;

import com.klg.jclass.util.swing.JCGridLayout;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPToggleAction;
import com.klg.dratafen.ProgramRunModelEvent;
import com.klg.dratafen.ProgramRunSnapshotData;
import com.klg.dratafen.ProgramRunSnapshotModelListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.SystemInterface;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.FixedSizeLabel;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPFlexIniComboBox;
import com.klg.dratafen.components.JPFlowPanel;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPToggleButton;
import com.klg.dratafen.components.JPToolBarButton;
import com.klg.dratafen.layouts.JPAlignerLayout;
import com.klg.dratafen.profiler.table.MethodDiffTableModel;
import com.klg.dratafen.profiler.table.MethodTable;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.raldaro.commonui.table.TableSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * ItemListener receives filter combo events once initState registers it. The snapshot model
 * listener lets the view react to removal, rename and current-snapshot changes.
 * PerfSnapDiffDisplayInterface lets the equal and not-equal display actions find this view through
 * the view manager.
 */
public class JPSnapshotDiffBrowser extends JPMethodListBrowser implements
        ItemListener, ProgramRunSnapshotModelListener,
        PerfSnapDiffDisplayInterface {
    public static final String SNAPSHOT_DIFF_BROWSER_NAME = "SnapshotDiff";

    public static final String RESTORE_CCT_FILTER_PROMPT = "restoreCCTFilter";
    public static final String DISABLE_CCT_FILTER_PROMPT = "disableCCTFilter";

    //  ==== data members for reusing SnapshotDiffBrowser
    private static JPSnapshotDiffBrowser singleton;
    private JPCCTSnapshot baselineSnapshot;
    private JPCallModel baselineCallModel;
    private JPCCTSnapshot otherSnapshot;
    private JPCallModel otherCallModel;
    private AbstractButton openBaselineButton;
    private AbstractButton openOtherButton;
    /**
     * When true, setNodeVisibility lists every non-grouped node of the other snapshot; when false,
     * it lists only the nodes that differ from the baseline.
     */
    private boolean showEqual;
    private JPToggleButton showEqualToggle;

    private JLabel baselineLabel;
    private JLabel otherLabel;
    /**
     * Set when one of the compared snapshots is removed, so that storeState skips rereading the
     * current snapshot; setSnapshots clears it again.
     */
    private boolean unloading = false;
    /**
     * The total shown in the "[shown / total]" label, set from the other call model's method count
     * minus one.
     */
    private int totalNumMethods;
    /**
     * True after setNodeVisibility found no node to show; createPerfSnapDiffView reads it to
     * decide whether to report the pair as equal.
     */
    private boolean snapshotsCompareEqual;

    /**
     * The table model starts with no baseline, which setSnapshots supplies later. Registering as
     * the current browser here lets isDifferencingSnapshot see this instance as soon as it is
     * constructed, even before it is added as a view.
     */
    public JPSnapshotDiffBrowser() {
        super(null, null, new MethodDiffTableModel(null), SNAPSHOT_DIFF_BROWSER_NAME);

        list.setTableName("SnapDiffMethodTable");
        setCurrentSnapshotDiffBrowser(this);
        JPDefaultTablePopupMenu menu = createPopupMenu();
        list.setPopupMenu(menu);

        showEqual = false;
    }

    protected JPDefaultTablePopupMenu createPopupMenu() {
        return new SnapDiffTablePopupMenu(list);
    }


    public JPCCTSnapshot getBaseSnapshot() {
        return baselineSnapshot;
    }

    public JPCCTSnapshot getOtherSnapshot() {
        return otherSnapshot;
    }

    /**
     * Must run after createToolbar, because it writes to the labels and buttons built there. Only
     * snapshots that are not the console's current one are force-read to load their call models.
     */
    public void setSnapshots(JPCCTSnapshot baseSnapshot, JPCCTSnapshot other)

    {
        Snapshot currSnap = JPConsole.instance
                .getCurrentSnapshot(1);
        baselineSnapshot = baseSnapshot;
        otherSnapshot = other;

        // For example, if the baseline is the current snapshot only the other is read; if neither
        // is current, both are read.
        if (currSnap == baseSnapshot) {
            other.forceRead(true, false);
        } else if (currSnap == other) {
            baseSnapshot.forceRead(true, false);
        } else {
            baseSnapshot.forceRead(true, false);
            other.forceRead(true, false);
        }
        baselineCallModel = baseSnapshot.getCallModel();
        otherCallModel = other.getCallModel();

        // For example, a call model reporting 501 methods gives a total of 500 in the label.
        totalNumMethods = otherCallModel.getNumMethods() - 1;
        ((MethodDiffTableModel) tableModel)
                .setBaselineCallModel(baselineCallModel);
        // The baseline call model is handed to the table model before setModel installs the other
        // call model, so the table model already holds both when the rows arrive.
        setModel(otherCallModel, false);
        // Each new pair starts in differences-only mode, which matches resetGUI selecting the
        // not-equal side of the toggle.
        showEqual = false;
        resetGUI();
        setNodeVisibility();
        setOpenButtonsState(baselineSnapshot, otherSnapshot);
        baselineLabel.setText(baselineSnapshot.toString());
        otherLabel.setText(otherSnapshot.toString());
        // Any earlier removal no longer applies once a fresh pair is loaded.
        unloading = false;
    }

    /**
     * A button is disabled when its snapshot is the console's current snapshot. When
     * createToolbarButtons calls this before any pair is set, both arguments are null, so a null
     * current snapshot disables both buttons.
     */
    public void setOpenButtonsState(JPCCTSnapshot baseSnapshot,
                                    JPCCTSnapshot otherSnapshot) {
        Snapshot currentSnapshot = JPConsole.instance
                .getCurrentSnapshot(1, false);
        openBaselineButton.setEnabled(!(currentSnapshot == baseSnapshot));
        openOtherButton.setEnabled(!(currentSnapshot == otherSnapshot));
    }

    /*
     * Display the nodes in the table. If the parameter is true all nodes are
     * shown, including those that compare equal; otherwise only the nodes
     * that differ from the baseline are shown.
     */
    public void displayEqual(boolean displayEqual) {
        // The selection is saved before the data list is replaced and restored only after
        // re-sorting, so selected rows survive the mode switch. The sort order is restored before
        // sorting because setNodeVisibility installs a new, unsorted list.
        list.saveSelectionState();
        showEqual = displayEqual;
        setNodeVisibility();
        list.restoreSortOrder();
        list.sort();
        list.restoreSelectionState();
    }

    /**
     * Walks the other snapshot's base nodes and skips grouped methods. In differences mode each
     * node is matched to the baseline by full method name. It is shown if any of seven metrics
     * differs: calls, self time, hierarchical time, self memory, hierarchical memory, catches or
     * exception exits. For example, equal calls but a self time of 12 against 10 shows the node.
     */
    public void setNodeVisibility() {
        Vector nodes2view = new Vector();
        // Reset on every call, so the flag reflects only the current mode and pair.
        snapshotsCompareEqual = false;
        if (showEqual) {
            Vector nodes = otherCallModel.getBaseNodes();
            for (int i = 0; i < nodes.size(); i++) {
                JPMethodNode node = (JPMethodNode) nodes.get(i);
                if (node.method.isGrouped()) {
                    continue;
                }
                nodes2view.add(node);
            }
        } else {
            Vector nodesOther = otherCallModel.getBaseNodes();
            for (int i = 0; i < nodesOther.size(); i++) {
                JPMethodNode nodeOther = (JPMethodNode) nodesOther.elementAt(i);

                if (nodeOther.method.isGrouped()) {
                    continue;
                }
                // Matching is by full method name, not by node identity, because the two call
                // models hold separate node objects.
                JPMethodNode nodeBase = baselineCallModel
                        .findNodeByName(nodeOther.method.getFullName());
                if (nodeBase != null) {
                    if (nodeOther.data.getValue(JPEnum.CALLS) != nodeBase.data
                            .getValue(JPEnum.CALLS)) {
                        nodes2view.add(nodeOther);
                    } else if (nodeOther.data.getValue(JPEnum.SELF_TIME) != nodeBase.data
                            .getValue(JPEnum.SELF_TIME)) {
                        nodes2view.add(nodeOther);
                    } else if (nodeOther.data.getValue(JPEnum.HIER_TIME) != nodeBase.data
                            .getValue(JPEnum.HIER_TIME)) {
                        nodes2view.add(nodeOther);
                    } else if (nodeOther.data.getValue(JPEnum.SELF_MEMORY) != nodeBase.data
                            .getValue(JPEnum.SELF_MEMORY)) {
                        nodes2view.add(nodeOther);
                    } else if (nodeOther.data.getValue(JPEnum.HIER_MEMORY) != nodeBase.data
                            .getValue(JPEnum.HIER_MEMORY)) {
                        nodes2view.add(nodeOther);
                    } else if (nodeOther.data.getValue(JPEnum.NUM_CATCHES) != nodeBase.data
                            .getValue(JPEnum.NUM_CATCHES)) {
                        nodes2view.add(nodeOther);
                    } else if (nodeOther.data
                            .getValue(JPEnum.NUM_EXCEPTION_EXITS) != nodeBase.data
                            .getValue(JPEnum.NUM_EXCEPTION_EXITS)) {
                        nodes2view.add(nodeOther);

                    }

                } else if (nodeOther.isIncludedInCCT()) {
                    nodes2view.add(nodeOther);
                }
            }
        }
        // An empty result, in either mode, clears the table and marks the pair as comparing equal.
        if (nodes2view.size() == 0) {
            tableModel.clearDataList();
            snapshotsCompareEqual = true;
        } else {
            tableModel.setDataList(nodes2view);
        }
        updateVisibleMethods();
    }

    //displays [# / #]
    public void updateVisibleMethods() {
        if (visibleMethods != null) {
            StringBuffer buf = new StringBuffer(20);
            buf.append("[");
            buf.append(getNumMethods());
            buf.append(" / ");
            buf.append(totalNumMethods);
            //total number of tree nodes
            buf.append("]");
            visibleMethods.setText(buf.toString());
        }
    }

    /**
     * Builds a filter row and a second row naming both snapshots. showEqualToggle must be assigned
     * before resetGUI runs, because resetGUI enables it.
     */
    protected JPPanel createToolbarButtons() {
        JPPanel northToolbar = new JPPanel();
        northToolbar.setLayout(new BorderLayout());
        JPFlowPanel filterPanel = new JPFlowPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
        filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        filterPanel.add(new JPLabel("filterMethods"));
        Rectangle bounds = SystemInterface.getDesktopBounds();
        // The editable filter combo starts at "*", and "*" is also inserted as a choice.
        filter_fld = new JPFlexIniComboBox(getName(), "filter", "*");
        filter_fld.setEditable(true);
        // The popup may be up to a third of the desktop width and the field a sixth of it, for
        // example 640 and 320 pixels on a 1920-pixel-wide desktop.
        filter_fld.setMaxPopupWidth(bounds.width / 3);
        filter_fld.setPopupEnabled(true);
        filter_fld.setMaximumRowCount(11);
        filter_fld.insert("*");
        // Pressing Enter in the text field sends the action to this browser.
        filter_fld.getTextField().addActionListener(this);
        filter_fld.setPreferredSize(new Dimension(bounds.width / 6, filter_fld.getPreferredSize().height));
        filterPanel.add(filter_fld);
        visibleMethods = new FixedSizeLabel(" ", 100);
        filterPanel.add(visibleMethods);
        JPToggleButton equalToggleBtn;
        // The button is created from the same action name as
        // EnableDisableDisplayEqualPerfDiffAction, so it shares that toggle's selected state.
        equalToggleBtn = (JPToggleButton) JPToolBarButton
                .create("displayNotEqualPerfDiffToggle(S)");
        filterPanel.add(Box.createHorizontalStrut(10));

        JPPanel northButtonPanel = new JPPanel();
        northButtonPanel.setLayout(new JCGridLayout(1, 0, 1, 1));
        northButtonPanel.add(equalToggleBtn);
        northButtonPanel.add(new JToolBar.Separator());

        // These names match the ACTION_NAME of the nested open actions, which find this view by
        // name and call openBaselineSnapshot or openOtherSnapshot.
        openBaselineButton = JPToolBarButton.create("perfOpenBaseline");
        northButtonPanel.add(openBaselineButton);

        openOtherButton = JPToolBarButton.create("perfOpenOther");
        northButtonPanel.add(openOtherButton);
        filterPanel.add(northButtonPanel);

        northToolbar.add(filterPanel, BorderLayout.NORTH);

        JPPanel filterLabelPanel = new JPPanel();
        filterLabelPanel.setLayout(new JPAlignerLayout(5, 5, 2));
        filterLabelPanel.add(new JPLabel(JPResourceManager.getInstance()
                .getString("snapDiffBaselineLabel")));
        baselineLabel = new JLabel();
        baselineLabel.setFont(baselineLabel.getFont().deriveFont(Font.PLAIN));
        filterLabelPanel.add(baselineLabel);

        JPPanel filterLabelPanel2 = new JPPanel();
        filterLabelPanel2.setLayout(new JPAlignerLayout(5, 5, 2));
        filterLabelPanel2.add(new JPLabel(JPResourceManager.getInstance()
                .getString("snapDiffOtherLabel")));
        otherLabel = new JLabel();
        otherLabel.setFont(otherLabel.getFont().deriveFont(Font.PLAIN));
        filterLabelPanel2.add(otherLabel);

        JPPanel labelPanel = new JPPanel();
        labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        labelPanel.add(filterLabelPanel);
        labelPanel.add(filterLabelPanel2);
        add(labelPanel, BorderLayout.NORTH);

        northToolbar.add(labelPanel, BorderLayout.SOUTH);
        // == set the gui state

        showEqualToggle = equalToggleBtn;
        resetGUI();
        setOpenButtonsState(baselineSnapshot, otherSnapshot);
        return northToolbar;

    }

    /**
     * Selects the not-equal side of the shared toggle action, so the button shows differences-only
     * mode to match showEqual being false.
     */
    private void resetGUI() {
        showEqualToggle.setEnabled(true);
        JPToggleAction
                .getAction("displayNotEqualPerfDiffToggle").setSelected(true);
    }

    /**
     * Hands the baseline to the console's saved snapshots, then rechecks which snapshot of the
     * pair is current to update both buttons.
     */
    public void openBaselineSnapshot() {
        JPConsole.instance.addSavedSnapshot(baselineSnapshot);
        setOpenButtonsState(baselineSnapshot, otherSnapshot);
    }

    public void openOtherSnapshot() {
        JPConsole.instance.addSavedSnapshot(otherSnapshot);
        setOpenButtonsState(baselineSnapshot, otherSnapshot);
    }

    /**
     * Removing either compared snapshot closes the whole view, just as removing all snapshots
     * does.
     */
    public void snapshotRemoved(ProgramRunModelEvent e) {
        ProgramRunSnapshotData source = (ProgramRunSnapshotData) e.getSource();
        Snapshot snapshot = source.getSnapshot();
        if ((snapshot == baselineSnapshot) || (snapshot == otherSnapshot)) {
            snapshotAllRemoved(e);
        }
    }

    public void snapshotAllRemoved(ProgramRunModelEvent e) {
        // Set before closeView, so a storeState that follows skips rereading the current snapshot.
        unloading = true;
        JPConsole.prof.getViewManager().closeView(getViewName());
    }

    /**
     * Both labels are rewritten, since either snapshot of the pair may be the one renamed.
     */
    public void snapshotRenamed(ProgramRunModelEvent e) {
        ProgramRunSnapshotData source = (ProgramRunSnapshotData) e.getSource();
        Snapshot snapshot = source.getSnapshot();
        if ((snapshot == baselineSnapshot) || (snapshot == otherSnapshot)) {
            baselineLabel.setText(baselineSnapshot.toString());
            otherLabel.setText(otherSnapshot.toString());
        }
    }

    /**
     * Which snapshot is current decides which open button is enabled.
     */
    public void currentSnapshotSet(ProgramRunModelEvent e) {
        setOpenButtonsState(baselineSnapshot, otherSnapshot);
    }

    /**
     * The remaining listener events need no action in this view.
     */
    public void snapshotAdded(ProgramRunModelEvent e) {
    }

    public void snapshotSaved(ProgramRunModelEvent e) {
    }

    public void snapshotClosed(ProgramRunModelEvent e) {
    }

    public void currentSnapshotDataChanged(ProgramRunModelEvent e) {
    }

    /**
     * An existing diff view is reused with the new pair and brought forward; an equal pair there
     * only adds a message. Otherwise a new browser is built, toolbar first because setSnapshots
     * writes to its labels. It is added as a view only when the pair differs.
     */
    public static void createPerfSnapDiffView(JPCCTSnapshot baseline,
                                              JPCCTSnapshot other) {
        if (JPConsole.prof.getViewManager().viewExists(
                SNAPSHOT_DIFF_BROWSER_NAME)) {
            JPSnapshotDiffBrowser snapshotDiffbrowser = (JPSnapshotDiffBrowser) JPConsole.prof
                    .getViewManager().getView(SNAPSHOT_DIFF_BROWSER_NAME);
            snapshotDiffbrowser.setSnapshots(baseline, other);
            if (snapshotDiffbrowser.snapshotsCompareEqual) {
                JOptionPane.showMessageDialog(snapshotDiffbrowser,
                        JPResourceManager.getInstance().getString(
                                "snapshotsCompareEqual"),
                        JPResourceManager.getInstance().getTitle("equalDiff"),
                        JOptionPane.INFORMATION_MESSAGE);

            }
            JPConsole.prof.getViewManager().showView(
                    SNAPSHOT_DIFF_BROWSER_NAME);
        } else {
            JPSnapshotDiffBrowser browser = new JPSnapshotDiffBrowser();
            browser.createToolbar();
            browser.setSnapshots(baseline, other);
            if (browser.snapshotsCompareEqual) {
                // The unused browser registered itself as the singleton in its constructor;
                // clearing it keeps isDifferencingSnapshot from reporting a pair that is being
                // closed.
                setCurrentSnapshotDiffBrowser(null);
                closeAllBut(JPConsole.instance.getCurrentSnapshot(1, false), baseline, other);
                JOptionPane.showMessageDialog(browser, JPResourceManager
                        .getInstance().getString("snapshotsCompareEqual"),
                        JPResourceManager.getInstance().getTitle("equalDiff"),
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                JPConsole.prof.getViewManager().addView(browser);
            }
        }
    }

    private static JPSnapshotDiffBrowser getCurrentSnapshotDiffBrowser() {
        return singleton;
    }

    private static void setCurrentSnapshotDiffBrowser(JPSnapshotDiffBrowser browser) {
        singleton = browser;
    }

    /**
     * Compares by identity and returns false when no diff browser is registered.
     */
    public static boolean isDifferencingSnapshot(Snapshot snapshot) {
        JPSnapshotDiffBrowser browser = getCurrentSnapshotDiffBrowser();
        if (browser == null) {
            return false;
        }
        if ((snapshot == browser.baselineSnapshot)
                || (snapshot == browser.otherSnapshot)) {
            return true;
        }
        return false;
    }

    /**
     * True only when the snapshot is one of the compared pair and hasDifferentCctFilter reports
     * that the two snapshots use different CCT filters.
     */
    public static boolean requireDisableCCTFilter(Snapshot snapshot) {
        JPSnapshotDiffBrowser browser = getCurrentSnapshotDiffBrowser();
        if (browser == null) {
            return false;
        }
        if ((snapshot == browser.baselineSnapshot)
                || (snapshot == browser.otherSnapshot)) {
            return browser.baselineSnapshot
                    .hasDifferentCctFilter(browser.otherSnapshot);
        }

        return false;
    }

    public int getTabLocation() {
        return TabLocations.SNAP_DIFF_VIEW_LOCATION;
    }

    public String getViewName() {
        return SNAPSHOT_DIFF_BROWSER_NAME;
    }

    public String getTabTooltip() {
        return JPResourceManager.getInstance().getString("SnapshotDiffTooltip");
    }

    /**
     * OpenAction.methodNode is cleared only while super.initState runs, then put back for other
     * code. The listeners added here are removed in storeState, so each showing of the view
     * registers them once.
     */
    public void initState() {
        JPCallNode node = OpenAction.methodNode;
        OpenAction.methodNode = null;//do not use node
        super.initState();
        OpenAction.methodNode = node;//restore
        filter_fld.addItemListener(this);
        JPConsole.instance.getProgramRunModel()
                .addProgramRunSnapshotModelListener(this);
    }

    /**
     * Undoes initState's listeners, closes whichever snapshot of the pair is not current, and
     * unregisters the singleton. Unless a snapshot removal triggered the close, the current
     * snapshot is reread and its call model is told it changed. All pair fields are then cleared.
     */
    public void storeState() {
        JPConsole.instance.getProgramRunModel()
                .removeProgramRunSnapshotModelListener(this);
        filter_fld.removeItemListener(this);
        JPCCTSnapshot currSnap = (JPCCTSnapshot) JPConsole.instance
                .getCurrentSnapshot(1, false);
        closeAllBut(currSnap, baselineSnapshot, otherSnapshot);
        setCurrentSnapshotDiffBrowser(null);
        if (!unloading && currSnap != null) {
            currSnap.forceRead(true, false);
            currSnap.getCallModel().modelChanged();
        }
        baselineSnapshot = null;
        baselineCallModel = null;
        otherSnapshot = null;
        otherCallModel = null;
        super.storeState();
    }

    /**
     * A snapshot that is also the console's current one stays open; every other snapshot of the
     * pair is closed.
     */
    private static void closeAllBut(Snapshot current, Snapshot baseline, Snapshot other) {
        if (baseline != current) {
            baseline.close();
        }
        if (other != current) {
            other.close();
        }
    }

    /*
     * Returns the title to be shown on the GUI tab
     */
    public String getTabTitle() {
        return JPResourceManager.getInstance().getTitle(
                SNAPSHOT_DIFF_BROWSER_NAME);
    }

    public Icon getTabIcon() {
        return JPResourceManager.getInstance().getIcon("snapDiffOpenDialog");
    }

    public boolean isSnapshotView() {
        return false;
    }

    public boolean isRuntimeView() {
        return false;
    }

    /**
     * An inner class, so it can reach the browser's list and filter field.
     */
    public class SnapDiffTablePopupMenu extends JPDefaultTablePopupMenu {
        public SnapDiffTablePopupMenu(MethodTable table) {
            super(table);
        }

        public void addTableSpecificPopupItems() {
            // A separator is added only when earlier items exist, which avoids a leading
            // separator.
            if (getComponentCount() > 0) {
                addSeparator();
            }
            addMenu("setFilterBasedOn"); //menu option:  setFilterBasedOn
            addMenu("SaveTable");
        }

        /*
         * setFilterBasedOn menu should only be enabled if the node at the
         * popup row is not a Root or a Thread node. If the table has no rows
         * it is disabled.
         */
        public void show(Component invoker, int x, int y) {
            boolean enableMenu;
            // With no rows there is no node to look up, so the type check is skipped.
            if (mTable.getRowCount() < 1) {
                enableMenu = false;
            } else {
                enableMenu = true;
                // row is a view index; converting it to the unsorted model row finds the right
                // node while the table is sorted.
                int unsortedRow = TableSupport.getUnsortedRow(list, row);
                int type = ((JPCallNode) list.getTableModel().getDataObjectAt(unsortedRow)).getNodeType();
                if ((type == 3)
                        || (type == 2)) {
                    enableMenu = false;
                }
            }
            // The item is looked up by its resource label and changed only if it exists.
            if (getItem(JPResourceManager.getInstance().getLabel(
                    "setFilterBasedOn")) != null) {
                getItem(
                        JPResourceManager.getInstance().getLabel(
                                "setFilterBasedOn")).setEnabled(enableMenu);
            }
            super.show(invoker, x, y);
        }

        /**
         * Does nothing without a selected row. If the class name is a.B in package a,
         * basedOnPackage gives "a.*.*()" and basedOnClass gives "a.B.*()". The string is added to
         * the combo and selected, which fires the item listener that initState registered. Other
         * commands go to the default menu.
         */
        public void actionPerformed(ActionEvent event) {
            String cmd = event.getActionCommand();
            if (list.getSelectedRow() < 0) {
                return;
            }
            int unsortedRow = TableSupport.getUnsortedRow(list, row);
            JPCallNode node = (JPCallNode) list.getTableModel().getDataObjectAt(unsortedRow);
            if (cmd.equals("basedOnPackage")) {
                String packageName = node.method.getClazz().getPackage();
                String filterString = packageName + ".*.*()";
                getFilterFld().addItem(filterString);
                getFilterFld().setSelectedItem(filterString);
            } else if (cmd.equals("basedOnClass")) {
                String className = node.method.getClazz().getName();
                String filterString = className + ".*()";
                getFilterFld().addItem(filterString);
                getFilterFld().setSelectedItem(filterString);
            } else {
                super.actionPerformed(event);
            }
        }
    }

    static class PerfChangeSnapshotsAction extends JPAction {
        public final static String ACTION_NAME = "perfChangeCompare";

        PerfChangeSnapshotsAction() {
            super(ACTION_NAME);
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent ev) {
            // Opens the dialog for choosing a new pair of snapshots to compare.
            JPDialog dlg = new PerfSnapDiffOpenDialog();
            dlg.pack();
            dlg.setVisible(true);
        }
    }

    static class PerfOpenOtherSnapshotAction extends JPAction {
        public final static String ACTION_NAME = "perfOpenOther";

        PerfOpenOtherSnapshotAction() {
            super(ACTION_NAME);
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent ev) {
            // Finds the diff view by name; if no diff view exists, the click does nothing.
            JPSnapshotDiffBrowser browser = (JPSnapshotDiffBrowser) JPConsole.prof
                    .getViewManager().getView(SNAPSHOT_DIFF_BROWSER_NAME);
            if (browser != null) {
                browser.openOtherSnapshot();
            }
        }
    }

    static class PerfOpenBaselineSnapshotAction extends JPAction {
        public final static String ACTION_NAME = "perfOpenBaseline";

        PerfOpenBaselineSnapshotAction() {
            super(ACTION_NAME);
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent ev) {
            // Finds the diff view by name; if no diff view exists, the click does nothing.
            JPSnapshotDiffBrowser browser = (JPSnapshotDiffBrowser) JPConsole.prof
                    .getViewManager().getView(SNAPSHOT_DIFF_BROWSER_NAME);
            if (browser != null) {
                browser.openBaselineSnapshot();
            }
        }
    }

    /**
     * Pairs the not-equal and equal display actions under the toolbar toggle's name. Each action
     * then sets the toggle's selected state to match the mode it applies.
     */
    static class EnableDisableDisplayEqualPerfDiffAction extends
            JPToggleAction {
        public final static String ACTION_NAME = "displayNotEqualPerfDiffToggle";

        EnableDisableDisplayEqualPerfDiffAction() {
            super(ACTION_NAME, new DisplayNotEqualPerfDiffAction(),
                    new DisplayEqualPerfDiffAction(), true);
        }
    }

    static class DisplayEqualPerfDiffAction extends JPAction {
        public final static String ACTION_NAME = "displayEqualPerfDiff";

        DisplayEqualPerfDiffAction() {
            super(ACTION_NAME);
        }

        public void actionPerformed(ActionEvent ev) {
            // Finds the listener that implements PerfSnapDiffDisplayInterface; the Class object is
            // loaded once and cached in the static field.
            PerfSnapDiffDisplayInterface browser = (PerfSnapDiffDisplayInterface) JPConsole.prof
                    .getViewManager().getListener(
                            perfSnapDiffDisplayInterfaceClass != null ? perfSnapDiffDisplayInterfaceClass
                                    : (perfSnapDiffDisplayInterfaceClass = loadClass("com.klg.dratafen.profiler.PerfSnapDiffDisplayInterface")));
            if (browser != null) {
                browser.displayEqual(true);
            }
            // Deselected means show-all mode; DisplayNotEqualPerfDiffAction selects it again.
            JPToggleAction
                    .getAction("displayNotEqualPerfDiffToggle")
                    .setSelected(false);
        }
    }

    static class DisplayNotEqualPerfDiffAction extends JPAction {
        public final static String ACTION_NAME = "displayNotEqualPerfDiff";

        DisplayNotEqualPerfDiffAction() {
            super(ACTION_NAME);
        }

        public void actionPerformed(ActionEvent ev) {
            PerfSnapDiffDisplayInterface browser = (PerfSnapDiffDisplayInterface) JPConsole.prof
                    .getViewManager().getListener(
                            perfSnapDiffDisplayInterfaceClass != null ? perfSnapDiffDisplayInterfaceClass
                                    : (perfSnapDiffDisplayInterfaceClass = loadClass("com.klg.dratafen.profiler.PerfSnapDiffDisplayInterface")));
            if (browser != null) {
                browser.displayEqual(false);
            }
            JPToggleAction
                    .getAction("displayNotEqualPerfDiffToggle")
                    .setSelected(true);
        }
    }

    
    /**
     * Loaded lazily by the display actions and shared by both of them.
     */
    static Class perfSnapDiffDisplayInterfaceClass;

    
    /**
     * A missing class becomes a NoClassDefFoundError, with the ClassNotFoundException attached as
     * its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError()
                    .initCause(e);

        }
    }

}
