package com.klg.dratafen.heap;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.HeapRunSettings;
import com.klg.dratafen.ProgramRunModelEvent;
import com.klg.dratafen.ProgramRunModelListener;
import com.klg.dratafen.ProgramRunSnapshotData;
import com.klg.dratafen.RunSettingsMgr;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.ConsoleToolBarButton;
import com.klg.dratafen.components.JPFlowPanel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPSplitterWindow;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.components.JPToolBarButton;
import com.klg.dratafen.connection.JPMessageBroker;
import com.klg.dratafen.messages.FinishUseCaseReqMsg;
import com.klg.dratafen.messages.StartUseCaseReqMsg;
import com.klg.dratafen.messages.TakeSnapshotReqMsg;
import com.klg.dratafen.profheap.JPMemory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Runtime heap view: memory chart on top, tabbed tables below, and a toolbar whose start, finish
 * and snapshot buttons each pick a variant from a popup. The nested actions keep each variant as a
 * flag that is persisted in the ini under this view's name.
 */
public class HeapRuntimeMemory extends JPPanel implements ProgramRunModelListener, ChangeListener, JPTabbedView, ActionListener
{

    public static final String RUNTIME_VIEW_NAME = "heapRuntimeMemory";
    public static final String START_USE_CASE_NAME = "startUseCaseHeap";
    public static final String START_USE_CASE_WITH_TRACES_NAME = "startUseCaseWithTraces";
    public static final String FINISH_USE_CASE_NAME = "finishUseCaseHeap";
    public static final String FINISH_USE_CASE_WITH_HEAPDUMP_NAME = "finishUseCaseWithHeapDump";
    public static final String TAKE_SNAPSHOT_NAME = "takeSnapshotHeap";
    public static final String TAKE_SNAPSHOT_WITH_HEAPDUMP_NAME = "takeSnapshotWithHeapDump";

    public static final String START_USE_CASE_WITH_TRACES_MENU = "startUseCaseTraces";
    public static final String START_USE_CASE_NO_TRACES_MENU = "startUseCaseNoTraces";
    public static final String FINISH_USE_CASE_WITH_HEAPDUMP_MENU = "finishUseCaseHeapdump";
    public static final String FINISH_USE_CASE_NO_HEAPDUMP_MENU = "finishUseCaseNoHeapdump";
    public static final String TAKE_SNAPSHOT_WITH_HEAPDUMP_MENU = "takeSnapshotHeapdump";
    public static final String TAKE_SNAPSHOT_NO_HEAPDUMP_MENU = "takeSnapshotNoHeapdump";

    /**
     *  Identifier for the instance summary tab
     */
    public static final int INSTANCE_SUMMARY_TAB = 0;
    /**
     *  Identifier for the garbage monitor tab
     */
    public static final int GARBAGE_MONITOR_TAB = 1;
    /**
     * Identifier for the "Asserts" tab
     */
    public static final int ASSERTS_TAB = 2;

    /**
     * Memory chart.
     */
    public JPMemory   memoryChart;

    /**
     * Instance list table.
     */
    public JPInstanceList   classTable;

    /**
     * Null unless the analysis type is 2, and cleared again by storeState.
     */
    public JPHotspotsList hotspotsTable;
    /**
     * Panel contains all of the asserts info.
     */
    public HeapAssertHandler assertPanel;

    /**
     * Panel containing the tab manager.
     */
    public JPPanel              featurePanel;

    private JPTabManager        tabMgr;

    /**
     * Splitter window.
     */
    private JPSplitterWindow  splitter;



    /**
     * Analysis type from the current run settings; type 2 adds the hotspots table.
     */
    private int analysisType;
    
    /**
     * Set from the run settings in init; decides whether assertPanel and the asserts page exist.
     */
    private boolean thresholdsSet = false;

    /**
     * JPStatusBar used by JPMemory and subcomponents
     */
    private JPStatusBar statusBar;

    /**
     * The buttons on the toolbar that the menus are attached to.
     */
    protected ConsoleToolBarButton startUseCaseButton;
    /**
     * The static action classes reach these buttons through the view looked up by name.
     */
    protected ConsoleToolBarButton finishUseCaseButton;
    protected ConsoleToolBarButton takeSnapshotButton;

    /**
     * The popup menu items for the 'start use case' button.
     */
    private JRadioButtonMenuItem startUseCaseMenuItem;
    private JRadioButtonMenuItem startUseCaseWithTracesMenuItem;
    
    /**
     * The popup menu items for the 'finish use case' button.
     */
    private JRadioButtonMenuItem finishUseCaseMenuItem;    
    private JRadioButtonMenuItem finishUseCaseWithHeapDumpMenuItem;	

    /**
     * The popup menu items for the 'take snapshot' button.
     */
    private JRadioButtonMenuItem takeSnapshotWithHeapDumpMenuItem;	
    private JRadioButtonMenuItem takeSnapshotMenuItem;	

    /**
     * The button groups for the three use case buttons and menuitems.
     */
    private ButtonGroup startUseCaseGroup;
    private ButtonGroup finishUseCaseGroup;
    private ButtonGroup takeSnapshotGroup;

    /**
     *  Constructor called by the Action class for this view.
     *
     */
    public HeapRuntimeMemory()
    {
        super(RUNTIME_VIEW_NAME);

        // Initialize the memory chart and the visual components
        init();
    }

