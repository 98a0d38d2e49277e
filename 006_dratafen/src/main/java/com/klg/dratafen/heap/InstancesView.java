/*
 * Shows the classes of a heap snapshot in a sortable table, with a frozen totals row, a quick
 * filter panel, a "[shown / total]" class count label and a toolbar. Loading is split across
 * threads. Selections are built on a worker thread, then loadData runs on the event thread and
 * refreshes the model, totals row, count label, use case toggle and status text. The fields
 * desiredState, uberFilter and enableUseCaseToggle are shared by these steps, and setClassData may
 * switch them to whole heap state. The static nested actions open the view, switch between use
 * case and whole heap data, or open static references of the selected class.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPProgressDialog;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToggleAction;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.ProgramRunModelEvent;
import com.klg.dratafen.ProgramRunSnapshotData;
import com.klg.dratafen.ProgramRunSnapshotModelListener;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.FixedSizeLabel;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.components.JPToggleButton;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.HeapTableModel;
import com.klg.dratafen.heap.table.InstancesTable;
import com.klg.dratafen.heap.table.InstancesTableModel;
import com.klg.dratafen.heap.table.InstancesTableTotalRowModel;
import com.klg.dratafen.wizard.Utils;
import com.raldaro.commonui.panel.ContainerPanel;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Serves as its own filters button listener, a tab in the heap view manager, and the source of the
 * selected class id for instance and allocation point actions. It must be prepared in order: the
 * constructor, then setDefaultFilter, then setUI. initState and storeState bracket its life as a
 * tab.
 */
public class InstancesView extends JPPanel implements ActionListener, JPTabbedView, InstanceActionIF, MergedAllocationPointsViewIF, JPSourceView.SourceActionListener {
    /**
     * Also used to look up an already open view and, in the toggle action, to check that the
     * selected tab is an instances view.
     */
    public static final String INSTANCES_VIEW_NAME = "instancesView";
    /**
     * Shared name of the toolbar toggle button and its JPToggleAction, looked up by setToggleState
     * and both heap state actions.
     */
    public static final String SHOW_USE_CASE_HEAP_TOGGLE = "showUseCaseHeapToggleInstancesView";
    protected JPToolBar toolbar;
    protected HeapDataSource data;
    /**
     * Either HeapConstants.USE_CASE or HeapConstants.ALL; it is read whenever a Selection, the
     * class total or the status text is built.
     */
    protected int desiredState;
    protected InstancesTable viewTable;
    protected InstancesTableModel model;
    /**
     * Shown as a frozen totals row above the table; setClassData casts it to
     * InstancesTableTotalRowModel, so createTotalsTableModel overrides must return that type.
     */
    protected HeapTableModel frozenRowModel;
    protected JLabel visible_classes;
    /**
     * Current Selection, null until setDefaultFilter or setFilter runs and cleared again by
     * storeState; changeViewData reads its class and trace matchers.
     */
    protected MDSession.Selection uberFilter;
    protected String viewName;
    protected AbstractButton filtersButton;
    protected JPStatusBar statusBar;
    /**
     * Once cleared, setToggleState and the toggle action's tab check both keep the use case toggle
     * disabled for this view.
     */
    private boolean enableUseCaseToggle;
    protected QuickFilterPanel quickFilterPanel;
    private static final String CLASS_TABLE_NAME = "ClassTable";

    public InstancesView(HeapDataSource data) {
        this(data, INSTANCES_VIEW_NAME);
    }

    /**
     * Only records the data and the initial state; no widgets exist until setUI calls buildView.
     */
    public InstancesView(HeapDataSource data, String viewName) {
        super(viewName);
        this.data = data;
        this.viewName = viewName;
        // The initial state follows the data. Use case data starts in use case state with the
        // toggle allowed, and other data starts and stays at the whole heap.
        if (this.data.containsUseCase()) {
            // use case heap
            desiredState = HeapConstants.USE_CASE;
            enableUseCaseToggle = true;
        } else {
            // whole heap
            desiredState = HeapConstants.ALL;
            enableUseCaseToggle = false;
        }
    }

