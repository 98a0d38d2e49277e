/*
 * Presents a profiler call graph as an interactive view and supplies the node actions that hide or
 * reveal parts of it. Each action finds the node to act on from the current selection and fills
 * its nodesToHide and nodesToShow lists in doEdit, which applies them through the model. The
 * shared actionPerformed then records a JPCallGraphEdit and, while navigation is started, pairs it
 * with a CCT filter in the snapshot's filter manager. Hide actions store the nodes they removed in
 * subGraphDef or superGraphDef so the matching show actions can restore exactly that list.
 * baseModelChanged clears those maps and the navigation history. Two delegate actions pick at call
 * time which concrete action to run.
 */
package com.klg.dratafen.profiler;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPProgress;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.SelectedViewListener;
import com.klg.dratafen.components.JPPopupMenu;
import com.klg.dratafen.graph.GraphEvent;
import com.klg.dratafen.graph.GraphException;
import com.klg.dratafen.graph.GraphModel;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.profheap.BaseBrowser;
import com.klg.dratafen.profheap.BaseGraph;
import com.klg.dratafen.profheap.BaseGraphEdge;
import com.klg.dratafen.profheap.BaseGraphModel;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.BaseNode;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.options.ProfilerDisplayDataOptions;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

public class JPCallGraph extends BaseGraph implements SettingsListener {
  /**
   * Size limit for the navigation UndoManager. It is applied only once, in the constructor, so
   * changing the field later has no effect on the manager already built.
   */
  protected int backForwardLevel = 100;
  /**
   * Holds navigation edits. clearUndoBuffer and baseModelChanged discard them when the history no
   * longer applies.
   */
  protected UndoManager navigationManager;
  /**
   * Broadcasts edits posted through postUndoEvent to the listeners added with
   * addUndoableEditListener.
   */
  protected UndoableEditSupport undoSupport;
  /**
   * Read by GraphEditAction.actionPerformed: an edit is recorded in the CCT filter manager only
   * while this is true.
   */
  protected boolean navigationManagerStarted = false;

  /**
   * Maps a JPCallNode to a cloned Vector of the nodes that HideSubgraphEditAction hid below it.
   * ShowSubgraphEditAction removes the entry and shows that list again.
   */
  protected Map subGraphDef = new HashMap();
  /**
   * Maps a JPCallNode to a cloned Vector of the nodes that ShowOnlySubgraphEditAction hid around
   * it. ShowOtherBranchesEditAction removes the entry and shows that list again.
   */
  protected Map superGraphDef = new HashMap();
  /**
   * Filter manager of the current snapshot, fetched once in the constructor. Every action adds its
   * CCT filter edit here rather than to navigationManager.
   */
  protected JPCCTFilterManager undoManager;

  /*
   * Preferences
   */
  protected int timePrecision;
  /**
   * Cached display settings. settingsChanged compares them with the current options to decide
   * whether a repaint is needed.
   */
  protected int timeUnit;

  /**
   * Scratch list for one paint. drawNonFocusEdges fills it and drawGraph empties it once the focus
   * edges are drawn.
   */
  Vector focusEdges = new Vector(100);

  /**
   * The cast below requires the current snapshot to be a JPCCTSnapshot; any other snapshot type
   * throws ClassCastException while the graph is being built.
   */
  JPCallGraph(String name, GraphLayout graphLayout, JPCallGraphModel graphModel, BaseBrowser browser) {
    super(name, graphLayout, graphModel, browser);

    JPCallNode.setCallGraph(this);
    navigationManager = new UndoManager();
    // Once the limit is reached, UndoManager trims the oldest edits, so at most 100 steps can be
    // navigated back.
    navigationManager.setLimit(backForwardLevel);
    undoSupport = new UndoableEditSupport();

    //get a reference to the cctfilter manager
    undoManager = ((JPCCTSnapshot)JPConsole.instance.getCurrentSnapshot(1, true)).getCCTFilterManager();

    // Initialize the options
    ProfilerDisplayDataOptions options = DrataFen.app.getOptions().getProfilerDisplayDataOptions();
    // Seeding the cache from the options makes the first settingsChanged call repaint only if a
    // value really differs.
    timeUnit = options.getTimeUnit();
    timePrecision = options.getTimePrecision();
  }

   /*
   * SettingsListener
   */
  // Repaint if the time unit or time precision has changed
  public void settingsChanged(SettingsEvent e) {
    // Each setting is compared and updated on its own, but the repaint runs once. For example, if
    // precision goes from 2 to 3 and the unit stays the same, there is one repaint; if nothing
    // differs, there is none.
    ProfilerDisplayDataOptions options = DrataFen.app.getOptions().getProfilerDisplayDataOptions();
    boolean repaint = false;
    if(options.getTimePrecision() != timePrecision) {
      timePrecision = options.getTimePrecision();
      repaint = true;
    }
    if(options.getTimeUnit() != timeUnit) {
      timeUnit = options.getTimeUnit();
      repaint = true;
    }
    if(repaint) doRepaint();
  }

  protected JPPopupMenu createNodePopup() {
    // The popup is built from this graph's name, so clones that share the name get the same kind
    // of menu.
    return JPCallNode.createPopupMenu(getName());
  }

  public void showNodeMenu(MouseEvent event, GraphLayout.Node on) {
    // Layout nodes with no model node get no menu; the event is simply ignored.
    JPCallNode cn = (JPCallNode)on.getModelNode();
    if(cn != null) cn.getPopupMenu(this, on, event).show(this, event.getX(), event.getY());
  }

  public Object clone() throws CloneNotSupportedException {
    // The clone shares this graph's layout, model and browser and copies only the font. Because it
    // goes through the constructor, it gets its own empty navigation and undo support and fetches
    // the filter manager again.
    JPCallGraph grp = new JPCallGraph(getName(), getGraphLayout(), (JPCallGraphModel)getGraphModel(), browser);
    grp.setFont(getFont());
    return grp;
  }

  public UndoManager getNavigationManager() {
    return navigationManager;
  }

  protected void startNavigationManager() {
    // Only switches recording in the CCT filter manager on or off; navigationManager itself is not
    // touched.
    navigationManagerStarted = true;
  }

  protected void stopNavigationManager() {
    navigationManagerStarted = false;
  }

  public void addUndoableEditListener(UndoableEditListener listener) {
    undoSupport.addUndoableEditListener(listener);
  }

  public void postUndoEvent(UndoableEdit edit) {
    undoSupport.postEdit(edit);
  }

  public void clearUndoBuffer() {
    // Discards all edits and then posts a null edit, so registered listeners are notified after
    // the history is emptied.
    navigationManager.discardAllEdits();
    undoSupport.postEdit(null);
  }

