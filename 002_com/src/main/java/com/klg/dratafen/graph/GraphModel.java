/*
 * Holds the nodes and edges of a displayable graph, the selected nodes, the single focus node and
 * the registered graph listeners, and mirrors each node and edge addition or removal into an
 * attached GraphLayout. Selection, focus, visibility, centering, content and relayout changes are
 * bracketed by a BEGIN and an END post of a GraphEvent with the same id; a non-null BEGIN event
 * whose getAllowChange is false stops the change. Bulk adds and removes run inside a batch that
 * only the outermost caller ends. saveState copies the vectors and focus node so that restoreState
 * can put them back, and clearState drops the copies.
 */
package com.klg.dratafen.graph;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPProgress;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.graph.layout.GraphLayout;

import java.util.Enumeration;
import java.util.Vector;

/**
 * GraphModel is the glue for the structures that can be displayed.
 *
 * A GraphModel is essentially a list of nodes and edges.  It manages 
 *    both the logical and graphic information about the nodes and edges.
 * It contains two basic classes used by many of the other classes: 
 *    NodeInterface and EdgeInterface.
 */
public class GraphModel implements JPAction.Recoverable {

  /** The Node interface */
  public interface NodeInterface extends GraphLayout.NodeInterface {
    // rendering
    /** Get the node renderer */
    public GraphRendererInterface getRenderer();
  }

  /** The Edge interface */
  public interface EdgeInterface extends GraphLayout.EdgeInterface {
    // rendering
    /** Get the edge renderer */
    public GraphRendererInterface getRenderer();
  }


  /** Selection policies */
  public static final int SELECT_NONE = 0;
  public static final int SELECT_SINGLE = 1;
  public static final int SELECT_MULTIPLE = 2;

  /** Starting and ending a graph node state change */
  public static final int BEGIN = 0;
  public static final int END = 1;

  /**
   * True while a bulk operation is running; addNodes and removeNodes check it so a nested call
   * does not end a batch it did not start.
   */
  protected boolean batch = false;

  /**
   * Optional; while null, node and edge changes only touch the vectors here.
   */
  protected GraphLayout layout = null;
  protected Vector nodes;
  protected Vector edges;
  protected Vector selectedNodes;
  /**
   * Defaults to SELECT_MULTIPLE; setSelectionPolicy ignores any value other than the three
   * constants.
   */
  protected int selectionPolicy = SELECT_MULTIPLE;

  protected Vector graphListeners;
  /**
   * At most one node has focus; null means none.
   */
  protected NodeInterface focusNode = null;

  public GraphModel() {
    this.nodes = new Vector(20);
    this.edges = new Vector(20);
    this.selectedNodes = new Vector(10);
    this.graphListeners = new Vector(10);
  }

  /**
   * Setting the layout after the empty vectors exist pushes nothing yet, since the model has no
   * nodes or edges at this point.
   */
  public GraphModel(GraphLayout layout) {
    this();
    setGraphLayout(layout);
  }

  /**
   * Progress is reported in steps: once more than 50 nodes have been added since the last report,
   * one is made before the next node, so a run of 120 nodes reports before the 52nd and the 103rd.
   */
  public void addNodes(Enumeration e) {
    boolean myBatch = false;
    int maxCnt = 500;
    int refreshInterval = 50;
    // Only the call that turned batch on turns it off again, so nodes added inside a caller's
    // batch leave that batch open.
    if (!batch) {
      setBatch(true);
      myBatch = true;
    }
    int cnt = 0;
    JPProgress.newSection("PSModelAddNode");
    while (e.hasMoreElements()) {
      if (cnt > refreshInterval) {
	JPProgress.makeProgress(maxCnt, refreshInterval);
	cnt = 0;
      }
      addNode((NodeInterface)e.nextElement());
      cnt++;
    }
    JPProgress.finishSection();
    if (myBatch) {
      setBatch(false);
    }
  }

  public boolean containsNode(NodeInterface node) {
    return nodes.contains(node);
  }

  /**
   * Duplicates are ignored using Vector.contains, which compares with equals, so an equal node is
   * never stored twice or passed to the layout twice.
   */
  public void addNode(NodeInterface node) {
    if (containsNode(node)) {
      return;
    }
    nodes.addElement(node);
    if (layout != null) {
      layout.addNode(node);
    }
  }

