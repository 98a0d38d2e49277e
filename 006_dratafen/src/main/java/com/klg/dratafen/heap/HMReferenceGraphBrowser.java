/*
 * Displays a heap snapshot's object reference graph as a tabbed view, with a hierarchical graph
 * window on top and a table of the graph's instances below. The constructor wires a graph model,
 * graph, table model and table to one HMHeapModel and a colour metric, and setModel then registers
 * the browser as that model's listener so model and visibility changes refresh the table. Graph
 * selections feed a HeapCurrent object, and current-instance events move the graph selection and
 * the table row, keeping both panes in step. The nested Open actions build a new model from the
 * current heap dump snapshot, create a browser for it, and add it or swap it in for the existing
 * reference graph view. initState and storeState bracket the view's life, and storeState ends in
 * releaseReferences.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.ConsoleMainFrame;
import com.klg.dratafen.FrameInterface;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPColorScheme;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPCurrentEvent;
import com.klg.dratafen.JPCurrentListener;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPToolBar;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Progress;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPSplitterWindow;
import com.klg.dratafen.components.JPToolBarButton;
import com.klg.dratafen.graph.GraphEvent;
import com.klg.dratafen.graph.GraphListener;
import com.klg.dratafen.graph.GraphModel;
import com.klg.dratafen.graph.GraphMouseEvent;
import com.klg.dratafen.graph.GraphMouseListener;
import com.klg.dratafen.graph.GraphWindow;
import com.klg.dratafen.graph.layout.GraphHierLayout;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.ReferenceGraphInstanceTable;
import com.klg.dratafen.heap.table.ReferenceGraphInstanceTableModel;
import com.klg.dratafen.profheap.AssignPackageColoursDialog;
import com.klg.dratafen.profheap.BaseBrowser;
import com.klg.dratafen.profheap.BaseGraphModel;
import com.klg.dratafen.profheap.BaseMetric;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.PackageColourAssignmentsManager;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HMReferenceGraphBrowser extends BaseBrowser
        implements GraphListener,
                   GraphMouseListener,
                   HMHeapModel.Listener,
                   JPCurrentListener,
                   ActionListener,
                   JPTabbedView,
                   InstanceActionIF,
                   JPSourceView.SourceActionListener,
                   HeapNodeRenderingInterface
{
    /**
     * Combo box entries for the colour-by choice; stringToMetric maps index 0 to the package
     * metric, index 1 to the pre/post metric and any other string to no metric.
     */
    protected static final String[]    METRIC_STRINGS = { "RGPackageMetric", "RGPrePostMetric" };
    private static final Logger        GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName());

    /**
     * Holds the instance selected in this view: graph selections write to it, the instance table
     * is built on it, and this browser listens to it between initState and storeState.
     */
    HeapCurrent      currentState;

    protected GraphWindow                   graphWindow;
    protected HMReferenceGraph              graph;
    protected HMReferenceGraphModel         graphModel;
    /**
     * Heap data source taken from the model in the constructor; createToolBar reads it, so it must
     * be set before the tool bar is built. releaseReferences clears it.
     */
    protected HeapDataSource                data;

    protected ReferenceGraphInstanceTable      instanceList;
    protected ReferenceGraphInstanceTableModel tableModel;

    /**
     * Only created when the data source contains a use case; otherwise it stays null and the tool
     * bar has no colour-by control.
     */
    protected JPComboBox             colorByCombo;

    //flag specifying whether or not the package colour dialog should be
    //shown when the view first opens.
    protected boolean                showPackageColourDialog;

    /**
     * Vertical splitter with the graph panel on top and the instance table below; its divider
     * state is read from and written to the ini file.
     */
    public JPSplitterWindow      viewSplitter = null;
    public HeapColorScaleComponent      heapColorScaleComponent;


    /**
     * The metric colouring the nodes, kept in step with the base class's colorMetric by
     * setColorMetric and set to null when colouring is turned off.
     */
    private HMMetric                        hmmetric;
    private JPToolBar                       toolbar;
    /**
     * Selection covering all classes and traces, passed to the instance table and returned by
     * getFilter; it stays null if the snapshot session throws while it is being built.
     */
    private MDSession.Selection             genericAllFilter;

    public static final String   REFERENCE_GRAPH_NAME = "ReferenceGraphBrowser";

    //The instance the current model is based on.
    private static long                 currentModelInstance;
    /**
     * One of the three view constants below, set through an Open action's setCurrentView;
     * OpenAction.isCurrentView compares it to decide whether a request needs a new model.
     */
    private int                         currentView;

    /*
     * Supported views
     */
    public static final String INSTANCE_REF_ACTION_NAME            = "referenceGraphHome";
    public static final String PATH_TO_ROOTS_ACTION_NAME           = "referenceGraphObjectRoots";
    public static final String PATH_BETWEEN_NODES_ACTION_NAME      = "referenceGraphPathBetween";
    /**
     * Each Open action stores its own view kind, so a repeat request for the same kind and the
     * same instance only brings the existing view forward.
     */
    private static final int REFERENCE_REFERRER_VIEW = 0;
    private static final int OBJECT_ROOTS_VIEW       = 1;
    private static final int PATH_BETWEEN_VIEW       = 2;

    /**  This method constructs an instance with the provided model sets up its
     *   graph
     *
     *   @param model            The model used to build this instance.
     */
    public HMReferenceGraphBrowser(HMHeapModel model, HMMetric metric, String metricName)
    {
        // Uses referenceGraph as the base name for the graph and its window.
        this(model, metric, metricName, "referenceGraph");
    }

    public HMReferenceGraphBrowser(HMHeapModel model,
                                   HMMetric metric,
                                   String metricName,
                                   String referenceGraphName)
    {
        // Action registration in the base class comes first, ahead of the tool bar whose buttons
        // are created by action name.
        super(REFERENCE_GRAPH_NAME, "ReferenceGraphPanner");

        registerActions(true);

        // The model is stored here only long enough to reach its data source and build the filter
        // below.
        this.model = model;
        this.data = model.getData();
        try {
            genericAllFilter =
                this.data.getUberFilter
                (
                    HeapConstants.SET_BY_NAME,
                    HeapConstants.ALL,
                    HeapConstants.ALL_CLASS_MATCHER,
                    HeapConstants.ALL_INDIRECT_TRACE_MATCHER
                );
        } catch(MDSnapshotSessionException mdsse) {
            JOptionPane.showMessageDialog
            (
                DrataFen.app.getTopFrame(),
                mdsse.getDeepestKnownMessage(),
                JPResourceManager.getInstance().getTitle("invalidSnapshot"),
                JOptionPane.ERROR_MESSAGE
            );
        }
        // Cleared again so that the final setModel call does not hit its same-model early return,
        // and instead performs the full listener, colour-metric and table wiring.
        this.model = null;
        this.hmmetric = metric;
        // The colour scale component and the metric are linked both ways here; setColorMetric
        // repeats the metric-to-component link whenever the metric changes.
        heapColorScaleComponent = createColorScaleComponent(this, hmmetric);
        hmmetric.setColorScaleComponent(heapColorScaleComponent);

        currentState = new HeapCurrent();
        setLayout(new BorderLayout());

        viewSplitter = new JPSplitterWindow("viewSplitter", JPSplitterWindow.VERTICAL);
        viewSplitter.setOneTouchExpandable(true);
        this.add("Center", viewSplitter);

        // Each makeProgress call advances any progress indicator running while the browser is
        // built, such as the one OpenAction.asyncReadAndShow starts.
        Progress.makeProgress();

        // Create a panel for containing the graph and tool panel
        JPPanel panel = new JPPanel();
        panel.setLayout(new BorderLayout());

        // Hierarchical layout shared by the graph model and the graph; the margin below leaves
        // five pixels on every side.
        GraphLayout gl = new GraphHierLayout();
        gl.setTimeOut(5316);

        gl.setMargin(new Insets(5,5,5,5));
        // Built through an overridable factory so a subclass can supply its own graph model;
        // createGraph needs this model, so it must come first.
        graphModel = createGraphModel(gl);
        graphModel.setSelectionPolicy(GraphModel.SELECT_SINGLE);

        // Lets the action state manager follow the graph model's edge action events.
        graphModel.addActionEdgeListener(actionStateManager);

        graph = createGraph(referenceGraphName, gl, graphModel);
        Progress.makeProgress();

        graphWindow = new GraphWindow(referenceGraphName+"Window", graph);
        panel.add("Center", graphWindow);
        addGraphTools(panel);

        viewSplitter.setTopComponent(panel);

        Progress.makeProgress();

        // Create an instance list to link to it
        tableModel =  new ReferenceGraphInstanceTableModel(data);
        // The table shares the browser's HeapCurrent and the all-instances filter, which may be
        // null if the filter could not be built.
        instanceList   = new ReferenceGraphInstanceTable( tableModel,  currentState, genericAllFilter);
        instanceList.setTableName("ReferenceGraphInstanceTable");

        TableScrollPane table_scroller = new TableScrollPane();
        table_scroller.setViewportView(instanceList);
        table_scroller.addMouseListener(instanceList.getTablePopupMouseListener());

        viewSplitter.setBottomComponent(table_scroller);

        // Gives the table model the same graph model that the graph window displays.
        tableModel.setGraphModel(graphModel);

        Progress.makeProgress();

        // Create the toolbar
        toolbar = createToolBar(REFERENCE_GRAPH_NAME, metricName);
        this.add("North", toolbar);

        Progress.makeProgress();

        // set up other internal structures
        setModel(model, metric);

        Progress.makeProgress();
    }

    /**
     * Overridable factory for the colour scale component, which is bound to this browser and the
     * given metric; it also registers the metric's menu agent with HeapColorScaleComponent.
     */
    protected HeapColorScaleComponent createColorScaleComponent
        (HMReferenceGraphBrowser browser, HMMetric metric)
    {
        HeapColorScaleComponent comp = new HeapColorScaleComponent(this, metric);
        HeapColorScaleComponent.registerMenuAgent(metric);
        return comp;
    }

    /**
     * Overridable factory for the graph, called once from the constructor after the graph model
     * exists; the graph is handed this browser as well.
     */
    protected HMReferenceGraph createGraph
        (String graphName, GraphLayout gl, HMReferenceGraphModel graphModel)
    {
        return new HMReferenceGraph(graphName, gl, graphModel, this);
    }

    /**
     * Overridable factory for the graph model, called before createGraph so the graph can be built
     * on it.
     */
    protected HMReferenceGraphModel createGraphModel(GraphLayout gl)
    {
        return new HMReferenceGraphModel(gl);
    }

    /**
     * Static entry point used by OpenAction.realReadAndShow; it always builds this class, not a
     * subclass.
     */
    static public HMReferenceGraphBrowser createBrowser
        (HMHeapModel model, HMMetric metric, String metricName)
    {
        return new HMReferenceGraphBrowser(model, metric, metricName);
    }

    /**
     * Set the flag indicating if the package colour dialog should be shown
     */
    public void setShowPackageColourDialog(boolean value)
    {
        showPackageColourDialog = value;
    }

    /**
     * Returns true if the package colour dialog should be shown otherwise false.
     */
    public boolean isShowPackageColourDialog()
    {
        return showPackageColourDialog;
    }

    /**
     * create ChangeListener for zoom slider (Swing).
     */
    protected ChangeListener createChangeListener()
    {
        // Maps the zoom slider's integer value to a graph scale factor by dividing by 100, so a
        // slider value of 40 draws the graph at 0.4 of its size and 100 at full size.
        return
            new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    JSlider slider = (JSlider)e.getSource();
                    graph.setScale((double)slider.getValue()/100.0);
                }
            };
    }

    protected void setModel( HMHeapModel model )
    {
        // Defaults to the package metric, the first entry of METRIC_STRINGS.
        setModel(model, stringToMetric(METRIC_STRINGS[0]));
    }

    protected void setModel( HMHeapModel model, HMMetric metric)
    {
        // Passing the model already set is a no-op, which is why the constructor clears the field
        // before calling here.
        if (this.model == model) return;

        // Detaches from the old model first so it stops sending events to this browser.
        if (this.model != null)
            this.model.removeListener2(this);

        super.setModel(model);

        // A null model skips the colour metric, leaving the previous metric in place.
        if (this.model != null)
            setColorMetric(metric);

        // The graph model always receives the new model, even when it is null.
        graphModel.setHeapModel((HMHeapModel)this.model);

        if (this.model != null)
            this.model.addListener2(this);

        Progress.makeProgress();

        // Just to rebuild update views to meet new model.
        modelChanged(this.model);

        Progress.makeProgress();
    }

    /** This method creates the explorer tool bar.
     *
     *  @return	Returns the created tool bar
     */
    protected JPToolBar createToolBar(String name, String selectedItem)
    {
        // Builds a left-aligned tool bar; the colour-by combo only appears for data with a use
        // case, and selectedItem sets its first choice. The remaining buttons are created from
        // action names.
        JPToolBar tb_toolbar = JPToolBar.createToolBar(name);

        tb_toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 1));

        if (data.containsUseCase()) {
            // Add label for "colorby"
            tb_toolbar.add(new JPLabel("RGcolorBy"));

            // Add a colorby selection combo box
            colorByCombo = new JPComboBox("colorBy", METRIC_STRINGS, null);
            colorByCombo.setValue(selectedItem);
            colorByCombo.setEditable(false);
            // Combo changes come back to actionPerformed, which swaps the colour metric.
            colorByCombo.addActionListener(this);
            tb_toolbar.add(colorByCombo);

            // put in a separator
            tb_toolbar.add(new JToolBar.Separator());

        }

        tb_toolbar.add(JPToolBarButton.create("referenceGraphHome"));
        tb_toolbar.add(JPToolBarButton.create("referenceGraphObjectRoots"));

        // Add some more controls
        tb_toolbar.add(new JToolBar.Separator());

        // Uses the overridable panner action name, rgShowPanner in this class.
        tb_toolbar.add(JPToolBarButton.create(getShowPannerActionName()));

        tb_toolbar.add(new JToolBar.Separator());

        tb_toolbar.add(JPToolBarButton.create("showInstanceDetailViewAction"));
        tb_toolbar.add(JPToolBarButton.create("source"));

        return tb_toolbar;
    }

    /**
     * Registers the graph actions with the action state manager in groups: undo actions, actions
     * that need a single selected node, edge actions and others. Every name created here must also
     * appear in removeActions so the application's action manager drops it when the view is
     * released.
     */
    protected void createActions()
    {
        super.createActions();
        BaseGraphModel.UndoHideAction undohide = new BaseGraphModel.UndoHideAction("rgUndoHide");
        actionStateManager.addUndoAction(undohide);

        BaseModel.UndoLastAction undolast = new BaseModel.UndoLastAction("rgUndoLast");
        actionStateManager.addUndoAction(undolast);

        // All of these require a single node selection
        BaseGraphModel.HideNodeAction hidenode = new BaseGraphModel.HideNodeAction("rgHideNode");
        actionStateManager.addNodeSelectAction(hidenode);

        BaseGraphModel.ShowAllChildrenAction showallchildren = new BaseGraphModel.ShowAllChildrenAction("rgShowAllChildren");
        actionStateManager.addNodeSelectAction(showallchildren);

        BaseGraphModel.HideAllChildrenAction hideallchildren = new BaseGraphModel.HideAllChildrenAction("rgHideAllChildren");
        actionStateManager.addNodeSelectAction(hideallchildren);

        BaseGraphModel.ShowAllParentsAction showallparents = new BaseGraphModel.ShowAllParentsAction("rgShowAllParents");
        actionStateManager.addNodeSelectAction(showallparents);

        BaseGraphModel.HideAllParentsAction hideallparents = new BaseGraphModel.HideAllParentsAction("rgHideAllParents");
        actionStateManager.addNodeSelectAction(hideallparents);

        BaseGraphModel.HideSubgraphAction hidesubgraph = new BaseGraphModel.HideSubgraphAction("rgHideSubgraph");
        actionStateManager.addNodeSelectAction(hidesubgraph);

        BaseGraphModel.ShowOnlySubgraphAction showonlysubgraph = new BaseGraphModel.ShowOnlySubgraphAction("rgShowOnlySubgraph");
        actionStateManager.addNodeSelectAction(showonlysubgraph);

        // The none-hide actions
        BaseGraphModel.GotoNextAction next = new BaseGraphModel.GotoNextAction("rgGotoNext");
        actionStateManager.addEdgeAction(next);

        BaseGraphModel.GotoPreviousAction previous = new BaseGraphModel.GotoPreviousAction("rgGotoPrevious");
        actionStateManager.addEdgeAction(previous);

        HMReferenceGraph.ShowBackEdgesToggleAction showbackedges = new HMReferenceGraph.ShowBackEdgesToggleAction("rgShowBackEdgesToggle");
        actionStateManager.addOtherAction(showbackedges);

        HMReferenceGraph.CopyNameAction copyname = new HMReferenceGraph.CopyNameAction("rgCopyName");
        actionStateManager.addNodeSelectAction(copyname);

        BaseGraphModel.RedoLayoutAction redolayout = new BaseGraphModel.RedoLayoutAction("rgRedoLayout");
        actionStateManager.addOtherAction(redolayout);

        BaseGraphModel.RepaintAction repaint = new BaseGraphModel.RepaintAction("rgRepaint");
        actionStateManager.addOtherAction(repaint);
    }

    protected void removeActions()
    {
        // Removes by name from the application's action manager the fifteen actions this class's
        // createActions adds.
        JPActionManager actionmanager = JPApplication.getActionManager();

        actionmanager.removeAction("rgUndoHide");
        actionmanager.removeAction("rgUndoLast");
        actionmanager.removeAction("rgHideNode");
        actionmanager.removeAction("rgShowAllChildren");
        actionmanager.removeAction("rgHideAllChildren");
        actionmanager.removeAction("rgShowAllParents");
        actionmanager.removeAction("rgHideAllParents");
        actionmanager.removeAction("rgHideSubgraph");
        actionmanager.removeAction("rgShowOnlySubgraph");
        actionmanager.removeAction("rgGotoNext");
        actionmanager.removeAction("rgGotoPrevious");
        actionmanager.removeAction("rgShowBackEdgesToggle");
        actionmanager.removeAction("rgCopyName");
        actionmanager.removeAction("rgRedoLayout");
        actionmanager.removeAction("rgRepaint");
    }

    /**
     * Action names for the base browser's colour scale and panner toggles, prefixed rg like the
     * other reference graph actions.
     */
    protected String getShowColorScaleActionName()
    {
        return "rgShowColorScale";
    }

    protected String getHideColorScaleActionName()
    {
        return "rgHideColorScale";
    }

    protected String getShowPannerActionName()
    {
        return "rgShowPanner";
    }


    protected String getHidePannerActionName()
    {
        return "rgHidePanner";
    }


    /**
     * Which of the three view kinds this browser shows; set by the Open action that built it.
     */
    protected int getCurrentView()
    {
        return currentView;
    }
    protected void setCurrentView(int view)
    {
        currentView = view;
    }
    /**
     * Returns the static instance id shared by every reference graph browser, not a value kept per
     * browser.
     */
    protected long getCurrentModelInstance()
    {
        return currentModelInstance;
    }

    /**
     * Reacts to a change of current object: class and list events are ignored, and an instance
     * event becomes the console's current instance, then its node is selected and made visible in
     * the graph and shown in the table. The panner, when present, is called with a null event to
     * make it update.
     */
    public void currentChanged(JPCurrentEvent e)
    {
        if ((e.getIsClass())||(e.isList())){
            return;
        }
        long instance= e.getChangedObjectId();
        JPConsole.heap.setCurrentInstanceID(instance);
        HMHeapNode node = ((HMHeapModel)model).findNode(instance);
        graphModel.selectNode(node);
        graphModel.makeNodeVisible(node);
        if (panner != null)
            panner.adjustmentValueChanged(null);
        instanceList.showInstance(node);
    }

    /**
     * Only events from the browser's own model are handled, and the table is refreshed by handing
     * it the model again. setModel calls this directly after swapping models, so a null model
     * reaches the table as null.
     */
    public void modelChanged(BaseModel model)
    {
        HMHeapModel hmModel = (HMHeapModel)model;
        if (this.model != hmModel)
            return;

        instanceList.setHeapModel(hmModel);
    }

    /**
     * All three visibility callbacks, whatever node lists or repaint flag they receive, reset the
     * table from the model in the same way as modelChanged.
     */
    public void visibilityChanged(BaseModel model, Vector nodeIds)
    {
        HMHeapModel hmModel = (HMHeapModel)model;
        if (this.model != hmModel)
            return;

        instanceList.setHeapModel(hmModel);
    }

    public void visibilityChanged(BaseModel model, Vector nodeIds,
                                  boolean doRepaint)
    {
        HMHeapModel hmModel = (HMHeapModel)model;
        if (this.model != hmModel)
            return;

        instanceList.setHeapModel(hmModel);
    }

    public void visibilityChanged(BaseModel model,
                                  Vector shown,
                                  Vector hidden)
    {
        HMHeapModel hmModel = (HMHeapModel)model;
        if (this.model != hmModel)
            return;

        instanceList.setHeapModel(hmModel);
    }

    /**
     * After a graph state change, only selection changes are handled: each selected node's
     * instance is written to currentState in turn, so with several nodes the last one wins, and an
     * empty selection leaves currentState unchanged.
     */
    public void graphNodeStateChangeEnd(GraphEvent evt)
    {
        switch(evt.getStateChange()){
          case 0: // selection changed
            Vector selNodes = (Vector)evt.getTarget();
            int selCount =  selNodes.size();
            if (selCount == 0)
                break;
            for (int nodeIndex = 0; nodeIndex < selCount; nodeIndex++){
                HMHeapNode node = (HMHeapNode)selNodes.elementAt(nodeIndex);
                currentState.setInstance(node.getInstance());
            }
            break;

          default:
            break;
        }
    }

    /**
     * While the mouse is over a node, highlights the colour scale entry for that node's instance;
     * edges and other objects are ignored, and so is every object when no colour metric is set.
     */
    public void graphObjectEntered(GraphMouseEvent gme)
    {
        Object graphObject = gme.getObject();
        if (graphObject == null || colorMetric == null)
            return;

        if (graphObject instanceof GraphLayout.Node)// node, so color scale with appropriate data
        {
            HMHeapNode node = (HMHeapNode)((GraphLayout.Node)graphObject).getModelNode();

            // The metric finds the scale index from the instance id wrapped as a data id.
            long iid = node.getInstance();
            BaseDataIDWrapper did = new BaseDataIDWrapper(iid);
            int index = colorMetric.getScaleIndex(did);

            heapColorScaleComponent.setHilite(index);
        }
    }

    /**
     * Clears any highlight on leaving an object, whether or not one was set.
     */
    public void graphObjectExited(GraphMouseEvent gme)
    {
        heapColorScaleComponent.clearHilite();
    }

    /**
     * Repaints the graph and, if open, the panner so the nodes pick up the new scale colours.
     */
    public void colorScaleChanged()
    {
        graph.doRepaint();
        if (panner != null)
            panner.doRepaint();
    }

    /** Set the colour metric to be used by this view.  Supply null for colourMetric
     *  if you wish to not colour the nodes in the view.  In this case the internal
     *  representation will be set to null and the color scale component will still
     *  be visible but empty.
     */
    protected void setColorMetric(BaseMetric colourMetric)
    {
        // colorMetric is the base class field, while hmmetric holds the same object typed as
        // HMMetric, and both are cleared together. When a metric is set, the colour scale
        // component is told about it and every node's contents are flagged as changed so the nodes
        // redraw in the new colours; the graphModel check covers calls made before a graph model
        // exists.
        this.colorMetric = colourMetric;
        if(colourMetric == null)
        {
            hmmetric = null;
            return;
        }
        hmmetric = (HMMetric)colourMetric;
        hmmetric.setColorScaleComponent(heapColorScaleComponent);
        heapColorScaleComponent.colorMetricUpdated((HMMetric)colourMetric);

        if (graphModel != null)
            graphModel.allNodesContentsChanged();
    }

    /**
     * Builds the tool strip shown with the graph: the colour scale fills the centre and a labelled
     * zoom slider sits to the east. The slider's preferred width is fixed at 105 pixels while its
     * height is kept, and its changes go through createChangeListener.
     */
    protected JPPanel createGraphTools()
    {
        JPPanel graphTools = new JPPanel("toolPanel");
        graphTools.setLayout(new BorderLayout(3, 1));
        graphTools.add("Center", heapColorScaleComponent);

        JPPanel scalePanel = new JPPanel();
        scalePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 2));
        scalePanel.add(new JPLabel("graphScaleLabel"));

        slider = new BaseBrowserSlider(10,100,100);
        slider.setLabelTable(null);
        slider.setPaintLabels(true);
        Dimension pref = slider.getPreferredSize();
        pref.width = 105;
        slider.setPreferredSize(pref);
        slider.addChangeListener(createChangeListener());
        scalePanel.add(slider);
        graphTools.add("East", scalePanel);

        return graphTools;
    }

    /**
     * The colour scale sits inside the tool panel, so its grandparent is the container holding
     * that panel; null means the tool panel is not attached anywhere.
     */
    protected Container graphToolParent()
    {
        Container parent = heapColorScaleComponent.getParent();
        if (parent!= null)
            return parent.getParent();
        return null;
    }

    /**
     * Toggles the tool panel: when it is detached it is added back to graphPanel, and when it is
     * attached it is removed from its container. hideColorScaleLabel is set to match, and
     * setColorScaleLabel then updates the label.
     */
    protected void hideColorScale()
    {
        Container parent = graphToolParent();

        if (parent == null) {
            addGraphTools(graphPanel);
            if (graphPanel != null) {
                graphPanel.validate();
                hideColorScaleLabel=true;
            }
        } else {
            // child is the tool panel holding the colour scale, so the zoom slider is removed
            // along with it.
            Container child = heapColorScaleComponent.getParent();
            parent.remove(child);
            parent.validate();
            hideColorScaleLabel=false;
        }
        setColorScaleLabel();
    }

    /**
     * Delegates to the current metric, which must not be null when this is called.
     */
    public JPColorScheme getColorScheme()
    {
        return hmmetric.getColorScheme();
    }

    /**
     * Handles the colour-by combo. The wait cursor is reset in the finally block, so it is cleared
     * even if saving or creating the metric throws.
     */
    public void actionPerformed(ActionEvent evt)
    {
        Object src = evt.getSource();
        String cmd = evt.getActionCommand();

        try
        {
            JPConsole.instance.setWaitCursor(true);

            // Events from any other source do nothing beyond toggling the wait cursor.
            if (src == colorByCombo)
            {
                //write the colourby metric to the ini file for the version
                //about to be discarded.
                hmmetric.writeIni(getName());

                //create a new metric and update the colour scale component
                HMMetric newMetric = stringToMetric(cmd);
                // An unknown command yields a null metric, which turns node colouring off.
                setColorMetric(newMetric);

                //update the menu
                if ( cmd.equals(METRIC_STRINGS[0]) )
                    heapColorScaleComponent.updateMenuColourItem(true);
                else if ( cmd.equals(METRIC_STRINGS[1]) )
                    heapColorScaleComponent.updateMenuColourItem(false);
            }
        }
        finally
        {
            JPConsole.instance.setWaitCursor(false);
        }
   }

    /**
     * Package colouring is keyed by the application name of the console's current snapshot at
     * index 0, and pre/post colouring by this view's name; any other string returns null.
     */
    protected HMMetric stringToMetric(String str)
    {
        HMMetric newMetric = null;

        if ( str.equals(METRIC_STRINGS[0]) ) //package
        {
            Snapshot snapshot = JPConsole.instance.getCurrentSnapshot(0);
            newMetric = new ColourPackageMetric((HMHeapModel)model, snapshot.getAppName());
        }
        else if ( str.equals(METRIC_STRINGS[1]) ) //pre/post
            newMetric = new HeapPrePostMetric((HMHeapModel)model, getName());

        return newMetric;
    }
    // begin InstanceActionIF implementation
    public void showSource()
    {
        // Both source actions delegate to the instance table; enableSource answers false once
        // releaseReferences has cleared the table.
        instanceList.showSource();
    }

    public boolean enableSource()
    {
        return instanceList == null ? false : instanceList.enableSource();
    }
    // end InstanceActionIF implementation

    public HMReferenceGraph getReferenceGraph()
    {
        return graph;
    }

    /**
     * The tab methods below give the view manager this view's fixed location, name, tooltip, title
     * and icon; the name is also the key OpenAction uses to find, replace or add the view.
     */
    public int getTabLocation()
    {
        return TabLocations.REFERENCE_GRAPH_VIEW_LOCATION;
    }

    public String getViewName()
    {
        return REFERENCE_GRAPH_NAME;
    }

    public String getTabTooltip()
    {
        return JPResourceManager.getInstance().getString("ReferenceGraphViewTooltip");
    }

    /**
     * Called when the view opens. Reads the tool, panner and colour-dialog flags from the ini file
     * before super.frameOpened runs, then restores the table settings, registers listeners,
     * restores the splitter and font and selects the recorded instance.
     */
    public void initState()
    {
        // With no ini entry the tools default to shown, the panner to hidden and the colour dialog
        // to shown.
        if (!JPIniFileManager.getInstance().getIniBoolean(getName(), "rgShowTools", true))
          hideColorScale = true;

        if (JPIniFileManager.getInstance().getIniBoolean(getName(), getShowPannerActionName(), false)) {
            show_panner = true;
        }

        //determine if the package colour dialog should be shown
        if ( JPIniFileManager.getInstance().getIniBoolean(REFERENCE_GRAPH_NAME,
                                                          "showPackageColourDialog",
                                                          true) )
        {
            showPackageColourDialog = true;
        }

        super.frameOpened();
        instanceList.readIni();
        // Graph layout is enabled only if validate leaves the component valid; otherwise it stays
        // off.
        validate();
        if (this.isValid()) {
            graphModel.allowLayout(true);
        }
        // These three registrations are undone, together with the tooltip ones, at the start of
        // storeState.
        graphModel.addGraphListener(this);
        graph.addGraphMouseListener(this);
        currentState.addCurrentListener(this);

        // Register the graph for Tooltips
        ToolTipManager.sharedInstance().registerComponent(graph);
        if (heapColorScaleComponent != null) {
            ToolTipManager.sharedInstance().registerComponent(heapColorScaleComponent);
        }


        viewSplitter.readIni(REFERENCE_GRAPH_NAME);

        // Selects the instance that the Open action recorded in the static currentModelInstance
        // before building this browser.
        HMHeapNode instanceNode = ((HMHeapModel)model).findNode(currentModelInstance);
        instanceList.selectItem(instanceNode, true);

        // 41 is the pre/post colour scheme
        heapColorScaleComponent.updateMenuColourItem(hmmetric.type != 41);

        // Restores the graph font, falling back to the graph's current font when none is stored.
        graph.setFont( JPIniFileManager.getInstance().getIniFont(REFERENCE_GRAPH_NAME,
                                                                 "font",
                                                                 graph.getFont()));
    }

    /**
     * Called when the view closes. Stops layout and removes the listeners added in initState,
     * saves table, tool, panner, splitter, dialog, font and metric settings, then lets the base
     * class close the frame and releases every reference, so nothing in this browser can be used
     * afterwards.
     */
    public void storeState()
    {
        graphModel.allowLayout(false);
        graphModel.removeGraphListener(this);
        graph.removeGraphMouseListener(this);
        currentState.removeCurrentListener(this);
        // Unregister the graph for Tooltips
        ToolTipManager.sharedInstance().unregisterComponent(graph);
        if (heapColorScaleComponent != null) {
            ToolTipManager.sharedInstance().unregisterComponent(heapColorScaleComponent);
        }

        String  inifile = getName();
        instanceList.writeIni();

        // The tools count as shown when the colour scale's tool panel is still attached.
        Container graph_tools = graphToolParent();
        boolean show = (graph_tools != null);
        JPIniFileManager.getInstance().setIniValue(getName(), "rgShowTools", show);

        // The panner counts as shown when a window with the panner's name is open.
        FrameInterface fi = JPApplication.appl.findWindow(pannerName);
        show = (fi != null);
        JPIniFileManager.getInstance().setIniValue(inifile, getShowPannerActionName(), show);

        viewSplitter.writeIni(inifile);

        //store the state of the boolean flag
        JPIniFileManager.getInstance().setIniValue(inifile, "showPackageColourDialog", showPackageColourDialog);

        JPIniFileManager.getInstance().setIniValue(REFERENCE_GRAPH_NAME, "font", graph.getFont());

        // The metric is saved before releaseReferences, which releases it.
        hmmetric.writeIni(inifile);

        super.frameClosed();
        releaseReferences();
    }

    /**
     * Drops the browser's links to data, table, model, metric, tool bar and actions, and detaches
     * the graph from its model, layout, mouse listeners and window before clearing the field. The
     * colour scale component is emptied last; afterwards the graph, model and table fields are
     * null.
     */
    public void releaseReferences()
    {
        data = null;

        if (instanceList != null)
        {
            instanceList.releaseReferences();
            instanceList.releasePopupMenu();
            instanceList = null;
        }

        if (tableModel != null)
        {
            tableModel.releaseReferences();
        }

        // The heap model itself is released too, not just this browser's link to it.
        if (model != null)
            ((HMHeapModel)model).releaseReferences();

        if (hmmetric != null)
            hmmetric.releaseReferences();

        if (toolbar != null)
            toolbar.removeButtonsFromAction();

        removeActions();

        // Detach the graph from its model and layout.
        graph.setGraphModel(null);
        graph.setGraphLayout(null);

        // Unregister the graph from any mouse listeners as well.
        graph.removeMouseListener(graph);
        graph.removeMouseMotionListener(graph);

        // Ditto the window
        graph.setGraphWindow(null);
        graph = null;
        model = null;
        graphModel = null;
        heapColorScaleComponent.setColourMetric(null);
    }


    public String getTabTitle()
    {
        return JPResourceManager.getInstance().getTitle(REFERENCE_GRAPH_NAME);
    }



    public Icon getTabIcon()
    {
        return JPResourceManager.getInstance().getIcon(INSTANCE_REF_ACTION_NAME);
    }

    /**
     * Marks the view as working on snapshots and not on a running process.
     */
    public boolean isSnapshotView()
    {
        return true;
    }

    public boolean isRuntimeView()
    {
        return false;
    }

    // Instance Action implementation
    public int getIdType()
    {
        return INSTANCE_ID;
    }

    /**
     * Always a one-element array holding the console's current instance id, not a value kept by
     * this browser.
     */
    public long[] getIds()
    {
        long[] ids = new long[1];

        ids[0] = JPConsole.heap.getCurrentInstanceID();
        return ids;
    }

    public HeapDataSource getData()
    {
        return data;
    }

    public MDSession.Selection getFilter()
    {
        return genericAllFilter;
    }
    public boolean enableInstanceActions()
    {
        return true;
    }

    /**
     * Opens the reference graph on an explicit set of nodes and edges, which must be passed in
     * through setParameter before the action runs.
     */
    static class OpenPathBetweenAction extends OpenAction
    {
        /**
         * Node and edge id arrays for the next model; they keep their last values until
         * setParameter replaces them.
         */
        private long[] nodes = null;
        private long[] edges = null;

        OpenPathBetweenAction()
        {
            this(PATH_BETWEEN_NODES_ACTION_NAME);
        }

        OpenPathBetweenAction(String name)
        {
            super(name);
        }

        /**
         * Empty, so unlike the other Open actions this one does not follow the selected tab.
         */
        public void selectedTabChanged(JPTabbedView tab)
        {
        }

        public HMHeapModel createModel(JPHeapDumpSnapshot snapshot1)
        {
            return HMHeapModelFactory.makeModelFromNodesAndEdges(snapshot1, nodes, edges);
        }

        /**
         * Each Open action tags the new browser with its own view kind, here the path-between
         * view.
         */
        public void setCurrentView(HMReferenceGraphBrowser browser)
        {
            browser.setCurrentView(PATH_BETWEEN_VIEW);
        }


        /**
         * Expects an Object array whose first two elements are the node and edge id arrays; null,
         * a non-array or an array shorter than two leaves both fields unchanged, and extra
         * elements are ignored. Elements of any other type fail the cast.
         */
        protected void setParameter(Object p)
        {
            if (p != null && p instanceof Object[])
            {
                Object[] params = (Object[])p;
                if (params.length >= 2)
                {
                    nodes = (long[])params[0];
                    edges = (long[])params[1];
                }
            }
        }
    }

    /**
     * Opens the graph that makeObjectRootsModel builds for the console's current instance.
     */
    static class OpenObjectRootsAction extends OpenAction
    {
        OpenObjectRootsAction()
        {
            this(PATH_TO_ROOTS_ACTION_NAME);
        }

        OpenObjectRootsAction(String name)
        {
            super(name);
        }

        public HMHeapModel createModel(JPHeapDumpSnapshot snapshot1)
        {
            return HMHeapModelFactory.makeObjectRootsModel(snapshot1, getCurrentInstance());
        }


       /**
        * Builds a new model only if the roots view is not already showing for the current
        * instance; otherwise isCurrentView has already brought it forward. The instance is
        * recorded first so the new browser selects it in initState.
        */
       public void actionPerformed(ActionEvent ae)
        {
            if (isCurrentView(OBJECT_ROOTS_VIEW))
            {
            }
            else
            {
                currentModelInstance = getCurrentInstance();
                super.actionPerformed(ae);
            }

        }


        public void setCurrentView(HMReferenceGraphBrowser browser)
        {
            browser.setCurrentView(OBJECT_ROOTS_VIEW);
        }

    // Implementation of SelectedViewListener

    public void selectedTabChanged(JPTabbedView tab)
    {
        // Enabled only while the reference graph tab itself is selected; no selected tab disables
        // it.
        if (tab == null)
        {
            setEnabled(false);
        }
        else
        {
            setEnabled(tab.getViewName().equals(REFERENCE_GRAPH_NAME));
        }
    }

    }

    /**
     * Opens the graph that makeHomeModel builds for the console's current instance.
     */
    static class OpenHomeAction extends OpenAction
    {
        OpenHomeAction()
        {
            this(INSTANCE_REF_ACTION_NAME);
        }

        OpenHomeAction(String name)
        {
            super(name);
        }

        public HMHeapModel createModel(JPHeapDumpSnapshot snapshot1)
        {
            return HMHeapModelFactory.makeHomeModel(snapshot1, getCurrentInstance());
        }

        /**
         * Current-instance changes do not affect this action.
         */
        public void currentChanged(JPCurrentEvent ev)
        {
        }

        /**
         * Same pattern as the roots action: a repeat request for this view kind and instance
         * returns early, otherwise the instance is recorded and the base action reads and shows
         * the snapshot.
         */
        public void actionPerformed(ActionEvent ev)
        {
            if (isCurrentView(REFERENCE_REFERRER_VIEW)) {
               return;
            }
            currentModelInstance = getCurrentInstance();
            super.actionPerformed(ev);
        }


        public void setCurrentView(HMReferenceGraphBrowser browser)
        {
             browser.setCurrentView(REFERENCE_REFERRER_VIEW);
        }

        /**
         * Enabled only when the console's current snapshot is a heap dump snapshot that contains a
         * heap dump and the selected tab is the instance detail view or the reference graph; a
         * null tab or any other snapshot disables it.
         */
        public void selectedTabChanged(JPTabbedView tab)
        {
            if (tab == null)
            {
                setEnabled(false);
            }
            else
            {
                Snapshot snapshot1 = JPConsole.heap.getCurrentSnapshot();
                if (!(snapshot1 instanceof JPHeapDumpSnapshot))
                {
                    setEnabled(false);
                    return;
                }

                boolean contains = false;
                if (snapshot1 != null)
                {
                    contains = ((JPHeapDumpSnapshot)snapshot1).getHeapSnapshot().containsHeapDump();
                }

                setEnabled(contains
                           && (tab.getViewName().equals("instanceDetailView")
                               || tab.getViewName().equals(REFERENCE_GRAPH_NAME)));
            }
        }

    }

    /**
     * This inner classes allows an action to be specified for generating a reference graph.
     */
    public static abstract class OpenAction extends JPAction
       implements JPCurrentListener, SelectedViewListener
    {
        /**
         * Every Open action starts disabled and listens for tab selection changes, which the
         * concrete subclass's selectedTabChanged uses to set its enabled state.
         */
        OpenAction(String name)
        {
            super(name);
            setEnabled(false);
            JPConsole.heap.getViewManager().addSelectedListener(this);
        }

        /**
         * Metric name used when no reference graph view exists yet: package colouring.
         */
        protected String defaultMetric()
        {
            return METRIC_STRINGS[0];
        }

        /**
         * True only if a reference graph view exists, shows the requested view kind and was built
         * for the console's current instance, and in that case it also brings that view to the
         * front. Example: after the roots view opened for instance 7, a second roots request for 7
         * returns true, while a home request for 7 returns false and rebuilds.
         */
        protected boolean isCurrentView(int choice)
        {
            if (JPConsole.heap.getViewManager().viewExists(REFERENCE_GRAPH_NAME)) {
                HMReferenceGraphBrowser view = (HMReferenceGraphBrowser)JPConsole.heap.getViewManager().getView(REFERENCE_GRAPH_NAME);
                if (view.getCurrentView() == choice &&
                                    view.getCurrentModelInstance() == getCurrentInstance())
                {
                    // Already showing this view for this instance
                    JPConsole.heap.getViewManager().showView(REFERENCE_GRAPH_NAME);
                    return true;
                }
            }
            return false;
        }

        /**
         * Reads the current heap dump snapshot and shows it in the reference graph.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Returns silently when there is no current snapshot or it is not a heap dump
            // snapshot.
            Snapshot snapshot1 = JPConsole.heap.getCurrentSnapshot();
            if (snapshot1 == null)
            {
                return;
            }

            if (!(snapshot1 instanceof JPHeapDumpSnapshot))
            {
                return;
            }

            asyncReadAndShow(snapshot1);
        }

        /**
         * Calls realReadAndShow directly on the caller's thread between starting and finishing the
         * progress indicator; the finish also runs after an early return for a null model.
         */
        public void asyncReadAndShow(Snapshot snapshot1)
        {
            // paint an hourglass cursor for the duration and show a ProgressIndicator window
            Progress.startProgress(JPResourceManager.getInstance().getLabel("PSReadingHeap"));

            // execute the read & show section
            realReadAndShow(snapshot1);

            // end the hourglass cursor and stop displaying the ProgressIndicator window
            Progress.finishProgress();
        }

        /**
         * Builds the model through the subclass, reuses the existing view's metric or creates a
         * package metric, creates the browser, tags it with its view kind, and replaces the
         * existing reference graph view or adds a new one. It then enables the home and roots
         * actions and may show the package colour dialog.
         */
        public void realReadAndShow(Snapshot snapshot1)
        {
            Progress.newSection("PSCreatingBrowser");

             // Create the graph and metric
            GENERAL_LOG.fine("HMReferenceGraphBrowser: creating model");

            // A null model ends the read with no change to any view.
            HMHeapModel model = createModel((JPHeapDumpSnapshot) snapshot1);
            if(model == null)
                return;

            GENERAL_LOG.fine("HMReferenceGraphBrowser: created model");
            boolean bExists = JPConsole.heap.getViewManager().viewExists(REFERENCE_GRAPH_NAME);
            String metricName = null;
            HMMetric metric = null;
            // An existing view passes its metric object on to the new browser, and the metric's
            // type picks the combo entry, 41 meaning pre/post as in initState.
            if (bExists) {
                metric = ((HMReferenceGraphBrowser) JPConsole.heap.getViewManager().getView(REFERENCE_GRAPH_NAME)).hmmetric;
                metricName = metric.type == 41 ? METRIC_STRINGS[1] : METRIC_STRINGS[0];
            } else {
                metricName = defaultMetric();
                metric = new ColourPackageMetric(model, snapshot1.getAppName());
            }

            HMReferenceGraphBrowser view = null;
            try {
                GENERAL_LOG.fine("HMReferenceGraphBrowser: creating browser");
                Progress.makeProgress();
                view = HMReferenceGraphBrowser.createBrowser(model, metric, metricName);
                // The view kind is set before the view manager sees the browser, so isCurrentView
                // gives the right answer as soon as the view is added.
                setCurrentView(view);
                if (bExists) {
                    JPConsole.heap.getViewManager().replaceView(REFERENCE_GRAPH_NAME, view);
                } else {
                    JPConsole.heap.getViewManager().addView(view);
                }
                Progress.makeProgress();
                GENERAL_LOG.fine("HMReferenceGraphBrowser: added browser");
                Progress.newSection("PSBrowserWindowComingUp" , 20);
                Progress.noUserInteraction();
                // Posts the browser's current instance through its own HeapCurrent.
                view.currentState.postCurrentChangedEvent(new JPCurrentEvent(false, view.currentState.getInstance()) );
            }
            catch (OutOfMemoryError e)
            {
                // Running out of memory while building or adding the browser stops progress,
                // reports it in a dialog and leaves menus and actions unchanged.
                Progress.finishProgress();

                String message = JPResourceManager.getInstance().getLabel("noGraphOutOfMemory");
                String title = JPResourceManager.getInstance().getTitle("noGraphOutOfMemory");
                JOptionPane.showMessageDialog(JPConsole.instance.getTopFrame(), message, title, JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Update the data for the actions menu so dynamic menu item labeling can occur if desired
            view.updateMenuItems();

            JPActionManager actionManager = JPApplication.getActionManager();
            if (actionManager != null) {
                // Both the home and roots actions are enabled once a graph exists.
                JPAction roundTripAction = actionManager.getAction(PATH_TO_ROOTS_ACTION_NAME);
                JPAction homeAction = actionManager.getAction(INSTANCE_REF_ACTION_NAME);
                if (homeAction != null) homeAction.setEnabled(true);
                if (roundTripAction != null) roundTripAction.setEnabled(true);


            }
            Progress.finishProgress();

            //check if the package colour dialog should be shown for a new snapshot
            if ( view.isShowPackageColourDialog() )
            {
                //only shown for the package colourby metric without user assignments
                if ( ((view.hmmetric.getName()).equals("Package")) &&
                      !PackageColourAssignmentsManager.getInstance()
                             .hasUserAssignments() )
                {
                    //get the parent frame & show the dialog
                    FrameInterface tmpFrame = view.getFrame();
                    // The dialog needs a ConsoleMainFrame parent: the view's frame if it is one,
                    // otherwise the frame JPUtil finds for it.
                    ConsoleMainFrame parent = (tmpFrame instanceof ConsoleMainFrame)
                                ? (ConsoleMainFrame)tmpFrame
                                : (ConsoleMainFrame)JPUtil.getFrame(tmpFrame);
                    AssignPackageColoursDialog dlg = new AssignPackageColoursDialog(parent);
                    dlg.setVisible(true);
                }

                // The flag is cleared whether or not the dialog appeared, so the prompt comes at
                // most once per browser; storeState saves this flag to the ini file.
                view.setShowPackageColourDialog(false);
            }
        }

        /**
         * Reads the console-wide current instance id, which isCurrentView compares and the
         * subclasses' createModel builds from.
         */
        public long getCurrentInstance()
        {
            return JPConsole.heap.getCurrentInstanceID();
        }

        /**
         * Current-instance events are ignored; the instance is read when the action runs.
         */
        public void currentChanged(JPCurrentEvent ev)
        {
        }

        /**
         * Subclasses decide which model the snapshot yields and which view kind the new browser
         * records.
         */
        public abstract HMHeapModel createModel(JPHeapDumpSnapshot snapshot1);
        public abstract void setCurrentView(HMReferenceGraphBrowser view);
    }
}