  public String getDisplayName() {
    return JPResourceManager.getInstance().getString("CallGraphBrowserTitle");
  }

  /**
   * Every action is registered with asm so it hears about node selection. parentEdits receives
   * ShowTopParents, ShowOnlySubgraph and ShowOtherBranches, and childEdits receives
   * ShowTopChildren, HideSubgraph and ShowSubgraph. Both lists are handed to the delegate actions,
   * which scan them in this order, so the member actions must be created and added first.
   */
  public void createGraphEditActions(BaseBrowser.ActionStateManager asm) {
    Vector parentEdits = new Vector(3);
    Vector childEdits = new Vector(3);
    GraphEditAction gea = new HideNodeEditAction("cgEditHideNode", this);
    asm.addNodeSelectAction(gea);
    gea = new HideChildrenEditAction("cgEditHideAllChildren", this);
    asm.addNodeSelectAction(gea);
    gea = new HideParentsEditAction("cgEditHideAllParents", this);
    asm.addNodeSelectAction(gea);

    gea = new ShowTopParentsEditAction("cgEditShowTopParents", this);
    asm.addNodeSelectAction(gea);
    parentEdits.add(gea);

    gea = new ShowTopChildrenEditAction("cgEditShowTopChildren", this);
    asm.addNodeSelectAction(gea);
    childEdits.add(gea);

    gea = new ShowAllChildrenEditAction("cgEditShowAllChildren", this);
    asm.addNodeSelectAction(gea);
    gea = new ShowAllParentsEditAction("cgEditShowAllParents", this);
    asm.addNodeSelectAction(gea);
    gea = new ShowOnlySubgraphEditAction("cgEditShowOnlySubgraph", this);
    asm.addNodeSelectAction(gea);
    parentEdits.add(gea);

    gea = new ShowOtherBranchesEditAction("cgEditShowOtherBranches", this);
    asm.addNodeSelectAction(gea);
    parentEdits.add(gea);

    gea = new ShowEntireSubgraphEditAction("cgEditShowEntireSubgraph", this);
    asm.addNodeSelectAction(gea);

    gea = new HideSubgraphEditAction("cgEditHideSubgraph", this);
    asm.addNodeSelectAction(gea);
    childEdits.add(gea);

    gea = new ShowSubgraphEditAction("cgEditShowSubgraph", this);
    asm.addNodeSelectAction(gea);
    childEdits.add(gea);

    gea = new ShowOnlyFocusPathEditAction("cgEditShowOnlyFocusPath", this);
    asm.addNodeSelectAction(gea);

    gea = new ShowPathToRootEditAction("cgEditShowPathToRoot", this);
    asm.addNodeSelectAction(gea);

    gea = new FitIntoGraphEditAction("cgEditFitIntoGraph", this);
    asm.addNodeSelectAction(gea);

    gea = new ShowNodeCallerCalleeEditAction("cgEditShowCallerCallee", this);
    asm.addNodeSelectAction(gea);

    // This delegate picks among parentEdits at run time, depending on the selected node's parent
    // state and on any stored supergraph.
    gea = new ShowHideParentsEditAction("cgEditShowHideParents", this, parentEdits);
    asm.addNodeSelectAction(gea);

    // This delegate picks among childEdits at run time, depending on the selected node's child
    // state and on any stored subgraph.
    gea = new ShowHideSubgraphEditAction("cgEditShowHideSubgraph", this, childEdits);
    asm.addNodeSelectAction(gea);

    gea = new SetTopNodesEditAction("cgEditSetTopNodes", this);
    asm.addNodeSelectAction(gea);

    gea = new CopyNameAction("cgCopyName", this);
    asm.addNodeSelectAction(gea);
  }

  protected void doubleClickGraph(MouseEvent e) {
    // Screen coordinates are converted to world coordinates so the preferred location stays right
    // at any scale or scroll position.
    graphLayout.setPreferredLoc(toWorldX(e.getX()), toWorldY(e.getY()), null);
    if (JPCallGraphBrowser.getBrowser() != null) {
      // The slider is reset only when a browser exists; with no browser only the layout location
      // changes.
      JPCallGraphBrowser.getBrowser().setSliderScale(100);
    }
  }

  /**
   * The view stays anchored while scaling: first on the last selected node, otherwise on the
   * source node of the focus edge. The preferred location is set before updateParent and cleared
   * right after, so it affects only this rescale. Thin lines are used at proxy scale and thick
   * lines otherwise.
   */
  public void setScale(double xScale, double yScale) {
    scale.x = xScale;
    scale.y = yScale;
    if (isProxyScale()) {
      setUseThickLines(false);
    } else {
      setUseThickLines(true);
    }
    if (!graphModel.getSelectedNodes().isEmpty()) {
      graphLayout.setPreferredLoc(graphLayout.getLayoutNode((GraphModel.NodeInterface)graphModel.getSelectedNodes().lastElement()), null);
    } else if (((JPCallGraphModel) graphModel).getFocusEdge() != null) {
      graphLayout.setPreferredLoc(graphLayout.getLayoutNode(((JPCallGraphModel) graphModel).getFocusEdge().getFrom()), null);
    }
    updateParent();
    graphLayout.clearPreferredLoc();
    doRepaint();
  }

  /*
   * For node include/exclude changes only repaint
   */
  public void graphNodeStateChangeEnd(GraphEvent e) {
    // State changes 0 and 1 carry a Vector of the affected nodes as their target. An empty Vector
    // causes no repaint. Every other kind of change goes to BaseGraph's handling, which may do
    // more than repaint.
    switch (e.getStateChange()) {

      case 0:
      case 1:
        Vector v = (Vector) e.getTarget();
        if (v.size() > 0) doRepaint();
        break;
      default:
        super.graphNodeStateChangeEnd(e);
    }
  }

  protected void drawGraph(Graphics g, Rectangle visibility) {
    // Edges on the focus path are skipped here and gathered into focusEdges, so they can be drawn
    // afterwards on top of the other edges.
    drawNonFocusEdges(g, graphLayout.getVisibleEdges(visibility), focusEdges);
    drawFocusEdges(g, focusEdges.elements());
    // focusEdges is a field that outlives each paint. Emptying it here stops edges from earlier
    // paints building up and being drawn again.
    focusEdges.removeAllElements();
    // Nodes are drawn last so they cover the ends of every edge.
    drawNodes(g, graphLayout.getVisibleNodes(visibility));
  }

