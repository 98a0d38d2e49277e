/*
 * Plugs the coverage analysis into the application framework. The constructor registers the jpc
 * snapshot extension and caches the tab title and icon. addActions registers the coverage actions
 * and builds the snapshot popup, and the action-key arrays and invokeAction calls refer to actions
 * by key. The remaining methods are factories and settings the framework queries: a source view,
 * snapshot, execution log, launchpads, JPL file, message broker and state manager. Two percentage
 * helpers share one rule for empty totals.
 */
package com.klg.dratafen.coverage;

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
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.JplFile;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.coverage.launchpad.CoverageJ2EELaunchpad;
import com.klg.dratafen.coverage.launchpad.CoverageJ2SELaunchpad;
import com.klg.dratafen.coverage.merge.MergeExecutionLog;
import com.klg.dratafen.launchpad.J2EELaunchpad;
import com.klg.dratafen.launchpad.J2SELaunchpad;
import com.klg.dratafen.options.CombinedGeneralOptions;
import com.raldaro.dratafen.support.jplfile.JplFileConstants;

import javax.swing.Icon;

public class CoverageAnalysis extends AbstractAnalysis
{
   public static final String PRODUCT = "Coverage";
   public static final String COVERAGE_SNAPSHOT_EXT = "jpc";
   public static final String REPORT_CATCH_FILTER = "ReportCatchFilter";
   public static final String UNKNOWN_CHAR = "-";

   /**
    * These fields are static yet assigned on each constructor run, so every instance returns the
    * title and icon loaded by the most recent construction.
    */
   private static String  tabTitle;
   private static Icon    tabIcon;

   public CoverageAnalysis(){
      super("CoverageAnalysis");

      JPApplication.registerExtension(2, COVERAGE_SNAPSHOT_EXT, JPResourceManager.getInstance().getIcon("currentCoverage"));

      tabTitle = JPResourceManager.getInstance().getString("CoverageName");
      tabIcon = JPResourceManager.getInstance().getIcon("Coverage");
   }

   public String getTabTitle(){
      return tabTitle;
   }

   public Icon getTabIcon(){
      return tabIcon;
   }

   public JPSourceView createSourceView(JPClass jpClass, JPMethod method, int history){
      return new CoverageSourceView(jpClass, method, history);
   }

   public void addActions(){
      JPActionManager actions = JPApplication.getActionManager();

      actions.addAction(new RuntimeBrowser.Action());
      actions.addAction(new Browser.Action());
      actions.addAction(new Browser.NavigatorOpenSnapshotAction());
      actions.addAction(new Merge.Action());
      actions.addAction(new BaseLineDialog.Action());
      actions.addAction(new CoverageSourceView.Action());
      actions.addAction(new CoverageSourceView.NextMissedBlockAction());
      actions.addAction(new CoverageSourceView.PrevMissedBlockAction());
      actions.addAction(new Snapshot.OpenAction());

      // snapshotPopup is an inherited field; its menu entries come from one comma-separated
      // resource label.
      snapshotPopup = new JPPopupMenu(JPResourceManager.getInstance().getLabel("navigatorCoveragePopUps").split(","));
   }

   /**
    * showRuntimeView invokes this same key through the action manager. Each call returns a new
    * array.
    */
   public String [] getRuntimeActions(){
      return new String [] {"ShowCoverageRuntimeBrowserAction"};
   }

   public String [] getSnapshotActions(){
      return new String [] {"browser"};
   }

   public String [] getGlobalActions(){
      return new String [] {"merge", "baseline"};
   }

   public Snapshot createSnapshot(){
      return new CoverageSnapshot();
   }

   public String getExtensionDescription(){
      return JPResourceManager.getInstance().getLabel("covSnapshotExtension");
   }

   public void openDefaultSnapshotWindows(Snapshot snapshot){
      // The general options object is cast through Object to CombinedGeneralOptions, which throws
      // ClassCastException if it is another type. The browser action is invoked only when the
      // coverage-browser option is set.
      CombinedGeneralOptions generalOptions = (CombinedGeneralOptions) (Object) JPConsole.instance.getOptions().getGeneralOptions();
      boolean openBrowser = generalOptions.getShowCoverageBrowser();
      if(openBrowser == true){
         JPApplication.getActionManager().invokeAction("browser");
      }
   }

   public void showReportDialog(){
      (new Report.CoverageReportDialog()).setVisible(true);
   }

   /**
    * Negative totals are treated like zero, and is_blank_0 picks 0 or 100 for such a total. For
    * example, hit 3 of 4 gives 75.0, and 0 of 0 gives 100 when is_blank_0 is false.
    */
   public static double calculatePercentage(int hit, int total, boolean is_blank_0){
      if(total <= 0){
         if(is_blank_0 == true){
            return 0;
         }else{
            return 100;
         }
      }
      return ((double)hit/(double)total) * 100;
   }

   /**
    * Applies the same rule as calculatePercentage, then formats with the application's decimal
    * format and pads through JPUtil.pad.
    */
   public String formatPercentageAsDecimal(int hit, int total, boolean is_blank_0){
      double percentage;
      if(total > 0){
         percentage = ((double)hit/(double)total) * 100;
      }else{
         if(is_blank_0 == true){
            percentage = 0;
         }else{
            percentage = 100;
         }
      }
      return JPUtil.pad(JPApplication.appl.getDecimalFormat().format(percentage));
   }

   /*
    * Overridden to give option of merged logs.
    */
    public JPExecutionLog createExecutionLog(){
      String name = JPResourceManager.getInstance().getLabel("executionLogName");

      // A "dratafen.merge" key in the current snapshot's execution log marks it as merged. A current
      // snapshot must exist.
      if(getCurrentSnapshot().getExecutionLog().containsKey("dratafen.merge") ){
         return new MergeExecutionLog(name);
      }else{
         return new ExecutionLog(name);
      }
   }

   /**
    * Returns string representation of the current value for the report catch filter.
    */
   public String getCatchFilterValue(){
      // Returns a localized yes or no string, depending on whether the display options filter
      // catch blocks.
      if(JPConsole.instance.getOptions().getCoverageDisplayDataOptions().getFilterCatchBlocks())
         return JPResourceManager.getInstance().getString("YesString");
      else
         return JPResourceManager.getInstance().getString("NoString");
   }

    public J2EELaunchpad createJ2EELaunchpad(){
        return new CoverageJ2EELaunchpad(true);
    }

  public J2SELaunchpad createJ2SELaunchpad() {
    return new CoverageJ2SELaunchpad();
  }

    public String [] getJplAnalysisProperties(){
        return JplFileConstants.COV_ANALYSIS_PROPERTIES;
   }

   public String [] getJplConsoleProperties(){
        return new String [] {};
   }

    public JplFile createJplFile(String file_name){
        return new CoverageJplFile(file_name);
    }

    /**
     * This is the same property name that CoverageJplFile.getFilterProperty returns, under which
     * the filter entries are stored.
     */
    public String getJplFilterPropertyName(){
        return "-jp_collect_data";
    }

    public String getJplDefaultsFileName(){
        return "coverage.console";
    }

    public JPMessageBroker createMessageBroker() {
        return new CoverageMessageBroker(null, null);
    }

    public void showRuntimeView() {
        JPApplication.getActionManager().invokeAction("ShowCoverageRuntimeBrowserAction");
    }

    protected JPApplicationStateManager createStateManager() {
        return new CoverageStateManager();
    }
}