  public void removeNodes(Enumeration e) {
    boolean myBatch = false;
    if (!batch) {
      setBatch(true);
      myBatch = true;
    }
    while (e.hasMoreElements()) {
      removeNode((NodeInterface)e.nextElement());
    }
    if (myBatch) {
      setBatch(false);
    }
  }


  /**
   * Removing a node also removes each edge that starts or ends at it, matched by identity; a node
   * not in the model is ignored and its edges stay.
   */
  public void removeNode(NodeInterface node) {
    if (nodes.removeElement(node) == false) {
      return;
    }
    if (layout != null) {
      layout.removeNode(node);
    }
    // find incident edges and remove them from the graph
    removeEdges(getEdgesForNode(node));
  }

  /**
   * Matching edges are collected into a new vector, so removeEdges can remove them from edges
   * without disturbing this scan.
   */
  protected Enumeration getEdgesForNode(NodeInterface node) {
    Vector vect = new Vector(10);
    EdgeInterface edge;
    for (Enumeration e = edges.elements(); e.hasMoreElements(); ) {
      edge = (EdgeInterface)e.nextElement();
      if (edge.getFrom() == node || edge.getTo() == node) {
	vect.addElement(edge);
      }
    }
    return vect.elements();
  }

  /**
   * Requires a layout. The to node's incoming edges are scanned, unless it has more than 8 of them
   * and the from node has fewer outgoing edges. For example, 20 in-edges against 3 out-edges scans
   * only those 3. The result is null when either endpoint has no layout node or no edge matches by
   * identity.
   */
  public EdgeInterface findEdge(NodeInterface from, NodeInterface to) {
    GraphLayout.Node to_lnode = layout.getLayoutNode(to);
    if (to_lnode == null) {
      return null;
    }

    GraphLayout.Node from_lnode = null;
    boolean search_out_edges = false;
    if (to_lnode.inCount() > 8) {
      // search out edges if possible
      from_lnode = layout.getLayoutNode(from);
      if (from_lnode == null) {
	return null;
      }
      if (from_lnode.outCount() < to_lnode.inCount()) {
	search_out_edges = true;
      }
    }
    GraphLayout.EdgeInterface edge;
    if (search_out_edges) {
      for (Enumeration e = from_lnode.getOutEdges(); e.hasMoreElements(); ) {
	edge = ((GraphLayout.Edge)e.nextElement()).getModelEdge();
	if (edge != null && edge.getTo() == to) {
	  return (EdgeInterface)edge;
	}
      }
    } else {
      for (Enumeration e = to_lnode.getInEdges(); e.hasMoreElements(); ) {
	edge = ((GraphLayout.Edge)e.nextElement()).getModelEdge();
	if (edge != null && edge.getFrom() == from) {
	  return (EdgeInterface)edge;
	}
      }
    }

    return null;
  }


  public boolean containsEdge(EdgeInterface edge) {
    return edges.contains(edge);
  }

  public void addEdge(EdgeInterface edge) {
    if (containsEdge(edge)) {
      return;
    }
    edges.addElement(edge);
    if (layout != null) {
      layout.addEdge(edge);
    }
  }

  public void removeEdges(Enumeration e) {
    while (e.hasMoreElements()) {
      removeEdge((EdgeInterface)e.nextElement());
    }
  }

  public void removeEdge(EdgeInterface edge) {
    if (edges.removeElement(edge) == false) {
      return;
    }
    if (layout != null) {
      layout.removeEdge(edge);
    }
  }

  protected void hideAndShowNodes(Vector hideNodes, Vector showNodes) {
  }

  public void allNodesContentsChanged() {
    nodesContentsChanged(nodes);
  }

  /**
   * No state changes between the two posts; the pair exists so listeners learn that these nodes'
   * contents changed, unless the BEGIN event refuses the change.
   */
  public void nodesContentsChanged(Vector nodes) {
    if (nodes == null) {
      return;
    }
    GraphEvent event = postGraphEvent(BEGIN, nodes, 5);
    if (event != null && !event.getAllowChange()) {
      return;
    }
    postGraphEvent(END, nodes, 5);
  }

  public void relayoutGraph() {
    if (nodes == null) {
      return;
    }
    GraphEvent event = postGraphEvent(BEGIN, nodes, 6);
    if (event != null && !event.getAllowChange()) {
      return;
    }
    // Runs only after the BEGIN event allows it; the END post follows the relayout so listeners
    // see the new positions.
    layout.relayoutGraph();
    postGraphEvent(END, nodes, 6);
  }