  /**
   * Splits the visible edges in one pass: edges off the focus path are drawn at once and the rest
   * are added to the given vector. If there is no layout it returns without adding anything.
   */
  protected void drawNonFocusEdges(Graphics g, Enumeration edges, Vector focusEdges) {
    if (graphLayout == null) return;
    while (edges.hasMoreElements()) {
      GraphLayout.Edge gle = (GraphLayout.Edge) edges.nextElement();
      if(((BaseGraphEdge)gle.getModelEdge()).isOnFocusPath()) {
        focusEdges.add(gle);
      } else {
        drawEdge(g, gle);
      }
    }
  }

  /**
   * Checks isOnFocusPath again for each edge, so only focus-path edges are drawn even if the
   * enumeration holds others.
   */
  protected void drawFocusEdges(Graphics g, Enumeration edges) {
    if (graphLayout == null) return;
    while (edges.hasMoreElements()) {
      GraphLayout.Edge gle = (GraphLayout.Edge) edges.nextElement();
      if(((BaseGraphEdge)gle.getModelEdge()).isOnFocusPath()) {
        drawEdge(g, gle);
      }
    }
  }

  /**
   * The stored subgraph and supergraph lists and the undo history all refer to nodes of the
   * previous model, so they are all dropped together. The null edit then notifies listeners.
   */
  public void baseModelChanged() {
    navigationManager.discardAllEdits();
    undoSupport.postEdit(null);
    subGraphDef.clear();
    superGraphDef.clear();
  }

  public void putSubgraph(JPCallNode n, Vector v) {
    // A clone is stored because the caller passes the action's nodesToHide, which actionPerformed
    // empties after doEdit. Without the clone the saved list would be empty. A null node is
    // ignored; v must not be null.
    if (n != null) subGraphDef.put(n, v.clone());
  }

  /**
   * Returns and forgets the stored list, so each hidden subgraph can be restored only once.
   * Returns null for a null node or when nothing is stored.
   */
  public Vector removeSubgraph(JPCallNode n) {
    if (n == null) {
      return null;
    }

    return (Vector) subGraphDef.remove(n);
  }

  public boolean hasSubgraph(JPCallNode n) {
    if (n == null) {
      return false;
    }

    // True only while a list stored by putSubgraph has not yet been taken by removeSubgraph or
    // cleared by baseModelChanged.
    return subGraphDef.containsKey(n);
  }

  public void putSupergraph(JPCallNode n, Vector v) {
    // Cloned for the same reason as in putSubgraph: the passed vector is emptied after the action
    // finishes.
    if (n != null) superGraphDef.put(n, v.clone());
  }

  public Vector removeSupergraph(JPCallNode n) {
    if (n == null) {
      return null;
    }

    // One-time retrieval, as in removeSubgraph; returns null when nothing is stored for the node.
    return (Vector) superGraphDef.remove(n);
  }

  public boolean hasSupergraph(JPCallNode n) {
    if (n == null) {
      return false;
    }

    // Used by ShowOtherBranchesEditAction and ShowHideParentsEditAction to tell whether a stored
    // list exists to restore.
    return superGraphDef.containsKey(n);
  }

  /**
   * Save the current state of this panel.
   */
  public void saveState() throws JPAction.StateChangeException {
    // The base state is saved first; then the graph-specific JPCallGraphState is captured from
    // this instance.
    super.saveState();
    savedState = new JPCallGraphState(this, false);
  }

  /**
   * Restore the saved state of this panel.
   */
  public void restoreState() throws JPAction.StateChangeException {
    // The base state is restored before the graph-specific state. A GraphException from either
    // step is turned into JPAction.StateChangeException, the only exception this method declares.
    try {
      super.restoreState();
      savedState.restoreState(this);
    }catch(GraphException gre) {
      throw new JPAction.StateChangeException();
    }
  }

  /**
   * Clear the saved state of this panel.
   */
  public void clearState() {
    // Clears the base state as well as the call-graph snapshot, so a later restoreState needs a
    // new saveState.
    super.clearState();
    savedState = null;
  }

  /***************************************************************************/
  /************************ Static Classes ***********************************/
  /***************************************************************************/
  protected abstract static class GraphEditAction extends JPAction implements BaseModel.SelectedNodeListener, SelectedViewListener {
    /**
     * Shared by all actions built with the same graph; the model and layout are taken from it once
     * in the constructor.
     */
    protected JPCallGraph graph;
    protected JPCallGraphModel model;
    protected GraphLayout layout;
    /**
     * Both lists are reused across calls. actionPerformed empties them before and after doEdit,
     * though a subclass may replace a list with a vector of its own.
     */
    protected Vector nodesToHide;
    protected Vector nodesToShow;
    protected JPCallNode actionNode = null;
    /**
     * When false, the action may run with no selection, and actionNode is then null in doEdit.
     */
    protected boolean requireActionNode = true;
    /**
     * Returned by canBeCancelled. Actions that set it to false report that they cannot be
     * cancelled.
     */
    protected boolean requireLayout = true;
    /**
     * When true and the layout both needs and suits auto layout, a successful edit relayouts the
     * graph and sets the minimum scale.
     */
    protected boolean preferRelayout = false;
    /**
     * Enabled state last worked out from the selection. selectedTabChanged restores it when the
     * call graph tab is selected again.
     */
    protected boolean enable;
    /**
     * Set by doEdit to the filter that describes the edit; it is recorded with the graph edit only
     * while navigation is started.
     */
    protected JPCCTFilter cctFilter;

    GraphEditAction(String name, JPCallGraph graph) {
      super(name);
      // Marks the action to run asynchronously, which is why canBeCancelled matters for these
      // actions.
      async = true;

      this.graph = graph;
      model = (JPCallGraphModel)this.graph.getGraphModel();
      layout = model.getGraphLayout();

      // Registers the model, layout and graph with JPAction as objects to recover if the action
      // fails or is cancelled.
      addRecoverable(model);
      addRecoverable(layout);
      addRecoverable(this.graph);

      setExtraLabel(0, "");
      setEnabled(true);
      // Each action listens for view changes so it can turn itself off when another tab is
      // showing.
      JPConsole.prof.getViewManager().addSelectedListener(this);
    }

    public boolean canBeCancelled() {
      return requireLayout;
    }

    public String getPresentationName() {
      return JPUtil.removeMnemonic(JPResourceManager.getInstance().getMessage(getName(), getExtraLabels()));
    }

