/*
 * Hosts a tab that compares a baseline heap snapshot with an other one: a top bar with the quick
 * filter panel, a visible-row count and the toolbar, above a SnapDiffTableView that the subclass
 * creates. Filters from the quick panel or the filters dialog go through setFilter, which builds
 * one selection per snapshot and resets the table with both. As a snapshot-model listener it
 * closes itself when either compared snapshot is removed, refreshes the labels on a rename and
 * updates the open buttons when the current snapshot changes. initState registers the listener and
 * loads settings; storeState undoes that, releases the diff state of both snapshots and drops the
 * table.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunModelEvent;
import com.klg.dratafen.ProgramRunSnapshotData;
import com.klg.dratafen.ProgramRunSnapshotModelListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.components.FixedSizeLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.wizard.Utils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class SnapDiffView extends JPPanel implements ActionListener,
        ProgramRunSnapshotModelListener, JPTabbedView {

    /**
     * Read once when the class is loaded, then appended after the row count in
     * updateVisibleClasses.
     */
    public static final String VISIBLE_LABEL = JPResourceManager.getInstance().getString("numVisible");

    /**
     * Null until the constructor's createTableView returns and again after storeState;
     * updateVisibleClasses checks for that.
     */
    protected SnapDiffTableView diffTable;

    protected AbstractButton openBaselineButton;

    protected AbstractButton openOtherButton;

    protected JPHeapDumpSnapshot baseline;

    protected JPHeapDumpSnapshot other;

    protected JPToolBar toolbar;

    protected JLabel visibleClasses;

    /**
     * Filter state passed to the table model, the quick filter panel, getUberFilter and the
     * filters dialog; setSnapshots recomputes it from the new baseline.
     */
    protected int desiredState;

    protected AbstractButton filtersButton;

    protected int dataSet;

    protected QuickFilterPanel quickFilterPanel;


    /**
     * The four fields are set first because createToolBar reads them through
     * createQuickFilterPanel. setDefaultGUIState runs before createTableView, so diffTable is
     * still null during that call.
     */
    public SnapDiffView(JPHeapDumpSnapshot baseSnapshot, JPHeapDumpSnapshot otherSnapshot, String name, int dataSet, int desiredState) throws MDSnapshotSessionException {
        super(name);

        this.baseline = baseSnapshot;
        this.other = otherSnapshot;
        this.dataSet = dataSet;
        this.desiredState = desiredState;

        setLayout(new BorderLayout());
        add(createToolBar(), BorderLayout.NORTH);
        setDefaultGUIState(baseSnapshot, otherSnapshot);
        diffTable = createTableView(baseSnapshot, otherSnapshot, this, desiredState);
        add(diffTable, BorderLayout.CENTER);
    }

    public abstract SnapDiffTableView createTableView(JPHeapDumpSnapshot baseSnapshot, JPHeapDumpSnapshot otherSnapshot, SnapDiffView parentView, int desiredState) throws MDSnapshotSessionException;

    public abstract void setDefaultGUIState(JPHeapDumpSnapshot baseSnapshot, JPHeapDumpSnapshot otherSnapshot);

    private JPanel createToolBar() {
        JPPanel quickFilterTopPanel = new JPPanel();
        quickFilterTopPanel.setLayout(new GridBagLayout());

        createQuickFilterPanel();

        Utils.add(quickFilterPanel, quickFilterTopPanel, 0, 0, 1, 3, GridBagConstraints.NONE, null, 0.0, 0.0, GridBagConstraints.WEST);

        // space
        Utils.add(new FixedSizeLabel(" ", 50), quickFilterTopPanel, 2, 0, 1, 1, GridBagConstraints.NONE, null, 0.0, 0.0, GridBagConstraints.WEST);

        // Display visible classnames
        visibleClasses = new FixedSizeLabel(" ", 100);
        Utils.add(visibleClasses, quickFilterTopPanel, 5, 0, 1, 1, GridBagConstraints.NONE, null, 0.0, 0.0, GridBagConstraints.WEST);

        // Create the Buttons
        toolbar = JPToolBar.createToolBar(getViewName());
        Utils.add(toolbar, quickFilterTopPanel, 8, 0, 2, 1, GridBagConstraints.HORIZONTAL, null, 1.0, 0.0, GridBagConstraints.WEST);

        // Filters
        filtersButton = toolbar.getButton("instancesViewFilters");
        if (filtersButton != null) {
            filtersButton.addActionListener(this);
        }

        return quickFilterTopPanel;
    }

    /**
     * Both boolean flags are true only when both snapshots have stack traces. The anonymous
     * subclass sends each quick-filter request to setFilter, so quick filters and dialog filters
     * take the same path.
     */
    protected void createQuickFilterPanel() {
        quickFilterPanel = new QuickFilterPanel(baseline.hasStackTraces() && other.hasStackTraces(),
                baseline.hasStackTraces() && other.hasStackTraces(),
                getViewName(),
                dataSet) {

            public void applyFilter(MDSession.ClassMatcher classMatcher,
                    MDSession.TraceMatcher traceMatcher) throws MDSnapshotSessionException {
                SnapDiffView.this.setFilter(classMatcher, traceMatcher);
            }
        };

        quickFilterPanel.setDesiredState(desiredState);
    }

    /**
     * Both snapshots are filtered with the same dataSet, desiredState and matchers, so the two
     * selections compared in the table come from one filter. The wait cursor is cleared in
     * finally, even when getUberFilter or the reset throws.
     */
    public void setFilter(MDSession.ClassMatcher classMatcher,MDSession.TraceMatcher traceMatcher) throws MDSnapshotSessionException {
        JPApplication.appl.setWaitCursor(true);

        try{
            MDSession.Selection baseSelection = baseline.getHeapSnapshot().getUberFilter(dataSet, desiredState, classMatcher, traceMatcher);
            MDSession.Selection otherSelection = other.getHeapSnapshot().getUberFilter(dataSet, desiredState, classMatcher, traceMatcher);
            diffTable.resetModel(baseSelection, otherSelection);
            updateVisibleClasses();
        } finally {
            JPApplication.appl.setWaitCursor(false);
        }
    }

    /**
     * The table view is reloaded before setDefaultGUIState and the open buttons run, and that
     * reload also refreshes this view's visible-row count.
     */
    public void setSnapshots(JPHeapDumpSnapshot base, JPHeapDumpSnapshot other) throws MDSnapshotSessionException {
        this.baseline = base;
        this.other = other;
        // Only the baseline decides the state: use case when it has use-case info, otherwise the
        // whole heap.
        desiredState = base.hasUseCaseInfo() ? HeapConstants.USE_CASE : HeapConstants.ALL;
        diffTable.setSnapshots(base, other, desiredState);
        setDefaultGUIState(base, other);
        setOpenButtonsState(base, other);
    }

    public JPHeapDumpSnapshot getOtherSnapshot() {
        return other;
    }

    public JPHeapDumpSnapshot getBaseSnapshot() {
        return baseline;
    }

    /**
     * Compares each snapshot by reference with the console's current snapshot: the open button of
     * whichever one is already current is disabled, and the other stays enabled.
     */
    public void setOpenButtonsState(JPHeapDumpSnapshot baseSnapshot, JPHeapDumpSnapshot otherSnapshot) {
        Snapshot currSnap = JPConsole.heap.getCurrentSnapshot();

        openBaselineButton.setEnabled(currSnap != baseSnapshot);
        openOtherButton.setEnabled(currSnap != otherSnapshot);
    }

    public void openBaselineSnapshot() {
        JPConsole.instance.addSavedSnapshot(baseline);
        setOpenButtonsState(baseline, other);
    }

    public void openOtherSnapshot() {
        JPConsole.instance.addSavedSnapshot(other);
        setOpenButtonsState(baseline, other);
    }

    /**
     * Shows the main table model's row count: 42 rows give the text [42 X], where X is
     * VISIBLE_LABEL.
     */
    public void updateVisibleClasses() {
        if (diffTable != null) {

            StringBuffer buf = new StringBuffer(20);
            buf.append("[");
            buf.append(diffTable.getTable().getTableModel().getRowCount());
            buf.append(" ");
            buf.append(VISIBLE_LABEL);
            buf.append("]");

            visibleClasses.setText(buf.toString());
        }
    }

    /**
     * Only the filters button is registered with this listener, in createToolBar.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == filtersButton) {
            showFiltersDialog();
        }
    }

    /**
     * The dialog's choices are read after setVisible returns. When filters are applied, quick
     * filtering is switched off. A session failure is shown in an error dialog with the deepest
     * known message instead of being thrown.
     */
    protected void showFiltersDialog() {
        UberFilterDialog dialog = new UberFilterDialog(getViewName(), true, desiredState, "snapshotDiffViewFilterDialog");
        dialog.setVisible(true);

        try {
            if (dialog.getApplyFilters()) {
                setFilter(new HeapClassNameMatcher(dialog.getNameFilters()),
                        new HeapTraceMatcher(dialog.getAllocationFilters(), dialog.getDeepTraces()));
                quickFilterPanel.enableQuickFiltering(false);
            }

        } catch (MDSnapshotSessionException ex) {
            JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), ex.getDeepestKnownMessage(), JPResourceManager.getInstance().getTitle("invalidSnapshot"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void displayEqual(boolean showEqual) {
        diffTable.displayEqual(showEqual);
    }

    // ProgramRunSnapshotModelListener interface method definitions
    public void snapshotAdded(ProgramRunModelEvent ev) {
    }

    public void snapshotSaved(ProgramRunModelEvent ev) {
    }

    public void snapshotClosed(ProgramRunModelEvent ev) {
    }

    public void currentSnapshotDataChanged(ProgramRunModelEvent ev) {
    }

    /**
     * Identity check against the two compared snapshots; removing any other snapshot leaves this
     * view open.
     */
    public void snapshotRemoved(ProgramRunModelEvent ev) {
        ProgramRunSnapshotData data = (ProgramRunSnapshotData) ev.getSource();
        Snapshot snap = data.getSnapshot();

        if (snap == baseline || snap == other) {
            snapshotAllRemoved(ev);
        }
    }

    /**
     * Called when all snapshots are removed and, through snapshotRemoved, when a compared one is
     * removed: it lowers the diff count of both snapshots and closes this view by name.
     */
    public void snapshotAllRemoved(ProgramRunModelEvent ev) {
        baseline.decrementDiffCount();
        other.decrementDiffCount();

        JPConsole.heap.getViewManager().closeView(getViewName());
    }

    /**
     * Only a rename of one of the two compared snapshots refreshes the name labels, which are
     * rebuilt from toString.
     */
    public void snapshotRenamed(ProgramRunModelEvent ev) {
        ProgramRunSnapshotData data = (ProgramRunSnapshotData) ev.getSource();
        Snapshot snap = data.getSnapshot();

        if (snap == baseline || snap == other) {
            diffTable.refreshSnapshotLabels(baseline, other);
        }
    }

    public void currentSnapshotSet(ProgramRunModelEvent ev) {
        setOpenButtonsState(baseline, other);
    }

    // JPTabbedView interface method implementations
    public abstract int getTabLocation();

    /**
     * @return The view name
     */
    public abstract String getViewName();

    /**
     * @return The text to display in the View tooltip
     */
    public String getTabTooltip() {
        return JPResourceManager.getInstance().getTooltip(getViewName());
    }

    /**
     * Set the state of the view.
     */
    public void initState() {
        // Settings are read and the listener is registered before frameOpened, and the row count
        // is written last, after the quick filter panel is set up.
        diffTable.readIni();
        JPConsole.instance.getProgramRunModel().addProgramRunSnapshotModelListener(this);
        diffTable.frameOpened();
        quickFilterPanel.initState();
        // The allocation-point field is enabled only when both snapshots have stack traces and
        // dataSet is not SET_GARBAGE_MONITOR.
        quickFilterPanel.enableByAllocationPointFilterField(baseline.hasStackTraces() && other.hasStackTraces() && dataSet != HeapConstants.SET_GARBAGE_MONITOR);
        updateVisibleClasses();
    }

    /**
     * Tell the view to store its current state.
     */
    public void storeState() {
        // Undoes initState: the listener is removed first, so no model events reach the view while
        // it is torn down.
        JPConsole.instance.getProgramRunModel().removeProgramRunSnapshotModelListener(this);
        Snapshot currSnap = JPConsole.heap.getCurrentSnapshot();

        // Both diff counts drop, and snapDiffClose is skipped for whichever snapshot is current,
        // compared by reference.
        baseline.decrementDiffCount();
        other.decrementDiffCount();
        // Set snapshots back to not diff
        if (baseline != currSnap) {
            baseline.snapDiffClose();
        }

        if (other != currSnap) {
            other.snapDiffClose();
        }

        diffTable.frameClosed();
        // writeIni and the quick filter store must run before releaseReferences, which nulls the
        // table that writeIni uses.
        diffTable.writeIni();
        quickFilterPanel.storeState();

        diffTable.releaseReferences();
        toolbar.removeButtonsFromAction();
        // From here updateVisibleClasses does nothing and the methods that use diffTable would
        // throw, so this must be the last call on the view.
        diffTable = null;
    }

    /**
     * @return The text to display in the view tab
     */
    public String getTabTitle() {
        return JPResourceManager.getInstance().getTitle(getViewName());
    }

    /**
     * @return the icon to display in the view tab
     */
    public abstract Icon getTabIcon();

    public boolean isSnapshotView() {
        return false;
    }

    public boolean isRuntimeView() {
        return false;
    }
}
