/*
 * Shows a profiler call graph as one Swing view, with the graph in the top pane of a splitter and
 * a method table in the bottom pane. A single instance is built by createBrowser. initState wires
 * listeners, reads saved settings and draws the default top-N graph, and storeState undoes that
 * wiring, saves settings and clears the singleton. Toolbar controls (spinner, metric combos) and
 * the filter actions feed into setTopNodes and the colour metric, and setTopNodes works by
 * invoking the "cgEditSetTopNodes" action with the node count as its parameter. Selection is
 * mirrored both ways: table selection goes to the graph through valueChanged and selectNode, and
 * graph selection goes to the table through graphNodeStateChangeEnd. The nested action classes
 * open the view, switch snapshots, and keep the include/exclude-threads toggle in step with the
 * snapshot.
 */
package com.klg.dratafen.profiler;

import com.klg.jclass.util.swing.JCGridLayout;
import com.klg.dratafen.FrameInterface;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPColorScale;
import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToggleAction;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.MethodNameDialog;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPButton;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPFontChooser;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPSplitterWindow;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.components.JPToggleButton;
import com.klg.dratafen.components.JPToolBarButton;
import com.klg.dratafen.graph.GraphEvent;
import com.klg.dratafen.graph.GraphListener;
import com.klg.dratafen.graph.GraphMouseEvent;
import com.klg.dratafen.graph.GraphMouseListener;
import com.klg.dratafen.graph.GraphWindow;
import com.klg.dratafen.graph.layout.GraphHierLayout;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.profheap.AssignPackageColoursDialog;
import com.klg.dratafen.profheap.BaseBrowser;
import com.klg.dratafen.profheap.BaseGraphModel;
import com.klg.dratafen.profheap.BaseMetric;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.JPColorScaleComponent;
import com.klg.dratafen.profheap.PackageColourAssignmentsManager;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.table.MethodTableModel;
import com.klg.dratafen.profiler.table.MethodTableNoObjectModel;
import com.raldaro.commonui.table.TableSupport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * One instance receives list selection, graph, combo action, spinner change, undoable-edit, font,
 * method-name, model and colour-assignment events, and each handler tells sources apart by
 * comparing the event source with its own fields.
 */