    /**
     * Initializes the heap runtime memory UI elements
     */
    private void init()
    {
        this.setLayout(new BorderLayout());

        /**
         *   Create a FlowLayout panel above the memory chart
         */
        JPPanel showChartPanel = new JPFlowPanel("showChartPanel");
        showChartPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        // One status bar is shared by the chart and both tables, and shown at the bottom of this
        // view.
        statusBar = new JPStatusBar();

        // Create the memory chart
        memoryChart = new JPMemory(statusBar);

        /**
         *  Create the panel placed above the tabs
         */
        JPPanel threshButtons = new JPPanel();
        threshButtons.setLayout(new BorderLayout());

        /**
         *  Now create the JPTabManager and add the assert-related panels
         */
        thresholdsSet = RunSettingsMgr.getInstance().getCurrentSettings().getHeap().getRunThresholdsSet();
        // With thresholds set, the tab manager is the one the assert handler provides, and
        // assertPanel is added as the last page below. Otherwise a plain manager is used and
        // assertPanel stays null.
        if (thresholdsSet == true) {
            assertPanel = new HeapAssertHandler();
            tabMgr = assertPanel.getAssertTabbedManager();
        }
        else {
            tabMgr = new JPTabManager();
        }

        // Create the JPInstanceList component and register it
        classTable = new JPInstanceList(statusBar);
        // Read once at construction. The action classes read the current settings again each time,
        // so they can differ from this value.
        analysisType = RunSettingsMgr.getInstance().getCurrentSettings().getHeap().getRunAnalysisType();
        // Relative page order: instance list, then hotspots only for type 2, then asserts only
        // when thresholds are set.
        tabMgr.addPage("InstanceListTable", classTable);

        // Initialize the hotspots list table
        if (analysisType == HeapRunSettings.GARBAGE_ANALYSIS) {
            // hotspotsTable stays null for every other analysis type.
            hotspotsTable = new JPHotspotsList(statusBar);
            tabMgr.addPage("HotspotsListTable", hotspotsTable);
        }


        if ( thresholdsSet == true) {
            tabMgr.addPage("AssertsTab", assertPanel);
        }
        
        tabMgr.addChangeListener(this);

        featurePanel = new JPPanel("tableFlex");
        featurePanel.setLayout(new BorderLayout());
        featurePanel.add(threshButtons, BorderLayout.NORTH);
        featurePanel.add(tabMgr, BorderLayout.CENTER);

        featurePanel.invalidate();
        featurePanel.repaint();

        featurePanel.setBackground(threshButtons.getBackground());

        /** --------------------------------------------
         *  Create the splitter window
         */

        splitter = new JPSplitterWindow("runtimeMemory",JPSplitterWindow.VERTICAL);
        splitter.setOneTouchExpandable(true);

        JPPanel neckPanel = new JPPanel("chartFlex");
        neckPanel.setLayout(new BorderLayout());
        neckPanel.add(showChartPanel, BorderLayout.NORTH);
        neckPanel.add(memoryChart, BorderLayout.CENTER);

        splitter.setTopComponent(neckPanel);

        splitter.setBottomComponent(featurePanel);
        this.add(splitter, BorderLayout.CENTER);
        // The toolbar is built here, after analysisType has been read, because its start button
        // depends on it.
        this.add(createToolBar(), BorderLayout.NORTH);
        this.add(statusBar, BorderLayout.SOUTH);


    }