    /**
     * The order matters: the quick filter panel is created before it is placed, the model before
     * the table that takes it, and the table before the totals row is frozen onto it.
     */
    protected void buildView() {
        this.setLayout(new BorderLayout());
        JPPanel northPanel = new JPPanel();
        northPanel.setLayout(new GridBagLayout());
        createQuickFilterPanel();
        Utils.add(quickFilterPanel, northPanel, 0, 0, 2, 3, GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);
        Utils.add(new FixedSizeLabel(" ", 50), northPanel, 2, 0, 1, 1, GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);
        JPLabel jpl;
        Utils.add(jpl = new JPLabel("reachable"), northPanel, 3, 0, 1, 1, GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);
        jpl.setToolTipText(JPResourceManager.getInstance().getString("reachableTooltip"));
        Utils.add((visible_classes = new FixedSizeLabel(" ", 100)), northPanel, 4, 0, 1, 1, GridBagConstraints.NONE, null, 0, 0, GridBagConstraints.WEST);
        toolbar = JPToolBar.createToolBar(viewName);
        Utils.add(toolbar, northPanel, 7, 0, 2, 1, GridBagConstraints.HORIZONTAL, null, 1, 0, GridBagConstraints.WEST);
        // The merged allocation points action is enabled only when the snapshot holds stack
        // traces.
        DrataFen.getActionManager().setEnabled("showMergedAllocationPointsView", data.containsStackTraces());
        // The toolbar may have no filters button; then this view never receives its events and the
        // filters dialog cannot open from here.
        filtersButton = toolbar.getButton("instancesViewFilters");
        if (filtersButton != null) {
            filtersButton.addActionListener(this);
        }
        add(northPanel, BorderLayout.NORTH);
        model = createTableModel();
        viewTable = createTable();
        TableScrollPane tablescrollpane = new TableScrollPane();
        tablescrollpane.setViewportView(viewTable);
        // The table's popup listener is added to the scroll pane as well, so clicks outside the
        // rows also reach it.
        tablescrollpane.addMouseListener(viewTable.getTablePopupMouseListener());
        ContainerPanel cp = new ContainerPanel();
        cp.add(tablescrollpane);
        add(cp, BorderLayout.CENTER);
        frozenRowModel = createTotalsTableModel();
        viewTable.setFrozenRows(frozenRowModel, true, tablescrollpane, cp);
        statusBar = new JPStatusBar();
        add(statusBar, BorderLayout.SOUTH);
    }

    protected void createQuickFilterPanel() {
        // Both flags passed to the panel follow the presence of stack traces. The anonymous
        // subclass routes the panel's apply step into setFilter, and the name passed is
        // INSTANCES_VIEW_NAME even when the view has another viewName.
        quickFilterPanel = new QuickFilterPanel(data.containsStackTraces(), data.containsStackTraces(), INSTANCES_VIEW_NAME, HeapConstants.SET_BY_NAME) {
            public void applyFilter(MDSession.ClassMatcher classNameMatcher, MDSession.TraceMatcher traceMatcher) {
                InstancesView.this.setFilter(classNameMatcher, traceMatcher);
            }
        };
        // The panel starts with the same heap state as the view; the constructor has already
        // chosen it.
        quickFilterPanel.setDesiredState(desiredState);
    }

    public HeapDataSource getData() {
        return this.data;
    }

    /**
     * Answers from the model's filter, not from uberFilter, so it reflects what was last loaded
     * into the table.
     */
    public MDSession.Selection getFilter() {
        return model.getFilter();
    }

    public boolean getEnableUseCaseToggle() {
        return enableUseCaseToggle;
    }

    /**
     * Factory hook that subclasses can override; buildView calls it before createTable because the
     * table needs the model.
     */
    protected InstancesTableModel createTableModel() {
        return new InstancesTableModel(data);
    }

    protected InstancesTable createTable() {
        return new InstancesTable(this.model, CLASS_TABLE_NAME);
    }

    /**
     * Factory hook; whatever it returns must be an InstancesTableTotalRowModel because
     * setClassData casts it.
     */
    protected HeapTableModel createTotalsTableModel() {
        return new InstancesTableTotalRowModel(this.data);
    }

    /**
     * State of the data in the view; falls back to the whole heap when the snapshot has no use case.
     *
     * @param state state of the data in the view
     */
    protected void setDesiredState(int state) {
        // Without a use case the state is forced to the whole heap, whatever is requested.
        desiredState = data.containsUseCase() ? state : HeapConstants.ALL;
    }

    /**
     * Overridable so that a subclass can bind its own toggle button and action name.
     */
    protected String getShowUseCaseHeapButtonName() {
        return SHOW_USE_CASE_HEAP_TOGGLE;
    }