    /**
     * Order of steps: empty the lists, find the action node, open a progress section and an edit,
     * run doEdit, then update the selection, relayout if preferred, and record the edit. The lists
     * are emptied again at the end, and the section always finishes.
     */
    public void actionPerformed(ActionEvent e) {
      if (nodesToHide == null) {
        nodesToHide = new Vector();
      } else {
        nodesToHide.removeAllElements();
      }
      if (nodesToShow == null) {
        nodesToShow = new Vector();
      } else {
        nodesToShow.removeAllElements();
      }

      String undo = null;
      // With nothing selected, an action that needs a node returns before any progress section is
      // opened. Otherwise the last selected node is used, and the undo label becomes the
      // presentation name, ": " and the method's short name.
      if (model.getSelectedNodes().isEmpty()) {
        if (requireActionNode == false) {
          actionNode = null;
          undo = getPresentationName();
        } else return;
      } else {
        actionNode = (JPCallNode)model.getSelectedNodes().lastElement();
        undo = getPresentationName() + ": " + actionNode.getMethod().getShortName(false);
      }

      JPProgress.newSection("PSInvokeGraphEditAction");
      // The edit object is created before doEdit changes the model, and it is completed afterwards
      // with the lists that doEdit filled.
      JPCallGraphEdit lge = new JPCallGraphEdit(graph, undo);

      if (doEdit()) {
        // Nothing is recorded when doEdit succeeds but both lists are empty, as happens with
        // CopyNameAction.
        if (!nodesToHide.isEmpty() || !nodesToShow.isEmpty()) {
          // If the edit hid the action node, the selection is cleared and the graph repainted;
          // otherwise the action node stays selected.
          if (actionNode == null || !actionNode.getVisibility()) {
            model.selectNode(null);
            graph.doRepaint();
          } else model.selectNode(actionNode);

          if (preferRelayout && layout.requireLayout() && layout.suitableForAutoLayout()) {
            layout.relayoutGraph();
            graph.setToMinimumScale();
          }
          lge.complete(nodesToHide, nodesToShow);
          // The filter edit wraps the graph edit, so one undo in the filter manager covers both
          // the filter and the visibility change.
          if (graph.navigationManagerStarted) {
            // Record the cct filter together with the graph edit in the cct filter manager
            JPCCTFilterManager.CCTAddFilterEdit fEdit = new JPCCTFilterManager.CCTAddFilterEdit(graph.undoManager, undo, cctFilter, lge);
            graph.undoManager.getUndoManager().addEdit(fEdit);
            graph.undoManager.postUndoEvent(lge);
          }
        }
      }
      // Emptied after use because the vectors live in fields; lists saved through putSubgraph or
      // putSupergraph are clones and are not affected.
      if (nodesToHide != null) {
        nodesToHide.removeAllElements();
      }
      if (nodesToShow != null) {
        nodesToShow.removeAllElements();
      }
      JPProgress.finishSection();
    }

    /**
     * Must fill nodesToHide and nodesToShow, apply them through the model and set cctFilter.
     * Returning false means nothing is recorded.
     */
    protected abstract boolean doEdit();

    /**
     * Default does nothing, so enable keeps its last value until a subclass sets it.
     */
    public void selectedNodeChanged(BaseNode node) {

    }

    /**
     * Called when the selected tab has changed
     */
    public void selectedTabChanged(JPTabbedView v) {
      // A null view means the last tab is closing, so the action turns off and stops listening.
      // Otherwise it is enabled only on the call graph tab, using the state stored in enable.
      if(null == v) { //the last JPTabbedView is being removed
        setEnabled(false);
        JPConsole.prof.getViewManager().removeSelectedListener(this);
        return;
      }
      if (v.getViewName().equals("CallGraphBrowser")) {
        setEnabled(enable);
      } else {
        setEnabled(false);
      }
    }
  }

  /**
   * Needs no selected node and prefers a relayout, because it replaces the whole visible set with
   * the browser's top nodes.
   */
  protected static class SetTopNodesEditAction extends GraphEditAction {
    private final int defaultTopNum = 50;
    protected int topNum = defaultTopNum;

    SetTopNodesEditAction(String name, JPCallGraph graph) {
      super(name, graph);
      requireActionNode = false;
      preferRelayout = true;
    }

    /**
     * Non-Integer parameters keep the current count, and values of zero or less fall back to 50.
     * For example, Integer 0 gives topNum 50 and Integer 20 gives 20. The count is then shown in
     * the label.
     */
    protected void setParameter(Object parameter) {
      if (parameter instanceof Integer) {
        topNum = ((Integer) parameter).intValue();
        if (topNum <= 0) {
          topNum = defaultTopNum;
        }
      }
      setExtraLabel(0, "" + topNum);
    }

    protected boolean doEdit() {

      // Replaces the nodesToShow field with the browser's list of the topNum top nodes.
      nodesToShow = JPCallGraphBrowser.getBrowser().getTopNodes(topNum);

      // always show real root
      nodesToShow.add(model.getCallModel().getRealRoot());
      // leftNodeVector derives nodesToHide from nodesToShow, so the real root added just before is
      // never among the hidden nodes.
      model.leftNodeVector(nodesToShow, nodesToHide);
      cctFilter = JPCCTFilter.createVisibilityShowTopNodesFilter(topNum);
      // topNum goes back to 50 after each run, so a run without a new setParameter call uses the
      // default.
      topNum = defaultTopNum;

      if (nodesToShow == null || nodesToShow.isEmpty()) {
        return false;
      }
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode node) {
      // Ignores the selection: the action works on the whole graph, not on one node.
      setEnabled(true); // Always enabled
    }

    /**
     * Called when the selected tab has changed
     */
    public void selectedTabChanged(JPTabbedView v) {
      // Unlike the base class this ignores enable, because the action is always enabled while the
      // call graph tab is showing.
      if(null == v) { //the last JPTabbedView is being removed
        setEnabled(false);
        JPConsole.prof.getViewManager().removeSelectedListener(this);
        return;
      }
      setEnabled(v.getViewName().equals("CallGraphBrowser"));
    }
  }

  /**
   * Hides the node's absolute subgraph; requireLayout is false, so canBeCancelled reports false.
   */
  protected static class HideNodeEditAction extends GraphEditAction {
    HideNodeEditAction(String name, JPCallGraph graph) {
      super(name, graph);
      requireLayout = false;
    }

