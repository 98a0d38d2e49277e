/*
 * Shows where the instances of a heap snapshot were allocated, as a table grouped by package,
 * class or method, with a pinned totals row and a header of quick filters and toolbar buttons.
 * LocationsViewLoader builds the view and its default selection on a worker thread, then setUI
 * builds the Swing parts and loadData fills them on the event thread. Every later change of filter
 * or grouping goes through setFilter, which computes a new uberFilter off the event thread and
 * reloads on it. uberFilter and orgMode are the state shared by those steps. The nested actions
 * open the view once per snapshot, reuse it after that, and track when it may be enabled.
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
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.HeapTableModel;
import com.klg.dratafen.heap.table.LocationsTable;
import com.klg.dratafen.heap.table.LocationsTableModel;
import com.klg.dratafen.heap.table.LocationsTableTotalRowModel;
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
 * Heap view that lists the locations where instances were allocated.
 */
public class LocationsView
extends JPPanel
  implements
    ActionListener,
    JPTabbedView,
    JPSourceView.SourceActionListener
{

  /**
   * The same name is the panel name, the toolbar id, the quick filter and dialog key, and the view
   * manager key that show() and SetAllocatedAtFilter use to find this view.
   */
  public static final String LOCATIONS_VIEW_NAME = "LocationsView";
  protected JPToolBar toolbar;
  private HeapDataSource data;
  protected QuickFilterPanel quickFilterPanel;
  protected AbstractButton filtersButton;
  /**
   * The last selection computed by setDefaultFilter or setFilter; setLocationsData hands it to
   * both the table model and the totals row so they describe the same set.
   */
  protected MDSession.Selection uberFilter; // uberFilter includes className & traceFilters
  protected JLabel visible_classes;
  protected LocationsTable viewTable; // Center of tabbed pane within locations view
  protected LocationsTableModel model;
  /**
   * Pinned totals row. setLocationsData casts it to LocationsTableTotalRowModel, so an override of
   * createTotalsTableModel must return that type.
   */
  protected HeapTableModel frozenRowModel;
  protected AbstractButton packageModeButton;
  protected AbstractButton classModeButton;
  protected AbstractButton methodModeButton;
  /**
   * One of ORG_PACKAGE, ORG_CLASS or ORG_METHOD; it picks both the table grouping and the draw
   * mode requested for uberFilter.
   */
  protected int orgMode;


  /**
   * No Swing parts are built here; setDefaultFilter and then setUI must run before the view is
   * used, which LocationsViewLoader does in that order.
   */
  public LocationsView(HeapDataSource data) {
    super(LOCATIONS_VIEW_NAME);
    this.data = data;
    // Starts in ORG_METHOD, which matches the SET_BY_ALLOCATING_METHOD draw used by
    // setDefaultFilter.
    this.orgMode = LocationsTableModel.ORG_METHOD;
  }

  /**
   * The order matters: createTable reads this.model, so the model is made first, and setFrozenRows
   * needs the table, the scroll pane and the content panel already in place.
   */
  private void buildView() {
    
    setLayout(new BorderLayout());
    
    JPPanel headerPanel = new JPPanel();
    headerPanel.setLayout(new GridBagLayout());
    
    createQuickFilterPanel();
    Utils.add(quickFilterPanel, headerPanel, 0, 0, 1, 3, GridBagConstraints.NONE, null, 0, 0,GridBagConstraints.WEST);

    Utils.add(new FixedSizeLabel(" ", 50),
        headerPanel, 2, 0, 1, 1, GridBagConstraints.NONE, null, 0, 0,GridBagConstraints.WEST);
    
    JPLabel classesLabel = new JPLabel("reachable");
    classesLabel.setToolTipText(JPResourceManager.getInstance().getString("reachableTooltip"));
    Utils.add(classesLabel, headerPanel, 4, 0, 1, 1, GridBagConstraints.NONE, null, 0, 0,GridBagConstraints.WEST);
    
    this.visible_classes = new FixedSizeLabel(" ", 100);
    Utils.add(this.visible_classes, headerPanel, 5,0,1,1,GridBagConstraints.NONE,null, 0, 0,GridBagConstraints.WEST);

	this.toolbar = JPToolBar.createToolBar(LOCATIONS_VIEW_NAME);
	Utils.add(this.toolbar, headerPanel, 8,0,2,1,GridBagConstraints.HORIZONTAL,null, 1, 0,GridBagConstraints.WEST);
		 
	// Stack-trace data is required for the merged allocation points view, so its action follows
	// containsStackTraces.
	DrataFen.getActionManager().setEnabled("showMergedAllocationPointsView",
                                         this.data.containsStackTraces());
	 
    // A button missing from the toolbar comes back null and gets no listener, so actionPerformed
    // can never be called with it as the source.
    this.filtersButton = this.toolbar.getButton("locationsViewFilters");
    if (this.filtersButton != null) {
      this.filtersButton.addActionListener(this);
    }
	 
    this.packageModeButton = this.toolbar.getButton("packageOrg");
    if (this.packageModeButton != null) {
      this.packageModeButton.addActionListener(this);
    }
    this.classModeButton = this.toolbar.getButton("classOrg");
    if (this.classModeButton != null) {
      this.classModeButton.addActionListener(this);
    }
    this.methodModeButton = this.toolbar.getButton("methodOrg");
    if (this.methodModeButton != null) {
      this.methodModeButton.addActionListener(this);
    }

    add(headerPanel,BorderLayout.NORTH);

    this.model   = createTableModel();
    this.viewTable = createTable();
    TableScrollPane sp = new TableScrollPane();
    sp.setViewportView(this.viewTable);

    // The scroll pane gets the table's popup listener too, so a right click below the last row
    // still opens the table menu.
    sp.addMouseListener(this.viewTable.getTablePopupMouseListener());
		
    ContainerPanel contentPanel = new ContainerPanel();

    contentPanel.add(sp);

    add(contentPanel, BorderLayout.CENTER);
    
    this.frozenRowModel = createTotalsTableModel();
    // The totals model is built after the main table and pinned as a frozen row inside the same
    // scroll pane and content panel.
    this.viewTable.setFrozenRows( this.frozenRowModel, true , sp, contentPanel);

  }

  /**
   * Maps orgMode to a draw mode: ORG_METHOD gives SET_BY_ALLOCATING_METHOD, ORG_CLASS gives
   * SET_BY_ALLOCATING_CLASS, and any other value gives SET_BY_ALLOCATING_PACKAGE. The panel
   * subclass sends each quick filter it applies to setFilter.
   */
  protected void createQuickFilterPanel() {
    // uber filter draw mode that matches the current organization mode
    int defaultUberFilterDraw;
    if (this.orgMode == LocationsTableModel.ORG_METHOD) {
      defaultUberFilterDraw = HeapConstants.SET_BY_ALLOCATING_METHOD;
    } else if (this.orgMode == LocationsTableModel.ORG_CLASS) {
      defaultUberFilterDraw = HeapConstants.SET_BY_ALLOCATING_CLASS;
    } else {
      defaultUberFilterDraw = HeapConstants.SET_BY_ALLOCATING_PACKAGE;
    }
    this.quickFilterPanel =
      new QuickFilterPanel(this.data.containsStackTraces(),
                           this.data.containsStackTraces(),
              LOCATIONS_VIEW_NAME,
                           defaultUberFilterDraw)
      {
        public void applyFilter(MDSession.ClassMatcher classFilters,
                                MDSession.TraceMatcher traceFilters)
        {
          // Quick filters go through the same background reload as the dialog and the grouping
          // buttons.
          LocationsView.this.setFilter(classFilters, traceFilters);
        }
      };
  }

  protected LocationsTableModel createTableModel() {
    return new LocationsTableModel(this.data);
  }

  protected LocationsTable createTable() {
    return new LocationsTable(this.model);
  }

  protected HeapTableModel createTotalsTableModel() {
    return new LocationsTableTotalRowModel(this.data);
  }

  public boolean tableIsEmpty() {
    return this.viewTable.getRowCount() == 0;
  }

  public void showSource() {
    this.viewTable.showSource();
  }

  public boolean enableSource() {
    if (this.viewTable == null) {
      return false;
    }
    return this.viewTable.enableSource();
  }

  /**
   * The filters button opens the dialog. Any other source keeps the model's current class and
   * trace matchers and reapplies them, so only the grouping and its draw mode change; a source
   * that is none of the three mode buttons leaves orgMode as it was but still refilters.
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == this.filtersButton) {
      showFiltersDialog(true);
    }
    else {
      if (event.getSource() == this.packageModeButton) {
        this.orgMode = LocationsTableModel.ORG_PACKAGE;
      } else if (event.getSource() == this.classModeButton) {
        this.orgMode = LocationsTableModel.ORG_CLASS;
      } else if (event.getSource() == this.methodModeButton) {
        this.orgMode = LocationsTableModel.ORG_METHOD;
      }
      MDSession.Selection uberFilter = this.model.getFilter();

      this.setFilter(uberFilter.getClassMatcher(), uberFilter.getTraceMatcher());
      // setFilter only starts the worker thread, so this row selection runs before the reloaded
      // data reaches the table.
      this.viewTable.selectRow(0);
    }    
  }

  /**
   * The dialog result is read once setVisible returns. Only when filters were applied are new name
   * and allocation matchers built from it and passed to setFilter, and quick filtering on the
   * panel is then switched off.
   */
  protected void showFiltersDialog(boolean allowDeepTraces) {
    UberFilterDialog dlg =
      new UberFilterDialog(LOCATIONS_VIEW_NAME,
                           allowDeepTraces,
                           HeapConstants.USE_CASE,
                           "locationsViewFilterDialog");
      
    dlg.setVisible(true);
    if (dlg.getApplyFilters()) {
      setFilter(new HeapClassNameMatcher(dlg.getNameFilters()),
                new HeapTraceMatcher(dlg.getAllocationFilters(), 
                                     dlg.getDeepTraces()));
      this.quickFilterPanel.enableQuickFiltering(false);
    }
  }


  /**
   * @param classFilters  class name filter to apply
   * @param traceFilters  allocation trace filter to apply
   */
  public void setFilter(final MDSession.ClassMatcher classFilters,
                        final MDSession.TraceMatcher traceFilters)
  {
    // The progress dialog and wait cursor are shown on the calling thread. Each exit path of the
    // worker closes them: success in the finally of the event-thread task, failures in the two
    // catch blocks.
    final JPProgressDialog progressDialog = 
      new JPProgressDialog(HeapConstants.LOADING_DATA_MSG, 
                           HeapConstants.LOADING_DATA_TITLE);
    progressDialog.setVisible(true);
    JPApplication.appl.setWaitCursor(true);

    Runnable filterLoader = 
      new Runnable() {
          public void run() {
            try {
              // Same mapping as createQuickFilterPanel. Change both together.
              int defaultUberFilterDraw;
              if (LocationsView.this.orgMode == LocationsTableModel.ORG_METHOD) {
                defaultUberFilterDraw = HeapConstants.SET_BY_ALLOCATING_METHOD;
              } else if (LocationsView.this.orgMode == LocationsTableModel.ORG_CLASS) {
                defaultUberFilterDraw = HeapConstants.SET_BY_ALLOCATING_CLASS;
              } else {
                defaultUberFilterDraw = HeapConstants.SET_BY_ALLOCATING_PACKAGE;
              }
              // The snapshot query runs on the worker thread; the field it sets is read later by
              // loadData on the event thread.
              LocationsView.this.uberFilter = 
                LocationsView.this.data.getUberFilter(defaultUberFilterDraw,
                                                      HeapConstants.USE_CASE,
                                                      classFilters,
                                                      traceFilters); 
              // loadData touches the Swing table, so it is queued on the event thread rather than
              // run on the worker.
              EventQueue.invokeLater(new Runnable() {
                  public void run() {
                    try {
                      // orgMode is read again here, at the moment the queued task runs.
                      loadData(LocationsView.this.orgMode);
                    }
                    finally {
                      progressDialog.dispose();
                      JPApplication.appl.setWaitCursor(false);
                    }
                  }
                });
            }
            catch (MDSnapshotSessionException e) {
              // For snapshot errors the deepest known message is shown in an error box on the
              // event thread, while the progress dialog is closed directly from the worker.
              e.printStackTrace();
              EventQueue.invokeLater(new Runnable() {
                  public void run() {
                    JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                                                  e.getDeepestKnownMessage(),
                                                  JPResourceManager.getInstance().getTitle("invalidSnapshot"),
                                                  JOptionPane.ERROR_MESSAGE);
                  }
                });

              progressDialog.dispose();
              JPApplication.appl.setWaitCursor(false);
            }
            catch (Throwable t) {
              progressDialog.dispose();
              JPApplication.appl.setWaitCursor(false);
              t.printStackTrace();
            }
          }
        };

    // Each call starts its own thread, so several filter changes in a row each run their own query
    // and reload.
    Thread filterLoaderThread = new Thread(filterLoader);
    filterLoaderThread.setPriority(Thread.NORM_PRIORITY);
    filterLoaderThread.start();
  }

  /**
   * Returns null when the table has no rows. Otherwise it covers all classes, narrowed by the
   * trace matcher of the table's drill-down selection, with the SET_BY_NAME draw.
   */
  public MDSession.Selection getDrillDownFilter()
    throws MDSnapshotSessionException 
  {
    // An empty table gives null, which callers must handle.
    if (this.viewTable.getRowCount() == 0) {
      return null;
    }
    HeapTraceMatcher traceMatcher = this.viewTable.getDrillDownTraceMatcher();
    // The result is built from the selected row's trace matcher alone: all classes are matched and
    // the draw mode is SET_BY_NAME, not the view's current grouping.
    return this.data.getUberFilter(HeapConstants.SET_BY_NAME,
                                   HeapConstants.USE_CASE,
                                   HeapConstants.ALL_CLASS_MATCHER,
                                   traceMatcher);      
        
  }

  /**
   * The selection is saved before the model gets new data and restored only after the sort order
   * is restored and applied, so it is matched against the final row order.
   */
  private void loadData( int orgMode ) {
    this.viewTable.saveSelectionState();

    setLocationsData(orgMode);
    updateVisibleClasses();
    this.viewTable.restoreSortOrder();
    this.viewTable.sort();

    this.viewTable.restoreSelectionState();
  }

  protected void setLocationsData(int orgMode) {
    this.model.setLocationsData(this.uberFilter, orgMode);
    ( (LocationsTableTotalRowModel) this.frozenRowModel).setFilter(this.uberFilter);
  }

  /**
   * Must run on the event thread after setDefaultFilter, since loadData reads the uberFilter that
   * call set.
   */
  protected void setUI() {
	 
    buildView();
	 
    loadData(this.orgMode);
  }
	 
  /**
   * The SET_BY_ALLOCATING_METHOD draw matches the initial orgMode of ORG_METHOD. Called off the
   * event thread by LocationsViewLoader.
   */
  protected void setDefaultFilter()
    throws MDSnapshotSessionException
  {
    this.uberFilter = 
      this.data.getUberFilter(HeapConstants.SET_BY_ALLOCATING_METHOD,
                              HeapConstants.USE_CASE,
                              HeapConstants.ALL_CLASS_MATCHER,
                              HeapConstants.ALL_INDIRECT_TRACE_MATCHER);      
  }

  /**
   * Builds "[rows / allocating methods]". With 25 visible rows and 340 allocating methods it shows
   * "[25 / 340]". If the count query fails it shows "[25 / ??]". The first number is the filtered
   * row count of the table model.
   */
  public void updateVisibleClasses() {
    StringBuffer s = new StringBuffer(20);
    s.append("[");
    s.append(this.viewTable.getTableModel().getRowCount());
    s.append(" / ");
    try {
      s.append(this.data.getAllocatingMethodCount());
    }
    catch (MDSnapshotSessionException e) {
      s.append("??");
    }
    s.append("]");
    this.visible_classes.setText(s.toString());
  }

  public HeapDataSource getData() {
    return this.data;
  }

  public int getTabLocation() {
    return TabLocations.LOCATIONS_VIEW_LOCATION;
  }

  public String getViewName() {
    return LOCATIONS_VIEW_NAME;
  }

  public String getTabTooltip() {
    return JPResourceManager.getInstance().getString("LocationsViewTooltip");
  }

  /**
   * Table settings are read from the ini before row 0 is selected, then the quick filter panel
   * restores its state and the count label is refreshed.
   */
  public void initState() {
    this.viewTable.readIni();
    this.viewTable.selectRow(0);
    this.quickFilterPanel.initState();
    updateVisibleClasses();
  }
	 
  /**
   * The ini is written while the table still exists, and only after that are references dropped.
   * Once this returns, data, viewTable and uberFilter are null, so the view can't load or filter
   * again.
   */
  public void storeState() {
    this.viewTable.writeIni();
    this.quickFilterPanel.storeState();
    this.data = null;
		
    // make sure to remove all references to the locationsView so it can be GC'd
    this.viewTable.releasePopupMenu();
    this.viewTable = null;
    this.model.releaseReferences();
    this.frozenRowModel.releaseReferences();
    this.toolbar.removeButtonsFromAction();
    this.uberFilter = null;
  }

  public String getTabTitle() {
    return JPResourceManager.getInstance().getTitle(LOCATIONS_VIEW_NAME);
  }

  public Icon getTabIcon() {
    return JPResourceManager.getInstance().getIcon("showLocationsView");
  }

  /**
   * The view applies only to saved snapshots, never to a running program.
   */
  public boolean isSnapshotView() {
    return true;
  }

  public boolean isRuntimeView() {
    return false;
  }

  /**
   * Callback that PrepareSnapshotWorker runs once the snapshot is ready. It creates the view and
   * requests the default selection on a new thread, then builds, registers and selects it on the
   * event thread.
   */
  public static class LocationsViewLoader
    implements PrepareSnapshotWorker.IPrepareSnapshotPostProcessing
  {
    public void loadUI(final HeapDataSource data) {

      JPApplication.appl.setWaitCursor(true);
      final JPProgressDialog loading_dlg =
        new JPProgressDialog(HeapConstants.LOADING_DATA_MSG,
                             HeapConstants.LOADING_DATA_TITLE);
      loading_dlg.setVisible(true);

      Runnable load1 = new Runnable() {
          public void run() {
            try {
              // getUberFilter can throw MDSnapshotSessionException, so the view is made and its
              // default filter computed off the event thread.
              final LocationsView view = new LocationsView(data);
              view.setDefaultFilter();
              EventQueue.invokeLater(new Runnable() {
                  public void run() {
                    try {
                      // The view is built before it is added to the view manager, and the finally
                      // closes the dialog and cursor even if building or adding throws.
                      view.setUI();
                      JPConsole.heap.getViewManager().addView(view);
                      JPConsole.instance.setSelectedAnalysisType(0);
                    }
                    finally {
                      loading_dlg.dispose();
                      JPApplication.appl.setWaitCursor(false);
                    }
                  }
                });
            }
            catch (MDSnapshotSessionException e) {
              e.printStackTrace();
              EventQueue.invokeLater(new Runnable() {
                  public void run() {
                    JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),
                                                  e.getDeepestKnownMessage(),
                                                  JPResourceManager.getInstance().getTitle("invalidSnapshot"),
                                                  JOptionPane.ERROR_MESSAGE);
                  }
                });
              // On snapshot errors no view is added; the error box is queued for the event thread
              // and the dialog is closed from the worker.
              loading_dlg.dispose();
              JPApplication.appl.setWaitCursor(false);
            }
            catch (Throwable t) {
              t.printStackTrace();
              loading_dlg.dispose();
              JPApplication.appl.setWaitCursor(false);
            }
          }
        };

      Thread load1Thread = new Thread(load1);
      load1Thread.setPriority(Thread.NORM_PRIORITY);
      load1Thread.start();
    }
  }

  /**
   * Both constructors subscribe the action to snapshot model events and to tab selection, so its
   * enabled state follows the current heap snapshot.
   */
  public static class ShowLocationsViewAction
    extends JPAction
      implements ProgramRunSnapshotModelListener,
          SelectedViewListener
  {
    public static final String ACTION_NAME = "showLocationsView";

    public ShowLocationsViewAction() {
      super(ACTION_NAME);
      DrataFen.app.getProgramRunModel().addProgramRunSnapshotModelListener(this);
      JPConsole.heap.getViewManager().addSelectedListener(this);
    }

    public ShowLocationsViewAction(String name) {
      super(name);
      DrataFen.app.getProgramRunModel().addProgramRunSnapshotModelListener(this);
      JPConsole.heap.getViewManager().addSelectedListener(this);
    }

    /**
     * A view that already exists is just brought forward. Otherwise PrepareSnapshotWorker prepares
     * the snapshot and hands it to a new LocationsViewLoader. The cursor is reset in the finally
     * as soon as go() returns; the loader sets and clears its own.
     */
    static void show() {
      final JPHeapDumpSnapshot snap =
        (JPHeapDumpSnapshot)
        JPConsole.heap.getCurrentSnapshot();
      // A null current snapshot makes this a no-op.
      if (snap == null) {
        return; // we shouldn't ever have gotten here, but just in case...
      }

      if ( JPConsole.heap.getViewManager().viewExists(LOCATIONS_VIEW_NAME)) {
        JPConsole.heap.getViewManager().showView(LOCATIONS_VIEW_NAME);
        JPConsole.instance.setSelectedAnalysisType(0);
        return;
      }
      JPApplication.appl.setWaitCursor(true);

      try {
        new PrepareSnapshotWorker(snap.getHeapSnapshot(), 
                                  new LocationsViewLoader()).go();
      }
      catch (Throwable t) {
        t.printStackTrace();
        return;
      }
      finally {
        JPApplication.appl.setWaitCursor(false);
      }
    }

    /**
     * On a tab change the action needs a heap dump snapshot that has stack traces.
     */
    public void selectedTabChanged(JPTabbedView currentViewObject) {
      Snapshot currentSnapshot = JPConsole.heap.getCurrentSnapshot();
      boolean enable =
        currentSnapshot != null &&
        currentSnapshot instanceof JPHeapDumpSnapshot &&
        ((JPHeapDumpSnapshot)currentSnapshot).hasStackTraces();

      setEnabled(enable);
    }


    public void snapshotAdded(ProgramRunModelEvent progRunSnapModelEvent) {}
    public void snapshotRemoved(ProgramRunModelEvent progRunSnapModelEvent) {}
    public void snapshotAllRemoved(ProgramRunModelEvent progRunSnapModelEvent) {}
    public void snapshotSaved(ProgramRunModelEvent progRunSnapModelEvent) {}
    public void snapshotClosed(ProgramRunModelEvent progRunSnapModelEvent) {}

    /**
     * A rename goes through the same current-snapshot check as setting the current snapshot.
     */
    public void snapshotRenamed(ProgramRunModelEvent progRunSnapModelEvent) {
      currentSnapshotChanged(progRunSnapModelEvent);
    }

    public void currentSnapshotSet(ProgramRunModelEvent progRunSnapModelEvent) {
      currentSnapshotChanged(progRunSnapModelEvent);
    }

    public void currentSnapshotDataChanged(ProgramRunModelEvent progRunSnapModelEvent) {}
    /**
     * Only events for the current heap snapshot count here, and the enable test requires just a
     * heap dump snapshot, without the stack-trace check used on tab changes.
     */
    public void currentSnapshotChanged(ProgramRunModelEvent event) {
      ProgramRunSnapshotData data = (ProgramRunSnapshotData)event.getSource();
      Snapshot snapshot = data.getSnapshot();
      // Events of a snapshot that is not the current heap snapshot leave the state unchanged.
      if (snapshot != JPConsole.instance.getCurrentSnapshot(0, false)) {
        return;
      }
      boolean enable =
        snapshot != null &&
        snapshot instanceof JPHeapDumpSnapshot;
      
      setEnabled(enable);
    }

    public void actionPerformed(ActionEvent event) {
      show();
    }
  }


  public static class SetAllocatedAtFilter extends JPAction {
    public static final String LOCATIONS_SET_ALLOCATED_AT_FILTER_ACTION =
      "locationsSetAllocatedAtFilter";
    
    public SetAllocatedAtFilter() {
      super(LOCATIONS_SET_ALLOCATED_AT_FILTER_ACTION);
      setEnabled(true);
    }
    
    /**
     * Takes the allocated-at string of the table's selection, adds it to the quick filter's
     * allocation point combo and selects it there. The view is found by name from the view
     * manager.
     */
    public void actionPerformed(ActionEvent event) {
      LocationsView locationsView =
        (LocationsView) JPConsole.heap.getViewManager().getView(LOCATIONS_VIEW_NAME);
      String allocation_point_xml = locationsView.viewTable.getAllocatedAtString();
      locationsView.quickFilterPanel.byAllocationPointFilterField.addItem(allocation_point_xml);
      locationsView.quickFilterPanel.byAllocationPointFilterField.setSelectedItem(allocation_point_xml);
    }
  }


  /**
   * Makes the snapshot chosen in the application current, with its default windows suppressed, and
   * then runs the inherited show.
   */
  static class OpenSnapshotInLocationsViewAction extends ShowLocationsViewAction {
    public static final String OPEN_SNAPSHOT_IN_LOCATIONS_VIEW_ACTION =
      "openSnapshotInLocationsView";
    public OpenSnapshotInLocationsViewAction() {
      super(OPEN_SNAPSHOT_IN_LOCATIONS_VIEW_ACTION);
      setEnabled(true);
    }
    public void actionPerformed(ActionEvent event) {
      Snapshot currentSnapshot = JPConsole.heap.getCurrentSnapshot();
      Snapshot selectedSnapshot = DrataFen.app.getSelectedSnapshot();
      // The current snapshot changes only when the selected one differs, so reopening the same
      // snapshot just shows or creates the view.
      if (currentSnapshot != selectedSnapshot) {
        JPConsole.instance.getSnapshotHandler().setDoNotOpenDefaultWindows(true);
        JPConsole.instance.getProgramRunModel().changeCurrentSnapshot(selectedSnapshot, 0);
      }
      // The event is not used by the inherited actionPerformed, which only calls show, so passing
      // null is enough.
      super.actionPerformed(null);
    }
  }

}
