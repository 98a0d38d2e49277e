package com.klg.dratafen;

import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.launchpad.J2EELaunchpad;
import com.klg.dratafen.launchpad.J2SELaunchpad;

import javax.swing.Icon;

/**This class captures data and methods which allow efficient addition of a new analysis type to DrataFen.
 */
public abstract class AbstractAnalysis
{
   /**
    *
    * @param tabName String name to be displayed in root tab for this analysis type
    */
   public AbstractAnalysis(String tabName)
   {
      // The constructor fills both snapshot holders with empty objects, so the snapshot getters
      // have something to dereference before any run or snapshot exists.
      viewManager = new JPViewTabManager(tabName);
      currentSnapshotData = new ProgramRunSnapshotData();
      prevSnapshotData = new ProgramRunSnapshotData();
      // createStateManager is called from the superclass constructor, so subclass field
      // initializers have not run yet. An override may rely only on the fields set above.
      stateManager = createStateManager();
   }

   /**
    * Create and return the default ApplicationStateManager
    * @return JPApplicationStateManager
    */
   protected abstract JPApplicationStateManager createStateManager();

   /**
    * Returns the tab title used for the runtime view and top tab for vies of this analysis type
    * @return String
    */
   public abstract String getTabTitle();

   /**
    * Returns the root tab icon used for the runtime view and top-level view of this analysis type
    * @return Icon
    */
   public abstract Icon getTabIcon();


   /**
    * returns a new snaphot of the selected analysis type
    *
    * @return Snapshot
    */
   public abstract Snapshot createSnapshot();

   /**
    *
    * @param fileName String
    * @return JplFile
    */
   public abstract JplFile createJplFile(String fileName);

   /**
    * The general file extension of this type of snapshot
    * @return String
    */
   public abstract String getExtensionDescription();

   /**
    * return the jpl property name for this analysis to identify filters
    */
   public abstract String getJplFilterPropertyName();

   /**
    * Return the jpl property name identifying the name of the defalut jpl property file
    * @return String
    */
   public abstract String getJplDefaultsFileName();

   /**
    * Adds actions that are unique to this analysis type
    */
   public abstract void addActions();


   /**
    * Returns array of String containing action names for global actions that are unique to this analysis type
    * @return String[]
    */
   public abstract String[] getGlobalActions();

   /**
    * Returns array of String containing action names for runtime actions that are unique to this analysis type
    * @return String[]
    */
   public abstract String[] getRuntimeActions();

   /**
    * Returns array of String containing action names for snapshot actions that are unique to this analysis type
    * @return String[]
    */
   public abstract String[] getSnapshotActions();

   /**
    * open the default windows for a newly opened snapshot
    */
   public abstract void openDefaultSnapshotWindows(Snapshot snapshot);

   /**
    * get the property keys to be used as defaults for jpl filters
    */
    public abstract String[] getJplAnalysisProperties();

    /**
     * get the property keys to be used as consloe defaults for jpl filters
     */
    public abstract String[] getJplConsoleProperties();

    /**
     * create the message broker to handle messages between the console and engine
     */
    public abstract JPMessageBroker createMessageBroker();


   /**
    * Creates a sourceView for this analysis
    * */
   public abstract JPSourceView createSourceView(JPClass clazz, JPMethod method, int lineNum);

   /**
    * Creates an execution log of this analysis type
    */
   public abstract JPExecutionLog createExecutionLog();

   /**
    * Shows report dialog for this analysis type
    */
   public abstract void showReportDialog();

   /**
    * Shows Runtime view for this analysis type
    */
   public abstract void showRuntimeView();

   public abstract J2EELaunchpad createJ2EELaunchpad();
   public abstract J2SELaunchpad createJ2SELaunchpad();

   protected JPViewTabManager viewManager;
   protected ProgramRunSnapshotData currentSnapshotData;
   protected ProgramRunSnapshotData prevSnapshotData;
   /**
    * This field is never assigned here, so getSnapshotPopup returns null unless a subclass sets
    * it.
    */
   protected JPPopupMenu snapshotPopup;
   protected JPApplicationStateManager stateManager;


   public ProgramRunSnapshotData getCurrentSnapshotData(){return currentSnapshotData;}

   /**
    * Returns the previous RunAndSnapshot data
    * @return ProgramRunSnapshotData
    */
   public ProgramRunSnapshotData getPreviousCurrentSnapshotData(){  return prevSnapshotData;  }

   /**
    * This requires currentSnapshotData to be non-null. Only setPreviousCurrentSnapshotData
    * replaces null with an empty holder.
    */
   public Snapshot getCurrentSnapshot(){
      return currentSnapshotData.getSnapshot();
   }

   /**
    * Only one level of history is kept. The old current becomes previous, and the old previous is
    * dropped.
    */
   public void setCurrentSnapshotData(ProgramRunSnapshotData cur)
   {
      prevSnapshotData = currentSnapshotData;
      currentSnapshotData = cur;
   }

   public Snapshot getPreviousCurrentSnapshot()
   {
      return prevSnapshotData.getSnapshot();
   }

   /**
    * Null is replaced with an empty holder so getPreviousCurrentSnapshot can always call
    * getSnapshot on it.
    */
   public void setPreviousCurrentSnapshotData(ProgramRunSnapshotData pd)
   {
      if(pd == null) pd = new ProgramRunSnapshotData();
      prevSnapshotData = pd;
   }

   public JPPopupMenu getSnapshotPopup()
   {
      return snapshotPopup;
   }

   public JPViewTabManager getViewManager(){
      return viewManager;
   }


   public JPTabbedView getSelectedView()
   {
      return viewManager.getSelectedView();
   }

   /**
    * These forward to the manager built in the constructor, so they are valid as soon as
    * construction finishes.
    */
   public void snapshotStateChanged()
   {
      stateManager.snapshotStateChanged();
   }

   public void programStateChanged()
   {
      stateManager.programStateChanged();
   }

   public JPApplicationStateManager getStateManager()
   {
      return stateManager;
   }
}
