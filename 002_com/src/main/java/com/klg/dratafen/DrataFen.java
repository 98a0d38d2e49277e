/*
 * Builds the shared core of the console application. The constructor assigns the static app,
 * creates options, ties the web browser manager to the general options and optionally validates
 * the license. It then creates the program run model and, in GUI mode only, the snapshot handler,
 * current-selection object and view tab manager. Snapshot calls are forwarded to the program run
 * model, and license state is kept in the validator and currentLicense fields. Subclasses supply
 * options, state manager, snapshots and single-instance codes through the abstract factory
 * methods, and early shutdowns go through DrataFenExit, which reads app to release the instance
 * lock and license.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.jclass.sreport.adobe.postscript.AFMParser;
import com.klg.dratafen.components.JPFontChooser;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPSplitterWindow;
import com.klg.dratafen.components.JPTree;
import com.klg.dratafen.configurations.ui.J2EEManageApplicationsDialog;
import com.klg.dratafen.configurations.ui.J2SEManageApplicationsDialog;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPMessageListener;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.integration.JPIDEMain;
import com.klg.dratafen.integration.JPIntegrate;
import com.klg.dratafen.integration.TierOneModuleFilter;
import com.klg.dratafen.launchpad.LaunchpadEditor;
import com.klg.dratafen.licenseui.AboutAction;
import com.klg.dratafen.licenseui.LicenseRenewalUpdater;
import com.klg.dratafen.licenseui.RegisterAction;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.profheap.BaseBrowser;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.profheap.SnapDiffOpenDialog;
import com.klg.dratafen.report.CommonReport;
import com.klg.dratafen.table.JPDefaultTable;
import com.klg.dratafen.table.JPTreeTable;
import com.klg.dratafen.util.webbrowser.WebBrowserManager;
import com.klg.dratafen.wizard.SettingsWizard;
import com.raldaro.commonui.util.EnforcementFailedException;
import com.raldaro.commonui.util.SingleApplicationInstanceEnforcer;
import com.obnero.dratafen.licensing.JClassVersion;
import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.client.LicenseManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
This is the super class for the various versions of the DrataFen application.
*/

public abstract class DrataFen extends JPApplication {
  protected CombinedOptions options;
  /**
   * Set by the constructor to the newest instance; getMessageBroker, validateProduct and
   * DrataFenExit.exit all read it.
   */
  public static DrataFen app;
  /**
   * Starts null; a subclass must assign it before installMainPanelInFrame adds it to the frame.
   */
  protected JPPanel panel = null;                  /* The main panel for the application. */
  /**
   * Set only through setViewerAgent; while it is null, getMessageBroker returns null and
   * getCurrentProgramSymbols cannot be used.
   */
  private JPViewerAgent viewer_agent = null;        /* The viewer agent for viewer->VC connection. */
  /**
   * Not assigned in this class; programStateChanged and snapshotStateChanged need a subclass to
   * have set it.
   */
  protected JPApplicationStateManager stateManager; /* Manages state of this application. */
  protected JPCurrent current;
  protected ProgramRunModel programRunModel;
  protected SnapshotHandler snapshotHandler;
  /**
   * Not assigned in this class (createNavigator returns a new one without storing it); while it is
   * null, getSelectedSnapshot falls back to the console.
   */
  protected Navigator navigator;
  protected JPViewTabManager viewTabManager;
  protected JPSplitterWindow splitter = null;
  /**
   * Null until checkForAnotherRunningInstance runs, so releaseInstance does nothing in non-GUI
   * mode or when the license sets a maximum number of users.
   */
  private SingleApplicationInstanceEnforcer saiEnforcer;
  private LicenseProperties currentLicense;
  private boolean loggingEnabled;
  protected static final Logger INIT_LOG = Logger.getLogger(JPLogger.INIT.getName());
  /**
   * Holds the last focused table, tree table or tree, not the current focus owner: focus moving to
   * any other kind of component leaves it unchanged.
   */
  private Object focusComponent;
  private LicenseValidator licenseValidator = null;