  public void makeNodeVisible(NodeInterface node) {
    if (node == null) {
      return;
    }
    GraphEvent event = postGraphEvent(BEGIN, node, 4);
    if (event != null && !event.getAllowChange()) {
      return;
    }
    postGraphEvent(END, node, 4);
  }

  public void makeNodeCenter(NodeInterface node) {
    if (node == null) {
      return;
    }
    GraphEvent event = postGraphEvent(BEGIN, node, 7);
    if (event != null && !event.getAllowChange()) {
      return;
    }
    postGraphEvent(END, node, 7);
  }

  public boolean isFocusNode(NodeInterface node) {
    return focusNode == node;
  }

  /**
   * A null node means unfocus. It returns false when the BEGIN event refuses, and the focus field
   * is set before the END post so listeners can read it.
   */
  public boolean focusNode(NodeInterface node) {
    if (node == null) {
      return unfocusNode();
    }
    GraphEvent event = postGraphEvent(BEGIN, node, 2);
    if (event != null && !event.getAllowChange()) {
      return false;
    }
    focusNode = node;
    postGraphEvent(END, node, 2);
    return true;
  }

  public boolean unfocusNode() {
    if (focusNode == null) {
      return true;
    }
    // The END post carries the node that had focus, since the field is already null when it is
    // sent.
    GraphEvent event = postGraphEvent(BEGIN, focusNode, 3);
    if (event != null && !event.getAllowChange()) {
      return false;
    }
    NodeInterface n = focusNode;
    focusNode = null;
    postGraphEvent(END, n, 3);
    return true;
  }

  public void setSelectionPolicy(int policy) {
    switch (policy) {
      case SELECT_NONE:
      case SELECT_SINGLE:
      case SELECT_MULTIPLE:
	this.selectionPolicy = policy;
	break;
    }
  }

  public Vector getNodes() {
    return nodes;
  }

  /** Get the Elements of selected Nodes */
  public Vector getSelectedNodes() {
    return selectedNodes;
  }
    
  public boolean isNodeSelected(NodeInterface node) {
    if (node == null) {
      return false;
    }
    if (selectedNodes.indexOf(node) != -1) { 
      return true; 
    }
    return false;
  }
    
  /**
   * Under SELECT_SINGLE any existing selection is cleared first, so the new node replaces it
   * instead of being refused.
   */
  public boolean selectNode(NodeInterface n) {
    if (n == null) {
      return deselectAllNodes();
    }
    if (selectionPolicy == SELECT_SINGLE && selectedNodes.size() > 0) {
      deselectAllNodes();
    }
    
    Vector v = new Vector();
    v.addElement(n);
    return selectNodes(v);
  }
    
  public boolean selectNodes(Vector nodes) {
    return doSelectNodes(nodes, true);
  }
    
  public boolean deselectNodes(Vector nodes) {
    return doSelectNodes(nodes, false);
  }
    
  public boolean deselectAllNodes() {
    // A copy is passed because doSelectNodes removes from selectedNodes while indexing through its
    // argument; passing the live vector would shift elements past the loop and skip some of them.
    return deselectNodes((Vector)selectedNodes.clone());
  }
    
  /**
   * Returns false under SELECT_NONE, for a null or empty vector, or when the BEGIN event refuses
   * the change; otherwise it returns true even if no node changed state. Only nodes whose state
   * differs from the request are added or removed.
   */
  public boolean doSelectNodes(Vector nodes, boolean select) {
    if (selectionPolicy == SELECT_NONE) {
      return false;
    }
    if (nodes == null || nodes.size() == 0) {
      return false;
    }
    GraphEvent event = postGraphEvent(BEGIN, nodes, ((select) ? 0 : 1));
    if (event != null && !event.getAllowChange()) {
      return false;
    }
    int size = nodes.size();
    NodeInterface n;
    for (int i = 0; i < size; i++) {
      n = (NodeInterface)nodes.elementAt(i);
      if (select != isNodeSelected(n)) {
	if (select == true) {
	  selectedNodes.addElement(n);
	  // Under SELECT_SINGLE only the first node that is not yet selected is added, and the rest of
	  // the vector is skipped.
	  if (selectionPolicy == SELECT_SINGLE) {
	    break;
	  }
	} else {
	  selectedNodes.removeElement(n);
	}
      }
    }

    // After selecting, SELECT_SINGLE clears focus, while SELECT_MULTIPLE focuses the last node of
    // the argument, whether or not that node was newly added.
    if (select) {
      // focus on the last one
      if (selectionPolicy == SELECT_SINGLE) {
	focusNode(null);
      } else {
	focusNode((NodeInterface)nodes.elementAt(size - 1));
      }
    }
    postGraphEvent(END, nodes, ((select) ? 0 : 1));
    return true;
  }

