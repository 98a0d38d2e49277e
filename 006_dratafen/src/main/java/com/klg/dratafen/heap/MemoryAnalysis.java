/*
 * Ties the memory (heap) analysis into the console. The constructor registers the jph snapshot
 * extension, loads the tab title and icon, and creates one snapshot status dialog. addActions
 * registers the heap actions and the snapshot popup, and the action-name arrays tell the console
 * which of those actions to show. The factory methods supply the heap-specific snapshot, JPL file,
 * launchpads, message broker, execution log and state manager. A static formatter turns byte
 * counts into text in the chosen memory unit.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.AbstractAnalysis;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPApplicationStateManager;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPExecutionLog;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JplFile;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.heap.launchpad.HeapJ2EELaunchpad;
import com.klg.dratafen.heap.launchpad.HeapJ2SELaunchpad;
import com.klg.dratafen.heap.leakdoctor.LeakDoctorView;
import com.klg.dratafen.heap.table.InstanceTable;
import com.klg.dratafen.launchpad.J2EELaunchpad;
import com.klg.dratafen.launchpad.J2SELaunchpad;
import com.klg.dratafen.options.CombinedGeneralOptions;
import com.klg.dratafen.profheap.JPMemory;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.profheap.RequestGCAction;
import com.raldaro.dratafen.support.jplfile.JplFileConstants;

import javax.swing.Icon;

public class MemoryAnalysis extends AbstractAnalysis{
  /**
   * Static, so every MemoryAnalysis shares one title and icon, and each constructor call
   * overwrites them from the resource manager.
   */
  private static String tabTitle;
  private static Icon tabIcon;
  /**
   * Created once per instance in the constructor; createMessageBroker registers each new broker as
   * one of its status listeners, and closeHeapSnapshotStatusDialog hides it.
   */
  private HeapSnapshotStatusDialog snapStatusDlg;
  /**
   * Only the setter writes this id; other code reads it back through getCurrentInstanceID.
   */
  private long currentInstanceID;
  /**
   * Built once when the class loads, from the console's heap display options, so
   * JPConsole.instance must already hold its options by then. getMemoryFormat and both
   * formatMemory methods share this one object, which picks up later unit changes through its
   * settings listener.
   */
  private static MemoryFormatUI memoryFormat = new MemoryFormatUI(JPConsole.instance.getOptions().getHeapDisplayDataOptions());

  
  public MemoryAnalysis() {
    super("MemoryAnalysis");
    // Registers the jph extension with the application, using the current heap dump icon; the
    // first argument is passed through as given.
    JPApplication.registerExtension(0, "jph",JPResourceManager.getInstance().getIcon("currentHeapdump"));
    tabTitle = JPResourceManager.getInstance().getString("MemoryName");
    tabIcon =  JPResourceManager.getInstance().getIcon("MemoryDebugger");
    snapStatusDlg = new HeapSnapshotStatusDialog();
  }
  
  public String getTabTitle() {
    return tabTitle;
  }
  
  public Icon getTabIcon() {
    return tabIcon;
  }
  
  public JPSourceView createSourceView(JPClass jpc, JPMethod method, int lineNumber){
    return new ProfHeapCommonSourceView(jpc, method, lineNumber);
  }

  /**
   * Registers the heap analysis actions with the console's action manager before the popup is
   * built, so the names the popup and the action-name arrays use can be resolved.
   */
  public void addActions() {
    JPActionManager actionManager = JPConsole.getActionManager();    
    actionManager.addAction(new HeapRuntimeMemory.Action());
    actionManager.addAction(new RequestGCAction());
        
    actionManager.addAction(new JPMemory.ExportChartToJPEGAction());
    actionManager.addAction(new JPMemory.ExportChartToPNGAction());
    
    actionManager.addAction(new HeapRuntimeMemory.HeapdumpAction());
    actionManager.addAction(new Snapshot.OpenAction());
    
    actionManager.addAction(new HeapRuntimeMemory.StartUseCaseAction());
    actionManager.addAction(new HeapRuntimeMemory.FinishUseCaseAction());
        
    actionManager.addAction(new HeapRuntimeMemory.FinishUseCaseHeapdumpMenuAction());
    actionManager.addAction(new HeapRuntimeMemory.FinishUseCaseMenuAction());
    actionManager.addAction(new HeapRuntimeMemory.StartUseCaseMenuAction());
    actionManager.addAction(new HeapRuntimeMemory.StartUseCaseTracesMenuAction());
    actionManager.addAction(new HeapRuntimeMemory.TakeSnapshotMenuAction());
    actionManager.addAction(new HeapRuntimeMemory.TakeSnapshotWithHeapdumpMenuAction());
    
    actionManager.addAction(new InstancesView.ShowInstancesViewAction());
    actionManager.addAction(new InstancesView.OpenSnapshotInInstancesViewAction());
    actionManager.addAction(new InstancesView.EnableDisableShowInstancesHeapAction());
    actionManager.addAction(new InstancesView.ShowStaticReferencesAction());
    actionManager.addAction(new InstancesSummaryView.ShowInstancesSummaryViewAction());
    
    actionManager.addAction(new LocationsView.ShowLocationsViewAction());
    actionManager.addAction(new LocationsView.OpenSnapshotInLocationsViewAction());
    actionManager.addAction(new LocationsView.SetAllocatedAtFilter());
    actionManager.addAction(new LocationsDrillDownView.ShowLocationsDrillDownViewAction());
    actionManager.addAction(new LocationsDrillDownView.EnableDisableShowMethodDataAction());
        
    actionManager.addAction(new GarbageMonitorView.ShowGarbageMonitorViewAction());
    
    actionManager.addAction(new MergedAllocationPointsView.ShowMergedAllocationPointsViewAction());
    actionManager.addAction(new MergedAllocationPointsView.AllocatedAtSourceAction());

    actionManager.addAction(new InstanceTable.IListAllocAtSourceAction());

    actionManager.addAction(new HMReferenceGraphBrowser.OpenHomeAction());
    actionManager.addAction(new HMReferenceGraphBrowser.OpenObjectRootsAction());
    actionManager.addAction(new HMInstanceDetailView.ShowInstanceDetailViewAction());
    actionManager.addAction(new HMInstanceDetailView.InstanceDetailAllocSourceAction());
    actionManager.addAction(new HMInstanceDetailView.InstanceDetailAllocAtSourceAction());
    
    actionManager.addAction(new HeapSnapDiffOpenDialog.DisplaySnapshotAction());
    actionManager.addAction(new HeapSnapDiffView.EnableDisableDisplayEqualHeapDiffAction());
    actionManager.addAction(new HeapSnapDiffView.HeapOpenBaselineSnapshotAction());
    actionManager.addAction(new HeapSnapDiffView.HeapOpenOtherSnapshotAction());
    actionManager.addAction(new HeapSnapDiffView.EnableDisableShowHeapAction());
    
    actionManager.addAction(new GarbageMonitorSnapDiffView.EnableDisableDisplayEqualHeapDiffAction());
    actionManager.addAction(new GarbageMonitorSnapDiffView.HeapOpenBaselineSnapshotAction());
    actionManager.addAction(new GarbageMonitorSnapDiffView.HeapOpenOtherSnapshotAction());
    
    actionManager.addAction(new LeakDoctorView.OpenAction());
    
    actionManager.addAction(new HMReferenceGraphBrowser.OpenPathBetweenAction());
    
    /**** Import IBM and HPROF dumps ****/
    actionManager.addAction(new ImportIBMTextDumpAction());
    actionManager.addAction(new ImportIBMPHDDumpAction());
    actionManager.addAction(new ImportBinaryHprofDumpAction());

    // The navigator popup entries are stored as one comma-separated resource label, and the split
    // array is handed to JPPopupMenu.
    snapshotPopup = new JPPopupMenu(JPResourceManager.getInstance().getLabel("navigatorMDPopUps").split(","));
  }
  
  public String [] getRuntimeActions(){
    return new String [] {"heapRuntimeMemory"};
  }
  /**
   * Actions offered for a selected snapshot; openDefaultSnapshotWindows disables the locations and
   * garbage monitor entries for dumps that lack their data.
   */
  public String [] getSnapshotActions(){
    return new String[] {"showInstancesView",  "showLocationsView", "showGarbageMonitorView"};
  }
  
  public String [] getGlobalActions(){
    return new String [] {};
  }

  public void configureSnapshotSelectedActions(Snapshot snapshot) {
    // The snapshot must be a JPHeapDumpSnapshot or the cast fails. Opening it in the locations
    // view needs allocation stack traces, so that action is enabled exactly when the dump has
    // them.
    JPApplication.getActionManager().setEnabled("openSnapshotInLocationsView",  ((JPHeapDumpSnapshot) snapshot).hasStackTraces());
  }
  
  public void setCurrentInstanceID(long currentInstanceID) {
    this.currentInstanceID = currentInstanceID;
  }

  public long getCurrentInstanceID() {
    return currentInstanceID;
  }

  public static MemoryFormat getMemoryFormat() {
    return memoryFormat;
  }
  
  /**
   * Both overloads delegate to the shared formatter, so the result follows the memory unit in
   * force at call time.
   */
  public static String formatMemory(int memory){
     return memoryFormat.formatMemory(memory);
  }

  public static String formatMemory(long memory) {
    return memoryFormat.formatMemory(memory);
  }
  public Snapshot createSnapshot() {
    return  new JPHeapDumpSnapshot();
  }
  
  public String getExtensionDescription() {
    return JPResourceManager.getInstance().getLabel("MDsnapshotExtension");
  }
  /**
   * The instances view wins when both view options are set. The locations view opens only if the
   * dump has stack traces, so a locations preference without traces opens no view here; views
   * whose data the dump lacks are then disabled.
   */
  public void openDefaultSnapshotWindows(Snapshot snapshot){
      JPHeapDumpSnapshot heapDump = (JPHeapDumpSnapshot) snapshot;
      CombinedGeneralOptions generalOptions = (CombinedGeneralOptions)  JPConsole.instance.getOptions().getGeneralOptions();
      if( generalOptions.getShowInstancesView()) {      JPApplication.getActionManager().invokeAction("showInstancesView");    }
      else if (generalOptions.getShowLocationsView()) {
        //first check to see if there are allocation traces
        if (heapDump != null && heapDump.hasStackTraces()) {
          JPApplication.getActionManager().invokeAction("showLocationsView");
        }
      }

      // if snapshot has no stack traces/garbage monitor disable relevant actions else do nothing
      if(snapshot != null && !heapDump.hasStackTraces())
        JPApplication.getActionManager().setEnabled("showLocationsView", false);
      // Disabled only when the dump has no garbage monitor info; otherwise the action's enabled
      // state is left as it was.
      if(snapshot != null && !heapDump.hasGarbageMonitorInfo())
        JPApplication.getActionManager().setEnabled("showGarbageMonitorView", false);

  }
  public void showReportDialog(){
    new ReportUI.HeapReportDialog().setVisible(true);
  }
  public J2EELaunchpad createJ2EELaunchpad(){
    return new HeapJ2EELaunchpad();
  }
  public J2SELaunchpad createJ2SELaunchpad() {
    return new HeapJ2SELaunchpad();
  }

  public String [] getJplAnalysisProperties() {
    return JplFileConstants.MD_ANALYSIS_PROPERTIES;
  }

  public String [] getJplConsoleProperties() {
    // The same single console property that MemoryDebuggerJplFile lists and defaults to 10.
    return new String [] { "console_num_hotspots"};
  }

  public JplFile createJplFile(String fileName) {
    return new MemoryDebuggerJplFile(fileName);
  }

  /**
   * No filter property; MemoryDebuggerJplFile likewise reports no filter support and returns an
   * empty filter list.
   */
  public String getJplFilterPropertyName() {
    return null;
  }
  public String getJplDefaultsFileName() {
    return "memorydebugger.console";
  }

  public JPMessageBroker createMessageBroker() {
    // The broker is built with two null arguments and then listens to the status dialog; each call
    // adds one more listener to the same dialog.
    HeapMessageBroker broker =  new HeapMessageBroker(null, null);
    snapStatusDlg.addStatusListener(broker);
    return  broker;
  }
  public void closeHeapSnapshotStatusDialog(){
    if( snapStatusDlg != null)
      snapStatusDlg.setVisible(false);
  }
  public JPExecutionLog createExecutionLog(){
    String label = JPResourceManager.getInstance().getLabel("executionLogName");
    return new HeapExecutionLog(label);
  }


  public void showRuntimeView(){
    // Invokes the same heapRuntimeMemory action that getRuntimeActions lists.
    JPApplication.getActionManager().invokeAction("heapRuntimeMemory");
  }
  
  protected JPApplicationStateManager createStateManager() {
    return new HeapStateManager();
  }
}