  public DrataFen(int componentType, String version, boolean isViewer) {
    // Delegates with license validation turned on.
    this(componentType, version, isViewer, true);
  }

  /**
   * With isValidating false, validateProduct is skipped, so licenseValidator stays null,
   * getLicenseManager returns null and DrataFenExit has no license to return.
   */
  public DrataFen(int componentType, String version, boolean isViewer, boolean isValidating) {
    super(componentType, "com.klg.dratafen.Console", isViewer);
    // Must be assigned before validateProduct, which reads app and may call DrataFenExit.exit, which
    // reads app to release the instance lock and license.
    app = this;
    if (isViewer()) {
      INIT_LOG.info("running in GUI mode");
    } else {
      INIT_LOG.info("running in non-GUI mode");
    }
    INIT_LOG.fine("creating options");
    // createOptions is overridden by subclasses and called from this constructor, so subclass
    // field initialisers have not run yet when it executes; it must come before validateProduct,
    // which reads the temporary files directory from these options in GUI mode.
    options = createOptions();
    // Resetting first gives the browser manager the current settings; the listener added next
    // keeps it in step with later changes.
    WebBrowserManager.getInstance().reset(options.getGeneralOptions());
    options.getGeneralOptions().addSettingsListener(WebBrowserManager.getInstance());

    INIT_LOG.fine("validating product");
    if (isValidating) {
      validateProduct();
    }
    // Created after validation, so if validateProduct ends the process no model is built.
    programRunModel = createProgramRunModel() ;
    // In non-GUI mode snapshotHandler, current and viewTabManager stay null, so
    // getUnsavedSnapshots, disposeAllSnapshots and getCurrent are only usable in GUI mode.
    if (isViewer) {
      // The base factory returns null; a GUI subclass must override it to get a handler.
      snapshotHandler = createSnapshotHandler(programRunModel);
      current = createCurrent();
      AFMParser.setObject(new JClassVersion());
      viewTabManager = new JPViewTabManager("MainTabManager");
    }

    // Redirect error output to a file if requested:
    try {
      // When the flag is set, standard error goes to a fixed file in the working directory; if
      // that file cannot be opened, the exception is ignored and standard error stays as it was.
      if (REDIRECT_ERR) System.setErr(new PrintStream(new FileOutputStream("jprobeerr.txt")));
    } catch (FileNotFoundException e) {
    }

    if (isViewer) UIProperties.setUIDefaults();

    // Listen for focus changes in order to toggle JPDefaultTable and JPTreeTable selection
    // background color.
    KeyboardFocusManager kbfMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // Registered on the global keyboard focus manager and not removed in this class, so it lasts
    // as long as the process.
    kbfMgr.addPropertyChangeListener(
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          String propertyName = evt.getPropertyName();
          Object newValue = evt.getNewValue();
          if ("focusOwner".equals(propertyName)) {
            // A null focus owner, as when the window loses focus, is ignored, so the last focused
            // table keeps its active colour until focus lands on another component.
            if (newValue != null) {
              // Colour previous focus component "selection" background to the inactive default:
              if (focusComponent instanceof JPDefaultTable) {
                ((JPDefaultTable) focusComponent).setSelectionBackground(JPDefaultTable.selectionBackColor);
              } else if (focusComponent instanceof JPTreeTable) {
                ((JPTreeTable) focusComponent).setSelectionBackground(JPDefaultTable.selectionBackColor);
              }
              // Colour new focus component "selection" background to active default:
              if (newValue instanceof JPDefaultTable) {
                ((JPDefaultTable) newValue).setSelectionBackground(JPDefaultTable.selectionDefaultBackColor);
                focusComponent = newValue;
              } else if (newValue instanceof JPTreeTable) {
                ((JPTreeTable) newValue).setSelectionBackground(JPDefaultTable.selectionDefaultBackColor);
                focusComponent = newValue;
              } else if (newValue instanceof JPTree) {
                // Example: focus moves from table A to tree T, so A gets the inactive colour and T
                // is recorded without a colour change; focus then moves to a button, nothing
                // changes and focusComponent stays T.
                focusComponent = newValue;
              }
            }
          }
        }
      }
    );
  }

  /**
   * Add common actions for HelpOnWindow (and on) and window closing.
   */
  protected void addActions() {
    INIT_LOG.fine("adding DrataFen actions");
    // Two different LoadSettingsAction classes are registered: the one nested in LaunchpadEditor
    // and the one in SettingsFileHandler.
    addAction(new LaunchpadEditor.LoadSettingsAction());
    addAction(new LaunchpadEditor.OpenSettingsAction());

    // Actions for showing new configurations:
    addAction(new SettingsFileHandler.LoadSettingsAction());
    addAction(new SettingsFileHandler.ShowNewMemoryJ2SEAction());
    addAction(new SettingsFileHandler.ShowNewCoverageJ2SEAction());
    addAction(new SettingsFileHandler.ShowNewPerformanceJ2SEAction());
    addAction(new SettingsFileHandler.ShowNewMemoryJ2EEAction());
    addAction(new SettingsFileHandler.ShowNewCoverageJ2EEAction());
    addAction(new SettingsFileHandler.ShowNewPerformanceJ2EEAction());

    addAction(new AboutAction());
    addAction(new WelcomeDialog.Action());
    addAction(new ExitAction());
    addAction(new JPFontChooser.Action());
    addAction(new JPViewTabManager.CloseAction());
    addAction(new JPViewTabManager.NextViewAction());
    addAction(new JPViewTabManager.PreviousViewAction());
    addAction(new ConsoleMainFrame.HelpOnWindowAction());
    addAction(new ConsoleMainFrame.PrintAction());
    addAction(new ConsoleMainFrame.ExportTableToHTMLAction());
    addAction(new ConsoleMainFrame.ExportTableToTextAction());
    addAction(new ConsoleMainFrame.ExportTableToCSVAction());
    addAction(new JPJavaHelp.ContentsAction());
    addAction(new JPJavaHelp.IndexAction());
    addAction(new JPJavaHelp.TutorialAction());
    addAction(new MethodNameDialog.Action());
    addAction(new Run.KillAction());
    addAction(new Run.RunAction());
    addAction(new SnapshotHandler.DeleteAction());
    addAction(new SnapshotHandler.DeleteAllAction());
    addAction(new Snapshot.StartUseCaseAction());
    addAction(new Snapshot.FinishUseCaseAction());
    addAction(new SettingsFileHandler.SaveAction());
    addAction(new SettingsFileHandler.SaveAsAction());
    addAction(new SnapshotHandler.SaveAction());
    addAction(new SnapshotHandler.ViewAction());
    addAction(new AboutAction.WebPageAction());
    addAction(new RegisterAction());
    addAction(new JPViewerAgent.ShowIncorrectDirectoryAction());
    addAction(new JPViewerAgent.ShowBadSocketAction());
    addAction(new Snapshot.SnapshotAction());
    addAction(new J2SEManageApplicationsDialog.ManageJ2SEApplicationsAction());
    addAction(new J2EEManageApplicationsDialog.ManageJ2EEApplicationsAction());
    addAction(new AttachToSessionAction());
    addAction(new JPAttachToRCMDialog.DetachSessionAction());
    addAction(new Run.AttachToJVMAction());
    addAction(new JPExecutionLog.Action());
    addAction(new SystemMessageList.ShowMessageListAction());
    addAction(new Options.Action());
    addAction(new SnapDiffOpenDialog.Action());
    addAction(new CommonReport.Action());
    addAction(new ProfHeapCommonSourceView.Action());
    addAction(new JPSourceView.Action());
    addAction(new JPToolBar.HelpOnToolbarAction());
    addAction(new SettingsFileHandler.RunWizardAction());
    addAction(new J2EEManageApplicationsDialog.ManageJ2EEIntegrationsAction());
    addAction(new JPIDEMain.IDEVisibilityAction());
    addAction(new BaseBrowser.AssignPackageColoursAction());
  }

  protected static void logInitMessage(String component) {
    // The host lookup is done only when INFO messages are logged, and a failed lookup prints
    // "unknown host" instead of a name.
    if (INIT_LOG.isLoggable(Level.INFO)) {
      InetAddress address = null;
      try {
        address = InetAddress.getLocalHost();
      } catch (UnknownHostException e) {
      }
      INIT_LOG.info("initializing " + component + " on: " + ((address == null) ? "unknown host" : address.getHostName()));
    }
  }

  public void setLoggingEnabled(boolean b) {
    this.loggingEnabled = b;
  }

  public boolean isLoggingEnabled() {
    return loggingEnabled;
  }

  /**
   * Null until a table, tree table or tree first gains focus.
   */
  public Object getFocusComponent() {
    return (focusComponent);
  }

  protected void installMainPanelInFrame() {
    // Requires panel to have been assigned, since the field starts null.
    getFrame().add(panel);
  }

  protected static void setMainWindowLocation(ConsoleMainFrame frame) {
    frame.centerOnScreen(0.8);
  }

  protected static void runWizard() {
    SettingsWizard wizard = new SettingsWizard();
    wizard.start();
  }

  protected SettingsFileHandler createRunDialog() {
    return new SettingsFileHandler();
  }
  
  protected abstract CombinedOptions createOptions();
  
  public CombinedOptions getOptions() {
    return options;
  }
  
  /**
   * Only the field is replaced; the web browser manager keeps listening to the general options of
   * the object created in the constructor.
   */
  public void recreateOptions() {
    options = createOptions();
  }
  
  public ProgramRunModel getProgramRunModel() {
    return programRunModel;
  }
  
  public abstract JPExecutionLog createExecutionLog();
  
  public static final JPMessageBroker getMessageBroker() {
    // Returns null before the constructor has set app or before setViewerAgent has supplied an
    // agent, so callers must check for null as removeListeners does.
    return (app == null || app.viewer_agent == null) ? null : app.viewer_agent.message_broker;
  }
  
  
  public abstract JPApplicationStateManager createStateManager();

  protected ProgramRunModel createProgramRunModel() {
    return new ProgramRunModel();
  }

  protected SnapshotHandler createSnapshotHandler(ProgramRunModel programRunModel) {
    // The constructor stores this result only in GUI mode.
    return null;
  }

  public SnapshotHandler getSnapshotHandler(){
    return snapshotHandler;
  }

  public void programStateChanged() {
    // Forwards to the state manager, which a subclass must have set.
    stateManager.programStateChanged();
  }

  public void snapshotStateChanged() {
    stateManager.snapshotStateChanged();
  }
  
  public JPCurrent createCurrent() {
    return new JPCurrent();
  }
  
  public JPCurrent getCurrent() {
    return current;
  }

  public abstract Snapshot createSnapshot(int parent);

  public void addSnapshot(Snapshot snapshot){
    programRunModel.addSnapshot(snapshot);
  }

  public void addSavedSnapshot(Snapshot snapshot) {
    programRunModel.addSavedSnapshot(snapshot);
  }

  public void removeSnapshot(Snapshot snapshot){
    programRunModel.removeSnapshot(snapshot);
  }

  public void removeAllSnapshots(){
    programRunModel.removeAllSnapshots();
  }

  public void snapshotSaved(Snapshot snapshot){
    programRunModel.snapshotSaved(snapshot);
  }

  public void renameSnapshot(Snapshot snap, String newName){
    programRunModel.renameSnapshot(snap, newName);
  }

  public Vector getSnapshotList(){
    return programRunModel.getSnapshotList();
  }

  public boolean anySnapshots(){
    return programRunModel.anySnapshots();
  }

  public Snapshot getCurrentSnapshot(int analysisType, boolean periodic){
    // The base answer is null whatever the arguments; subclasses decide which snapshot is current.
    return null;
  }

  public Snapshot getLastSnapshotTaken(){
    return programRunModel.getLastSnapshotTaken();
  }

  /** Return the snapshot selected in the active snapshot navigator, otherwise the console's current snapshot */
  public Snapshot getSelectedSnapshot() {
    // The navigator is consulted only while it is set and active; otherwise the snapshot comes
    // from JPConsole.instance for its selected analysis type, with periodic set to false.
    if (navigator != null && navigator.isActive()) {
      return navigator.getSelectedSnapshot();
    }
    return JPConsole.instance.getCurrentSnapshot(JPConsole.instance.getSelectedAnalysisType(), false);
  }
  
  public Vector getUnsavedSnapshots(){
    // Needs the snapshot handler, which exists only in GUI mode and only when a subclass overrides
    // createSnapshotHandler.
    return snapshotHandler.getUnsavedSnapshots();
  }
  
  public void disposeAllSnapshots(){
    snapshotHandler.disposeAllSnapshots();
  }

  protected Navigator createNavigator(boolean history) {
    INIT_LOG.fine("creating navigator");
    // The new navigator is returned without being stored in the navigator field; the caller
    // decides where it goes.
    return new Navigator(history);
  }

  public final JPViewerAgent getViewerAgent() {
    return viewer_agent;
  }

  public final void setViewerAgent(JPViewerAgent agent) {
    viewer_agent = agent;
  }
  
  /**
  This overrides the removeListeners method in JPApplication in order
  to disconnect listeners from the viewer->VC connection.
  <p>
  Any real application can make use of this method by overriding removeListeners
  and then calling super.removeListeners on the component the listeners should be
  removed from.
  */
  public void removeListeners(Container component) {
    // Only the direct children of the component are checked here; when no broker exists nothing is
    // unregistered, but the superclass method still runs.
    Component children[] = component.getComponents();
    JPMessageBroker broker = DrataFen.getMessageBroker();
    if (broker != null) {
      for (int i = 0; i < children.length; ++i) {
        if (children[i] instanceof JPMessageListener) {
          broker.removeListener((JPMessageListener)children[i]);
        }
      }
    }
    super.removeListeners(component);
  }
  
  public ProgramRunInfoInterface getCurrentProgramSymbols() {
    // Requires a viewer agent to have been set through setViewerAgent.
    return viewer_agent.getProgramRunInfo();
  }

  protected void updateMenuBars() {
  }

  public void exit(int status){
    // In GUI mode, once a splitter exists, its layout is saved under the key "main" before the
    // superclass exits.
    if (isViewer && (splitter != null)) splitter.writeIni("main");
    super.exit(status);
  }

  protected void finalize() throws Throwable {
    // Runs the action registered as killRun with a null event, then leaves through DrataFenExit
    // with status 0, which ends the process.
    getActionManager().getAction("killRun").actionPerformed(null);
    DrataFenExit.exit(0);
  }

  /**
   * Must return exactly five codes, each from 1 to 127 so that each fits in a signed byte;
   * checkForAnotherRunningInstance asserts this.
   */
  protected abstract int[] getSingleInstanceCodes();
  protected abstract int getSingleInstancePortNumber();

  /**
   * Uses a <code>SingleApplicationInstanceEnforcer</code> to make sure that only one instance of the
   * DrataFen console is running; exits if another instance is found.
   * The fast search mode is used unless the <code>SAI_FIND_FAST</code> setting is something other than "true".
   */
  protected void checkForAnotherRunningInstance() {
    int[] codes = getSingleInstanceCodes();
    // These asserts run only when assertions are enabled in the JVM; without that, bad codes reach
    // the enforcer unchecked.
    assert codes.length == 5: "there should be 5 magic bytes";
    assert codes[0] > 0 && codes[0] <= 127: "Magic#1, "+ codes[0] + ", is not a valid value for a byte";
    assert codes[1] > 0 && codes[1] <= 127: "Magic#2, "+ codes[1] + ", is not a valid value for a byte";
    assert codes[2] > 0 && codes[2] <= 127: "Magic#3, "+ codes[2] + ", is not a valid value for a byte";
    assert codes[3] > 0 && codes[3] <= 127: "Magic#4, "+ codes[3] + ", is not a valid value for a byte";
    assert codes[4] > 0 && codes[4] <= 127: "Magic#5, "+ codes[4] + ", is not a valid value for a byte";
    // Handshaker and socket listener receive the same codes, so the asking side and the answering
    // side use the same values.
    saiEnforcer = new SingleApplicationInstanceEnforcer(new JPHandShaker(codes), new JPSocketListener(codes));

    try {
      // Fast path is used by default.
      boolean findFast = true;
      // Only a set value other than exactly "true" switches to the slow search: unset or "true"
      // keeps fast mode, while "false" or "TRUE" (equals is case-sensitive) turns it off.
      if(SAI_FIND_FAST != null && !SAI_FIND_FAST.equals("true")){
        INIT_LOG.info("default findFast mode has benn overridden");
        findFast = false;
      }
      // A false result means another instance holds the port; the user is told and the process
      // ends.
      if (saiEnforcer.acquireInstance(findFast, getSingleInstancePortNumber())) {
        INIT_LOG.info("no other DrataFen instance running");
      } else {
        INIT_LOG.info("found another DrataFen instance running");
        JOptionPane.showMessageDialog(getTopFrame(), JPResourceManager.getInstance().getLabel("saiAlreadyRunning"), JPResourceManager.getInstance().getTitle("saiAlreadyRunning"), JOptionPane.ERROR_MESSAGE);
        // Leaving through DrataFenExit also closes the IDE socket and returns any floating license.
        DrataFenExit.exit(0);
      }
    } catch (EnforcementFailedException e) {
      // A failed enforcement is only logged at CONFIG level, and startup continues as though no
      // other instance were running.
      INIT_LOG.config("enforcementFailedException!!");
    }
  }

  public void releaseInstance() {
    // Null when the instance check never ran, in which case nothing is released.
    if (saiEnforcer != null) {
      Logger generalLogger = Logger.getLogger(JPLogger.GENERAL.getName());
      generalLogger.info("releasing instance");
      saiEnforcer.releaseInstance();
    }
  }
  
  public void validateProduct() {
    INIT_LOG.info("validating license");
    // Steps in order: look for a license, warn if it is soon to expire or ask for registration if
    // it is missing, exit if needed, then in GUI mode check for another instance and set the
    // integration mode.
    int exitCode = 0;
    String productName = getLicensedName();
    /*
     * The license validator will write a logfile to the options temp dir 
     * so we need to pass the options temp dir to the license validator if possible.
     * We can only rely on there being a general option value when we are running in gui mode.
     */
    String tempDir = null;
    // In non-GUI mode tempDir stays null.
    if (isViewer()) {
      tempDir = options.getGeneralOptions().getTemporaryFilesDirectory();
    }
    licenseValidator = new LicenseValidator(productName, getDrataFenInstallDirectory(), tempDir);
    // A null result means no valid license was found.
    LicenseProperties lp = licenseValidator.checkForValidProduct();
    if (lp != null) {
      licenseValidator.clearErrorMessages();      // just in case
      INIT_LOG.info("found valid license");
      setCurrentLicense(lp);
      int daysToButil = isSoonToExpire();
      // isSoonToExpire gives -1 when the license is not close to expiry and otherwise a day count,
      // which the command-line message uses.
      if (daysToButil != -1) { // i.e. soon to expire
        INIT_LOG.info("showing warning re: soonToExpire license");
        if (isViewer()) {
          ConsoleMainFrame consoleFrame = app.getFrame();
          // The frame can still be null while the constructor runs; then only the registration
          // action is shown.
          if (consoleFrame != null) {
            consoleFrame.getTrialPatch().refresh();
          }
          RegisterAction ra = new RegisterAction(false);
          ra.actionPerformed(null);
        } else {
          // In command-line mode:
          System.out.println(AboutAction.getSoonToExpireMessage(daysToButil, lp.getType(), false, false));
        }
      }
    } else {
      // Do not have a valid license:
      INIT_LOG.info("did not find a valid license");
      // In GUI mode only cancelling the registration leads to exit. In non-GUI mode exit happens
      // only when the validator has an error message, so with none recorded startup continues
      // without a license.
      if (isViewer()) {
        RegisterAction ra = new RegisterAction(true);
        ra.actionPerformed(null);
        if (ra.wasCancelled()) {
          exitCode = 1;
        }
      } else if (licenseValidator.hasErrorMessage()) {
        String errorMsg = licenseValidator.getFullErrorMessage();
        String newLine = System.getProperty("line.separator");
        System.out.println(JPResourceManager.getInstance().getString("licValidationFailed") +
            newLine + errorMsg + newLine + 
            JPResourceManager.getInstance().getString("licValidationFailedNoViewer") + newLine);
        exitCode = 1;
      }
    }
    // The process leaves with status 0 both when the register-only flag is set and when a failure
    // was recorded; exitCode only decides whether to leave.
    if (REGISTER_ONLY || (exitCode != 0)) {
      DrataFenExit.exit(0);
    }
    if (isViewer()) {
      LicenseProperties currentLicense = getCurrentLicense();
      // When no license was set, getCurrentLicense substitutes empty properties, so this assert
      // holds.
      assert currentLicense != null: "Invalid assumption that license has been found";
      // Only check for another instance when the license has no maximum number of users:
      if (currentLicense.getMaximumUsers() == null) {
        try {
          // The finally restores the cursor if the check throws; on the path that calls
          // DrataFenExit.exit, System.exit ends the process and the finally does not run.
          setWaitCursor(true);
          checkForAnotherRunningInstance();
        } finally {
          setWaitCursor(false);
        }
      }
      licenseValidator.queryLicenseManager().addConnectionProgressListener(new LicenseRenewalUpdater());
      // Determine what mode of products to use:
      TierOneModuleFilter filterForProducts = null;
      // A desktop license limits products through TierOneModuleFilter; any other license passes a
      // null filter.
      if (app.isUsingDesktopLicense()) {
        filterForProducts = new TierOneModuleFilter();
      }
      JPIntegrate.setMode(
          false,
          true,
          true,
          filterForProducts);
    }
  }
  
  public LicenseValidator getLicenseValidator() {
    return licenseValidator;
  }

  public LicenseManager getLicenseManager() {
    // Null until validateProduct has created a validator, so DrataFenExit skips returning a
    // license when validation never ran.
    return (licenseValidator == null)
            ? null
            : licenseValidator.queryLicenseManager();
  }

  public int isSoonToExpire() {
    return LicenseValidator.isSoonToExpire(getCurrentLicense());
  }
  
  public String updateCurrentLicense(LicenseValidator licenseValidator) {
    // A null argument falls back to the validator kept from validateProduct, which must already
    // exist.
    if (licenseValidator == null) {
      licenseValidator = this.licenseValidator;
    }
    String errorMessage = null;
    // Errors are cleared first so that any message returned comes only from this check.
    licenseValidator.clearErrorMessages();
    LicenseProperties lp = licenseValidator.checkForValidProduct();
    // Stored even when null, in which case getCurrentLicense later substitutes empty properties;
    // the method returns the full error text on failure and null on success.
    setCurrentLicense(lp);
    if (lp == null) {
      errorMessage = licenseValidator.getFullErrorMessage();
    } else {
      licenseValidator.clearErrorMessages();
    }
    return errorMessage;
  }

  public boolean isUsingDesktopLicense() {
    return LicenseValidator.isDesktopLicense(getCurrentLicense());
  }

  /**
   * Return the current license properties; empty properties are set if none have been set yet.
   */
  public LicenseProperties getCurrentLicense() {
    // Fills in empty properties on demand so that callers such as isSoonToExpire and
    // isUsingDesktopLicense never receive null.
    if (currentLicense == null) {   // defensive
      setCurrentLicense(new LicenseProperties());
    }
    return currentLicense;
  }

  public void setCurrentLicense(LicenseProperties currentLicense) {
    this.currentLicense = currentLicense;
  }
}
