/*
 * Shows, in a tab, the allocation stack traces merged for every instance of one heap class, or for
 * the dead objects of a class when the filter is the garbage monitor set. Each setClass call
 * disables the show action and starts a MergedAllocationPointsLoader that fills the shared
 * TraceListModel and TraceTreeTable. It also opens a ProgressMonitor, and a 250 ms Swing timer
 * then polls the loader until it finishes or is cancelled, then tears both down.
 * ShowMergedAllocationPointsViewAction either reuses an open view through setClass or creates a
 * new one, whose constructor calls setClass itself. storeState saves the table layout and drops
 * the table, model and data references when the view closes.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession.Selection;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.TraceListModel;
import com.klg.dratafen.heap.table.TraceTreeTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class MergedAllocationPointsView extends JPPanel implements JPTabbedView, InstanceActionIF,
    JPSourceView.SourceActionListener {
  public static final String MERGED_ALLOCATION_POINTS_VIEW_NAME =
      "mergedAllocationPointsView";

  private static String titleName =
      JPResourceManager.getInstance().getTitle(MERGED_ALLOCATION_POINTS_VIEW_NAME);

  private TraceListModel traceModel;

  private TraceTreeTable treeTable;

  /**
   * Polls the loader every 250 ms; each setClass starts it, and the timer listener or storeState
   * stops it.
   */
  private Timer timer;

  /**
   * This and allocationPointsLoader are recreated by each setClass and set to null once a load
   * finishes or is cancelled, or the view closes; storeState checks both for null for that reason.
   */
  private javax.swing.ProgressMonitor progressMonitor;

  private MergedAllocationPointsLoader allocationPointsLoader;

  /**
   * Stays true until the first load completes; only that completion restores the saved column
   * layout, so later reloads keep whatever layout the user has set.
   */
  private boolean firstTimeThrough;

  private HeapDataSource data;

  private JPLabel classLabel;

  private JPStatusBar statusBar;

  private JPToolBar toolbar;

  /**
   * The current filter, replaced by each setClass and returned by getFilter.
   */
  private Selection filter;

  public MergedAllocationPointsView(HeapDataSource data, long classId, Selection filter) {
    super(MERGED_ALLOCATION_POINTS_VIEW_NAME);

    this.data = data;
    this.filter = filter;

    timer = new Timer(250, new TimerListener());
    firstTimeThrough = true;

    setLayout(new BorderLayout());

    toolbar = JPToolBar.createToolBar(MERGED_ALLOCATION_POINTS_VIEW_NAME);

    JPPanel curClassPanel = new JPPanel();
    curClassPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

    curClassPanel.add(new JPLabel(JPResourceManager.getInstance().getString("classLabel")));

    // Set 4 is the garbage monitor set
    if (filter.getSet() == 4) {
      // For the garbage monitor set the label shows the class id mapped through getGMClassId
      // rather than the raw classId.
      classLabel = new JPLabel(data.getFullClassName(data.getGMClassId(filter, classId)));
    }
    else {
      classLabel = new JPLabel(data.getFullClassName(classId));
    }
    classLabel.setFont(classLabel.getFont().deriveFont(Font.PLAIN));

    curClassPanel.add(classLabel);

    JPPanel panel = new JPPanel();
    panel.setLayout(new BorderLayout());
    panel.add(toolbar, BorderLayout.WEST);
    panel.add(curClassPanel, BorderLayout.CENTER);

    add(panel, BorderLayout.NORTH);

    // The model and table are built once here and reused by later setClass calls, which only
    // change the filter and reload.
    traceModel = new TraceListModel(data, filter, classId);

    if (filter.getSet() == 4) {
      treeTable = new TraceTreeTable(traceModel, data.getGMClassId(filter, classId), data);
    }
    else {
      treeTable = new TraceTreeTable(traceModel, classId, data);
    }
    // Registered so that display option changes reach the table; storeState removes it again.
    DrataFen.app.getOptions().getDisplayDataOptions().addSettingsListener(treeTable);

    statusBar = new JPStatusBar();
    add(statusBar, BorderLayout.SOUTH);

    JScrollPane sp = new JScrollPane(treeTable);

    add(sp, BorderLayout.CENTER);

    // The constructor picks the load path by the filter's set, while show picks it by the caller's
    // id type.
    if (filter.getSet() == 4) {
      setClass(classId, filter, data);
    }
    else {

      setClass(classId, filter);
    }
  }

  public TraceTreeTable getTreeTable() {
    return treeTable;
  }

  public void setClass(long classId, Selection filter) {
    this.filter = filter;
    traceModel.setFilter(filter);
    // Disable this action so you can't invoke it while you are trying to
    // initialize it
    JPApplication.getActionManager().getAction("showMergedAllocationPointsView")
        .setEnabled(false);

    // The instance ids are fetched up front and their count becomes the loader's task length, so
    // 1200 instances give the monitor a range of 0 to 1200.
    long[] instances = data.getInstanceIds(classId, filter);

    // Group 1 labels the status bar with USE_CASE_INSTANCES; every other group gets ALL_INSTANCES.
    statusBar.setText3(filter.getGroup() == 1 ? HeapConstants.USE_CASE_INSTANCES
        : HeapConstants.ALL_INSTANCES);

    classLabel.setText(data.getFullClassName(classId));

    allocationPointsLoader =
        new MergedAllocationPointsLoader(traceModel, treeTable, instances, classId,
            instances.length);

    String message =
        JPResourceManager.getInstance().getLabel("mergedAllocationPointsViewProgressMsg");
    progressMonitor =
        new javax.swing.ProgressMonitor(this, message, null, 0, allocationPointsLoader
            .getLengthOfTask());
    progressMonitor.setProgress(0);
    // Swing's ProgressMonitor pops up only after this delay and only if the load looks long
    // enough, so short loads may never show it.
    progressMonitor.setMillisToPopup(250);
    // From here the timer listener owns the shutdown, including re-enabling the action on cancel.
    allocationPointsLoader.go();
    timer.start();
  }

  class TimerListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      // Completion and cancellation share the teardown; only a cancel also closes the hosting
      // frame and re-enables the show action that setClass disabled.
      if (progressMonitor.isCanceled() || allocationPointsLoader.done()) {
        if (progressMonitor.isCanceled()) {
          getFrame().close();
          JPApplication.getActionManager().getAction(
              ShowMergedAllocationPointsViewAction.SHOW_MERGED_ALLOCATION_POINTS_VIEW_ACTION)
              .setEnabled(true);
        }
        progressMonitor.close();
        allocationPointsLoader.stop();
        timer.stop();
        // Nulling both lets storeState see that no load is running.
        progressMonitor = null;
        allocationPointsLoader = null;
        if (firstTimeThrough) {
          treeTable.readIni("MergedAllocationPointsTreeTable", JPIniFileManager.getInstance()
              .getSuiteIniFile());
          firstTimeThrough = false;
        }
      }
      else {
        // While the load runs, the monitor mirrors the loader's current count against the task
        // length set in setClass.
        progressMonitor.setProgress(allocationPointsLoader.getCurrent());
      }
    }
  }

  /**
   * Garbage monitor variant: the status bar always shows ALL_INSTANCES and the label shows the
   * mapped class id. The task length is the class's dead count narrowed from long to int, and no
   * instance id array is built.
   */
  public void setClass(long classId, Selection filter, HeapDataSource data) {
    this.filter = filter;
    traceModel.setFilter(filter);
    // Disable this action so you can't invoke it while you are trying to
    // initialize it
    JPApplication.getActionManager().getAction("showMergedAllocationPointsView")
        .setEnabled(false);

    statusBar.setText3(HeapConstants.ALL_INSTANCES);
    long id = data.getGMClassId(filter, classId);

    classLabel.setText(data.getFullClassName(id));

    int instances = (int) data.getDeadCount(filter, classId);

    allocationPointsLoader =
        new MergedAllocationPointsLoader(traceModel, treeTable, classId, id, instances);

    String message =
        JPResourceManager.getInstance().getLabel("mergedAllocationPointsViewProgressMsg");
    progressMonitor =
        new javax.swing.ProgressMonitor(this, message, "", 0, allocationPointsLoader
            .getLengthOfTask());
    progressMonitor.setProgress(0);
    progressMonitor.setMillisToPopup(250);
    allocationPointsLoader.go();
    timer.start();
  }

  public int getTabLocation() {
    return TabLocations.MERGED_ALLOCATION_POINTS_VIEW_LOCATION;
  }

  public String getViewName() {
    return MERGED_ALLOCATION_POINTS_VIEW_NAME;
  }

  public String getTabTooltip() {
    return JPResourceManager.getInstance().getString("MergedAllocationPointsViewTooltip");
  }

  public void initState() {
  }

  /**
   * Saves the column layout before releasing anything. Afterwards treeTable is null, so getIds,
   * enableSource and showSource must not be called. enableInstanceActions checks for null. The
   * timer stops, since a load that ends after the view has closed has no table to lay out.
   */
  public void storeState() {
    timer.stop();
    if (allocationPointsLoader != null) {
      allocationPointsLoader.stop();
      allocationPointsLoader = null;
    }
    if (progressMonitor != null) {
      progressMonitor.close();
      progressMonitor = null;
    }
    treeTable.writeIni("MergedAllocationPointsTreeTable", JPIniFileManager.getInstance()
        .getSuiteIniFile());
    DrataFen.app.getOptions().getDisplayDataOptions().removeSettingsListener(treeTable);
    data = null;
    treeTable.releasePopupMenu();
    treeTable = null;
    traceModel.releaseReferences();
    if (toolbar != null) {
      toolbar.removeButtonsFromAction();
    }
  }

  public String getTabTitle() {
    return titleName;
  }

  public Icon getTabIcon() {
    return JPResourceManager.getInstance().getIcon("showMergedAllocationPointsView");
  }

  public boolean isSnapshotView() {
    return true;
  }

  public boolean isRuntimeView() {
    return false;
  }

  public int getIdType() {
    return MergedAllocationPointsViewIF.CLASS_ID;
  }

  /**
   * These are instance ids taken from the table selection, even though getIdType reports CLASS_ID.
   */
  public long[] getIds() {
    return treeTable.getSelectedInstances();
  }

  public HeapDataSource getData() {
    return data;
  }

  public Selection getFilter() {
    return filter;
  }

  /**
   * Returns false once the view has been closed; otherwise it returns whatever the table reports
   * for enableIDV.
   */
  public boolean enableInstanceActions() {
    TraceTreeTable tt = getTreeTable();
    if (tt != null) {
      return tt.enableIDV();
    }
    return false;
  }

  /**
   * Opens the view for the id selected in the current MergedAllocationPointsViewIF tab. It starts
   * disabled and registers with the view manager so that selectedTabChanged sets its state.
   */
  public static class ShowMergedAllocationPointsViewAction extends JPAction implements
      SelectedViewListener {
    public static final String SHOW_MERGED_ALLOCATION_POINTS_VIEW_ACTION =
        "showMergedAllocationPointsView";

    public ShowMergedAllocationPointsViewAction() {
      super(SHOW_MERGED_ALLOCATION_POINTS_VIEW_ACTION);
      setEnabled(false);
      JPConsole.heap.getViewManager().addSelectedListener(this);
    }

    /**
     * A class id of 0 opens nothing. An open view is reused: CLASS_ID ids go through the
     * instance-id setClass, any other type goes through the garbage monitor setClass, and the tab
     * is brought forward. Otherwise a new view is created and added, and its constructor starts
     * the load.
     */
    static void show(long classId, int mapType, HeapDataSource data, Selection filter) {
      if (classId == 0) {
        return;
      }
      if (JPConsole.heap.getViewManager().viewExists(
          MergedAllocationPointsView.MERGED_ALLOCATION_POINTS_VIEW_NAME)) {
        MergedAllocationPointsView mapv =
            (MergedAllocationPointsView) JPConsole.heap
                .getViewManager()
                .getView(MergedAllocationPointsView.MERGED_ALLOCATION_POINTS_VIEW_NAME);
        if (mapType == MergedAllocationPointsViewIF.CLASS_ID) {
          mapv.setClass(classId, filter);
        }
        else {
          mapv.setClass(classId, filter, data);
        }
        JPConsole.heap.getViewManager().showView(
            MergedAllocationPointsView.MERGED_ALLOCATION_POINTS_VIEW_NAME);
      }
      else {
        JPTabbedView view = null;
        view = new MergedAllocationPointsView(data, classId, filter);
        JPConsole.heap.getViewManager().addView(view);
      }
    }

    public void actionPerformed(ActionEvent ev) {
      JPTabbedView curView = JPConsole.heap.getViewManager().getSelectedView();

      // If the selected tab does not implement MergedAllocationPointsViewIF, the action has no
      // effect.
      if (curView instanceof MergedAllocationPointsViewIF) {
        int mapType = ((MergedAllocationPointsViewIF) curView).getMAPIdType();
        show(((MergedAllocationPointsViewIF) curView).getSelectedId(), mapType,
            ((MergedAllocationPointsViewIF) curView).getData(),
            ((MergedAllocationPointsViewIF) curView).getFilter());
      }
    }

    /**
     * Runs on every tab change, so it can re-enable the action after setClass disabled it. The
     * action is enabled only when a tab is selected, the current snapshot is a JPHeapDumpSnapshot
     * whose heap snapshot contains stack traces, and the tab is the instances, garbage monitor or
     * locations drill down view.
     */
    public void selectedTabChanged(JPTabbedView curView) {
      if (curView == null) {
        setEnabled(false);
        return;
      }
      Snapshot snapshot = JPConsole.heap.getCurrentSnapshot();
      if (snapshot != null && snapshot instanceof JPHeapDumpSnapshot) {
        JPHeapDumpSnapshot heapSnapshot = (JPHeapDumpSnapshot) snapshot;
        setEnabled(heapSnapshot.getHeapSnapshot().containsStackTraces()
            && (curView.getViewName().equals("instancesView")
                || curView.getViewName().equals("garbageMonitorView") || curView
                .getViewName().equals("LocationsDrillDownView")));
      }
      else {
        setEnabled(false);
      }
    }
  }

  /**
   * Calls showAllocatedAtSource on the first MergedAllocationPointsView found among the
   * application frame's children; if none is found it does nothing.
   */
  public static class AllocatedAtSourceAction extends JPAction {
    public static final String ACTION_NAME = "mapAllocatedAtSourceAction";

    public AllocatedAtSourceAction() {
      super(ACTION_NAME);
    }

    public void actionPerformed(ActionEvent ev) {

      Component[] c =
          JPUtil.getChildren((Container) JPApplication.appl.getFrame(),
              MergedAllocationPointsView.class);
      if (c.length > 0) {
        MergedAllocationPointsView mapv = (MergedAllocationPointsView) c[0];
        mapv.treeTable.showAllocatedAtSource();
      }
    }

  }

  public boolean enableSource() {
    return treeTable.enableSource();
  }

  public void showSource() {
    treeTable.showSource();
  }
}