    protected boolean doEdit() {
      if (actionNode == null) {
        return false;
      }
      model.collectAbsoluteSubgraphNodes(actionNode, nodesToHide);
      if (nodesToHide == null || nodesToHide.isEmpty()) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityHideNodeFilter(actionNode);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode node) {
      // Enabled only for a selected node that is currently visible, since hidden nodes cannot be
      // hidden again.
      if (node == null || !node.getVisibility()) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
      } else {
        setExtraLabel(0, "");
        setEnabled(true);
        enable = true;
      }
    }
  }

  /**
   * Hides each visible direct child of the action node, skipping any already hidden.
   */
  protected static class HideChildrenEditAction extends GraphEditAction {
    HideChildrenEditAction(String name, JPCallGraph graph) {
      super(name, graph);
      requireLayout = false;
    }

    protected boolean doEdit() {
      Enumeration children = actionNode.childIterator();
      BaseNode tn;
      while (children.hasMoreElements()) {
        tn = (BaseNode) children.nextElement();
        // actionNode != tn skips a node that is its own child, as with a method that calls itself,
        // so the node being acted on stays visible.
        if (model.isNodeHidden(tn) == false && actionNode != tn) nodesToHide.addElement(tn);
      }
      if (nodesToHide == null || nodesToHide.isEmpty()) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityHideChildrenFilter(actionNode);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      if ((n == null) || !n.getVisibility()) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }
      // The label shows how many children the node has, for example 4. The action is disabled for
      // leaf nodes or when the children are already fully collapsed.
      int count = n.childCount();
      if (count == 0) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
      } else {
        setExtraLabel(0, String.valueOf(count));
        setEnabled(model.getNodeChildState(n) != BaseGraphModel.NODE_FULLY_COLLAPSED);
        enable = isEnabled();
      }
    }
  }

  protected static class HideParentsEditAction extends GraphEditAction {
    HideParentsEditAction(String name, JPCallGraph graph) {
      super(name, graph);
      requireLayout = false;
    }
    /**
     * Hides each visible direct parent, skipping any already hidden and the node itself when it is
     * its own parent.
     */
    protected boolean doEdit() {
      Enumeration parents = actionNode.parentIterator();
      BaseNode tn;
      while (parents.hasMoreElements()) {
        tn = (BaseNode) parents.nextElement();
        if (model.isNodeHidden(tn) == false && actionNode != tn) nodesToHide.addElement(tn);
      }
      if (nodesToHide == null || nodesToHide.isEmpty()) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityHideParentsFilter(actionNode);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      if ((n == null) || !n.getVisibility()) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }
      // The label shows the parent count. The action is disabled for nodes with no parents or when
      // the parents are already fully collapsed.
      int count = n.parentCount();
      if (count == 0) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
      } else {
        setExtraLabel(0, String.valueOf(count));
        setEnabled(model.getNodeParentState(n) != BaseGraphModel.NODE_FULLY_COLLAPSED);
        enable = isEnabled();
      }
    }
  }

  protected static class ShowAllChildrenEditAction extends GraphEditAction {
    ShowAllChildrenEditAction(String name, JPCallGraph graph) {
      super(name, graph);
    }

    protected boolean doEdit() {
      // Any stored subgraph list is dropped first, because every child is about to be shown and
      // ShowSubgraph must not later restore an outdated list.
      graph.removeSubgraph(actionNode);
      Enumeration children = actionNode.childIterator();
      BaseNode tn;
      while (children.hasMoreElements()) {
        tn = (BaseNode) children.nextElement();
        if (model.isNodeHidden(tn)) {
          nodesToShow.addElement(tn);
        }
      }
      if (nodesToShow == null || nodesToShow.isEmpty()) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityShowAllChildrenFilter(actionNode);
      // The east margin is preferred so that the newly shown children get room on that side.
      graph.getGraphLayout().setPreferredMargin(GraphLayout.MARGIN_EAST);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      if ((n == null) || !n.getVisibility()) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }

      int count = n.childCount();
      if (count == 0) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
      } else {
        super.selectedNodeChanged(n);
        setExtraLabel(0, String.valueOf(count));
        // Disabled only when the children are already fully expanded; partly collapsed children
        // still leave something to show.
        boolean b = (model.getNodeChildState(n) == BaseGraphModel.NODE_EXPANDED);
        setEnabled(!b);
        enable = !b;
      }
    }
  }

  protected static class ShowAllParentsEditAction extends GraphEditAction {
    ShowAllParentsEditAction(String name, JPCallGraph graph) {
      super(name, graph);
    }

    /**
     * Shows only the hidden direct parents; visible parents are left as they are.
     */
    protected boolean doEdit() {
      Enumeration parents = actionNode.parentIterator();
      BaseNode tn;
      while (parents.hasMoreElements()) {
        tn = (BaseNode) parents.nextElement();
        if (model.isNodeHidden(tn)) nodesToShow.addElement(tn);
      }
      if (nodesToShow == null || nodesToShow.isEmpty()) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityShowAllParentsFilter(actionNode);
      // The west margin is preferred so that the newly shown parents get room on that side.
      graph.getGraphLayout().setPreferredMargin(GraphLayout.MARGIN_WEST);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      if ((n == null) || !n.getVisibility()) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }

      int count = n.parentCount();
      if (count == 0) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
      } else {
        setExtraLabel(0, String.valueOf(count));
        setEnabled(model.getNodeParentState(n) != BaseGraphModel.NODE_EXPANDED);
        enable = isEnabled();
      }
    }
  }

  protected static class ShowTopChildrenEditAction extends GraphEditAction {
    ShowTopChildrenEditAction(String name, JPCallGraph graph) {
      super(name, graph);
    }

    protected boolean doEdit() {
      // Drops any stored subgraph list for the node, as ShowAllChildren does, because the visible
      // children are about to change.
      graph.removeSubgraph(actionNode);
      JPCallNode[] na = model.getTopChildren(actionNode);
      // If every top child is already showing there is nothing to do, so no filter is made and
      // nothing is recorded.
      if (model.isNodesShowing(na)) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityShowTopChildrenFilter(actionNode);
      nodesToShow = new Vector(Arrays.asList(na));
      graph.getGraphLayout().setPreferredMargin(GraphLayout.MARGIN_EAST);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      if ((n == null) || !n.getVisibility()) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }

      int count = n.childCount();
      if (count == 0) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
      } else {
        // The label is capped at 3: a node with 7 children shows "3", and one with 2 shows "2".
        count = Math.min(3, count);
        setExtraLabel(0, "" + count);
        boolean b = model.isShowingTopChildren((JPCallNode) n);
        setEnabled(!b);
        enable = !b;
      }
    }
  }

  protected static class ShowTopParentsEditAction extends GraphEditAction {
    ShowTopParentsEditAction(String name, JPCallGraph graph) {
      super(name, graph);
    }

    protected boolean doEdit() {
      // Returns false when all top parents are already showing, so a repeated request leaves no
      // empty undo step.
      JPCallNode[] na = model.getTopParents(actionNode);
      if (model.isNodesShowing(na)) {
        return false;
      }

      cctFilter = JPCCTFilter.createVisibilityShowTopParentsFilter(actionNode);
      nodesToShow = new Vector(Arrays.asList(na));
      graph.getGraphLayout().setPreferredMargin(GraphLayout.MARGIN_WEST);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      // Calls the base no-op first; enable is still set by the checks that follow.
      super.selectedNodeChanged(n);
      if ((n == null) || !n.getVisibility()) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }

      int count = n.parentCount();
      if (count == 0) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
      } else {
        // The label is capped at 3, as in ShowTopChildren: 5 parents show "3".
        count = Math.min(3, count);
        setExtraLabel(0, "" + count);
        boolean b = model.isShowingTopParents((JPCallNode) n);
        setEnabled(!b);
        enable = !b;
      }
    }
  }

  protected static class ShowEntireSubgraphEditAction extends GraphEditAction {
    ShowEntireSubgraphEditAction(String name, JPCallGraph graph) {
      super(name, graph);
    }

    protected boolean doEdit() {
      // Shows every descendant from collectDescendentNodes. Returns false if the model reports
      // none.
      model.collectDescendentNodes(actionNode, nodesToShow);
      if (nodesToShow == null || nodesToShow.isEmpty()) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityShowEntireSubgraphFilter(actionNode);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      // Available for any visible selected node, whether or not its descendants are already
      // showing.
      if ((n == null) || !n.getVisibility()) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }

      setExtraLabel(0, "");
      setEnabled(true);
      enable = true;
    }
  }

  protected static class ShowPathToRootEditAction extends GraphEditAction {
    ShowPathToRootEditAction(String name, JPCallGraph graph) {
      super(name, graph);
    }

    protected boolean doEdit() {
      // Shows the ancestors that collectAscendentNodes gathers for the action node.
      model.collectAscendentNodes(actionNode, nodesToShow);
      if (nodesToShow == null || nodesToShow.isEmpty()) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityShowPathToRootFilter(actionNode);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      // Disabled for the root node type, which has no path above it to show.
      if ((n == null) || !n.getVisibility() || ((JPCallNode) n).getNodeType() == ProfilerConstants.ROOT_NODE_TYPE) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }

      setExtraLabel(0, "");
      setEnabled(true);
      enable = true;
    }
  }

  protected static class ShowOnlySubgraphEditAction extends GraphEditAction {
    ShowOnlySubgraphEditAction(String name, JPCallGraph graph) {
      super(name, graph);
      requireLayout = false;
    }

    protected boolean doEdit() {
      // Gathers the node's subgraph as the set to keep; if it already covers every model node
      // there is nothing left to hide.
      model.collectSubgraphNodes(actionNode, nodesToShow);
      if (nodesToShow != null && nodesToShow.size() == model.getNodes().size()) {    // this selected node has no others parents
        return false;
      }

      // The remaining nodes become nodesToHide, and nodesToShow is emptied so the model call only
      // hides.
      model.leftNodeVector(nodesToShow, nodesToHide);
      nodesToShow.removeAllElements();
      if (nodesToHide == null || nodesToHide.isEmpty()) {
        return false;
      }

      cctFilter = JPCCTFilter.createVisibilityShowOnlySubgraphFilter(actionNode);
      model.hideAndShowNodes(nodesToHide, nodesToShow);
      // The hidden nodes are saved as this node's supergraph, so ShowOtherBranchesEditAction can
      // bring back exactly them.
      graph.putSupergraph(actionNode, nodesToHide);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      setExtraLabel(0, "");
      if ((n == null) || !n.getVisibility()) {
        setEnabled(false);
        enable = false;
        return;
      }
      if (n.parentCount() == 0) {
        setEnabled(false);
        enable = false;
      } else {
        // Disabled when the node has no parents or its parents are already fully collapsed.
        setEnabled(model.getNodeParentState(n) != BaseGraphModel.NODE_FULLY_COLLAPSED);
        enable = isEnabled();
      }
    }
  }

  protected static class ShowOtherBranchesEditAction extends GraphEditAction {
    ShowOtherBranchesEditAction(String name, JPCallGraph graph) {
      super(name, graph);
    }

    protected boolean doEdit() {
      // Takes the list stored by ShowOnlySubgraphEditAction and removes it from the map, so each
      // saved branch set is restored once.
      nodesToShow = graph.removeSupergraph(actionNode);
      if (nodesToShow == null || nodesToShow.isEmpty()) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityShowOtherBranchesFilter(actionNode);
      graph.getGraphLayout().setPreferredMargin(GraphLayout.MARGIN_WEST);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      setExtraLabel(0, "");
      if ((n == null) || !n.getVisibility()) {
        setEnabled(false);
        enable = false;
        return;
      }
      // Enabled only when the parents are fully collapsed and a supergraph list is stored for this
      // node.
      setEnabled(model.getNodeParentState(n) == BaseGraphModel.NODE_FULLY_COLLAPSED && graph.hasSupergraph((JPCallNode) n));
      enable = isEnabled();
    }
  }

  protected static class HideSubgraphEditAction extends GraphEditAction {
    HideSubgraphEditAction(String name, JPCallGraph graph) {
      super(name, graph);
      requireLayout = false;
    }

    protected boolean doEdit() {
      // The node itself is taken out of the collected subgraph so it stays visible while
      // everything below it is hidden.
      model.collectSubgraphNodes(actionNode, nodesToHide);
      nodesToHide.remove(actionNode);
      if (nodesToHide.isEmpty()) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityHideSubgraphFilter(actionNode);
      model.hideAndShowNodes(nodesToHide, nodesToShow);
      // The hidden nodes are stored as this node's subgraph, so ShowSubgraphEditAction can show
      // exactly them again.
      graph.putSubgraph(actionNode, nodesToHide);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      setExtraLabel(0, "");
      if ((n == null) || !n.getVisibility()) {
        setEnabled(false);
        enable = false;
        return;
      }
      // Disabled for leaf nodes or when the children are already fully collapsed.
      if (n.childCount() == 0) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
      } else {
        setEnabled(model.getNodeChildState(n) != BaseGraphModel.NODE_FULLY_COLLAPSED);
        enable = isEnabled();
      }
    }
  }

  protected static class ShowSubgraphEditAction extends GraphEditAction {
    ShowSubgraphEditAction(String name, JPCallGraph graph) {
      super(name, graph);
    }

    protected boolean doEdit() {
      // Takes the stored subgraph list and removes it from the map; returns false when nothing is
      // stored.
      nodesToShow = graph.removeSubgraph(actionNode);
      if (nodesToShow == null || nodesToShow.isEmpty()) {
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityShowSubgraphFilter(actionNode);
      graph.getGraphLayout().setPreferredMargin(GraphLayout.MARGIN_EAST);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {

      setExtraLabel(0, "");
      if ((n == null) || !n.getVisibility()) {
        setEnabled(false);
        enable = false;
        return;
      }
      // Enabled only while a stored subgraph exists for the visible selected node.
      setEnabled(graph.hasSubgraph((JPCallNode) n));
      enable = isEnabled();
    }
  }

  /**
   * Reduces the graph to the node, its top parents and its top children, with a relayout
   * afterwards.
   */
  protected static class ShowNodeCallerCalleeEditAction extends GraphEditAction {
    ShowNodeCallerCalleeEditAction(String name, JPCallGraph graph) {
      super(name, graph);
      preferRelayout = true;
    }

    protected boolean doEdit() {
      // The action node is always in nodesToShow, so the list is never empty and the edit is
      // always recorded.
      nodesToShow.add(actionNode);
      JPCallNode[] na = model.getTopParents(actionNode);
      int length = na.length;
      for (int i = 0; i < length; ++i) {
        nodesToShow.addElement(na[i]);
      }

      na = model.getTopChildren(actionNode);
      length = na.length;
      for (int i = 0; i < length; ++i) {
        nodesToShow.addElement(na[i]);
      }

      // Every node outside the kept set is hidden, then the node is centered and the graph view is
      // brought to the front.
      model.leftNodeVector(nodesToShow, nodesToHide);
      model.hideAndShowNodes(nodesToHide, nodesToShow);
      graph.makeNodeCenter(actionNode, true);
      JPCallGraphBrowser.getBrowser().showGraphView();
      cctFilter = JPCCTFilter.createVisibilityShowTopParentsChildrenFilter(actionNode);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      // Needs only that the node is included in the CCT; it may be hidden, because the action
      // shows it anyway.
      if ((n == null) || !((JPCallNode) n).isIncludedInCCT()) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }
      setExtraLabel(0, "");
      setEnabled(true);
      enable = true;
    }
  }

  protected static class FitIntoGraphEditAction extends GraphEditAction {
    FitIntoGraphEditAction(String name, JPCallGraph graph) {
      super(name, graph);
    }

    protected boolean doEdit() {
      // Works only on a hidden node; if the node is already visible there is nothing to fit.
      if (actionNode.getVisibility()) {
        return false;
      }
      // Collects the nodes linking the action node to the visible graph, then compacts the list
      // with compactNodeVector before use.
      model.collectPathToGraph(actionNode, nodesToShow);
      model.compactNodeVector(nodesToShow);
      if (nodesToShow == null || nodesToShow.isEmpty()) {
        // The graph view is shown even when there is nothing to add, so the user still lands on
        // the graph.
        JPCallGraphBrowser.getBrowser().showGraphView();
        return false;
      }
      cctFilter = JPCCTFilter.createVisibilityFitIntoGraphFilter(actionNode);
      model.hideAndShowNodes(nodesToHide, nodesToShow);
      graph.makeNodeCenter(actionNode, true);
      JPCallGraphBrowser.getBrowser().showGraphView();
      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      // Enabled only for a hidden node that is included in the CCT, which is the reverse of most
      // actions here.
      if ((n == null) || n.getVisibility() || !((JPCallNode) n).isIncludedInCCT()) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }
      setExtraLabel(0, "");
      setEnabled(true);
      enable = true;
    }
  }

  /**
   * Can run with no selection as long as a focus edge exists; it keeps only the nodes on the focus
   * path.
   */
  protected static class ShowOnlyFocusPathEditAction extends GraphEditAction {
    ShowOnlyFocusPathEditAction(String name, JPCallGraph graph) {
      super(name, graph);
      requireActionNode = false;
      requireLayout = false;
      preferRelayout = true;
    }

    protected boolean doEdit() {
      if (actionNode == null && model.getFocusEdge() == null) return false;
      model.collectNodesOnFocusPath(nodesToShow);
      Vector v = model.getNodes();
      // If the focus path holds at least as many nodes as the model, there is nothing to hide and
      // the action returns false.
      if (nodesToShow != null && nodesToShow.size() >= v.size()) {
        return false;
      }
      // Everything off the path becomes nodesToHide, and nodesToShow is emptied so the edit only
      // hides.
      model.leftNodeVector(nodesToShow, nodesToHide);
      nodesToShow.removeAllElements();

      if (nodesToHide == null || nodesToHide.isEmpty()) {
        return false;
      }

      cctFilter = JPCCTFilter.createVisibilityShowOnlyFocusPathFilter(actionNode);
      model.hideAndShowNodes(nodesToHide, nodesToShow);

      return true;
    }

    public void selectedNodeChanged(BaseNode n) {
      // Disabled only when there is no focus edge and no visible selected node; either one is
      // enough to enable it.
      if (model.getFocusEdge() == null && ((n == null) || !n.getVisibility())) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
        return;
      }
      setExtraLabel(0, "");
      setEnabled(true);
      enable = true;
    }
  }

  protected static class ShowHideSubgraphEditAction extends DelegateEditAction {
    ShowHideSubgraphEditAction(String name, JPCallGraph graph, Collection actions) {
      super(name, graph, actions);
    }

    /**
     * When the children need expansion, a stored subgraph selects ShowSubgraph; otherwise
     * ShowTopChildren is selected. When they need no expansion, HideSubgraph is selected. In the
     * ShowTopChildren case the HideSubgraph test also passes, but ShowTopChildren comes first in
     * the list, so it wins.
     */
    protected GraphEditAction decideRealAction(JPCallNode actionNode) {
      if ((actionNode == null) || !actionNode.getVisibility())
        return null;

      boolean findActionShowSubgraph = false;
      boolean findActionShowTopChildren = false;
      GraphEditAction gea = null;
      if (model.childrenNeedExpansion(actionNode)) {
        if (graph.hasSubgraph(actionNode)) {
          findActionShowSubgraph = true;
        } else {
          findActionShowTopChildren = true;
        }
      }
      // The first matching action in list order is taken, so this choice depends on the order that
      // createGraphEditActions builds.
      for (int i = 0; i < actions.size(); i++) {
        if (findActionShowTopChildren && actions.elementAt(i) instanceof ShowTopChildrenEditAction) {
          gea = (GraphEditAction) actions.elementAt(i);
          break;
        } else if (findActionShowSubgraph && actions.elementAt(i) instanceof ShowSubgraphEditAction) {
          gea = (GraphEditAction) actions.elementAt(i);
          break;
        } else if (!findActionShowSubgraph && actions.elementAt(i) instanceof HideSubgraphEditAction) {
          gea = (GraphEditAction) actions.elementAt(i);
          break;
        }
      }
      return gea;
    }

    /**
     * Called when the selected tab has changed
     */
    public void selectedTabChanged(JPTabbedView v) {
      // Same tab handling as the base class, including giving up listening when the last tab
      // closes.
      if(null == v) { //the last JPTabbedView is being removed
        setEnabled(false);
        JPConsole.prof.getViewManager().removeSelectedListener(this);
        return;
      }
      if (v.getViewName().equals("CallGraphBrowser")) {
        setEnabled(enable);
      } else {
        setEnabled(false);
      }
    }
  }

  protected static class ShowHideParentsEditAction extends DelegateEditAction {
    ShowHideParentsEditAction(String name, JPCallGraph graph, Collection actions) {
      super(name, graph, actions);
    }

    /**
     * When the parents need expansion, a stored supergraph selects ShowOtherBranches; otherwise
     * ShowTopParents is selected. When they need no expansion, ShowOnlySubgraph is selected.
     * ShowTopParents is first in the list, so it wins over ShowOnlySubgraph, which also matches.
     */
    protected GraphEditAction decideRealAction(JPCallNode actionNode) {
      if ((actionNode == null) || !actionNode.getVisibility()) {
        return null;
      }
      boolean findActionOtherBranch = false;
      boolean findActionShowTopParents = false;
      GraphEditAction gea = null;
      if (model.parentsNeedExpansion(actionNode)) {
        if (graph.hasSupergraph(actionNode)) {
          findActionOtherBranch = true;
        } else {
          findActionShowTopParents = true;
        }
      }
      // The first match in list order decides, as in ShowHideSubgraphEditAction.
      for (int i = 0; i < actions.size(); i++) {
        if (findActionShowTopParents && actions.elementAt(i) instanceof ShowTopParentsEditAction) {
          gea = (GraphEditAction) actions.elementAt(i);
          break;
        } else if (findActionOtherBranch && actions.elementAt(i) instanceof ShowOtherBranchesEditAction) {
          gea = (GraphEditAction) actions.elementAt(i);
          break;
        } else if (!findActionOtherBranch && actions.elementAt(i) instanceof ShowOnlySubgraphEditAction) {
          gea = (GraphEditAction) actions.elementAt(i);
          break;
        }
      }
      return gea;
    }

    /**
     * Called when the selected tab has changed
     */
    public void selectedTabChanged(JPTabbedView v) {
      // Tab handling matches ShowHideSubgraphEditAction: enabled only on the call graph tab, using
      // the stored enable state.
      if(null == v) { //the last JPTabbedView is being removed
        setEnabled(false);
        JPConsole.prof.getViewManager().removeSelectedListener(this);
        return;
      }
      if (v.getViewName().equals("CallGraphBrowser")) {
        setEnabled(enable);
      } else {
        setEnabled(false);
      }
    }
  }

  protected static class CopyNameAction extends GraphEditAction implements ClipboardOwner {
    CopyNameAction(String name, JPCallGraph graph) {
      super(name, graph);
    }

    /**
     * Copies the node's copy name to the system clipboard, if both exist. Returns true, but the
     * lists stay empty, so actionPerformed records no undo step.
     */
    protected boolean doEdit() {
      if (actionNode != null) {
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        String name = actionNode.getCopyName();
        if (clip != null && name != null) {
          clip.setContents(new StringSelection(name), this);
        }
      }

      return true;
    }

    /**
     * Nothing is held for the clipboard, so losing ownership needs no cleanup.
     */
    public void lostOwnership(Clipboard cp, Transferable con) {
    }

    public void selectedNodeChanged(BaseNode node) {

      JPCallNode n;
      // Enabled whenever any node is selected, visible or not.
      if (model.getSelectedNodes().isEmpty()) {
        n = null;
      } else {
        n = (JPCallNode)model.getSelectedNodes().lastElement();
      }

      setEnabled(n != null);
      enable = n != null;
    }
  }

  protected abstract static class DelegateEditAction extends GraphEditAction {
    /**
     * The delegate's own copy of the candidate actions, filled once in the constructor, so later
     * changes to the caller's collection have no effect.
     */
    Vector actions = new Vector();

    DelegateEditAction(String name, JPCallGraph graph, Collection actions) {
      super(name, graph);
      this.actions.addAll(actions);
    }

    protected abstract GraphEditAction decideRealAction(JPCallNode actionNode);

    /**
     * Sets actionNode from the current selection as a side effect, then returns the chosen
     * action's name, or an empty string when no action applies.
     */
    public String getPresentationName() {
      if (model.getSelectedNodes().isEmpty()) {
        actionNode = null;
      } else {
        actionNode = (JPCallNode)model.getSelectedNodes().lastElement();
      }

      GraphEditAction gea = decideRealAction(actionNode);
      if (gea == null) {
        return "";
      } else {
        return gea.getPresentationName();
      }
    }

    /**
     * Reports what the chosen action reports, and false when no action applies or a needed
     * selection is missing.
     */
    public boolean canBeCancelled() {
      if (model.getSelectedNodes().isEmpty()) {
        if (requireActionNode == false) {
          actionNode = null;
        } else {
          return false;
        }
      } else {
        actionNode = (JPCallNode)model.getSelectedNodes().lastElement();
      }

      GraphEditAction gea = decideRealAction(actionNode);
      if (gea == null) {
        return false;
      } else {
        return gea.canBeCancelled();
      }
    }

    /**
     * Runs the chosen action's own actionPerformed, which reads the selection again and records
     * its own undo. The delegate's doEdit is not used on this path.
     */
    public void actionPerformed(ActionEvent e) {
      if (model.getSelectedNodes().isEmpty()) {
        if (requireActionNode == false) {
          actionNode = null;
        } else {
          return;
        }
      } else {
        actionNode = (JPCallNode)model.getSelectedNodes().lastElement();
      }

      GraphEditAction gea = decideRealAction(actionNode);
      if (gea != null) {
        gea.actionPerformed(e);
      }

    }

    protected boolean doEdit() {
      // Never called through actionPerformed; it exists only to satisfy the abstract contract.
      return true;
    }

    /**
     * Passes the selection to the chosen action first so it updates its own state. It then copies
     * that action's name into the label and its enabled state into this delegate.
     */
    public void selectedNodeChanged(BaseNode node) {
      JPCallNode n;
      if (model.getSelectedNodes().isEmpty()) {
        n = null;

      } else {
        n = (JPCallNode)model.getSelectedNodes().lastElement();
      }
      GraphEditAction gea = decideRealAction(n);
      if (gea == null) {
        setExtraLabel(0, "");
        setEnabled(false);
        enable = false;
      } else {
        gea.selectedNodeChanged(n);
        setExtraLabel(0, gea.getPresentationName());
        setEnabled(gea.isEnabled());
        enable = isEnabled();
      }
    }
  }

}
