/*
 * Builds the console's main window, with a navigator on the left of a split pane and three
 * analysis objects (heap, prof, cov) as tabs on the right, and routes snapshot, view, launchpad
 * and settings-file requests to the analysis picked by an integer type. The types 0, 1 and 2 index
 * the analysisTypes array, the tab order and the static heap, prof and cov fields alike, so all
 * three must stay in step. The constructor fills the statics and the array before laying out the
 * panel, because building the tabs reads the array. main builds the console, wraps it in a frame
 * and calls startMainWindow, which shows the frame, acts on the first command-line argument and
 * reports any errors in one dialog.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.LogConfigurator;
import com.klg.commonconsole.logging.LogUtil;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.components.JPSplitterWindow;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.connection.JPViewerAgent;
import com.klg.dratafen.coverage.CoverageAnalysis;
import com.klg.dratafen.heap.HeapFileView;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.launchpad.Launchpad;
import com.klg.dratafen.licenseui.TrialPatch;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.profiler.PerformanceAnalysis;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPConsole extends DrataFen {
    
    /**
     * Set by the constructor to the newest console; static code such as startMainWindow, and
     * createSnapshot, reaches the console through this field.
     */
    public static JPConsole instance = null;

    /**
     * Shared through static fields; index 0, 1 and 2 of analysisTypes hold these same three
     * objects in this order.
     */
    public static MemoryAnalysis heap = null;
    public static PerformanceAnalysis prof = null;
    public static CoverageAnalysis cov = null;
    
    private JTabbedPane analysisTabs = null;
    /**
     * Indexed by analysis type; its order is also the tab order that createTabArea builds.
     */
    private AbstractAnalysis[] analysisTypes = null;
    
    /**
     * Cache filled on the first getExtensionDescriptionList call and not rebuilt afterwards.
     */
    private String descriptionList = null;
    
    public JPConsole() {
        super(5,"com.klg.dratafen.JPConsole",true,false);
        
        JPConsole.instance = this;
        
        JPConsole.heap = new MemoryAnalysis();
        JPConsole.prof = new PerformanceAnalysis();
        JPConsole.cov = new CoverageAnalysis();
        // Must be filled before createMainPanel, because createTabArea loops over this array to
        // add one tab per analysis.
        this.analysisTypes = new AbstractAnalysis[] { JPConsole.heap, JPConsole.prof, JPConsole.cov };
        
        this.createMainPanel();
        this.setupHelpFiles();
        // Actions are registered only after the panel exists: the base class first, then each
        // analysis in type order.
        super.addActions();
        JPConsole.heap.addActions();
        JPConsole.prof.addActions();
        JPConsole.cov.addActions();
        this.stateManager = this.createStateManager();
        
        // Each tab switch rebuilds the menu bar for the view manager of the newly selected
        // analysis.
        this.analysisTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                JPConsole.this.getSelectedViewManager().setupMenuBarForView();
            }
        });
    }
    
    public AbstractAnalysis[] getAnalysisTypes() {
        return this.analysisTypes;
    }
    
    public AbstractAnalysis getAnalysisType(int type) {
        // There is no range check, so a type outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return this.analysisTypes[type];
    }
    
    public void setupHelpFiles() {
        this.setHelpFiles("com.klg.dratafen.JPConsoleHelp");
    }
    
    protected void createMainPanel() {
        this.panel = new JPPanel();
        this.panel.setLayout(new BorderLayout());
        this.setupWindowsLayout();
    }
    
    public void setupWindowsLayout()
    {
        // The navigator must exist before the splitter takes it as its left component.
        this.navigator = this.createNavigator(true);
        
        splitter = new JPSplitterWindow("mainSplitter");
        this.panel.add(splitter,BorderLayout.CENTER);
        splitter.setOrientation(JPSplitterWindow.HORIZONTAL);
        splitter.setLeftComponent(this.navigator);
        this.createTabArea();
        splitter.setRightComponent(this.analysisTabs);
        
        // Restores the splitter's saved state under the key main once both sides are in place.
        splitter.readIni("main");
    }
    
    private void createTabArea() {
        this.analysisTabs = new MainTabbedArea();
        this.analysisTabs.setTabPlacement(SwingConstants.BOTTOM);

        // Tab i shows the view manager of analysisTypes[i], so a tab index doubles as an analysis
        // type.
        for(int i = 0; i < this.analysisTypes.length; i++) {
            this.analysisTabs.addTab(this.analysisTypes[i].getTabTitle(),
                this.analysisTypes[i].getTabIcon(),
                this.analysisTypes[i].getViewManager());
        }
    }
    
    /**
     * Listeners added here fire on every change of the selected tab, alongside the menu bar
     * listener added in the constructor.
     */
    public void addAnalysisListener(ChangeListener cl) {
        this.analysisTabs.addChangeListener(cl);
    }
    
    public void removeAnalysisListener(ChangeListener cl) {
        this.analysisTabs.removeChangeListener(cl);
    }

    public void setSelectedAnalysisType(int type) {
        this.analysisTabs.setSelectedIndex(type);
    }

    public int getSelectedAnalysisType() {
        return this.analysisTabs.getSelectedIndex();
    }
    
    public AbstractAnalysis getSelectedAnalysis() {
        AbstractAnalysis ret = null;
        // Maps the tab index through the static fields; any index besides 0, 1 or 2, such as -1
        // when the tabbed pane has no selection, leaves the result null.
        switch(this.analysisTabs.getSelectedIndex()) {
            case 0: {
                ret = JPConsole.heap;
                break;
            }
            case 1: {
                ret = JPConsole.prof;
                break;
            }
            case 2: {
                ret = JPConsole.cov;
                break;
            }
        }
        return ret;
        
    }

    public TrialPatch getTrialPatch() {
        return this.getFrame().getTrialPatch();
    }

    public JPTabbedView getSelectedView() {
        // Unlike getSelectedAnalysis, this indexes the array directly, so it needs a tab to be
        // selected.
        return this.analysisTypes[this.analysisTabs.getSelectedIndex()].getSelectedView();
    }
    
    public JPViewTabManager getSelectedViewManager() {
        return this.analysisTypes[this.analysisTabs.getSelectedIndex()].getViewManager();
    }

    public JPSourceView createSourceView(JPClass aJPC,JPMethod aJPM,int aModelID) {
        // The source view is built by whichever analysis tab is showing.
        return this.analysisTypes[this.analysisTabs.getSelectedIndex()].createSourceView(aJPC,aJPM,aModelID);
    }
    
    public Snapshot createSnapshot(int type)
    {
        // Uses the static instance, which is this object once construction has finished. A suffix
        // of no analysis gives INVALID_TYPE, which has no snapshot.
        if (type == INVALID_TYPE)
            return null;
        return JPConsole.instance.getAnalysisType(type).createSnapshot();
    }
    
    public void addSnapshot(Snapshot aSnapshot)
    {
        // Icons are set from the snapshot's own file before the run model takes the snapshot.
        aSnapshot.setIcons(aSnapshot.getFile());
        this.programRunModel.addSnapshot(aSnapshot);
    }

    public String getExtensionDescription(int type) {
        // Any type besides 0, 1 or 2 gets the fixed description Snapshot File.
        switch(type) {
            case 0: {
                return JPConsole.heap.getExtensionDescription();
            }
            case 1: {
                return JPConsole.prof.getExtensionDescription();
            }
            case 2: {
                return JPConsole.cov.getExtensionDescription();
            }
            default: {
                return "Snapshot File";
            }
        }
    }

    public String getExtensionDescriptionList() {
        if (this.descriptionList == null) {
            String h = JPConsole.heap.getExtensionDescription();
            String p = JPConsole.prof.getExtensionDescription();
            String c = JPConsole.cov.getExtensionDescription();
            // Entries come out in Hashtable enumeration order, which need not follow the keys 0,
            // 1, 2; with descriptions A, B and C the result joins all three with commas and no
            // spaces, such as A,B,C in some order.
            Hashtable t = new Hashtable();
            t.put(Integer.valueOf(0),h);
            t.put(Integer.valueOf(1),p);
            t.put(Integer.valueOf(2),c);
            Enumeration e = t.elements();
            // The first element seeds the buffer so commas fall only between entries; three
            // distinct keys were put, so this first nextElement always finds one.
            StringBuffer buff = new StringBuffer((String)e.nextElement());
            while(e.hasMoreElements()) {
                buff.append(",");
                buff.append((String)e.nextElement());
            }
            this.descriptionList = buff.toString();
        }
        return this.descriptionList;
    }

    protected SnapshotHandler createSnapshotHandler(ProgramRunModel model) {
        return new SnapshotHandler(model);
    }
    
    public Snapshot getCurrentSnapshot(int type)
    {
        // Passes true, so an unread snapshot is forced to read before it is returned.
        return this.getCurrentSnapshot(type,true);
    }

    public Snapshot getVisibleSnapshot()
    {
        // Passes false, so the selected tab's snapshot comes back as it is, read or not.
        return this.getCurrentSnapshot(this.getSelectedAnalysisType(),false);
    }

    public Snapshot getCurrentSnapshot(int type,boolean readIfNecessary)
    {
        Snapshot s = this.getAnalysisType(type).getCurrentSnapshot();
        if (readIfNecessary) {
            // A null snapshot passes straight through, and forceRead is skipped for a snapshot
            // that already reports beenRead.
            if (s != null && !s.beenRead()) {
                s.forceRead();
            }
        }
        
        return s;
    }
    
    public JPIniFile getCurrentSnapshotIniFile(int type)
    {
        // Goes through the reading overload, so the snapshot is read before its ini file is taken;
        // with no current snapshot the result is null.
        Snapshot snap = this.getCurrentSnapshot(type);
        if (snap == null)
        {
            return null;
        }
        else
        {
            return snap.getIniFile();
        }
    }
    
    public void changeCurrentSnapshot(Snapshot aSnapshot,int type)
    {
        try
        {
            // The finally block restores the normal cursor even when the change throws.
            this.setWaitCursor(true);
            
            this.programRunModel.changeCurrentSnapshot(aSnapshot,type);
        }
        finally
        {
            this.setWaitCursor(false);
        }
    }
    
    public ProgramRunSnapshotData getCurrentSnapshotData(int type) {
        return this.getAnalysisType(type).getCurrentSnapshotData();
    }
    
    public ProgramRunSnapshotData getPreviousCurrentSnapshotData(int type) {
        return this.getAnalysisType(type).getPreviousCurrentSnapshotData();
    }
    
    public Snapshot getPreviousCurrentSnapshot(int type)
    {
        return this.getAnalysisType(type).getPreviousCurrentSnapshot();
    }
    
    public void setPreviousCurrentSnapshotData(ProgramRunSnapshotData data,int type) {
        this.getAnalysisType(type).setPreviousCurrentSnapshotData(data);
    }

    public void setCurrentSnapshotData(int type, ProgramRunSnapshotData data) {
        this.getAnalysisType(type).setCurrentSnapshotData(data);
    }

    public void clearAllCurrentSnapshots() {
        for (int i = 0; i < this.analysisTypes.length; i++) {
            // Each analysis gets its own new empty data object rather than one shared instance.
            this.analysisTypes[i].setCurrentSnapshotData(new ProgramRunSnapshotData());
        }
    }

    public void clearAllPreviousCurrentSnapshots() {
        for (int i = 0; i < this.analysisTypes.length; i++) {
            this.analysisTypes[i].setPreviousCurrentSnapshotData(new ProgramRunSnapshotData());
        }
    }

    public void setActiveWindowPositions() {
        for(int i = 0; i < this.analysisTypes.length; i++) {
            // Analyses without a current snapshot are skipped.
            Snapshot s = this.analysisTypes[i].getCurrentSnapshot();
            if (s != null) {
                s.setActiveWindowPositions();
            }
        }
    }

    public void writeViewerDataExiting() {
        for(int i = 0; i < this.analysisTypes.length; i++) {
            Snapshot s = this.analysisTypes[i].getCurrentSnapshot();
            if (s != null) {
                s.writeViewerDataExiting();
            }
        }
    }
    
    public boolean currentSnapshotSet() {
        for(int i = 0; i < this.analysisTypes.length; i++) {
            // Returns true as soon as any one analysis has a current snapshot.
            if (this.analysisTypes[i].getCurrentSnapshot() != null) {
                return true;
            }
        }
        return false;
    }
    
    public void closeAllViews() {
        for(int i= 0; i < this.analysisTypes.length; i++) {
            this.analysisTypes[i].getViewManager().closeAllViews();
        }
    }
    
    public void closeOpenSnapshotWindows(Snapshot s) {
        // The snapshot's type picks which analysis closes its snapshot views.
        this.analysisTypes[s.getType()].getViewManager().closeSnapshotViews();
    }
    
    public boolean snapshotViewsExist(int type) {
        return this.analysisTypes[type].getViewManager().snapshotViewsExist();
    }

    public JPFileDialog.JPFileView getFileView() {
        // A HeapFileView is returned whatever analysis is selected.
        return new HeapFileView();
    }
    
    public JPPopupMenu getSnapshotPopup(Snapshot s) {
        return this.analysisTypes[s.getType()].getSnapshotPopup();
    }
    
    public void configureSnapshotSelectedActions(Snapshot s) {
        // Only type 0 snapshots configure actions here; the other types do nothing.
        if (s.getType() == 0) {
            JPConsole.heap.configureSnapshotSelectedActions(s);
        }
    }
    
    public void showReportDialog() {
        // Nothing happens when the selected analysis has no current snapshot.
        if (this.getSelectedAnalysis().getCurrentSnapshot() != null) {
            this.analysisTypes[this.getSelectedAnalysisType()].showReportDialog();
        }
    }
    
    public JPApplicationStateManager createStateManager() {
        return new JPStateManager();
    }

    public JPApplicationStateManager getSessionStateManager() {
        JPApplicationStateManager mgr = null;
        // With no viewer agent the result stays null; otherwise the agent's analysis type picks
        // whose state manager is returned.
        JPViewerAgent va = JPConsole.instance.getViewerAgent();
        if (va != null) {
            mgr = this.getAnalysisType(va.getAnalysisType()).getStateManager();
        }
        return mgr;
    }

    public Launchpad createJ2EELaunchpad(int type) {
        return this.analysisTypes[type].createJ2EELaunchpad();
    }
    
    public Launchpad createJ2SELaunchpad(int type) {
        return this.analysisTypes[type].createJ2SELaunchpad();
    }
    
    public String[] getJplAnalysisProperties(int type) {
        return this.analysisTypes[type].getJplAnalysisProperties();
    }

    public String[] getJplConsoleProperties(int type) {
        return this.analysisTypes[type].getJplConsoleProperties();
    }
    
    public String getJplFilterPropertyName(int type) {
        return this.analysisTypes[type].getJplFilterPropertyName();
    }
    
    public JplFile createJplFile(String fileName,int type) {
        return this.analysisTypes[type].createJplFile(fileName);
    }

    public String getJplDefaultsFileName(int type) {
        return this.analysisTypes[type].getJplDefaultsFileName();
    }

    protected JPViewerAgent createViewerAgent(RunSettings settings) {
        return new JPViewerAgent(settings);
    }

    public JPMessageBroker createMessageBroker(int type) {
        return this.analysisTypes[type].createMessageBroker();
    }
    
    public void closeRuntimeWindows() {
        for(int i = 0; i < this.analysisTypes.length; i++) {
            this.analysisTypes[i].getViewManager().closeRuntimeViews();
        }
    }
    
    public void showRuntimeView(int type) {
        this.analysisTypes[type].showRuntimeView();
    }
    
    public JPExecutionLog createExecutionLog() {
        return this.getSelectedAnalysis().createExecutionLog();
    }

    public CombinedOptions createOptions() {
        CombinedOptions options = new CombinedOptions();
        // Options are loaded before the object is handed back.
        options.loadOptions();
        return options;
    }

    public CombinedOptions getOptions() {
        return this.options;
    }

    protected int[] getSingleInstanceCodes() {
        return new int[] { 22, 37, 118, 76, 88 };
    }

    protected int getSingleInstancePortNumber() {
        return 59110;
    }
    
    private static final void startMainWindow(JFrame frame,String[] args,boolean showWelcome,boolean delayWizard)
    {
        // Closes the splash that main shows, just before the frame becomes visible.
        JPApplication.closeWaitDialog();
        
        INIT_LOG.fine("showing main frame");
        frame.setVisible(true);
        
        instance.validateProduct();
        
        //show last jpl file(and attached snapshots)
        // if using serial port or are not loading a jpl..
        if (System.getProperty("port") != null || 
            args.length == 0 || !args[0].toLowerCase().endsWith("jpl")) {
            INIT_LOG.fine("loading last JPL file");
            RunSettingsMgr.getInstance().loadJPL();
        }
        
        // Problems are gathered here so that all of them appear together in one dialog after
        // startup.
        Vector usageErrors = new Vector();
        
        
        String tempDir = instance.getOptions().getGeneralOptions().getTemporaryFilesDirectory();
        // A temporary directory that is set but is not a directory adds an error; an unset one is
        // accepted.
        if (tempDir != null && !JPUtil.isDirectory(tempDir,".")) {
            usageErrors.add(JPResourceManager.getInstance().getLabel("invalidTempDir"));
        }
        
        // When the port property is set, the argument is ignored here, so it can neither open a
        // file nor cause a usage error.
        if (System.getProperty("port") == null && args.length > 0)
        {
            // args[0] is lower-cased before each test, so the three snapshot suffixes are tried
            // first and jpl only when none of them match.
            if (args[0].toLowerCase().endsWith(JPConsole.getSuffixForType(0)) ||
                args[0].toLowerCase().endsWith(JPConsole.getSuffixForType(1)) ||
                args[0].toLowerCase().endsWith(JPConsole.getSuffixForType(2))) {
                INIT_LOG.fine("trying to open specified snapshot: " + args[0]);
                // A snapshot that opens cancels the welcome dialog; one that fails adds the
                // not-found label followed by the path.
                if (Snapshot.open(new File(args[0]),false)) { showWelcome = false; }
                else {
                    usageErrors.add(JPResourceManager.getInstance()
                                        .getLabel("snapshotNotFound") + args[0]);
                }
            } else if (args[0].toLowerCase().endsWith("jpl"))
            {
                INIT_LOG.fine("trying to load specified JPL: " + args[0]);
                // A settings file that loads cancels the welcome dialog and then opens settings;
                // any exception adds its message as an error instead.
                try {
                    RunSettingsMgr.getInstance().loadSettings(args[0]);
                    showWelcome = false;
                    // just fire the "openSettings" handler if
                    // its a saved config to open..
                    getActionManager().invokeAction("openSettings");
                } catch (JPLauncherFileException e)
                {
                    usageErrors.add(e.getMessage());
                }
                catch(IOException e)
                {
                    usageErrors.add(e.getMessage());
                } catch(Exception e) {
                    usageErrors.add(e.getMessage());
                }
            }
            else
            {
                // Any other argument is reported as invalid.
                usageErrors.add(JPResourceManager.getInstance().getLabel("invalidArgument"));
            }
        }
        
        //display usage errors(if any)
        if (usageErrors.size() > 0)
        {
            INIT_LOG.fine("displaying usage errors");
            // Each message is followed by two newlines, so two errors e1 and e2 show as e1, a
            // blank line, e2, a blank line.
            StringBuffer message = new StringBuffer();
            for (int i = 0; i < usageErrors.size(); i++)
            {
                message.append((String)usageErrors.elementAt(i));
                message.append("\n\n");
            }
            String title = JPResourceManager.getInstance().getTitle("usageErrorsDialog");
            JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(),message.toString(),title,JOptionPane.ERROR_MESSAGE);
        }
        
        //show welcome dialog
        if ((instance.getOptions().getGeneralOptions().getShowWelcomeScreen()) && (showWelcome))
        {
            INIT_LOG.fine("showing welcome dialog");
            // The welcome action is registered just before it is invoked, and only when both the
            // option and showWelcome allow it.
            getActionManager().addAction(new WelcomeDialog.Action());
            getActionManager().invokeAction("welcome");
        }
        // Runs last, after any snapshot or settings load above.
        instance.programStateChanged();
    }

    public static void main(String args[]) {
        // Whether logging came up is handed to the console once the console exists.
        boolean logsOn = LogConfigurator.configLogs();
        logInitMessage("Console");
        LogUtil.logArgs(args);
        
        // setUserSettings may return a different array, so the rest of main uses the returned one.
        args = JPApplication.setUserSettings(args);
        
        // The splash is skipped when NOSPLASH or REGISTER_ONLY is set.
        if (!JPApplication.NOSPLASH && !JPApplication.REGISTER_ONLY) {
            JPApplication.displayWaitDialog("/com/klg/dratafen/images/DrataFenSuite_splash.gif");
        } 
        
        // The constructor stores itself in the static instance field that startMainWindow reads;
        // this local shadows that field.
        JPConsole instance = new JPConsole();
        instance.setLoggingEnabled(logsOn);

        // The wizard runs unless the WizardDisabled key in the Wizard section is true; a missing
        // key counts as false.
        boolean delayWizard = !JPIniFileManager.getInstance().getIniBoolean("Wizard", "WizardDisabled", false);

        INIT_LOG.fine("creating frame");
        // The exit action comes from the console, so the console must be built before the frame.
        ConsoleMainFrame mainFrame = new ConsoleMainFrame("main",instance.getAction("exit"));
        instance.setFrame(mainFrame);
        instance.updateTitle();
        // The main panel is installed before pack so that the frame sizes itself to it.
        instance.installMainPanelInFrame();
        mainFrame.pack();
        DrataFen.setMainWindowLocation(mainFrame);
        instance.updateMenuBars();

        //init settings
        SettingsFileHandler.getInstance();

        // showWelcome is the opposite of delayWizard, so the welcome dialog can appear only when
        // the wizard will not run.
        startMainWindow(mainFrame,args,!delayWizard,delayWizard);
        
        // The wizard starts only after the main window is visible and the argument has been
        // handled.
        if (delayWizard) {
            INIT_LOG.fine("running wizard");
            DrataFen.runWizard();
        }
    }
}