    protected void setToggleState() {
        // the toggle stays in the toolbar but is disabled if there is no use case
        JPToggleButton toggle = (JPToggleButton) toolbar.getButton(this.getShowUseCaseHeapButtonName());
        if (toggle != null) {
            // The action found by this name is used without a null check, so an action must be
            // registered under it whenever the button exists.
            JPToggleAction action = JPToggleAction.getAction(getShowUseCaseHeapButtonName());
            // The toggle is enabled only while the view still allows it and the data holds both a
            // heap dump and a use case. The action mirrors the button, and it shows as selected
            // only when enabled and in use case state.
            toggle.setEnabled(enableUseCaseToggle && data.containsHeapDump() && data.containsUseCase());
            action.setEnabled(toggle.isEnabled());
            action.setSelected(toggle.isEnabled() && desiredState == HeapConstants.USE_CASE);
        }
    }

    protected void setDefaultFilter() throws MDSnapshotSessionException {
        // Selects every class and every indirect trace under the current desiredState. It must run
        // before setUI, because loadData hands uberFilter to the model.
        uberFilter = data.getUberFilter(HeapConstants.SET_BY_NAME, desiredState, HeapConstants.ALL_CLASS_MATCHER, HeapConstants.ALL_INDIRECT_TRACE_MATCHER);
    }

    /**
     * Build the user interface.
     *
     * @throws MDSnapshotSessionException MDSnapshotSessionException
     */
    protected void setUI() throws MDSnapshotSessionException {
        // Widgets must exist before loadData, which uses the table, labels, status bar and
        // toolbar.
        buildView();
        loadData();
    }

    /**
     * Retrieves the most up to date data from the heapsnapshot model and stores it for future use.
     */
    protected void loadData() throws MDSnapshotSessionException {
        // The selection is saved before the model's rows change and restored after sorting, so the
        // same class stays selected across reloads.
        viewTable.saveSelectionState();
        setClassData();
        updateVisibleClasses();
        // The saved sort order is put back before sorting, because the reloaded rows come in model
        // order.
        viewTable.restoreSortOrder();
        viewTable.sort();
        viewTable.restoreSelectionState();
        // The toggle and the status text are updated after setClassData because it may have forced
        // desiredState to HeapConstants.ALL and disabled the toggle.
        setToggleState();
        statusBar.setText3(desiredState == HeapConstants.USE_CASE ? HeapConstants.USE_CASE_INSTANCES : HeapConstants.ALL_INSTANCES);
    }

    /**
     * Update the data in the model to match the current filter
     *
     * @throws MDSnapshotSessionException MDSnapshotSessionException
     */
    protected void setClassData() throws MDSnapshotSessionException {
        // The model returns a different Selection when it cannot apply the requested state. The
        // reference comparison then switches the view to the whole heap for good and
        // disables the use case toggle.
        MDSession.Selection temp = model.setClassData(desiredState, uberFilter);
        if (temp != uberFilter) {
            uberFilter = temp;
            desiredState = HeapConstants.ALL;
            enableUseCaseToggle = false;
        }
        ((InstancesTableTotalRowModel) frozenRowModel).setFilter(uberFilter);
    }

    /**
     * update the visible classes count label
     */
    public void updateVisibleClasses() {
        // The count of shown rows comes from the table model, and the total from the data for the
        // current state. For example, 120 rows out of 450 classes gives "[120 / 450]". If the
        // total cannot be read, the label shows "[120 / ??]" and no exception escapes.
        StringBuffer buf = new StringBuffer(20);
        buf.append("[");
        buf.append(viewTable.getTableModel().getRowCount());
        buf.append(" / ");
        try {
            buf.append(data.getClassCount(desiredState));
        } catch (MDSnapshotSessionException mdse) {
            buf.append("??");
        }
        buf.append("]");
        visible_classes.setText(buf.toString());
    }