    /**
	 * Create (or re-create) the toolbar
	 */
	private JPToolBar createToolBar()
	{
        // Builds three split buttons (start use case, finish use case, take snapshot), each with a
        // two-item radio popup choosing a variant, plus a request-GC button. It depends on
        // analysisType, so it must run after init has read it.
        JPToolBar toolBar = JPToolBar.createToolBar(null);
        JPResourceManager rm = JPResourceManager.getInstance();
        // The session state manager must be a HeapStateManager; any other type fails this cast.
        boolean useCaseSupported = ((HeapStateManager) JPConsole.instance.getSessionStateManager()).isUseCaseSupported(); 
        String iconSize = "";
        // Large icons use the resource key with "24" appended; otherwise the suffix is empty.
        if (DrataFen.app.getOptions().getAppearanceOptions().getUseLargeIconsOnToolbar()) {
            iconSize = "24";
        }
        
        // Create the start use case button
        StartUseCaseAction startUseCaseAction = (StartUseCaseAction) DrataFen.getActionManager().getAction(START_USE_CASE_NAME);
        boolean useCaseWithTraces = JPIniFileManager.getInstance().getIniBoolean(RUNTIME_VIEW_NAME, START_USE_CASE_WITH_TRACES_NAME, false);
        if (analysisType == HeapRunSettings.GARBAGE_ANALYSIS) {
            // with this analysis type always collect traces for use cases
            useCaseWithTraces = true;
        }
        // Analysis type 2 overrides the stored choice. Because the setter writes the ini, the
        // forced true is also stored.
        startUseCaseAction.setStartUseCaseWithTraces(useCaseWithTraces);
        
        // The literal equals START_USE_CASE_NAME, so icon and tooltip keys are either the base
        // name or the with-traces name.
        String startUseCase = "startUseCaseHeap";		// default
        String tooltip = "startUseCaseHeap";  // default
        if (useCaseWithTraces) {
		   	startUseCase = START_USE_CASE_WITH_TRACES_NAME;
		   	tooltip = START_USE_CASE_WITH_TRACES_NAME;
        }

        startUseCaseButton = new ConsoleToolBarButton(rm.getIcon(startUseCase + iconSize), false, new String[0], new Icon[0]);
        startUseCaseButton.setToolTipText(rm.getTooltip(tooltip));
        // The command is always the base name whichever variant is shown; the variant travels in
        // the action's flag.
        startUseCaseButton.setActionCommand(START_USE_CASE_NAME);
        startUseCaseButton.setDefaultAction(JPApplication.getActionManager().getAction(START_USE_CASE_NAME));
        startUseCaseButton.enablePermanentOutline(true);		// this button has an associated menu
    	// Set the toolbar button icons on the buttons because they may differ from defaults
        Vector comps = DrataFen.getActionManager().getActionComponents(START_USE_CASE_NAME);
        AbstractButton btn;
        for (int i = 0; i< comps.size(); i++) {
            btn = (AbstractButton) comps.get(i);
		    btn.setIcon(rm.getIcon(startUseCase));
        }
        // Create the popup menu for the start use case button
        JMenuItem[] startUseCaseItems = new JMenuItem[2];
     	startUseCaseMenuItem = new JRadioButtonMenuItem(rm.getLabel("doNotCollectStackTraces"), rm.getIcon(START_USE_CASE_NAME));
     	startUseCaseWithTracesMenuItem = new JRadioButtonMenuItem(rm.getLabel("collectStackTraces"), rm.getIcon(START_USE_CASE_WITH_TRACES_NAME));
     	startUseCaseMenuItem.addActionListener(this);
     	startUseCaseWithTracesMenuItem.addActionListener(this);
     	startUseCaseItems[0] = startUseCaseMenuItem;
     	startUseCaseItems[1] = startUseCaseWithTracesMenuItem;
        startUseCaseButton.setPopupMenuItems(startUseCaseItems);
        startUseCaseGroup = new ButtonGroup();
     	startUseCaseGroup.add(startUseCaseMenuItem);
     	startUseCaseGroup.add(startUseCaseWithTracesMenuItem);
        // Exactly one radio item is selected, mirroring the flag, and the ButtonGroup keeps them
        // exclusive afterwards.
        startUseCaseWithTracesMenuItem.setSelected(useCaseWithTraces);
        startUseCaseMenuItem.setSelected(!useCaseWithTraces);
        
        toolBar.addButton(startUseCaseButton);
        if (analysisType == HeapRunSettings.GARBAGE_ANALYSIS) {
            // traces are always collected with this analysis type, so the no-traces choice is disabled
	        startUseCaseMenuItem.setEnabled(false);
	        // Both the popup item and the separately registered no-traces menu action are
	        // disabled.
	        JPApplication.getActionManager().setEnabled(START_USE_CASE_NO_TRACES_MENU, false);
        }
        
        // Create the finish use case button
        FinishUseCaseAction finishUseCaseAction = (FinishUseCaseAction) DrataFen.getActionManager().getAction(FINISH_USE_CASE_NAME);
        // Unlike start, no analysis type overrides the stored heap-dump choice.
        boolean finishUseCaseWithHeapdump = JPIniFileManager.getInstance().getIniBoolean(RUNTIME_VIEW_NAME, FINISH_USE_CASE_WITH_HEAPDUMP_NAME, false);
        finishUseCaseAction.setFinishUseCaseWithHeapDump(finishUseCaseWithHeapdump);

        String finishUseCase = "finishUseCaseHeap";		// default
        tooltip = "finishUseCaseHeap";  // default
        if (finishUseCaseWithHeapdump) {
		   	finishUseCase = FINISH_USE_CASE_WITH_HEAPDUMP_NAME;
		   	tooltip = FINISH_USE_CASE_WITH_HEAPDUMP_NAME;
        }

        finishUseCaseButton = new ConsoleToolBarButton(rm.getIcon(finishUseCase + iconSize), false, new String[0], new Icon[0]);
        finishUseCaseButton.setToolTipText(rm.getTooltip(tooltip));
        finishUseCaseButton.setActionCommand(FINISH_USE_CASE_NAME);
        finishUseCaseButton.setDefaultAction(JPApplication.getActionManager().getAction(FINISH_USE_CASE_NAME));
        finishUseCaseButton.enablePermanentOutline(true);		// this button has an associated menu
    	// Set the toolbar button icons on the buttons because they may differ from defaults
        Vector vFinish = DrataFen.getActionManager().getActionComponents(FINISH_USE_CASE_NAME);
        for (int i = 0; i< vFinish.size(); i++) {
            btn = (AbstractButton) vFinish.get(i);
		    btn.setIcon(rm.getIcon(finishUseCase));
        }
        // Create the popup menu for the finish use case button
        JMenuItem[] finishUseCaseItems = new JMenuItem[2];
    	finishUseCaseMenuItem = new JRadioButtonMenuItem(rm.getLabel("doNotIncludeHeapDump"), rm.getIcon(FINISH_USE_CASE_NAME));
		finishUseCaseWithHeapDumpMenuItem = new JRadioButtonMenuItem(rm.getLabel("includeHeapDump"), rm.getIcon(FINISH_USE_CASE_WITH_HEAPDUMP_NAME));
    	finishUseCaseMenuItem.addActionListener(this);
    	finishUseCaseWithHeapDumpMenuItem.addActionListener(this);
     	finishUseCaseItems[0] = finishUseCaseMenuItem;
     	finishUseCaseItems[1] = finishUseCaseWithHeapDumpMenuItem;
        finishUseCaseButton.setPopupMenuItems(finishUseCaseItems);
        finishUseCaseGroup = new ButtonGroup();
     	finishUseCaseGroup.add(finishUseCaseMenuItem);
     	finishUseCaseGroup.add(finishUseCaseWithHeapDumpMenuItem);
        finishUseCaseWithHeapDumpMenuItem.setSelected(finishUseCaseWithHeapdump);
        finishUseCaseMenuItem.setSelected(!finishUseCaseWithHeapdump);
        toolBar.addButton(finishUseCaseButton);

        // Create the take snapshot button
        HeapdumpAction takeSnapshotAction = (HeapdumpAction) DrataFen.getActionManager().getAction(TAKE_SNAPSHOT_NAME);
        boolean takeSnapshotWithHeapdump = JPIniFileManager.getInstance().getIniBoolean(RUNTIME_VIEW_NAME, TAKE_SNAPSHOT_WITH_HEAPDUMP_NAME, false);
        takeSnapshotAction.setTakeSnapshotWithHeapDump(takeSnapshotWithHeapdump);

        String takeSnapshot = "takeSnapshotHeap";		// default
        tooltip = "takeSnapshotHeap";  // default
        if (takeSnapshotWithHeapdump) {
        	takeSnapshot = TAKE_SNAPSHOT_WITH_HEAPDUMP_NAME;
        	tooltip = TAKE_SNAPSHOT_WITH_HEAPDUMP_NAME;
        }

        takeSnapshotButton = new ConsoleToolBarButton(rm.getIcon(takeSnapshot + iconSize), false, new String[0], new Icon[0]);
        takeSnapshotButton.setToolTipText(rm.getTooltip(tooltip));
        takeSnapshotButton.setActionCommand(TAKE_SNAPSHOT_NAME);
        takeSnapshotButton.setDefaultAction(JPApplication.getActionManager().getAction(TAKE_SNAPSHOT_NAME));
        takeSnapshotButton.enablePermanentOutline(true);        // this button has an associated menu
        // Set the toolbar button icons on the buttons because they may differ from defaults
        Vector vTake = DrataFen.getActionManager().getActionComponents(TAKE_SNAPSHOT_NAME);
        for (int i = 0; i< vTake.size(); i++) {
            btn = (AbstractButton) vTake.get(i);
            btn.setIcon(rm.getIcon(takeSnapshot));
        }
        // Create the popup menu for the take snapshot button
        JMenuItem[] takeSnapshotItems = new JMenuItem[2];
        takeSnapshotMenuItem = new JRadioButtonMenuItem(rm.getLabel("doNotIncludeHeapDump"), rm.getIcon(TAKE_SNAPSHOT_NAME));
        takeSnapshotWithHeapDumpMenuItem = new JRadioButtonMenuItem(rm.getLabel("includeHeapDump"), rm.getIcon(TAKE_SNAPSHOT_WITH_HEAPDUMP_NAME));
        takeSnapshotMenuItem.addActionListener(this);
        takeSnapshotWithHeapDumpMenuItem.addActionListener(this);
        takeSnapshotItems[0] = takeSnapshotMenuItem;
        takeSnapshotItems[1] = takeSnapshotWithHeapDumpMenuItem;
        takeSnapshotButton.setPopupMenuItems(takeSnapshotItems);
        takeSnapshotGroup = new ButtonGroup();
        takeSnapshotGroup.add(takeSnapshotMenuItem);
        takeSnapshotGroup.add(takeSnapshotWithHeapDumpMenuItem);
        takeSnapshotWithHeapDumpMenuItem.setSelected(takeSnapshotWithHeapdump);
        takeSnapshotMenuItem.setSelected(!takeSnapshotWithHeapdump);
        toolBar.addButton(takeSnapshotButton);

        // Disable the use case buttons when use cases are not supported
        if (!useCaseSupported) {
        	// Only the two toolbar buttons are disabled, not their action-manager entries. Take
        	// snapshot stays enabled, and its action then asks before sending a plain snapshot.
        	startUseCaseButton.setEnabled(false);
        	finishUseCaseButton.setEnabled(false);
        }
        
        toolBar.addSeparator();
        toolBar.addButton(JPToolBarButton.create("requestgc"));
        
        return toolBar;
	}

