/*
 * Makes the profiler's performance analysis available to the console application. The constructor
 * registers the "jpp" snapshot extension and loads the tab title, tab icon and time formatter.
 * createSourceView picks a source view by whether the current snapshot has line and object data.
 * addActions fills the shared action manager and builds the snapshot popup menu. The remaining
 * methods are factories and lookups that hand the base analysis profiler-specific snapshots,
 * launchpads, jpl files, an execution log, a message broker and a state manager. Several methods
 * start actions by name through the same action manager.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPApplicationStateManager;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPExecutionLog;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.launchpad.J2EELaunchpad;
import com.klg.dratafen.launchpad.J2SELaunchpad;
import com.klg.dratafen.options.CombinedGeneralOptions;
import com.klg.dratafen.profheap.JPMemory;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.profheap.RequestGCAction;
import com.klg.dratafen.profiler.deadlock.DeadlockView;
import com.klg.dratafen.profiler.launchpad.ProfilerJ2EELaunchpad;
import com.klg.dratafen.profiler.launchpad.ProfilerJ2SELaunchpad;
import com.klg.dratafen.profiler.table.SourceLineNoObjectTableModel;
import com.klg.dratafen.profiler.table.SourceLineTableModel;

public class PerformanceAnalysis extends com.klg.dratafen.AbstractAnalysis {

  /**
   * Both fields are static, so every instance shares them, and each constructor call overwrites
   * them; the getters return whatever the latest construction loaded.
   */
  private static String tabTitle;
  private static javax.swing.Icon tabIcon;
  /**
   * Set in the constructor and used only by formatTime, so it is non-null once construction
   * finishes.
   */
  private MetricFormat metricFormat;


  public PerformanceAnalysis() {

    super("PerformanceAnalysis");

    // 1 is the profiler snapshot type
    JPApplication.registerExtension(1, "jpp",
                                    JPResourceManager.getInstance().getIcon("profileSelected"));

    tabTitle = JPResourceManager.getInstance().getString("PerformanceName");
    tabIcon = JPResourceManager.getInstance().getIcon("Profiler");
    metricFormat = new MetricFormatUI();

  }


  @Override
  public String getTabTitle() {

    return tabTitle;

  }


  @Override
  public javax.swing.Icon getTabIcon() {

    return tabIcon;

  }


  @Override
  public JPSourceView createSourceView(final JPClass cls, final JPMethod meth, final int lineNum) {

    // The cast assumes any current snapshot is a JPCCTSnapshot, which createSnapshot produces.
    // With a snapshot that has line data for cls and also object data, the view gets
    // SourceLineTableModel; with line data but no object data it gets
    // SourceLineNoObjectTableModel; with no snapshot or no line data it falls back to the plain
    // viewer.
    JPCCTSnapshot snapshot = (JPCCTSnapshot) getCurrentSnapshot();
    if ((snapshot == null) || !snapshot.getCallModel().hasLineData(cls)) {
      // no line level data: use the plain source viewer
      return new ProfHeapCommonSourceView(cls, meth, lineNum);
    }
    // if there is object data, show the object columns as well
    if (snapshot.hasObjectData())
      return new PerformanceSourceView(cls, new SourceLineTableModel(), meth, lineNum);
    return new PerformanceSourceView(cls, new SourceLineNoObjectTableModel(), meth, lineNum);

  }


  /**
   * invokeAction calls in this class look actions up by name in this same action manager, so they
   * depend on the matching action having been registered.
   */
  public void addActions() {

    JPActionManager actionManager = JPApplication.getActionManager();
    actionManager.addAction(new JPMethodDetail.Action());
    actionManager.addAction(new JPMethodListBrowser.OpenAction());
    actionManager.addAction(new JPMethodListBrowser.NavigatorOpenSnapshotAction());
    actionManager.addAction(new JPMethodListBrowser.NavigatorOpenAction());
    actionManager.addAction(new JPCallGraphBrowser.Action());
    actionManager.addAction(new JPCallGraphBrowser.NavigatorAction());
    actionManager.addAction(new JPCallGraphBrowser.NavigatorOpenSnapshotAction());
    actionManager.addAction(new JPCallGraphBrowser.OpenAndShowNodeAction());
    actionManager.addAction(new JPCallGraphBrowser.IncludeExcludeThreadsToggleAction());
    actionManager.addAction(new JPCallGraphBrowser.FillInMethodAssignmentAction());
    actionManager.addAction(new ProfilerRuntimeMemory.Action());
    actionManager.addAction(new RequestGCAction());
    actionManager.addAction(new JPMemory.ExportChartToJPEGAction());
    actionManager.addAction(new JPMemory.ExportChartToPNGAction());
    actionManager.addAction(new PerfSnapDiffOpenDialog.DisplaySnapshotAction());
    actionManager.addAction(new JPSnapshotDiffBrowser.DisplayEqualPerfDiffAction());
    actionManager.addAction(new JPSnapshotDiffBrowser.DisplayNotEqualPerfDiffAction());
    actionManager.addAction(new JPSnapshotDiffBrowser.EnableDisableDisplayEqualPerfDiffAction());
    actionManager.addAction(new JPSnapshotDiffBrowser.PerfOpenBaselineSnapshotAction());
    actionManager.addAction(new JPSnapshotDiffBrowser.PerfOpenOtherSnapshotAction());
    actionManager.addAction(new JPSnapshotDiffBrowser.PerfChangeSnapshotsAction());
    actionManager.addAction(new ProfHeapCommonSourceView.Action());
    actionManager.addAction(new Snapshot.OpenAction());
    actionManager.addAction(new DeadlockView.ShowDeadlockViewAction());

    // Each comma-separated entry of the resource label becomes one popup entry; the menu is stored
    // in the inherited snapshotPopup field.
    snapshotPopup =
        new JPPopupMenu(JPResourceManager.getInstance().getLabel("navigatorProfilerPopUps").split(","));

  }


  @Override
  public String[] getRuntimeActions() {

    // Action names shown for a live session; "performanceRuntimeMemory" is also the name
    // showHeapUsageChart invokes.
    return new String[] {"performanceRuntimeMemory",  "showDeadlocks" };

  }


  @Override
  public String[] getSnapshotActions() {

    return new String[] { "callGraphNavigator", "methodListNavigator" };

  }


  @Override
  public String[] getGlobalActions() {

    // An empty array, not null, so callers can iterate it without a check.
    return new String[] { };

  }



  /**
   * Call counts and object counts go through the same numeric formatter, so both read alike; only
   * times use metricFormat.
   */
  public static String formatCalls(long calls) {

    return JPConsole.formatNumericValue(calls);

  }


  public String formatObjectCounts(long objects) {

    return JPConsole.formatNumericValue(objects);

  }


  public String formatTime(long time) {
    return metricFormat.formatTime(time);
  }


  public Snapshot createSnapshot() {

    // The returned type is the one createSourceView and other snapshot casts in this package
    // expect.
    return new JPCCTSnapshot();

  }


  public String getExtensionDescription() {

    return JPResourceManager.getInstance().getLabel("ProfsnapshotExtension");

  }


  /**
   * The snapshot argument is not used; the call graph opens only when the general options enable
   * it, and the cast assumes those options are a CombinedGeneralOptions.
   */
  public void openDefaultSnapshotWindows(Snapshot snapshot) {

    if (((CombinedGeneralOptions) JPConsole.instance.getOptions().getGeneralOptions()).getShowCallGraph()) {
      JPApplication.getActionManager().invokeAction("callGraph");
    }

  }


  @Override
  public void showReportDialog() {

    (new ReportUI.ProfilerReportDialog()).setVisible(true);

  }


  public J2EELaunchpad createJ2EELaunchpad() {

    // The launchpad gets true as its constructor flag; the J2SE launchpad takes no argument.
    return new ProfilerJ2EELaunchpad(true);

  }


  public J2SELaunchpad createJ2SELaunchpad() {

    return new ProfilerJ2SELaunchpad();

  }


  @Override
  public String[] getJplAnalysisProperties() {

    return com.raldaro.dratafen.support.jplfile.JplFileConstants.PROF_ANALYSIS_PROPERTIES;

  }


  @Override
  public String[] getJplConsoleProperties() {

    return new String[] { };

  }


  @Override
  public com.klg.dratafen.JplFile createJplFile(String name) {

    return new ProfilerJplFile(name);

  }


  @Override
  public String getJplFilterPropertyName() {

    // The same property name ProfilerJplFile.getFilterProperty returns, so both read filters from
    // one key.
    return "-jp_collect_data";

  }


  @Override
  public String getJplDefaultsFileName() {

    return "profiler.console";

  }


  public JPExecutionLog createExecutionLog() {

    // The log title comes from resources; filter parsing is left to ProfilerExecutionLog.
    String executionLogTitle = JPResourceManager.getInstance().getLabel("executionLogName");
    return new ProfilerExecutionLog(executionLogTitle);

  }


  public JPMessageBroker createMessageBroker() {

    return new ProfilerMessageBroker(null, null);

  }


  public void showHeapUsageChart() {

    JPApplication.getActionManager().invokeAction("performanceRuntimeMemory");

  }


  @Override
  public void showRuntimeView() {

    // the heap usage chart serves as the runtime view
    showHeapUsageChart();

  }


  @Override
  protected JPApplicationStateManager createStateManager() {

    return new ProfilerStateManager();

  }


}