    public void setFilter(final MDSession.ClassMatcher nameMatcher, final MDSession.TraceMatcher traceMatcher) {
        // The progress dialog and the wait cursor are set up before the worker starts. Every exit
        // of the worker, whether success, session error or any other Throwable, disposes the
        // dialog and restores the cursor.
        final JPProgressDialog progdialog = new JPProgressDialog(HeapConstants.LOADING_DATA_MSG, HeapConstants.LOADING_DATA_TITLE);
        progdialog.setVisible(true);
        JPApplication.appl.setWaitCursor(true);
        final Runnable doWorkRunnable = new Runnable() {
            public void run() {
                try {
                    // set the filter and load data on a second thread so the progress dialog can be displayed
                    uberFilter = data.getUberFilter(HeapConstants.SET_BY_NAME, desiredState, nameMatcher, traceMatcher);
                    // once the data is loaded, launch the ui
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                // loadData touches Swing components, so it runs only through
                                // EventQueue.invokeLater.
                                loadData();
                            } catch (MDSnapshotSessionException mdse) {
                                // A session error during reload is shown to the user, and the
                                // finally block still closes the dialog.
                                JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                                        mdse.getDeepestKnownMessage(),
                                        JPResourceManager.getInstance().getTitle("invalidSnapshot"),
                                        JOptionPane.OK_OPTION);
                            } finally {
                                progdialog.dispose();
                                JPApplication.appl.setWaitCursor(false);
                            }

                        }
                    };
                    EventQueue.invokeLater(runnable);
                } catch (MDSnapshotSessionException mdse) {
                    mdse.printStackTrace();
                    // The message dialog is queued on the event thread, while the progress dialog
                    // is disposed straight from the worker.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                                    mdse.getDeepestKnownMessage(),
                                    JPResourceManager.getInstance().getTitle("invalidSnapshot"),
                                    JOptionPane.OK_OPTION);
                        }
                    });
                    progdialog.dispose();
                    JPApplication.appl.setWaitCursor(false);
                } catch (Throwable t) {
                    progdialog.dispose();
                    JPApplication.appl.setWaitCursor(false);
                    t.printStackTrace();
                }
            }
        };
        // Each call starts its own thread, so the building of the Selection never blocks the event
        // thread.
        Thread thread = new Thread(doWorkRunnable);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    /**
     * Expects uberFilter to be set, by setDefaultFilter or an earlier setFilter. The class matcher
     * is kept. In whole heap state the trace filter is reset to match all indirect traces
     * and the allocation point field is disabled.
     */
    public void changeViewData() {
        MDSession.TraceMatcher traceMatcher;
        if (desiredState == HeapConstants.ALL) {
            quickFilterPanel.enableByAllocationPointFilterField(false);
            traceMatcher = HeapConstants.ALL_INDIRECT_TRACE_MATCHER;
        } else {
            quickFilterPanel.enableByAllocationPointFilterField(true);
            // In use case state the trace matcher currently in uberFilter is kept, together with
            // the class matcher.
            traceMatcher = uberFilter.getTraceMatcher();
        }
        // The state must already be set by the caller, because the worker inside setFilter reads
        // desiredState when it builds the new Selection.
        setFilter(uberFilter.getClassMatcher(), traceMatcher);
    }

    /**
     * Overriden JPTabbedView methods
     */
    public int getTabLocation() {
        return TabLocations.INSTANCES_VIEW_LOCATION;
    }

    public String getViewName() {
        return viewName;
    }

    public String getTabTooltip() {
        return JPResourceManager.getInstance().getString("InstancesViewTooltip");
    }

    /**
     * Restores saved table settings and the quick filter state, selects the first row, and
     * refreshes the count label after the restore.
     */
    public void initState() {
        viewTable.readIni();
        viewTable.selectRow(0);
        if (quickFilterPanel != null)
            quickFilterPanel.initState();
        updateVisibleClasses();
    }

    /**
     * After saving settings, it drops the data, table, filter and model references. After this
     * call, enableSource returns false, while getIds, getSelectedId and showSource use the table
     * without a null check, so they belong only before storeState.
     */
    public void storeState() {
        viewTable.writeIni();
        if (quickFilterPanel != null)
            quickFilterPanel.storeState();
        data = null;
        viewTable.releasePopupMenu();
        viewTable = null;
        model.releaseReferences();
        frozenRowModel.releaseReferences();
        toolbar.removeButtonsFromAction();
        uberFilter = null;
    }

    public String getTabTitle() {
        return JPResourceManager.getInstance().getTitle(viewName);
    }

    public Icon getTabIcon() {
        return JPResourceManager.getInstance().getIcon("showInstancesView");
    }

    /**
     * Shown only for snapshots, never for runtime data, as the next method returns false.
     */
    public boolean isSnapshotView() {
        return true;
    }

    public boolean isRuntimeView() {
        return false;
    }

    /**
     * Overriden InstanceActionIF methods; return the selected ID for instance actions
     */
    public int getIdType() {
        return InstanceActionIF.CLASS_ID;
    }

    /**
     * Always a one-element array holding the selected row's id.
     */
    public long[] getIds() {
        long[] ret = new long[1];
        ret[0] = viewTable.getSelectedID();
        return ret;
    }

    public boolean enableInstanceActions() {
        return true;
    }

    public long getSelectedId() {
        return viewTable.getSelectedID();
    }

    public int getMAPIdType() {
        return MergedAllocationPointsViewIF.CLASS_ID;
    }

    public void showSource() {
        viewTable.showSource();
    }

    public boolean enableSource() {
        return viewTable == null ? false : viewTable.enableSource();
    }

    /**
     * action implementation
     */
    public void actionPerformed(ActionEvent ae) {
        // filters button pushed
        if (ae.getSource() == filtersButton) {
            showFiltersDialog(true);
        }
    }

    protected void showFiltersDialog(boolean allowDeepTraces) {
        // The dialog opens with the view's current state; getApplyFilters is read after setVisible
        // returns.
        UberFilterDialog dlg = new UberFilterDialog(this.viewName, allowDeepTraces, desiredState, "instancesViewFilterDialog");
        dlg.setVisible(true);
        if (dlg.getApplyFilters()) {
            // Name filters become the class matcher, while allocation filters and the deep trace
            // flag become the trace matcher. Quick filtering is then switched off on the panel.
            setFilter(new HeapClassNameMatcher(dlg.getNameFilters()), new HeapTraceMatcher(dlg.getAllocationFilters(), dlg.getDeepTraces()));
            quickFilterPanel.enableQuickFiltering(false);
        }
    }

    //
    // actions
    //
    static class EnableDisableShowInstancesHeapAction extends JPToggleAction implements SelectedViewListener {
        /**
         * Pairs the use case and whole heap actions under the shared toggle name. It starts
         * disabled and is re-evaluated each time the selected tab changes.
         */
        EnableDisableShowInstancesHeapAction() {
            super(InstancesView.SHOW_USE_CASE_HEAP_TOGGLE, new ShowUseCaseInstancesHeapAction(), new ShowAllInstancesHeapAction(), true);
            setEnabled(false);
            JPConsole.heap.getViewManager().addSelectedListener(this);
        }

        public void selectedTabChanged(JPTabbedView view) {
            if (view == null) {
                setEnabled(false);
                return;
            }
            Snapshot currentSnapshot = JPConsole.heap.getCurrentSnapshot();
            boolean enable = false;
            if (currentSnapshot instanceof JPHeapDumpSnapshot) {
                JPHeapDumpSnapshot snapshot = (JPHeapDumpSnapshot) currentSnapshot;
                enable = snapshot.getHeapSnapshot().containsHeapDump() && snapshot.getHeapSnapshot().containsUseCase();
            }
            // Enabled only when the current snapshot is a heap dump with both a heap dump and a
            // use case, the selected tab is named INSTANCES_VIEW_NAME, and that view still allows
            // the toggle. The && order means the cast runs only after the name matches, and it
            // assumes any view with that name is an InstancesView.
            setEnabled(enable && view.getViewName().equals(InstancesView.INSTANCES_VIEW_NAME) && ((InstancesView) view).getEnableUseCaseToggle());
        }
    }

    static class ShowAllInstancesHeapAction extends JPAction {
        private static final String SHOW_ALL_HEAP_ACTION = "showAllHeapInstancesView";

        ShowAllInstancesHeapAction() {
            super(SHOW_ALL_HEAP_ACTION);
        }

        public void actionPerformed(ActionEvent e) {
            JPTabbedView view = JPConsole.heap.getViewManager().getSelectedView();
            // The state is set before changeViewData reads it; changeViewData then resets the
            // trace matcher and disables the allocation point field.
            if (view instanceof InstancesView) {
                ((InstancesView) view).setDesiredState(HeapConstants.ALL);
                ((InstancesView) view).changeViewData();
            }
            // The toggle is unselected even when the selected tab is not an instances view.
            JPToggleAction action = JPToggleAction.getAction(SHOW_USE_CASE_HEAP_TOGGLE);
            action.setSelected(false);
        }
    }

    static class ShowUseCaseInstancesHeapAction extends JPAction {
        private static final String SHOW_USE_CASE_HEAP_ACTION = "showUseCaseInstancesView";

        public ShowUseCaseInstancesHeapAction() {
            super(SHOW_USE_CASE_HEAP_ACTION);
        }

        /**
         * The state is set before changeViewData reads it. setDesiredState still gives
         * HeapConstants.ALL when the data has no use case, although the toggle is marked selected.
         */
        public void actionPerformed(ActionEvent e) {
            JPTabbedView view = JPConsole.heap.getViewManager().getSelectedView();
            if (view instanceof InstancesView) {
                ((InstancesView) view).setDesiredState(HeapConstants.USE_CASE);
                ((InstancesView) view).changeViewData();
            }
            JPToggleAction action = JPToggleAction.getAction(SHOW_USE_CASE_HEAP_TOGGLE);
            action.setSelected(true);
        }
    }

    //
    // static inner classes
    //
    public static class InstancesViewLoader implements PrepareSnapshotWorker.IPrepareSnapshotPostProcessing {
        public InstancesViewLoader() {
        }

        public void loadUI(final HeapDataSource data) {
            JPApplication.appl.setWaitCursor(true);
            final JPProgressDialog progdialog = new JPProgressDialog(HeapConstants.LOADING_DATA_MSG, HeapConstants.LOADING_DATA_TITLE);
            progdialog.setVisible(true);
            final Runnable doWorkRunnable = new Runnable() {
                public void run() {
                    try {
                        // set the filter and load data on a second thread so the progress dialog can be displayed
                        final InstancesView list = new InstancesView(data);
                        // build default filter
                        list.setDefaultFilter();
                        final Runnable runnable = new Runnable() {
                            public void run() {
                                try {
                                    list.setUI();
                                    // The view is added to the view manager only after setUI
                                    // succeeds, so a session error leaves no half-built tab
                                    // behind.
                                    JPConsole.heap.getViewManager().addView(list);
                                    JPConsole.instance.setSelectedAnalysisType(0);
                                } catch (MDSnapshotSessionException mdse) {
                                    JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                                            mdse.getDeepestKnownMessage(),
                                            JPResourceManager.getInstance().getTitle("invalidSnapshot"),
                                            JOptionPane.OK_OPTION);
                                } finally {
                                    progdialog.dispose();
                                    JPApplication.appl.setWaitCursor(false);
                                }

                            }
                        };
                        EventQueue.invokeLater(runnable);
                    } catch (MDSnapshotSessionException mdse) {
                        mdse.printStackTrace();
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                                        mdse.getDeepestKnownMessage(),
                                        JPResourceManager.getInstance().getTitle("invalidSnapshot"),
                                        JOptionPane.OK_OPTION);
                            }
                        });
                        // Mirrors the error handling of setFilter: the message is queued on the
                        // event thread, and the dialog and cursor are cleared from the worker.
                        progdialog.dispose();
                        JPApplication.appl.setWaitCursor(false);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        progdialog.dispose();
                        JPApplication.appl.setWaitCursor(false);
                    }
                }
            };
            Thread thread = new Thread(doWorkRunnable);
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
        }
    }

    /**
     * Opens a HMInstanceDetail static view of a selected instances view instance
     */
    public static class ShowStaticReferencesAction extends JPAction {
        public static final String SHOW_STATIC_REFERENCES_ACTION = "showStaticReferences";

        public ShowStaticReferencesAction() {
            super(SHOW_STATIC_REFERENCES_ACTION);
        }

        public void actionPerformed(ActionEvent event) {
            JPTabbedView view = JPConsole.heap.getViewManager().getSelectedView();
            if (view instanceof InstancesView) {
                InstancesView instView = (InstancesView) view;
                long id = instView.getSelectedId();
                HeapDataSource ds = instView.getData();
                // Arrays and classes with no references are skipped. Otherwise the detail view
                // gets only the non-null references, as instance ids, under the view's current
                // filter.
                if (!ds.isArray(id) && ds.getInstanceNbrReferences(id) > 0) {
                    HMInstanceDetailView.ShowInstanceDetailViewAction.show(ds.getNonNullReferences(id), InstanceActionIF.INSTANCE_ID, ds, instView.getFilter());
                }
            }
        }
    }

    public static class ShowInstancesViewAction extends JPAction implements ProgramRunSnapshotModelListener, SelectedViewListener {
        public static final String ACTION_NAME = "showInstancesView";

        /**
         * Both constructors register with the program run model and the view manager, so the
         * enabled state follows snapshot events and tab changes.
         */
        public ShowInstancesViewAction() {
            super(ACTION_NAME);
            DrataFen.app.getProgramRunModel().addProgramRunSnapshotModelListener(this);
            JPConsole.heap.getViewManager().addSelectedListener(this);
        }

        public ShowInstancesViewAction(String actionName) {
            super(actionName);
            DrataFen.app.getProgramRunModel().addProgramRunSnapshotModelListener(this);
            JPConsole.heap.getViewManager().addSelectedListener(this);
        }

        /**
         * An open instances view is brought to the front instead of being built twice. Otherwise a
         * PrepareSnapshotWorker is started with InstancesViewLoader, which builds and adds the
         * view.
         */
        static void show() {
            JPHeapDumpSnapshot snapshot = (JPHeapDumpSnapshot) JPConsole.heap.getCurrentSnapshot();
            if (snapshot == null) {
                return;
            }
            if (JPConsole.heap.getViewManager().viewExists(INSTANCES_VIEW_NAME)) {
                JPConsole.heap.getViewManager().showView(INSTANCES_VIEW_NAME);
                JPConsole.instance.setSelectedAnalysisType(0);
                return;
            }
            JPApplication.appl.setWaitCursor(true);
            try {
                PrepareSnapshotWorker worker = new PrepareSnapshotWorker(snapshot.getHeapSnapshot(), new InstancesViewLoader());
                worker.go();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // The wait cursor is cleared as soon as go returns; the loader sets and clears its
                // own cursor around its work.
                JPApplication.appl.setWaitCursor(false);
            }
        }

        public void selectedTabChanged(JPTabbedView view) {
            Snapshot snapshot = JPConsole.heap.getCurrentSnapshot();
            // Enabled exactly when the current heap snapshot is a heap dump snapshot.
            setEnabled((snapshot != null) && snapshot instanceof JPHeapDumpSnapshot);
        }

        public void snapshotAdded(ProgramRunModelEvent e) {
        }

        public void snapshotRemoved(ProgramRunModelEvent e) {
        }

        public void snapshotAllRemoved(ProgramRunModelEvent e) {
        }

        public void snapshotSaved(ProgramRunModelEvent e) {
        }

        public void snapshotClosed(ProgramRunModelEvent e) {
        }

        /**
         * Only rename and current-snapshot events re-evaluate the enabled state; the other
         * snapshot events are ignored.
         */
        public void snapshotRenamed(ProgramRunModelEvent e) {
            currentSnapshotChanged(e);
        }

        public void currentSnapshotSet(ProgramRunModelEvent e) {
            currentSnapshotChanged(e);
        }

        public void currentSnapshotDataChanged(ProgramRunModelEvent e) {
        }

        public void currentSnapshotChanged(ProgramRunModelEvent e) {
            ProgramRunSnapshotData ed = (ProgramRunSnapshotData) e.getSource();
            Snapshot snapshot = ed.getSnapshot();
            // Events of a snapshot that is not the current heap snapshot leave the state unchanged.
            if (snapshot == JPConsole.instance.getCurrentSnapshot(0, false)) {
                setEnabled((snapshot != null) && snapshot instanceof JPHeapDumpSnapshot);
            }
        }

        public void actionPerformed(ActionEvent event) {
            show();
        }
    }

    static class OpenSnapshotInInstancesViewAction extends ShowInstancesViewAction {
        public static final String OPEN_SNAPSHOT_IN_INSTANCES_VIEW_ACTION = "openSnapshotInInstancesView";

        public OpenSnapshotInInstancesViewAction() {
            // Enabled from the start, whatever the current snapshot is.
            super(OPEN_SNAPSHOT_IN_INSTANCES_VIEW_ACTION);
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            Snapshot original = JPConsole.heap.getCurrentSnapshot();
            Snapshot selected = DrataFen.app.getSelectedSnapshot();
            // When another snapshot is selected, it becomes the current one with the default
            // windows suppressed, and only then is the show path run.
            if (original != selected) {
                JPConsole.instance.getSnapshotHandler().setDoNotOpenDefaultWindows(true);
                JPConsole.instance.getProgramRunModel().changeCurrentSnapshot(selected, 0);
            }
            // show ignores the event, so passing null is enough here.
            super.actionPerformed(null);
        }
    }
}