	// *******************************************************************
	// ******** ChangeListener Methods ***********************************
	// *******************************************************************
	 /**
     *   The tab manager changed the currently selected tab,
     *  so refresh the feature panel.
     *
     */
    public void stateChanged(ChangeEvent e)
    {
    	// Only changes from the tab manager trigger the relayout.
    	if(e.getSource() instanceof JPTabManager)
    	{
    		featurePanel.invalidate();
    		featurePanel.repaint();
       	}
    }

    /**
     * Clears the garbage monitor table when a use case is started.
     * This method forwards the request to the hotspots table.
     */
    public void clearGarbageMonitorTable()
    {
        // Precondition: hotspotsTable is set, meaning analysis type 2 and storeState not yet run;
        // otherwise this throws NullPointerException.
        hotspotsTable.clearGarbageMonitorTable();
    }

    /**
     * Resets the garbage monitor UI when a use case is started or finished.
     * This method forwards the request to the hotspots table.
     */
    public void resetGarbageMonitorUI(final boolean isinitial)
    {
        // Same precondition as clearGarbageMonitorTable: hotspotsTable must be set.
        hotspotsTable.resetGarbageMonitorUI(isinitial);
    }

    // *******************************************************************
	// ********   ProgramRunModelListener ****************************************
	// *******************************************************************

    public void programRunRequested(ProgramRunModelEvent evt)
    {
        // Do nothing
    }

    /**
	 * (non-Javadoc)
	 * @see com.klg.dratafen.ProgramRunModelListener#programAdded(com.klg.dratafen.ProgramRunModelEvent)
	 */
	public void programAdded(ProgramRunModelEvent evt) {
		// Do nothing
	}
	/**
	 * (non-Javadoc)
	 * @see com.klg.dratafen.ProgramRunModelListener#programRemoved(com.klg.dratafen.ProgramRunModelEvent)
	 */
	public void programRemoved(ProgramRunModelEvent evt) {
		// Do nothing
	}
	/**
	 * (non-Javadoc)
	 * @see com.klg.dratafen.ProgramRunModelListener#runAdded(com.klg.dratafen.ProgramRunModelEvent)
	 */
	public void runAdded(ProgramRunModelEvent evt) {
		// Do nothing
	}
	/**
	 * (non-Javadoc)
	 * @see com.klg.dratafen.ProgramRunModelListener#runRemoved(com.klg.dratafen.ProgramRunModelEvent)
	 */
	public void runRemoved(ProgramRunModelEvent evt) {
		// Do nothing
	}

	/**
     * If the program run state is 5, 0 or 8 we call the programRunFinished()
     * method on the hotspots table if it is instantiated.
     */
    public void programRunStateChanged(ProgramRunModelEvent evt)
    {
        // The event source must be a ProgramRunSnapshotData, or the cast fails.
        int programRunState = ((ProgramRunSnapshotData) evt.getSource()).getProgramRunState();

        // Only states 5, 0 and 8 notify the hotspots table; every other state is ignored.
        if(programRunState == 5 ||
           programRunState == 0 ||
           programRunState == 8)
        {
            // Null for analysis types other than 2 and after storeState.
            if (hotspotsTable != null) {
            	hotspotsTable.programRunFinished();
            }
        }
    }

    // *******************************************************************
	// ********   JPTabbedView Methods *******************************************
	// *******************************************************************
	/**
     *  @see JPTabbedView#getTabLocation()
     */
    public int getTabLocation()
    {
        return TabLocations.RUNTIME_HEAP_SUMMARY_VIEW_LOCATION;
    }

    /**
     *  @see JPTabbedView#getViewName()
     */
    public String getViewName()
    {
        return RUNTIME_VIEW_NAME;
    }

    public String getTabTooltip()
    {
        return JPResourceManager.getInstance().getString("heapRuntimeMemoryTooltip");
    }

	/**
     * Called when this view is added.
     *
     */
    public void initState()
    {
        if (classTable != null)
        {
            classTable.readIni();
        }

        if (hotspotsTable != null) {
            hotspotsTable.readIni();
        }

        memoryChart.frameOpened();

        if (hotspotsTable != null) {
            hotspotsTable.frameOpened();
        }

        if (assertPanel != null) {
        	assertPanel.frameOpened();
        }

        classTable.frameOpened();

        if (hotspotsTable != null) {
            hotspotsTable.init();
        }

        // The model listener is registered after the tables are initialised, so run state changes
        // never reach a hotspots table before its init.
        classTable.init();

        // Register to receive model notifications
        DrataFen.app.getProgramRunModel().addProgramRunModelListener(this);

        // Read the information from the .ini file
        memoryChart.readIni();

        // The splitter position uses getName() as its ini key, the same key storeState writes
        // with.
        if (splitter != null)
        {
            splitter.readIni(getName());
        }
    }