public class JPCallGraphBrowser extends BaseBrowser
    implements ListSelectionListener, GraphListener,
  ActionListener, UndoableEditListener, GraphMouseListener, JPFontChooser.Listener,
  MethodNameDialog.Listener, JPCallModel.Listener, ChangeListener,
  JPSourceView.SourceActionListener, JPTabbedView,
  PackageColourAssignmentsManager.PackageColourAssignmentListener {

  
  /**
   * The toolbar button is created from this name plus "(S)", and the include, exclude and
   * undoable-edit handlers look the toggle up by this name to set its selected state.
   */
  public static final String INCLUDE_EXCLUDE_THREADS_TOGGLE = "cctThreadToggle";
  
  /**
   * Labels for the top-metric combo when the snapshot has object data, turned into metrics by
   * stringToType; "ShowCumTime" matches none of its branches and so resolves to the default
   * HIER_TIME.
   */
  protected static final String [] SHOW_STRINGS= {
	"ShowCumTime", "ShowCumObjects", "NumExceptionExits"};
	
  /**
   * Same list used when the snapshot has no object data, so no object-based metric can be chosen.
   */
  protected static final String [] SHOW_STRINGS_NO_OBJECT= {
    "ShowCumTime", "NumExceptionExits"};

  /**
   * Labels for the colour combo; apart from "ShowCumTime", which falls to the HIER_TIME default,
   * each label has its own branch in stringToType.
   */
  protected static final String [] COLOR_STRINGS = {
    "ShowCumTime", "MethodTime",
    "ShowCumObjects", "MethodObjects",
    "NumCalls", "AvgCumTime", "AvgMethodTime", 
    "AvgCumObjects", 
    "AvgMethodObjects",
    "NumExceptionExits"};

  /**
   * Colour choices offered when the snapshot carries no object data.
   */
  protected static final String [] COLOR_STRINGS_NO_OBJECT = {
    "ShowCumTime", "MethodTime",
    "NumCalls", "AvgCumTime", "AvgMethodTime",
    "NumExceptionExits"};

  /** minimum value for the spinbox that specifies # of nodes to show */
  protected static final int TOP_VALUE_MINIMUM= 10;
  /** maximum value for the spinbox that specifies # of nodes to show */
  protected static final int TOP_VALUE_MAXIMUM= 80;
  /** incremental step for the spinbox that specifies # of nodes to show */
  protected static final int TOP_VALUE_STEP=     5;
  /** default value for the spinbox that specifies # of nodes to show */
  protected static final int DEFAULT_SHOW_TOP= 20;

  /** suppresses action and change handling while the browser is being set up */
  private static boolean batchUpdate;

  /**
   * Metric that ranks nodes for the top-N view; setSelectMetric passes it to graphModel, and
   * getTopNodes and modelChanged call it directly, so it must be set before either runs (initState
   * does this).
   */
  protected JPMetric          selectMetric;      // model specific (JPCallGraphModel)

  /**
   * Created once in the constructor. modelChanged points it at the current call model and
   * storeState points it at null.
   */
  protected JPCallGraphModel  graphModel;        /** graph specific model */
  protected JPCallGraph       graph;             /** the call graph graphical browser */
  protected GraphWindow       graphWindow;             /** wrapper for graph */
  /**
   * Table of methods in the bottom pane; storeState releases it and sets it to null, which is why
   * setNodeCountStatus and enableSource check for null.
   */
  protected JPMethodList      methodList;
  /**
   * Vertical split with the graph panel on top and the method list below; showGraphView reopens
   * the top pane when it has been collapsed.
   */
  protected JPSplitterWindow  mainSplitter;
  /** the contents of the spin box selecting the top n  */
  protected JSpinner topNumberSpinBox;
  /**
   * Spinner values run from 10 to 80 in steps of 5 and start at 20; initState overrides the start
   * with the saved "topNumber", and the Integer value is what setTopNodes receives.
   */
  protected SpinnerNumberModel topNumberSpinModel;

  /**
   * A change here makes actionPerformed switch selectMetric and then rebuild the top-N graph.
   */
  protected JPComboBox        topMetricCombo;
  /**
   * Its action listener is attached only late in initState, so the colorByCombo.setValue done by
   * the first setSelectMetric call does not reach actionPerformed.
   */
  protected JPComboBox        colorByCombo;
  /**
   * actionPerformed skips the top-N rebuild when this button is the source; the reset itself comes
   * from the "cctReset" action the button is made from.
   */
  protected JPButton          resetButton;
  protected JPToggleButton    threadToggle;

  
  /**
   * Slot 3 shows the node counts from setNodeCountStatus and slot 2 shows the encapsulation level
   * set in initState.
   */
  protected JPStatusBar       statusBar;
  protected JPToolBar toolbar;
  /**
   * Undo, redo and thread filter actions, each of which storeState removes from the filter
   * manager's undoable-edit listeners before clearing the list.
   */
  protected ArrayList cctUndoableActions = new ArrayList();
  
  /**
   * Taken from the snapshot current at construction; every filter action built in
   * createExtraActions shares it, so it must be set before that call.
   */
  private JPCCTFilterManager cctFilterManager;

  // Name of the CallGraph Window
	public static final String CALL_GRAPH_NAME = "CallGraphBrowser";

  /**
   * Set by createBrowser and cleared at the end of storeState, so reopening the view after it
   * closes builds a fresh browser.
   */
  protected static JPCallGraphBrowser singleton= null;

  /**
   * Private so that only createBrowser builds the view. The order matters: the filter manager and
   * graphModel must exist before createExtraActions, and graphPanel before the toolbar is added to
   * it.
   */
  private JPCallGraphBrowser() {
    super(CALL_GRAPH_NAME, "CallGraphPanner");

    // Get the CCT Filter manager of the current snapshot.
    Snapshot snap = JPConsole.instance.getCurrentSnapshot(1, true);
    // The cast assumes a JPCCTSnapshot; OpenAction.actionPerformed checks for that type before it
    // reaches createBrowser.
    cctFilterManager = ((JPCCTSnapshot)snap).getCCTFilterManager();

    // Layout the components.
    setLayout(new BorderLayout());
    mainSplitter= new JPSplitterWindow("callBrowserSplit", JPSplitterWindow.VERTICAL);
    mainSplitter.setOneTouchExpandable(true);
    add(mainSplitter, BorderLayout.CENTER);

    graphPanel= new JPPanel();
    graphPanel.setLayout(new BorderLayout());

    GraphLayout layout;

    // The same layout object goes to both graphModel and graph, so both work on one layout.
    layout= new GraphHierLayout();
    layout.setTimeOut(5316L);
    layout.setMargin(new Insets(5, 5, 5, 5));

    graphModel= new JPCallGraphModel(layout);
    graphModel.setSelectionPolicy(1);
    // Lets the action state manager follow edge selection in the model so it can enable or disable
    // edge actions.
    graphModel.addActionEdgeListener(actionStateManager);

    String name= "callGraph";
    graph= new JPCallGraph(name, layout, graphModel, this);
    // This listener only overrides mouseExited, and does nothing there.
    graph.addMouseListener(new CallGraphMouseListener());    
    graph.createGraphEditActions(actionStateManager);

    // The extra actions are created after graph.createGraphEditActions, so both sets exist before
    // registerActions runs.
    createExtraActions();
    registerActions(true); 

    // Later used by colorScaleChanged, graphObjectEntered and initState, and registered for
    // tooltips.
    colorScaleComponent= new JPColorScaleComponent(this);
    
    graphWindow= new GraphWindow(name + "Window", graph);
    graphPanel.add(graphWindow, BorderLayout.CENTER);

    addGraphTools(graphPanel);

    mainSplitter.setTopComponent(graphPanel);

    MethodTableModel model;
    String id;
    // The table model and its id depend on whether the snapshot has object data, matching the
    // combo label choice in createToolBar.
    if (((JPCCTSnapshot)snap).hasObjectData()) {
      model= new MethodTableModel(null);
      id= "CallGraphMethodList";
    } else {
      model= new MethodTableNoObjectModel(null);
      id= "CallGraphMethodListNoObject";
    }
    
    methodList= new JPMultiMethodList(graphModel, id, model);
    // Table selection drives graph selection through valueChanged; graphNodeStateChangeEnd
    // detaches this listener for a moment to avoid the reverse echo.
    methodList.list.getSelectionModel().addListSelectionListener(this);
    methodList.list.setDefaultSortValues(4,1);

    mainSplitter.setBottomComponent(methodList);

    // This toolbar is part of the browser and its displayed
    // second, the combo boxes etc.
    toolbar = createToolBar("CallGraphBrowser");
    graphPanel.add(toolbar, BorderLayout.NORTH);

    // status bar
    statusBar= new JPStatusBar();
    add(statusBar, BorderLayout.SOUTH);
  }

  
  /**
   * Reuses an existing instance and only sets its model; setModel returns at once when the model
   * is unchanged, so repeated calls do not add duplicate model listeners.
   */
  public static JPCallGraphBrowser createBrowser(JPCallModel model) {
    if (singleton == null) 
      singleton = new JPCallGraphBrowser();
    singleton.setModel(model);
    return singleton;
  }

  /**
   * Returns null before the first createBrowser call and after storeState.
   */
  public static JPCallGraphBrowser getBrowser() {
    return singleton;
  }  
  
  /**
   * Builds the toolbar with the top-N spinner, the two metric combos, the reset button, the thread
   * toggle and a compact filter group. It reads the current snapshot to pick the metric label
   * lists and the toggle's initial state.
   */
  private JPToolBar createToolBar(String name) {
  	JPToolBar toolbar = JPToolBar.createToolBar(name);
  	
  	toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 2));
  	toolbar.setBorder(new BevelBorder(BevelBorder.RAISED));
  	
    //  number to show widget
    String label= "CGtopNumber";
    toolbar.add(new JPLabel(label));
    topNumberSpinModel = new SpinnerNumberModel(DEFAULT_SHOW_TOP, TOP_VALUE_MINIMUM, TOP_VALUE_MAXIMUM, TOP_VALUE_STEP);		
    topNumberSpinBox = new JSpinner(topNumberSpinModel);
    ((JSpinner.DefaultEditor)topNumberSpinBox.getEditor()).getTextField().setFocusable(false);
  	topNumberSpinBox.addChangeListener(this);
		toolbar.add(topNumberSpinBox);

    // metric used to select top x call graph nodes
    JPCCTSnapshot snapshot = (JPCCTSnapshot)JPConsole.instance.getCurrentSnapshot(1, false);
    label= "CGtopMetric";
    toolbar.add(new JPLabel(label));
    topMetricCombo= new JPComboBox("topMetric",
      snapshot.hasObjectData() ? SHOW_STRINGS : SHOW_STRINGS_NO_OBJECT, null);
    topMetricCombo.setEditable(false);
    topMetricCombo.addActionListener(this);
    toolbar.add(topMetricCombo);

    toolbar.add(new JToolBar.Separator());

    // metric used to draw colour of each node
    label= "CGcolorBy";
    toolbar.add(new JPLabel(label));
    // No action listener is added here; initState adds it once setup is done.
    colorByCombo = new JPComboBox("colorBy",
      snapshot.hasObjectData() ? COLOR_STRINGS : COLOR_STRINGS_NO_OBJECT, null);
    colorByCombo.setEditable(false);
    toolbar.add(colorByCombo);

    toolbar.add(new JToolBar.Separator());

    resetButton= (JPButton) (Object) JPToolBarButton.create("cctReset");
    resetButton.setText(JPResourceManager.getInstance().getLabel("cctReset"));
    toolbar.add(resetButton);

    toolbar.add(new JToolBar.Separator());

    threadToggle= (JPToggleButton) (Object) JPToolBarButton.create(INCLUDE_EXCLUDE_THREADS_TOGGLE+"(S)");
    toolbar.add(threadToggle);
    
    JPToggleAction includeExcludeThreadsAction = JPToggleAction.getAction(INCLUDE_EXCLUDE_THREADS_TOGGLE);
    // The toggle starts selected when the snapshot includes threads or when JPSnapshotDiffBrowser
    // says the CCT filter must be disabled for it.
    boolean selected = snapshot.isThreadsIncluded() 
                        || JPSnapshotDiffBrowser.requireDisableCCTFilter(snapshot);
    includeExcludeThreadsAction.setSelected(selected);  
    
    // Differencing snapshots get a disabled thread toggle (its button and menu item), and the
    // include/exclude actions also return early for them.
    includeExcludeThreadsAction.setEnabled(!JPSnapshotDiffBrowser.isDifferencingSnapshot(snapshot));

    //  Combine Isolate and Prune Buttons into a group so they display compactly
    JPPanel filterButtonGroup = new JPPanel();    
    // One row with as many columns as children, so the filter, focus-path, detail and source
    // buttons sit side by side.
    filterButtonGroup.setLayout(new JCGridLayout(1, 0, 1, 1));
    filterButtonGroup.add((JPButton) (Object) JPToolBarButton.create("cctIsolate"));
    filterButtonGroup.add((JPButton) (Object) JPToolBarButton.create("cctPrune"));
    filterButtonGroup.add((JPButton) (Object) JPToolBarButton.create("cctUndo"));
    filterButtonGroup.add((JPButton) (Object) JPToolBarButton.create("cctRedo"));
    filterButtonGroup.add(new JToolBar.Separator());
    filterButtonGroup.add((JPButton) (Object) JPToolBarButton.create("cgEditShowOnlyFocusPath"));
    filterButtonGroup.add(new JToolBar.Separator());
    filterButtonGroup.add(JPToolBarButton.create("methodDetail"));
    filterButtonGroup.add(JPToolBarButton.create("source"));
    toolbar.add(filterButtonGroup);
    
    return toolbar;
  }
  
  /**
   * Listen to the events launched when an action that can 
   * be undone is performed, and keep the thread toggle in
   * step with the current snapshot.
   *  */ 
  public void undoableEditHappened(UndoableEditEvent e){
    JPCCTSnapshot snapshot = (JPCCTSnapshot) JPConsole.instance.getCurrentSnapshot(1, false);
    
    JPToggleAction includeExcludeThreadsAction = JPToggleAction.getAction(INCLUDE_EXCLUDE_THREADS_TOGGLE);
    includeExcludeThreadsAction.setSelected(snapshot.isThreadsIncluded());
  }

  /**
   * The slider value is a percentage; a value of 150 gives a graph scale of 150 / 100.0 = 1.5.
   */
  protected ChangeListener createChangeListener() {
    return new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
  	    JSlider slider= (JSlider) e.getSource();

    	  graph.setScale((double) slider.getValue() / 100.0);
    	}
    };
  }

  /**
   * Builds the filter and navigation actions and registers each with actionStateManager by kind:
   * isolate and prune depend on node selection, goto next and previous on edges, and the rest are
   * "other" actions. Undo, redo, the entry-point action and the include and exclude thread actions
   * are also kept in cctUndoableActions so storeState can detach them.
   */
  protected void createExtraActions() {
    JPCCTFilterManager.IsolateFilterAction isolateAction= new JPCCTFilterManager.IsolateFilterAction(
      "cctIsolate", cctFilterManager, graphModel);
    actionStateManager.addNodeSelectAction(isolateAction);

    JPCCTFilterManager.PruneFilterAction pruneAction= new JPCCTFilterManager.PruneFilterAction(
      "cctPrune", cctFilterManager, graphModel);
    actionStateManager.addNodeSelectAction(pruneAction);

    JPCCTFilterManager.ResetFilterAction resetAction= new JPCCTFilterManager.ResetFilterAction(
      "cctReset", cctFilterManager, graphModel);
    actionStateManager.addOtherAction(resetAction);

    JPCCTFilterManager.UndoFilterAction undoAction= new JPCCTFilterManager.UndoFilterAction(
      "cctUndo", cctFilterManager, graphModel);
    actionStateManager.addOtherAction(undoAction);
    cctUndoableActions.add(undoAction);    
    
    JPCCTFilterManager.RedoFilterAction redoAction= new JPCCTFilterManager.RedoFilterAction(
      "cctRedo", cctFilterManager, graphModel);
    actionStateManager.addOtherAction(redoAction);
    cctUndoableActions.add(redoAction);

     // Single thread/multi thread toggle.
    JPCCTFilterManager.EnableEntryPointFilterAction entryPointAction= new JPCCTFilterManager.EnableEntryPointFilterAction(
      "cctIncludeExcludeThread", cctFilterManager, graphModel);
    actionStateManager.addOtherAction(entryPointAction);
    cctUndoableActions.add(entryPointAction);
    
    // Include this thread.
    JPCCTFilterManager.IncludeThreadAction includeThreadAction= new JPCCTFilterManager.IncludeThreadAction(
      "cctIncludeThread", cctFilterManager, graphModel);
    actionStateManager.addOtherAction(includeThreadAction);
    cctUndoableActions.add(includeThreadAction);

    // Exclude this thread.
    JPCCTFilterManager.ExcludeThreadAction excludeThreadAction= new JPCCTFilterManager.ExcludeThreadAction(
      "cctExcludeThread", cctFilterManager, graphModel);
    actionStateManager.addOtherAction(excludeThreadAction);
    cctUndoableActions.add(excludeThreadAction);
    
    BaseGraphModel.GotoNextAction gotoNextAction= new BaseGraphModel.GotoNextAction("cgGotoNext");
    actionStateManager.addEdgeAction(gotoNextAction);

    BaseGraphModel.GotoPreviousAction gotoPreviousAction= new BaseGraphModel.GotoPreviousAction("cgGotoPrevious");
    actionStateManager.addEdgeAction(gotoPreviousAction);

    BaseGraphModel.RedoLayoutAction redoLayoutAction= new BaseGraphModel.RedoLayoutAction("cgRedoLayout", true);
    actionStateManager.addOtherAction(redoLayoutAction);

    BaseGraphModel.RedoLayoutAction redoLayoutNoCancelAction= new BaseGraphModel.RedoLayoutAction("cgRedoLayoutNoCancel", false);
    actionStateManager.addOtherAction(redoLayoutNoCancelAction);
      
    BaseGraphModel.RepaintAction repaintAction= new BaseGraphModel.RepaintAction("cgRepaint");
    actionStateManager.addOtherAction(repaintAction);

    // Add to undoable edit listener. 
    cctFilterManager.addUndoableEditListener(this);
  }

  /**
   * This and the next three names are supplied to the base browser; the show-panner name doubles
   * as the ini key read in initState and written in storeState.
   */
  protected String getShowColorScaleActionName() {
    return "cgShowColorScale";
  }

  protected String getHideColorScaleActionName() {
    return "cgHideColorScale";
  }

  protected String getShowPannerActionName() {
    return "cgShowPanner";
  }

  protected String getHidePannerActionName() {
    return "cgHidePanner";
  }

	/**
	 * Uses the most recently added selected node; FillInMethodAssignmentAction returns early when
	 * this gives null because nothing is selected.
	 */
	public String getSelectedPackageName()
	{
		if (graphModel.getSelectedNodes().isEmpty()) {
			return null;
		}
		JPCallNode selectedNode = (JPCallNode)graphModel.getSelectedNodes().lastElement();
		return selectedNode.getMethod().getClazz().getPackage();
	}
	

  /**
   * A divider at 10 pixels or less means the graph pane is collapsed. It returns to the last
   * position if that was above 10, otherwise to half height; for example, a divider at 0 with last
   * location 300 goes to 300, and with last location 5 it goes to 0.5.
   */
  public void showGraphView()
  {
    // Let's see if the split pane has merged the graph view.
    if (mainSplitter.getDividerLocation() <= 10) {
      if (mainSplitter.getLastDividerLocation() <= 10)
        mainSplitter.setDividerLocation(0.5);
      else
        mainSplitter.setDividerLocation(mainSplitter.getLastDividerLocation());
    }
  }

  /**
   * Ignores events from any model other than the one shown. Rebinds the table, graph model and
   * metrics to the new model, and skips the colour metric when it is the same object as
   * selectMetric so that object is not rebound twice. Display levels are computed from the colour
   * metric before both metrics are sorted.
   */
  public void modelChanged(BaseModel model) {
    JPCallModel m= (JPCallModel) model;
    if (this.model != m) return;

    methodList.setModel(m);
    graphModel.setCallModel(m);
    graph.baseModelChanged();

    selectMetric.setModel(m);
    if (selectMetric != colorMetric) colorMetric.setModel(m);

    graphModel.calcDisplayLevel(((JPMetric) colorMetric));
    selectMetric.sort();
    ((JPMetric) colorMetric).sort();
    setNodeCountStatus();
  }

  /**
   * Every visibility change overload only refreshes the node count in the status bar, and only for
   * the model being shown.
   */
  public void visibilityChanged(BaseModel model, Vector changedNodes) {
    JPCallModel m= (JPCallModel) model;
    if (this.model != m) return;

    setNodeCountStatus();
  }
  public void visibilityChanged(BaseModel model, Vector changedNodes, boolean changedState) {
    JPCallModel m= (JPCallModel) model;
    if (this.model != m) return;

    setNodeCountStatus();
  }
  public void visibilityChanged(BaseModel model, Vector changedNodes, Vector changedEdges) {
    JPCallModel m= (JPCallModel) model;
    if (this.model != m) return;

    setNodeCountStatus();
  }

  /**
   * Applies the scheme's background colour to the graph panel, then repaints the graph and the
   * panner if one is open.
   */
  public void colorScaleChanged() {
    JPColorScheme colorScheme= colorScaleComponent.getColorScheme();
    graphPanel.setBackground(colorScheme.getColor(JPColorScheme.COLOR_GRAPH_BACKGROUND));
    graph.doRepaint();
    if (panner != null)
      panner.doRepaint();
  }
  
  /**
   * Reloads package colour assignments for the current snapshot's application name before
   * repainting, so new colours show at once.
   */
  public void colourAssignmentsChanged() 
  {
  	Snapshot snapshot = JPConsole.instance.getCurrentSnapshot(1, true);
  	PackageColourAssignmentsManager.getInstance().loadServerGroup(snapshot.getAppName());
  	graph.doRepaint();
  	if (panner != null)
  	  panner.doRepaint();
    }

  /**
   * Moves this browser's listener from the old model to the new one around the base class update;
   * the early return keeps a repeated model from being registered twice.
   */
  protected void setModel(BaseModel m) {
    if (model == m) return;
    if (model != null) model.removeListener(this);

    super.setModel(m);

    if (model != null) model.addListener(this);
  }

  public Font getFontForFontChooser() {
    return graph.getFont(); 
  }
  
  public String getMethodNameTitle() {
    return JPResourceManager.getInstance().getTitle("CallGraphMethodName");
  }

  /**
   * Settings are written to the ini file as soon as they change, not only when the view closes.
   */
  public void setMethodNameValues(int showOption, boolean showSignature, int maxChars) {
    graphModel.setMethodNameValues(showOption, showSignature, maxChars);
    writeIni();
  }

  public int getMethodNameShowOption() {
    return graphModel.getMethodNameShowOption();    
  }
  public boolean getMethodNameShowSignature() {
    return graphModel.getMethodNameShowSignature();
  }
  public int getMethodNameShowMaxChars() {
    return graphModel.getMethodNameMaxChars();
  }

  /**
   * Does nothing until a colour metric exists. Otherwise it lays out, marks every node's contents
   * changed, and re-sorts the table only when asked.
   */
  private void repaintMethodList(boolean doUpdate) {
    if (colorMetric == null) return;
    doLayout();
    graphModel.allNodesContentsChanged();
    if (doUpdate) methodList.list.sort();
  }

  /**
   * Returns early for the metric already in use. It also sets the colour combo to the top-metric
   * label, so choosing a ranking metric makes colouring follow it.
   */
  private void setSelectMetric(JPMetric metric) {
    if (selectMetric == metric) return;
    selectMetric= metric;
    graphModel.setSelectionMetric(selectMetric);
    // make the top/colour combos use the same metric
    colorByCombo.setValue(topMetricCombo.getLabel());
  }

  /**
   * Node and edge classes get the metric through static setters, so every node and edge shares it.
   * When calcDisplayLevel reports a change, the layout is redone through "cgRedoLayoutNoCancel";
   * otherwise only a repaint is needed, and a null metric skips both.
   */
  protected void setColorMetric(BaseMetric metric) {
    super.setColorMetric(metric);

    JPCallNode.setColorMetric(metric);
    JPCallGraphEdge.setColorMetric(metric);
    if (metric != null)
      if (graphModel.calcDisplayLevel(((JPMetric) colorMetric)))
        JPApplication.getActionManager().invokeAction("cgRedoLayoutNoCancel");
      else
        graph.doRepaint();
  }

  /**
   * Stops the navigation manager while the spinner's top-N view is applied, then clears the
   * graph's undo buffer before restarting it.
   */
  public void restoreDefaultGraph() {
    graph.stopNavigationManager();

    setTopNodes(((Integer) topNumberSpinModel.getValue()).intValue());

    graph.clearUndoBuffer();
    graph.startNavigationManager();
  }

  public Vector getTopNodes(int num) {
	return selectMetric.getTopNodes(num);
  }
  
  /**
   * The count is stored as the action's parameter only when positive; for zero or less the action
   * runs with whatever parameter it already holds.
   */
  public void setTopNodes(int num) {
    String actionName= "cgEditSetTopNodes";
    JPActionManager manager;
    manager= JPApplication.getActionManager();
    if (num > 0) manager.setActionParameter(actionName, num);
    manager.invokeAction(actionName);
  }

  /** Displays the nodes currently viewed in the graph, the number of methods listed
   *  and the total nodes recorded in the snapshot.
   **/
  public void setNodeCountStatus() {
    if (getFrame() == null) return;
    String numNodes[] = new String[3];
    numNodes[0]= model ==        null ? "0" : model.getVisibleCounter()+"";
    numNodes[1]= methodList ==   null ? "0" : methodList.getNumMethods()+"";
    numNodes[2]= model ==        null ? "0" : model.nodeCount(false)+"";
    String message= JPResourceManager.getInstance().getMessage("NumNodesStatus", numNodes);
    statusBar.setText3(message);
  }

  /**
   * Maps a combo label to a metric type. Null, "ShowCumTime" and any other unmatched label give
   * HIER_TIME, and "CumTime" gives HIER_TIME through its own branch.
   */
  private int stringToType(String s) {
    int type= JPEnum.HIER_TIME;
    if (s == null) return type;

    if (s.equals("CumTime"))           type= JPEnum.HIER_TIME;
    else if (s.equals("AvgCumTime"))   type= JPEnum.AVG_HIER_TIME;
    else if (s.equals("MethodTime"))   type= JPEnum.SELF_TIME;
    else if (s.equals("AvgMethodTime"))type= JPEnum.AVG_SELF_TIME;
    else if (s.equals("ShowCumObjects")) type= JPEnum.HIER_MEMORY;
    else if (s.equals("AvgCumObjects"))type= JPEnum.AVG_HIER_MEMORY;
    else if (s.equals("MethodObjects"))  type= JPEnum.SELF_MEMORY;
    else if (s.equals("AvgMethodObjects"))type= JPEnum.AVG_SELF_MEMORY;
    else if (s.equals("NumCalls"))     type= JPEnum.CALLS;
  	else if (s.equals("NumExceptionExits")) type = JPEnum.NUM_EXCEPTION_EXITS;

    return type;
  }

  /**
   * Returns the base-metric form for the colour path; stringToMetric below returns the JPMetric
   * form used for top-N ranking.
   */
  BaseMetric stringToBaseMetric(String s) {
    int type= stringToType(s);
    return JPMetric.getBaseMetric((JPCallModel) model, type);
  }

  JPMetric stringToMetric(String s) {
    int type= stringToType(s);
    return JPMetric.getMetric((JPCallModel) model, type);
  }

  /**
   * Ignored while batchUpdate is set, and the wait cursor is always reset in finally. A colour
   * combo change recolours and repaints the table without re-sorting it. Any other source first
   * switches the ranking metric when it is the top-metric combo, then rebuilds the top-N view
   * unless the source is the reset button.
   */
  public void actionPerformed(ActionEvent e) {
    if (batchUpdate) return;

    Object source= e.getSource();
    String actionCmd= e.getActionCommand();

    try {
      JPConsole.instance.setWaitCursor(true);
      if (source == colorByCombo) {
        setColorMetric(stringToBaseMetric(actionCmd));
        repaintMethodList(false);
      } else {
        if (source == topMetricCombo) {
          setSelectMetric(stringToMetric(topMetricCombo.getLabel()));
        }
        if (source != resetButton)
          setTopNodes(((Integer) topNumberSpinModel.getValue()).intValue());
      }
    } finally {
      JPConsole.instance.setWaitCursor(false);
    }
  }

  /** Invoked when the target of the listener has changed its state. */
  public void stateChanged(ChangeEvent e) {
    // Ignored while batchUpdate is set; a spinner change rebuilds the top-N view with the new
    // count, for example going from 20 to 25.
    if (batchUpdate) return;
    if (e.getSource() == topNumberSpinBox) {
    	setTopNodes(((Integer) topNumberSpinModel.getValue()).intValue());
    }
  }
  

  /**
   * Ignores selections still being adjusted and empty selections; with several rows selected, the
   * lowest index is used.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) return;

    ListSelectionModel lsm= (ListSelectionModel) e.getSource();
    if (lsm.isSelectionEmpty()) return;

    selectNode(lsm.getMinSelectionIndex());
  }

  /**
   * The row is a view index and is turned into a model row because the table may be sorted.
   * Nothing happens for -1, with no selected row, or with no node at that row. The graph scrolls
   * only when the node is not already fully visible, and the panner is then brought in step.
   */
  public void selectNode(int row) {
    if (row == -1 || !methodList.isRowSelected()) return;
	row= TableSupport.getUnsortedRow(methodList.list, row);
    JPCallNode node= (JPCallNode)methodList.list.getTableModel().getDataObjectAt(row);
    if (node == null) return;
    graphModel.selectNode(node);
    if (!graph.isNodeFullyVisible(node)) 
      graphModel.makeNodeCenter(node);
    if (panner != null) panner.adjustmentValueChanged(null);
  }

  /**
   * State change 0 carries a Vector of nodes, each shown in the table with this browser's table
   * listener detached, so table selection changes made there do not feed back into valueChanged
   * and move the graph. State change 1 clears the table selection, and other values are ignored.
   */
  public void graphNodeStateChangeEnd(GraphEvent ev) {
    int i;
    switch (ev.getStateChange()) {
      case 0 :
        Vector selected= (Vector) ev.getTarget();
        int size= selected.size();
        if (size == 0) break;
        
        methodList.list.getSelectionModel().removeListSelectionListener(this);
        for (i= 0; i < size; i++) {
          JPCallNode node= (JPCallNode) selected.elementAt(i);
          methodList.showMethodNode(node);
        }
        methodList.list.getSelectionModel().addListSelectionListener(this);
        break;
      case 1 :
        methodList.list.clearSelection();
        break;
    }
  }

  /**
   * Highlights the colour-scale band for the hovered node's or edge's data. It does nothing
   * without a colour metric, and skips edges that have no model edge.
   */
  public void graphObjectEntered(GraphMouseEvent e) {
    Object object = e.getObject();
    if (object == null || colorMetric == null) return;

    if (object instanceof GraphLayout.Node) {
      JPCallNode node= (JPCallNode) ((GraphLayout.Node) object).getModelNode();
      colorScaleComponent.setHilite(colorMetric.getScaleIndex(node.data));
    } else if (object instanceof GraphLayout.Edge) {
      JPCallGraphEdge edge= (JPCallGraphEdge) ((GraphLayout.Edge) object).getModelEdge();
      if (edge != null)
        colorScaleComponent.setHilite(colorMetric.getScaleIndex(edge.data));
    }
  }

  public void graphObjectExited(GraphMouseEvent e) {
    colorScaleComponent.clearHilite();
  }

  /**
   * Makes the node visible, selects and centres it in the graph, then shows it in the table.
   */
  public void showMethodNode(JPCallNode node) {
    graphModel.showNode(node);
    graphModel.selectNode(node);
    graphModel.makeNodeCenter(node);

    methodList.showMethodNode(node);
  }
  
  public void showSource() {
  	// Find the source of the selected method row.
  	methodList.list.showSource();
  }
  
  /**
   * False when the method list or its table is not present, as after storeState.
   */
  public boolean enableSource() {
  	return methodList != null && methodList.list != null ? methodList.list.enableSource() : false;
  }

  public int getTabLocation() {
    return TabLocations.CALL_GRAPH_VIEW_LOCATION;
  }
  
	public String getViewName() {
		return CALL_GRAPH_NAME;
	}
	
	public String getTabTooltip() {
		return JPResourceManager.getInstance().getString("CallGraphBrowserTooltip");
	}

  /**
   * Sets the view up when it opens. Order matters: the spinner value comes from the ini file
   * before the first top-N rebuild, and both metrics are set before modelChanged, which uses them.
   * The graph is laid out only after validation succeeds, and the colour combo listener is
   * attached under batchUpdate. It ends by selecting the first table row.
   */
  public void initState() {
    try {
      JPConsole.instance.setWaitCursor(true);
      JPIniFileManager iniManager= JPIniFileManager.getInstance();
      // Falls back to 20 when no "topNumber" is saved.
      topNumberSpinModel.setValue(iniManager.getIniInt(getName(), "topNumber", DEFAULT_SHOW_TOP));

      PackageColourAssignmentsManager.getInstance().addPackageColourAssignmentListener(this);
      setSelectMetric(stringToMetric(topMetricCombo.getLabel()));
      // Colouring starts from "ShowCumTime", which stringToType resolves to HIER_TIME.
      setColorMetric(stringToMetric("ShowCumTime"));
      Snapshot snapshot = JPConsole.instance.getCurrentSnapshot(1, true);
      PackageColourAssignmentsManager.getInstance().loadServerGroup(snapshot.getAppName());
      modelChanged(model);

      String name= getName();
      // A saved "cgShowTools" of false hides the colour scale; the panner is shown only when its
      // key was saved as true.
      if (!iniManager.getIniBoolean(name, "cgShowTools", true)) hideColorScale= true;
      if (iniManager.getIniBoolean(name, getShowPannerActionName(), false))
        show_panner= true;

      super.frameOpened();
      methodList.frameOpened();

      JPCallNode.setCallGraph(graph);
      JPCallNode.setRenderer(new PerfNodeRenderer());


      // set default view
      setTopNodes(((Integer) topNumberSpinModel.getValue()).intValue());

      validate();
      // Layout is allowed only when validation leaves the component valid.
      if (isValid())
        graphModel.allowLayout(true);

      graphModel.addGraphListener(this);
      graph.addGraphMouseListener(this);
      DrataFen.app.getOptions().getProfilerDisplayDataOptions().addSettingsListener(graph);

      JPColorScale.addScaleListener(colorScaleComponent);
      setNodeCountStatus();
      graph.clearUndoBuffer();  
      graph.startNavigationManager();
      ToolTipManager.sharedInstance().registerComponent(graph);
      if (colorScaleComponent != null) {
        ToolTipManager.sharedInstance().registerComponent(colorScaleComponent);
      }

      mainSplitter.readIni(name);

      // The static flag makes actionPerformed and stateChanged return early while the background
      // and table are refreshed and the colour combo listener is attached.
      batchUpdate= true;
      JPColorScheme colorScheme= colorScaleComponent.getColorScheme();
      graphPanel.setBackground(colorScheme.getColor(JPColorScheme.COLOR_GRAPH_BACKGROUND));
      repaintMethodList(false);
      colorByCombo.addActionListener(this);
      batchUpdate= false;

      graph.setFont(JPIniFileManager.getInstance().getIniFont(name, "font", graph.getFont()));
      graphModel.setMethodNameValues(
        iniManager.getIniInt(name, "showMethodNameOption", getMethodNameShowOption()),
        iniManager.getIniBoolean(name, "showSignature", getMethodNameShowSignature()),
        iniManager.getIniInt(name, "showMaxChars", getMethodNameShowMaxChars()));

      colorScaleComponent.readIni(getName());

      // add encapsulation detail.
      String encapsulation = JPResourceManager.getInstance().getString("EncapsulationLevel");
      
      // Shows the snapshot's minimum encapsulation detail in status slot 2; any other value leaves
      // that slot unchanged.
      switch (((JPCCTSnapshot)snapshot).getProfilerSnapshot().getEncapsulationDetailMinimum()) {
      	case ProfilerConstants.ENC_DETAIL_NONE:
        	statusBar.setText2(encapsulation + ' ' + JPResourceManager.getInstance().getString("ShowEncapsulatedNone"));
      		break;
      	case ProfilerConstants.ENC_DETAIL_GROUPED:   	
        	statusBar.setText2(encapsulation + ' ' + JPResourceManager.getInstance().getString("ShowEncapsulatedGrouped"));
      		break;
      	case ProfilerConstants.ENC_DETAIL_FULL:
        	statusBar.setText2(encapsulation + ' ' + JPResourceManager.getInstance().getString("ShowEncapsulatedFull"));
      		break;
      	default:
      		break;
      }
      // selectNode only acts when the table already has a selected row.
      selectNode(0);

    } finally {
      DrataFen.app.setWaitCursor(false);
    }
  }

  /**
   * Reverses initState. The static node callbacks and renderer are cleared first, listeners and
   * models are detached, the undoable filter actions are unhooked, and then settings are written
   * to the ini file. It ends by releasing the table and clearing the singleton, so this instance
   * should not be used afterwards.
   */
  public void storeState() {
    JPCallNode.setCallGraph(null);
    JPCallNode.setRenderer(null);

    graphModel.allowLayout(false);
    graphModel.removeGraphListener(this);

    graph.setGraphLayout(null);
    graph.removeGraphMouseListener(this);
    DrataFen.app.getOptions().getProfilerDisplayDataOptions().removeSettingsListener(graph);
    JPColorScale.removeScaleListener(colorScaleComponent);
    PackageColourAssignmentsManager.getInstance().removePackageColourAssignmentListener(this);

    methodList.setModel(null);
    graphModel.setCallModel(null);
    graph.baseModelChanged();
    cctFilterManager.removeUndoableEditListener(this);
    for(Iterator i = cctUndoableActions.iterator(); i.hasNext(); ) {    	   
      UndoableEditListener action = (UndoableEditListener)i.next();
      cctFilterManager.removeUndoableEditListener(action);
    }
    cctUndoableActions.clear();
    
    selectMetric.setModel(null);
    colorMetric.setModel(null);

    PerfNodeRenderer.cleanUp();
    ToolTipManager.sharedInstance().unregisterComponent(graph);
    if (colorScaleComponent != null) {
      ToolTipManager.sharedInstance().unregisterComponent(colorScaleComponent);
    }
    super.writeIni();

    JPIniFileManager iniManager= JPIniFileManager.getInstance();
    String name= getName();
    methodList.writeIni(name);

    // object dimensions
    mainSplitter.writeIni(name);

    iniManager.setIniValue(name, "topNumber", ((Integer) topNumberSpinModel.getValue()).intValue());
    iniManager.setIniValue(name, "font", graph.getFont());
    iniManager.setIniValue(name, "showMethodNameOption", getMethodNameShowOption());
    iniManager.setIniValue(name, "showSignature", getMethodNameShowSignature());
    iniManager.setIniValue(name, "showMaxChars", getMethodNameShowMaxChars());

    // Saved as true when the graph tools have a parent, which initState reads back to decide
    // whether to hide the colour scale.
    iniManager.setIniValue(name, "cgShowTools", graphToolParent() != null);
    FrameInterface pannerFrame = JPApplication.appl.findWindow(pannerName);
    // The panner counts as shown when its window can still be found by name.
    iniManager.setIniValue(name, getShowPannerActionName(), pannerFrame != null);

    super.frameClosed();
    methodList.releaseReferences();
    methodList= null;

    toolbar.removeButtonsFromAction();
    
    singleton= null;
  }

	public String getTabTitle() {
		return JPResourceManager.getInstance().getTitle("CallGraphBrowser");
	}
	
	public Icon getTabIcon() {
		return JPResourceManager.getInstance().getIcon("callGraph");
	}
	
	public boolean isSnapshotView() {
		return true;
	}
	
	public boolean isRuntimeView() {
		return false;
	}


  /**
   * Concrete form of OpenAction; with no argument it uses the default "callGraph" name.
   */
  public static class Action extends OpenAction
  {
    Action()
    {}
    Action(String actionName)
    {
      super(actionName);
    }

  }

  /**
   * Opens the package colour dialog with the selected node's package filled in; it uses the
   * singleton, so a browser must exist when this runs.
   */
  public static class FillInMethodAssignmentAction extends BrowserAction
  {
    public FillInMethodAssignmentAction()
    {
      super("fillInMethodAssignmentMenuItem", true);

    }

    public void actionPerformed(ActionEvent e)
    {
      String packageName = singleton.getSelectedPackageName();
      if (packageName == null)
        return;
      AssignPackageColoursDialog dialog = new AssignPackageColoursDialog();
      dialog.pack();
      dialog.setSize(420, 350);
      dialog.addPackage(packageName);
      dialog.setVisible(true);
    }
  }

  /**
   * Enabled only while the current snapshot is a JPCCTSnapshot, rechecked on every tab change
   * through the view manager listener.
   */
  public static abstract class OpenAction extends JPAction implements SelectedViewListener
  {
    
    public static final String ACTION_NAME = "callGraph";
    OpenAction()
    {
      this(ACTION_NAME);
    }
    
    OpenAction(String name)
    {
      super(name);
      JPConsole.prof.getViewManager().addSelectedListener(this);
    }

    /**
     * Returns quietly for other snapshot types. If the view already exists it is only brought
     * forward; otherwise a browser is created, added as a view and has its menu items updated.
     */
    public void actionPerformed(ActionEvent e)
    {
      JPCallGraphBrowser browser = null;
      Snapshot currentSnapshot = JPConsole.instance.getCurrentSnapshot(1, false);
      if (!(currentSnapshot instanceof JPCCTSnapshot)) return;

      JPCCTSnapshot actualSnapshot = (JPCCTSnapshot) currentSnapshot;

      if (JPConsole.prof.getViewManager().viewExists(CALL_GRAPH_NAME)) {
		    JPConsole.prof.getViewManager().showView(CALL_GRAPH_NAME);
		    JPConsole.instance.setSelectedAnalysisType(1);
		    return; //let's not try update it
      } else {
        browser= JPCallGraphBrowser.createBrowser(actualSnapshot.getCallModel());
        JPConsole.prof.getViewManager().addView(browser);
        JPConsole.instance.setSelectedAnalysisType(1);
      }
      if (browser != null) {
          // Make sure that the command can be grayed when appropriate.
          browser.updateMenuItems();
      }
    }

    public void selectedTabChanged(JPTabbedView selectedView)
    {
      // This work callGraphNavigator as well.
      Snapshot snapshot = JPConsole.prof.getCurrentSnapshot();
      // enable the action if the snapshot is not null and of type cct.
      setEnabled(snapshot != null && snapshot instanceof JPCCTSnapshot);
    }
  }

  /**
   * Opens or shows the view, then reopens the graph pane if the splitter has collapsed it.
   */
  public static class NavigatorAction extends Action
  {
    public static final String ACTION_NAME = "callGraphNavigator";
    NavigatorAction()
    {
      super(ACTION_NAME);
    }

    public void actionPerformed(ActionEvent e)
    {
      super.actionPerformed(null);
      if (singleton != null)
      {
        singleton.showGraphView();
      }
    }
  }

  /**
   * When the snapshot selected in the application differs from the current one, it first makes the
   * selected one current, with default windows suppressed so only this view opens. Then it opens
   * the view and reopens the graph pane.
   */
  static class NavigatorOpenSnapshotAction extends Action
  {
    NavigatorOpenSnapshotAction()
    {
      super("callGraphNavigatorSnapshot");
      this.setEnabled(true);
    }

    public void actionPerformed(ActionEvent e)
    {
      Snapshot lastSnapshot = JPConsole.instance.getCurrentSnapshot(1, false);
      Snapshot currentSnapshot = DrataFen.app.getSelectedSnapshot();
      
      if( lastSnapshot != currentSnapshot ) {
      	// Do not let opening one browser open the other.
      	JPConsole.instance.getSnapshotHandler().setDoNotOpenDefaultWindows(true);
				// Bring up current snapshot.
	  		JPConsole.instance.getProgramRunModel().changeCurrentSnapshot(currentSnapshot, 1);
      }
      
      super.actionPerformed(null);
      if (singleton != null)
      {
        singleton.showGraphView();
      }
    }
  }
  
  static class CallGraphMouseListener extends MouseAdapter
  {
    public void mouseExited(MouseEvent me)
    {
      // Ignore event, it causes potential for file opening with corrupted source.
    }
  }
  
  /**
   * Pairs the include and exclude actions under the shared toggle name, starting unselected.
   */
  static class IncludeExcludeThreadsToggleAction extends JPToggleAction {
    IncludeExcludeThreadsToggleAction() {
      super(INCLUDE_EXCLUDE_THREADS_TOGGLE, new IncludeThreadsAction(), new ExcludeThreadsAction(), false);
    }
  }
  	
  
  /**
   * Does nothing for differencing snapshots. It runs "cctIncludeThread" only when threads are not
   * yet included, then marks the toggle selected in either case.
   */
  static class IncludeThreadsAction extends JPAction {
                                                                                                                                                              
  private final static String INCLUDE_THREADS_ACTION = "cctIncludeThreadsToggle";  
  IncludeThreadsAction() {
      super(INCLUDE_THREADS_ACTION);
    }
    
    public void actionPerformed(ActionEvent e) {
      JPCCTSnapshot snapshot = (JPCCTSnapshot) JPConsole.instance.getCurrentSnapshot(1, false);
      if (JPSnapshotDiffBrowser.isDifferencingSnapshot(snapshot)) return;

      if (!snapshot.isThreadsIncluded()) {            
        JPApplication.getActionManager().invokeAction("cctIncludeThread");
      }
          
      JPToggleAction includeExcludeThreadsAction = JPToggleAction.getAction(INCLUDE_EXCLUDE_THREADS_TOGGLE);
      includeExcludeThreadsAction.setSelected(true);
    }
  }

  /**
   * After opening the view it finds the node for methodToShow, selects it and runs
   * "cgEditShowCallerCallee". It is enabled only while the "MethodList" tab is selected.
   */
  public static class OpenAndShowNodeAction extends OpenAction implements SelectedViewListener 
  {
    /**
     * Set by the caller before invoking; -1 means no method, and then the action only opens the
     * view.
     */
    public long methodToShow = -1;

    OpenAndShowNodeAction() 
    {
      super("openGraphAndShowNode");
      setEnabled(false);
      JPConsole.prof.getViewManager().addSelectedListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
      super.actionPerformed(e);
      JPCallGraphBrowser browser = getBrowser();
      if (browser == null || methodToShow == -1)
        return;
      
      JPCallNode node = browser.graphModel.getCallModel().findMethodNode(
		    methodToShow, false);
      if (node != null)
      {
        browser.graphModel.selectNode(node);
        JPApplication.getActionManager().invokeAction("cgEditShowCallerCallee");
      }
    }

    public void selectedTabChanged(JPTabbedView newTab)
    {
      if (newTab == null)
        setEnabled(false);
      else
        setEnabled(newTab.getViewName().equals("MethodList"));
    }
  }

  
    /**
     * Mirror of IncludeThreadsAction: it runs "cctExcludeThread" only while threads are included,
     * then marks the toggle unselected, and does nothing for differencing snapshots.
     */
    static class ExcludeThreadsAction extends JPAction {
                                                                                                                                                              
  private final static String EXCLUDE_THREADS_ACTION = "cctExcludeThreadsToggle";  
  ExcludeThreadsAction() {
      super(EXCLUDE_THREADS_ACTION);
    }
    
    public void actionPerformed(ActionEvent e) {
      JPCCTSnapshot snapshot = (JPCCTSnapshot) JPConsole.instance.getCurrentSnapshot(1, false);
      if (JPSnapshotDiffBrowser.isDifferencingSnapshot(snapshot)) return;

      if (snapshot.isThreadsIncluded()) {              
        JPApplication.getActionManager().invokeAction("cctExcludeThread");
      }
          
    JPToggleAction includeExcludeThreadsAction = JPToggleAction.getAction(INCLUDE_EXCLUDE_THREADS_TOGGLE);
    includeExcludeThreadsAction.setSelected(false);
    }    
  }

}