  /**
   *  Add and remove listeners
   */

  public void addGraphListener(GraphListener listener) {
    JPUtil.addUnique(graphListeners, listener);
  }

  public void removeGraphListener(GraphListener listener) {
    graphListeners.removeElement(listener);
  }

  /**
   * The loop in postGraphEvent works on a snapshot taken under the vector's lock, so listeners
   * added or removed during dispatch do not change the current pass.
   */
  protected Vector cloneGraphListeners() {
    Vector clone;
    synchronized(graphListeners) {
      clone = (Vector)graphListeners.clone();
    }
    return(clone);
  }


  /**
   * With no listeners no event is built and null is returned, which every caller here treats as
   * allowing the change. For an END post each listener gets graphNodeStateChangeEnd; for a BEGIN
   * post the event is created and returned so the caller can read getAllowChange.
   */
  public GraphEvent postGraphEvent(int begin_or_end,
				   Object source, int id) {
    Vector listeners = cloneGraphListeners();
    GraphListener listener;
    int numlisteners = listeners.size();
    GraphEvent event = null;
    if (numlisteners <= 0) {
      return event;
    }
    int i;
    event = new GraphEvent(source, id);
    for (i = 0; i < numlisteners; i++) {
      listener = (GraphListener)listeners.elementAt(i);
      if (begin_or_end == BEGIN) {
      } else {
	listener.graphNodeStateChangeEnd(event);
      }
    }
    return event;
  }


  /**
   *  These methods actually manage the data
   */

  public void setBatch(boolean b) {
    // Turning batch on only sets the flag; turning it off also passes false to the layout when one
    // is attached.
    batch = b;
    if (batch) {
      return;
    }
    if (layout != null) {
      layout.setBatch(b);
    }
  }


  /**
   * The same layout is ignored. Otherwise all current nodes, then all edges, are added to the new
   * layout, and setBatch(false) then forwards to it.
   */
  public void setGraphLayout(GraphLayout layout) {
    if (this.layout == layout) {
      return;
    }

    this.layout = layout;

    setBatch(true);

    if (layout != null) {
      Enumeration e = nodes.elements();
      while (e.hasMoreElements()) {
        layout.addNode((NodeInterface)e.nextElement());
      }
      for (e = edges.elements(); e.hasMoreElements(); ) {
        layout.addEdge((EdgeInterface)e.nextElement());
      }
    }

    setBatch(false);
  }

  public GraphLayout getGraphLayout() {
    return layout;
  }

  public void clear() {
    nodes.removeAllElements();
    edges.removeAllElements();
    selectedNodes.removeAllElements();
    layout.clear();
  }


  /**
   * Saved copies of the nodes, edges, selection and focus node,
   * so that the model can be restored later.
   */
  private Vector saved_nodes = null;
  private Vector saved_edges = null;
  private Vector saved_selectedNodes = null;
  private NodeInterface saved_focusNode = null;
  
  /**
   * Vector.clone makes shallow copies, so later adds and removes on the live vectors do not alter
   * the saved lists, though the node and edge objects are shared.
   */
  public void saveState() throws JPAction.StateChangeException {
    if (nodes != null) {
      saved_nodes = (Vector)nodes.clone();
    }
    if (edges != null) {
      saved_edges = (Vector)edges.clone();
    }
    if (selectedNodes != null) {
      saved_selectedNodes = (Vector)selectedNodes.clone();
    }
    saved_focusNode = focusNode;
  }

  /**
   * The saved vectors become the live ones and batch is reset to false.
   */
  public void restoreState() throws JPAction.StateChangeException {
    batch = false;
    nodes = saved_nodes;
    edges = saved_edges;
    selectedNodes = saved_selectedNodes;
    focusNode = saved_focusNode;
  }

  public void clearState() {
    batch = false;
    saved_nodes = null;
    saved_edges = null;
    saved_selectedNodes = null;
    saved_focusNode = null;
  }


}