    /**
     * Called when this view is removed.
     *
     */
    public void storeState()
    {
        // The listener is removed first, so no run state change reaches the tables while they shut
        // down.
        DrataFen.app.getProgramRunModel().removeProgramRunModelListener(this);
        memoryChart.frameClosed();

        if (hotspotsTable != null) {
            hotspotsTable.shutdown();
        }

        classTable.shutdown();

        if (hotspotsTable != null) {
            hotspotsTable.frameClosed();
        }

        if (assertPanel != null) {
        	assertPanel.frameClosed();
        }

        classTable.frameClosed();

        memoryChart.writeIni();

        if (classTable != null)
        {
            classTable.writeIni();
            classTable = null;
        }

        if (hotspotsTable != null) {
            hotspotsTable.writeIni();
            // After this both table fields are null, so the methods that forward to hotspotsTable
            // must not be called on this instance.
            hotspotsTable = null;
        }

        if (splitter != null)
        {
            splitter.writeIni(getName());
        }
    }

    /**
     *  Return the title for this component.
     *
     *  @return the tab title
     */
    public String getTabTitle()
    {
        return JPResourceManager.getInstance().getTitle(RUNTIME_VIEW_NAME);
    }

    /**
     *  Returns the icon for this tab
     */
    public Icon getTabIcon()
    {
        return JPResourceManager.getInstance().getIcon(RUNTIME_VIEW_NAME);
    }

    public boolean isSnapshotView()
    {
        return false;
    }

    public boolean isRuntimeView()
    {
        return true;
    }

    
	// ******************************************************************************
	// ***** ActionListener methods and classes  ************************************
	// ******************************************************************************
    public void actionPerformed(ActionEvent evt) {
		// set the toolbar buttons correctly since we are handling the selection, and then execute the action
        JPResourceManager rm = JPResourceManager.getInstance();
        // Handles the six popup radio items. Each branch updates the toolbar button's icon and
        // tooltip and relabels components registered under the base action name. It then sets the
        // flag on the base action, which also persists it, and runs that action with this non-null
        // event, so the request is sent immediately.
        AbstractButton btn;
        String iconSize = "";
        if (DrataFen.app.getOptions().getAppearanceOptions().getUseLargeIconsOnToolbar())
            iconSize = "24";

		// Any other source falls through all branches and does nothing.
		Object source = evt.getSource();
		// handle start use case menu items
		if (source == startUseCaseMenuItem) { 
            // The size suffix applies only to the toolbar button. With large icons the key here is
            // "startUseCaseHeap24"; registered components get the unsuffixed key.
            startUseCaseButton.setIcon(rm.getIcon(START_USE_CASE_NAME + iconSize));
            startUseCaseButton.setToolTipText(rm.getTooltip(START_USE_CASE_NAME));
            // Set the toolbar button icons on the buttons because they may differ from defaults
            Vector v = DrataFen.getActionManager().getActionComponents(START_USE_CASE_NAME);
            for (int i = 0; i< v.size(); i++) {
                btn = (AbstractButton) v.get(i);
                // Set the toolbar icon on the button because it may differ from defaults
                btn.setIcon(rm.getIcon(START_USE_CASE_NAME));
            }
            // The base action fetched by name is the one given to the toolbar button as its
            // default action, so later button presses keep this choice.
            StartUseCaseAction startUseCaseAction = (StartUseCaseAction) DrataFen.getActionManager().getAction(START_USE_CASE_NAME);
            // set action to not collect traces
            startUseCaseAction.setStartUseCaseWithTraces(false);
            // execute new action
            startUseCaseAction.actionPerformed(evt);
		} else if (source == startUseCaseWithTracesMenuItem) { 
            startUseCaseButton.setIcon(rm.getIcon(START_USE_CASE_WITH_TRACES_NAME + iconSize));
            startUseCaseButton.setToolTipText(rm.getTooltip(START_USE_CASE_WITH_TRACES_NAME));
            // Set the toolbar button icons on the buttons because they may differ from defaults
            Vector v = DrataFen.getActionManager().getActionComponents(START_USE_CASE_NAME);
            for (int i = 0; i< v.size(); i++) {
                btn = (AbstractButton) v.get(i);
                // Set the toolbar icon on the button because it may differ from defaults
                btn.setIcon(rm.getIcon(START_USE_CASE_WITH_TRACES_NAME));
            }
            StartUseCaseAction startUseCaseAction = (StartUseCaseAction) DrataFen.getActionManager().getAction(START_USE_CASE_NAME);
            // set action to collect traces
            startUseCaseAction.setStartUseCaseWithTraces(true);
            // execute new action
            startUseCaseAction.actionPerformed(evt);
		} else if (source == finishUseCaseMenuItem) {
            finishUseCaseButton.setIcon(rm.getIcon(FINISH_USE_CASE_NAME + iconSize));
            finishUseCaseButton.setToolTipText(rm.getTooltip(FINISH_USE_CASE_NAME));
            // Set the toolbar button icons on the buttons because they may differ from defaults
            Vector v = DrataFen.getActionManager().getActionComponents(FINISH_USE_CASE_NAME);
            for (int i = 0; i< v.size(); i++) {
                btn = (AbstractButton) v.get(i);
                // Set the toolbar icon on the button because it may differ from defaults
                btn.setIcon(rm.getIcon(FINISH_USE_CASE_NAME));
            }
            FinishUseCaseAction finishUseCaseAction = (FinishUseCaseAction) DrataFen.getActionManager().getAction(FINISH_USE_CASE_NAME);
            // set action to not include heap dump
            finishUseCaseAction.setFinishUseCaseWithHeapDump(false);
            // execute new action
            finishUseCaseAction.actionPerformed(evt);
		} else if (source == finishUseCaseWithHeapDumpMenuItem) { 
            finishUseCaseButton.setIcon(rm.getIcon(FINISH_USE_CASE_WITH_HEAPDUMP_NAME + iconSize));
            finishUseCaseButton.setToolTipText(rm.getTooltip(FINISH_USE_CASE_WITH_HEAPDUMP_NAME));
            // Set the toolbar button icons on the buttons because they may differ from defaults
            Vector v = DrataFen.getActionManager().getActionComponents(FINISH_USE_CASE_NAME);
            for (int i = 0; i< v.size(); i++) {
                btn = (AbstractButton) v.get(i);
                // Set the toolbar icon on the button because it may differ from defaults
                btn.setIcon(rm.getIcon(FINISH_USE_CASE_WITH_HEAPDUMP_NAME));
            }
            FinishUseCaseAction finishUseCaseAction = (FinishUseCaseAction) DrataFen.getActionManager().getAction(FINISH_USE_CASE_NAME);
            // set action to include heap dump
            finishUseCaseAction.setFinishUseCaseWithHeapDump(true);
            // execute new action
            finishUseCaseAction.actionPerformed(evt);
            
        // Handle take snapshot menu items
		} else if (source == takeSnapshotMenuItem) { 
            takeSnapshotButton.setIcon(rm.getIcon(TAKE_SNAPSHOT_NAME + iconSize));
            takeSnapshotButton.setToolTipText(rm.getTooltip(TAKE_SNAPSHOT_NAME));
            // Set the toolbar button icons on the buttons because they may differ from defaults
            Vector v = DrataFen.getActionManager().getActionComponents(TAKE_SNAPSHOT_NAME);
            for (int i = 0; i< v.size(); i++) {
                btn = (AbstractButton) v.get(i);
                // Set the toolbar icon on the button because it may differ from defaults
                btn.setIcon(rm.getIcon(TAKE_SNAPSHOT_NAME));
            }
            HeapdumpAction takeSnapshotAction = (HeapdumpAction) DrataFen.getActionManager().getAction(TAKE_SNAPSHOT_NAME);
            // set action to not include heap dump
            takeSnapshotAction.setTakeSnapshotWithHeapDump(false);
            // execute new action
            takeSnapshotAction.actionPerformed(evt);
		} else if (source == takeSnapshotWithHeapDumpMenuItem) { 
            takeSnapshotButton.setIcon(rm.getIcon(TAKE_SNAPSHOT_WITH_HEAPDUMP_NAME + iconSize));
            takeSnapshotButton.setToolTipText(rm.getTooltip(TAKE_SNAPSHOT_WITH_HEAPDUMP_NAME));
            // Set the toolbar button icons on the buttons because they may differ from defaults
            Vector v = DrataFen.getActionManager().getActionComponents(TAKE_SNAPSHOT_NAME);
            for (int i = 0; i< v.size(); i++) {
                btn = (AbstractButton) v.get(i);
                // Set the toolbar icon on the button because it may differ from defaults
                btn.setIcon(rm.getIcon(TAKE_SNAPSHOT_WITH_HEAPDUMP_NAME));
            }
            HeapdumpAction takeSnapshotAction = (HeapdumpAction) DrataFen.getActionManager().getAction(TAKE_SNAPSHOT_NAME);
            // set action to include heap dump
            takeSnapshotAction.setTakeSnapshotWithHeapDump(true);
            // execute new action
            takeSnapshotAction.actionPerformed(evt);
            
		}
	}
	
	/*
	 * The subclasses of the ActionListener to handle the actions when the menu items
     * or buttons are selected on the toolbar
	 */
    /**
     * This is the action listener class for the "doNotIncludeHeapdump" menu item
     */
    static class TakeSnapshotMenuAction extends HeapdumpAction
    {
        public TakeSnapshotMenuAction()
        {
            super(TAKE_SNAPSHOT_NO_HEAPDUMP_MENU);
        }

        public void actionPerformed(ActionEvent ae)
        {
        	// Setting the flag before delegating makes the inherited actionPerformed send a plain
        	// snapshot. This instance has its own flag, separate from the toolbar action's. Only
        	// the shared ini key is changed, so this choice becomes the toolbar default next time
        	// createToolBar runs.
        	setTakeSnapshotWithHeapDump(false);
            super.actionPerformed(ae);
        }
    } 

    /**
     * This is the action listener class for the "includeHeapDump" menu item
     */
    static class TakeSnapshotWithHeapdumpMenuAction extends HeapdumpAction
    {
        public TakeSnapshotWithHeapdumpMenuAction()
        {
            super(TAKE_SNAPSHOT_WITH_HEAPDUMP_MENU);
        } 

        public void actionPerformed(ActionEvent ae)
        {
        	setTakeSnapshotWithHeapDump(true);
            // send the message
            super.actionPerformed(ae);
        }
    }

    /**
     * This is the action listener class for the "takeSnapshotHeap"
     * button on the tool bar.  The setTakeSnapshotWithHeapDump(boolean) method can be
     * used to set the takeSnapshotWithHeapDump value, and the value is preserved across DrataFen sessions.
     */
    static class HeapdumpAction extends JPAction
    {
        /**
         * if true, a heap dump will be taken when the takeSnapshot button is pressed
         */
        private boolean takeSnapshotWithHeapDump;

        public HeapdumpAction()
        {
            super(TAKE_SNAPSHOT_NAME);
        }
        
        /**
         * For use with subclasses that set the takeSnapshotWithHeapDump
         */
        public HeapdumpAction(String actionName)
        {
            super(actionName);
        }

        public void setTakeSnapshotWithHeapDump(boolean withHeapDump)
        {
        	// Every call writes the ini, whether it comes from a popup item, a menu action or
        	// createToolBar. All of them share one key, so the last call decides what the next
        	// session reads.
        	takeSnapshotWithHeapDump = withHeapDump;
        	// store the state of takeSnapshotWithHeapDump
        	JPIniFileManager.getInstance().setIniValue(RUNTIME_VIEW_NAME, TAKE_SNAPSHOT_WITH_HEAPDUMP_NAME, takeSnapshotWithHeapDump);
        }
        
        
        /**
         * @param evt The ActionEvent that triggered this method.
         *            This is an optional parameter and may be null.
         */
        public void actionPerformed(ActionEvent evt)
        {
        	// The view is looked up by name and may be null when the runtime view is not open.
        	HeapRuntimeMemory runtimeMemoryView = (HeapRuntimeMemory) JPConsole.heap.getViewManager().getView(RUNTIME_VIEW_NAME);
            // Without a heap dump and without a running use case the snapshot would be empty, so ask first
        	if (!takeSnapshotWithHeapDump && ((runtimeMemoryView != null && runtimeMemoryView.startUseCaseButton.isEnabled())
                 || !JPConsole.instance.getSessionStateManager().isUseCaseSupported())) {		
            
                // The warning appears only when the plain snapshot is selected and either no use
                // case is running (the start button is still enabled) or use cases are
                // unsupported. isUseCaseSupported() is consulted only when the start button is
                // disabled.
                int ret = JOptionPane.showConfirmDialog(runtimeMemoryView, JPResourceManager.
                                                        getInstance().getString("snapshotEmptyMsg"),
                                                        JPResourceManager.getInstance().getString("snapshotEmptyTitle"),
                                                        JOptionPane.OK_CANCEL_OPTION,
                                                        JOptionPane.WARNING_MESSAGE);
                // Confirming sends a request with a heap dump for this one snapshot without
                // changing the stored choice or the flag. Cancelling sends nothing.
                if (ret == JOptionPane.OK_OPTION) {
                    // Send the message with a heap dump
                    DrataFen.getMessageBroker().send(new TakeSnapshotReqMsg(TakeSnapshotReqMsg.INCLUDE_HEAPDUMP));
                }
                return;
            } else {
                // send the message with or without a heap dump
            	DrataFen.getMessageBroker().send(takeSnapshotWithHeapDump ? new TakeSnapshotReqMsg(TakeSnapshotReqMsg.INCLUDE_HEAPDUMP) : new TakeSnapshotReqMsg());

                // Reached when a heap dump was chosen, or when a use case is running and use cases
                // are supported. The no-argument message omits the heap dump.
                return;
            }
        }
    }

    /**
     * This is the action listener class for the "doNotIncludeHeapDump" menu item
     */
    static class FinishUseCaseMenuAction extends FinishUseCaseAction
    {
        public FinishUseCaseMenuAction()
        {
            super(FINISH_USE_CASE_NO_HEAPDUMP_MENU);
        }

        public void actionPerformed(ActionEvent ae)
        {
        	setFinishUseCaseWithHeapDump(false);
            super.actionPerformed(ae);
        } 
    }
    
    /**
     * This is the action listener class for the "includeHeapDump" menu item
     */
    static class FinishUseCaseHeapdumpMenuAction extends FinishUseCaseAction
    {
        public FinishUseCaseHeapdumpMenuAction()
        {
            super(FINISH_USE_CASE_WITH_HEAPDUMP_MENU);
        } 

        public void actionPerformed(ActionEvent ae)
        {
        	setFinishUseCaseWithHeapDump(true);
            // send the message
            super.actionPerformed(ae);
        }
    }

    /**
     * This is the action listener class for the "finishUseCaseHeap"
     * button on the tool bar.  The setFinishUseCaseWithHeapDump(boolean) method can be
     * used to set the finishUseCaseWithHeapDump value, and the value is preserved across DrataFen sessions.
     */
    static class FinishUseCaseAction extends JPAction
    {
        /**
         * if true, a heap dump will be taken when the finishUseCase button is pressed
         */
        private boolean finishUseCaseWithHeapDump;
        
        public FinishUseCaseAction()
        {
            super(FINISH_USE_CASE_NAME);
        }

        /**
         * For use with subclasses that set the finishUseCaseWithHeapDump
         */
        public FinishUseCaseAction(String actionName)
        {
            super(actionName);
        }

        public void setFinishUseCaseWithHeapDump(boolean withHeapDump)
        {
        	// Written to the ini on every call, including from the popup items and the menu
        	// actions, so the last choice is what createToolBar reads next session.
        	finishUseCaseWithHeapDump = withHeapDump;
        	// store the state of finishUseCaseWithHeapDump
        	JPIniFileManager.getInstance().setIniValue(RUNTIME_VIEW_NAME, FINISH_USE_CASE_WITH_HEAPDUMP_NAME, finishUseCaseWithHeapDump);
        }
        
        /**
         * @param evt The ActionEvent that triggered this method.
         *            This is an optional parameter and may be null.
         */
        public void actionPerformed(ActionEvent evt)
        {
        	HeapRuntimeMemory runtimeMemoryView = (HeapRuntimeMemory) JPConsole.heap.getViewManager().getView(RUNTIME_VIEW_NAME);
        	JPActionManager actionManager = JPApplication.getActionManager();
        	// A null event only updates enablement and the garbage monitor UI; it sends no
        	// request. A non-null event does the same disabling and then sends the finish request.
        	// Both paths disable every finish entry first.
        	if(evt == null)
        	{
        		actionManager.setEnabled(FINISH_USE_CASE_NAME, false);
        		actionManager.setEnabled(FINISH_USE_CASE_WITH_HEAPDUMP_MENU, false);
        		actionManager.setEnabled(FINISH_USE_CASE_NO_HEAPDUMP_MENU, false);
        		// The view may not be open; the action manager entries are updated regardless.
        		if (runtimeMemoryView != null) {
	        		runtimeMemoryView.finishUseCaseButton.setEnabled(false);
	
	                // Reset the garbage monitor UI for this analysis type
	                if(RunSettingsMgr.getInstance().getCurrentSettings().getHeap().getRunAnalysisType() == HeapRunSettings.GARBAGE_ANALYSIS)
	                {
	                    runtimeMemoryView.resetGarbageMonitorUI(false);
	                }
        		}

        		// Re-enable starting a use case while the program is alive
        		if(DrataFen.app.getViewerAgent().isProgramAlive())
        		{
                    // Start entries come back only while the profiled program is alive; otherwise
                    // they stay disabled.
                    actionManager.setEnabled(START_USE_CASE_NAME, true);
                    actionManager.setEnabled(START_USE_CASE_WITH_TRACES_MENU, true);
                    // The no-traces entry stays disabled for analysis type 2, matching
                    // createToolBar, because that type always collects traces.
                    actionManager.setEnabled(START_USE_CASE_NO_TRACES_MENU,
                    		RunSettingsMgr.getInstance().getCurrentSettings().getHeap().getRunAnalysisType() != HeapRunSettings.GARBAGE_ANALYSIS);
					if (runtimeMemoryView != null) {
						runtimeMemoryView.startUseCaseButton.setEnabled(true);
					}
        		}

        		return;
        	}
        	else
        	{
        		// Unlike the null-event path, this one never re-enables the start entries.
        		actionManager.setEnabled(FINISH_USE_CASE_NAME, false);
        		actionManager.setEnabled(FINISH_USE_CASE_WITH_HEAPDUMP_MENU, false);
        		actionManager.setEnabled(FINISH_USE_CASE_NO_HEAPDUMP_MENU, false);
        		if (runtimeMemoryView != null) {
	        		runtimeMemoryView.finishUseCaseButton.setEnabled(false);

	                // Reset the garbage monitor UI for this analysis type
	                if(RunSettingsMgr.getInstance().getCurrentSettings().getHeap().getRunAnalysisType() == HeapRunSettings.GARBAGE_ANALYSIS)
	                {
	                    runtimeMemoryView.resetGarbageMonitorUI(false);
	                }
        		}

        		// send the message with or without a heap dump
                JPMessageBroker messageBroker = DrataFen.getMessageBroker();
                // With no broker the finish entries are still disabled, but no request is sent.
                if(messageBroker != null)
                {
                	// The no-argument message omits the heap dump.
                	messageBroker.send(finishUseCaseWithHeapDump ? new FinishUseCaseReqMsg(FinishUseCaseReqMsg.TAKE_HEAPDUMP) : new FinishUseCaseReqMsg());
                }
        		return;
        	}
        }
    }

    /**
     * These are the two start use case menu classes for this view
     *
     */
    static class StartUseCaseMenuAction extends StartUseCaseAction
    {
        public StartUseCaseMenuAction()
        {
            super(START_USE_CASE_NO_TRACES_MENU);
        }

        public void actionPerformed(ActionEvent ae)
        {
        	// Only this instance's flag and the shared ini key change; the toolbar action's own
        	// flag keeps its value until createToolBar or a popup item sets it.
        	setStartUseCaseWithTraces(false);
            super.actionPerformed(ae);
        } 
    }
 
    static class StartUseCaseTracesMenuAction extends StartUseCaseAction
    {
        public StartUseCaseTracesMenuAction()
        {
            super(START_USE_CASE_WITH_TRACES_MENU);
        }

        public void actionPerformed(ActionEvent ae)
        {
        	setStartUseCaseWithTraces(true);
            super.actionPerformed(ae);
        }
    }

    /**
     * This is the action listener class for the "startUseCaseHeap"
     * button on the tool bar.  The setStartUseCaseWithTraces(boolean) method can be
     * used to set the startUseCaseWithTraces value, and the value is preserved across DrataFen sessions.
     */
    static class StartUseCaseAction extends JPAction
    {
        /**
         * if true, stack traces will be collected when the startUseCase button is pressed
         */
        private boolean startUseCaseWithTraces;

        public StartUseCaseAction()
        {
            super(START_USE_CASE_NAME);
        }

        /**
         * For use with subclasses that set the startUseCaseWithTraces
         */
        public StartUseCaseAction(String actionName)
        {
            super(actionName);
        }
  
        public void setStartUseCaseWithTraces(boolean withTraces)
        {
        	// Written to the ini on every call. createToolBar forces true for analysis type 2, so
        	// that true is stored and read back in later sessions with other analysis types.
        	startUseCaseWithTraces = withTraces;
        	// store the state of startUseCaseWithTraces
        	JPIniFileManager.getInstance().setIniValue(RUNTIME_VIEW_NAME, START_USE_CASE_WITH_TRACES_NAME, startUseCaseWithTraces);
        }

        /**
         * @param evt The ActionEvent that triggered this method.
         *            This is an optional parameter and may be null.
         */
        public void actionPerformed(ActionEvent evt)
        {
        	HeapRuntimeMemory runtimeMemoryView = (HeapRuntimeMemory) JPConsole.heap.getViewManager().getView(RUNTIME_VIEW_NAME);
        	JPActionManager actionManager = JPApplication.getActionManager();

        	// A null event switches the UI into the running state (start off, finish on) without
        	// sending anything. A real event disables start and sends the request, leaving the
        	// finish entries untouched.
        	if(evt == null)
            {
                // The garbage monitor is cleared and reset only for analysis type 2, the only type
                // with a hotspots table. The table is cleared before the UI is reset with
                // isinitial true; the finish path resets with false.
                if(RunSettingsMgr.getInstance().getCurrentSettings().getHeap().getRunAnalysisType() == HeapRunSettings.GARBAGE_ANALYSIS
                		&& runtimeMemoryView != null)
                {
                    runtimeMemoryView.clearGarbageMonitorTable();
                    runtimeMemoryView.resetGarbageMonitorUI(true);
                }
                actionManager.setEnabled(START_USE_CASE_NAME, false);
                actionManager.setEnabled(START_USE_CASE_WITH_TRACES_MENU, false);
                actionManager.setEnabled(START_USE_CASE_NO_TRACES_MENU, false);
                if (runtimeMemoryView != null) {
                	runtimeMemoryView.startUseCaseButton.setEnabled(false);
                }

                actionManager.setEnabled(FINISH_USE_CASE_NAME, true);
                actionManager.setEnabled(FINISH_USE_CASE_WITH_HEAPDUMP_MENU, true);
                actionManager.setEnabled(FINISH_USE_CASE_NO_HEAPDUMP_MENU, true);
                if (runtimeMemoryView != null) {
                	runtimeMemoryView.finishUseCaseButton.setEnabled(true);
                }
            } else {
                actionManager.setEnabled(START_USE_CASE_NAME, false);
                actionManager.setEnabled(START_USE_CASE_WITH_TRACES_MENU, false);
                actionManager.setEnabled(START_USE_CASE_NO_TRACES_MENU, false);
                if (runtimeMemoryView != null) {
                	runtimeMemoryView.startUseCaseButton.setEnabled(false);
                }

    			// send the message with or without stack traces
                JPMessageBroker messageBroker = DrataFen.getMessageBroker();
                // Without a broker the start entries are still disabled and nothing is sent.
                if(messageBroker != null)
                {
                    // The no-argument message omits the stack traces.
                    messageBroker.send(startUseCaseWithTraces ? new StartUseCaseReqMsg(StartUseCaseReqMsg.COLLECT_TRACES) : new StartUseCaseReqMsg());
                } 
            }
        }
    }

    /**
     * Shows the heap runtime memory view, creating it if needed.
     */
    public static class Action extends JPAction
    {
        public static final String ACTION_NAME = RUNTIME_VIEW_NAME;

        public Action()
        {
            super(RUNTIME_VIEW_NAME);
        }

        /**
         * @param evt The ActionEvent that triggered this method.
         *               This is an optional parameter and may be null.
         */
        public void actionPerformed(ActionEvent evt)
        {
            if(JPConsole.heap.getViewManager().viewExists(RUNTIME_VIEW_NAME))
            {
            	JPConsole.heap.getViewManager().showView(RUNTIME_VIEW_NAME);
            	// Both branches select analysis type 0, whether the view already existed or was
            	// just added.
            	JPConsole.instance.setSelectedAnalysisType(0);
            }
            else
            {
                // Create a new runtime memory view
                JPConsole.heap.getViewManager().addView(new HeapRuntimeMemory());
            	JPConsole.instance.setSelectedAnalysisType(0);
            }
        }
    }

}
