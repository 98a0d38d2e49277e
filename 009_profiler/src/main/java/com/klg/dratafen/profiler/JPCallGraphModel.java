package com.klg.dratafen.profiler;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPProgress;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.graph.GraphModel;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.profheap.BaseGraphEdge;
import com.klg.dratafen.profheap.BaseGraphModel;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.BaseNode;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.datasource.ProfilerDataSource;
import com.klg.dratafen.util.LongArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Graph view over a JPCallModel. Focus marking and path collection walk CCT ids in the profiler
 * snapshot and map each one back to a call node with findMethodNode. A CCT parent or child id of 0
 * ends a walk.
 */
public class JPCallGraphModel extends BaseGraphModel {
	private static final Logger GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName());
	// constants

	protected static final int TOP_COUNT = 3;

	public static final String PRUNE_ACTION_NAME = "cctPrune";

	public static final String ISOLATE_ACTION_NAME = "cctIsolate";

	private JPMetric selectionMetric;

	// instance variables
	protected int methodShowOption = 1;

	protected boolean methodShowSignature = false;

	protected boolean methodShowData = true;

	protected int methodMaxChars = 20;

	protected JPCallGraphEdge focusEdge = null;

	/**
	 * Per call node caches of the top children and top parents arrays. Both are emptied on every
	 * change of this model and are saved and restored with the undo state.
	 */
	protected Map topChildrenBuffer = new HashMap(89);

	protected Map topParentsBuffer = new HashMap(89);

	// instance variable for undo/redo support
	protected JPCallGraphEdge saved_focusEdge = null;

	/**
	 * Undo copies are set by saveState and dropped by clearState.
	 */
	protected HashMap saved_topChildrenBuffer = null;

	protected HashMap saved_topParentsBuffer = null;

	/**
	 * @param layout the graph layout
	 */
	public JPCallGraphModel(GraphLayout layout) {
		this(layout, null);
	}

	/**
	 * @param layout    the graph layout
	 * @param callModel the call model
	 */
	public JPCallGraphModel(GraphLayout layout, JPCallModel callModel) {
		super(layout, callModel);
	}

	/**
	 * Sets the call model.
	 *
	 * @param callModel the call model
	 */
	protected void setCallModel(JPCallModel callModel) {
		// The graph is cleared before the new model is set, so no graph content from the old model
		// is kept.
		clear();
		setBaseModel(callModel);
	}

	/**
	 * Gets call model.
	 *
	 * @return the call model
	 */
	protected JPCallModel getCallModel() {
		return (JPCallModel) getBaseModel();
	}

	/**
	 * Sets selection metric.
	 *
	 * @param m the m
	 */
	protected void setSelectionMetric(JPMetric m) {
		selectionMetric = m;
	}

	//------------------------------------------------------------------override

	/* (non-Javadoc)
	 * @see com.klg.dratafen.profheap.BaseGraphModel#createGraphEdge(com.klg.dratafen.profheap.BaseNode, com.klg.dratafen.profheap.BaseNode)
	 */
	protected BaseGraphEdge createGraphEdge(BaseNode from, BaseNode to) {
		// Both ends are cast to JPCallNode, so every node in this graph must be one or a
		// ClassCastException is thrown.
		JPCallGraphEdge e = new JPCallGraphEdge(((JPCallNode) from), ((JPCallNode) to));

		return (e);
	}

	//------------------------------------------------------------------focus edge

	/**
	 * Gets focus edge.
	 *
	 * @return the focus edge
	 */
	public JPCallGraphEdge getFocusEdge() {
		return (focusEdge);
	}

	/**
	 * Clear focus path boolean.
	 *
	 * @return the boolean
	 */
	protected boolean clearFocusPath() {
		// Returns true only when a focus edge was set. Resetting the per-edge flags alone does not
		// count as a change.
		boolean changed = false;

		for (BaseGraphEdge edge : (Vector<BaseGraphEdge>) edges) {
			edge.setOnFocusPath(false);
		}

		if (focusEdge != null) {
			focusEdge.setFocusEdge(false);

			focusEdge = null;

			changed = true;
		}

		return (changed);
	}

	/**
	 * Sets focus path.
	 *
	 * @param n the n
	 */
	protected void setFocusPath(JPCallNode n) {
		// A null node or a node of type 3 puts every edge on the focus path without walking the
		// CCT.
		if (n == null || n.getNodeType() == ProfilerConstants.ROOT_NODE_TYPE) {
			for (BaseGraphEdge edge : (Vector<BaseGraphEdge>) edges) {
				edge.setOnFocusPath(true);
			}
		} else {
			JPProgress.newSection("PSModelFocusEgde");
			LongArray cctNodes = n.getCCTNodes();

			for (int i = 0; i < cctNodes.size(); i++) {
				if (cctNodes.elementAt(i) == 0) {
					continue;
				}

				markParentPath(cctNodes.elementAt(i), n);
				// Each CCT id reports two steps out of 2 * size. With 4 ids the total is 8 and
				// each id reports 1 twice. Ids of 0 are skipped and report nothing.
				JPProgress.makeProgress(2 * cctNodes.size(), 1);
				markChildrenPath(cctNodes.elementAt(i), n);
				JPProgress.makeProgress(2 * cctNodes.size(), 1);
			}

			JPProgress.finishSection();
		}
	}

	/**
	 * Sets focus path.
	 *
	 * @param edge the edge
	 */
	protected void setFocusPath(JPCallGraphEdge edge) {
		if (edge == null) {
			return;
		}

		JPCallNode from = (JPCallNode) edge.getFrom();
		JPCallNode to = (JPCallNode) edge.getTo();

		if (from == null || to == null) {
			return;
		}

		// The focus edge is recorded before either branch, so it stays set even when no CCT
		// occurrence matches.
		focusEdge = edge;
		focusEdge.setFocusEdge(true);

		// edges from the root node focus the whole target node
		if (from.getNodeType() == ProfilerConstants.ROOT_NODE_TYPE) {
			setFocusPath(to);
		} else // only focus cct edge 
		{
			LongArray cctNodes = to.getCCTNodes();
			ProfilerDataSource dp = getCallModel().getProfilerSnapshot();

			for (int i = 0; i < cctNodes.size(); i++) {
				long cctNode = cctNodes.elementAt(i);

				// get the parent cct node id
				if (cctNode == 0) {
					continue;
				}

				long cctParentId = dp.getParent(cctNode);

				// Only the target's CCT occurrences whose CCT parent maps to the source call node
				// are marked. The focus then follows this one edge rather than every call of the
				// target.
				if (from.getID() == dp.getDrataFenId(cctParentId)) {
					markParentPath(cctNode, to);
					markChildrenPath(cctNode, to);
				}

			}

			// After the edge path is marked, the selection in the base model is cleared.
			baseModel.setSelectedNode(null);

		}
	}

	/**
	 * Mark parent path.
	 *
	 * @param cctId the cct id
	 * @param n     the n
	 */
// mark parents until root
	protected void markParentPath(long cctId, JPCallNode n) {

		// Climbs one CCT level per call and marks the edge from the parent call node to n. The
		// climb stops at parent id 0, at a parent with no call node, or at a hidden parent. A CCT
		// id that is its own parent also ends the climb.
		ProfilerDataSource dp = getCallModel().getProfilerSnapshot();
		long cctParentId = dp.getParent(cctId);

		if (cctParentId == 0) // nothing to mark
		{
			return;
		}

		// get the call node of the parent cct node
		JPCallNode p = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(cctParentId), false);

		if (p == null) {
			if (GENERAL_LOG.isLoggable(Level.FINE)) {
				// This second lookup, with true, runs only to describe the missing node in the
				// log. Its result is used nowhere else.
				JPCallNode remoteNode = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(cctParentId), true);
				if (remoteNode == null) {
					GENERAL_LOG.fine("ghost cct id" + cctParentId);
				} else {
					GENERAL_LOG.fine("ghost call node " + remoteNode.getMethod().getName());
				}
			}
			return;
		}

		// visible parent?
		if (p.getVisibility()) {
			// check if edge exists
			BaseGraphEdge e = (BaseGraphEdge) findEdge(p, n);

			// mark edge
			if (e != null) {
				e.setOnFocusPath(true);
			}

			// do not attempt to go above root node. 
			if (cctId != cctParentId) {
				// mark path 
				markParentPath(cctParentId, p);
			}
		}
	}

	/**
	 * Mark children path.
	 *
	 * @param cctId the cct id
	 * @param n     the n
	 */
	protected void markChildrenPath(long cctId, JPCallNode n) {
		ProfilerDataSource dp = getCallModel().getProfilerSnapshot();

		n.setVisited(true); // keeps recursion from revisiting this node

		// For a recursive CCT node the child id stays 0, so nothing below it is visited.
		long cctChildId = 0;

		// get the first cct child node depending on recursion
		if (!dp.isRecursive(cctId)) {
			cctChildId = dp.getFirstChild(cctId);
		}

		// Walks the sibling chain. It descends only into visible children that are not yet
		// visited, so hidden children and everything under them stay unmarked.
		while (cctChildId != 0) {
			// get the call node of the child cct node
			JPCallNode c = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(cctChildId), false);

			if (c != null && c.getVisibility()) {
				// check if edge exists
				BaseGraphEdge e = (BaseGraphEdge) findEdge(n, c);

				// mark edge
				if (e != null) {
					e.setOnFocusPath(true);
				}

				if (cctId != cctChildId && cctChildId != 0 &&

						!c.isVisited()) {
					// mark path 
					markChildrenPath(cctChildId, c);

				}
			}

			cctChildId = dp.getNextSibling(cctChildId);
		}
	}

	/* (non-Javadoc)
	 * @see com.klg.dratafen.profheap.BaseGraphModel#visibilityChanged(com.klg.dratafen.profheap.BaseModel, java.util.Vector, boolean)
	 */

	public void visibilityChanged(BaseModel baseModel, Vector nodes, boolean v) {
		// Events from any other model are ignored.
		if (this.baseModel != baseModel) {
			return;
		}

		// make sure the last selected node is in view
		if (getSelectedNodes().size() > 0) {
			GraphModel.NodeInterface n = (GraphModel.NodeInterface) getSelectedNodes().lastElement();

			// The last selected node keeps its place when nodes became visible or when it is not
			// among the changed nodes. This runs before the superclass handles the change.
			if (n != null && (v || !nodes.contains(n))) {
				layout.setPreferredLoc(layout.getLayoutNode(n), JPCallGraphBrowser.getBrowser().graph);
			}
		}

		super.visibilityChanged(baseModel, nodes, v);
	}

	/* (non-Javadoc)
	 * @see com.klg.dratafen.profheap.BaseGraphModel#visibilityChanged(com.klg.dratafen.profheap.BaseModel, java.util.Vector, java.util.Vector)
	 */

	public void visibilityChanged(BaseModel baseModel, Vector removed, Vector added) {
		if (this.baseModel != baseModel) {
			return;
		}

		if (getSelectedNodes().size() > 0) {
			GraphModel.NodeInterface n = (GraphModel.NodeInterface) getSelectedNodes().lastElement();

			if (n != null && (!removed.contains(n))) {
				layout.setPreferredLoc(layout.getLayoutNode(n), JPCallGraphBrowser.getBrowser().graph);
			}
		}

		super.visibilityChanged(baseModel, removed, added);
	}

	//------------------------------------------------------------------method node name options

	/**
	 * Sets method name values.
	 *
	 * @param showOption    The method name values
	 * @param showSignature The method signature flag
	 * @param maxChars      The maximum number of characters to display
	 */
	protected void setMethodNameValues(int showOption, boolean showSignature, int maxChars) {
		boolean changed = false;

		// The |= form lets every assignment run, so all three fields update. Relayout happens only
		// if at least one value differed. methodShowData is never changed here.
		changed |= (this.methodMaxChars != maxChars);
		methodMaxChars = maxChars;

		changed |= (this.methodShowOption != showOption);
		methodShowOption = showOption;

		changed |= (this.methodShowSignature != showSignature);
		methodShowSignature = showSignature;

		if (changed) {
			relayoutGraph();
		}

	}

	/**
	 * Gets method name show option.
	 *
	 * @return the method name show option
	 */
	protected int getMethodNameShowOption() {
		return methodShowOption;
	}

	/**
	 * Gets method name show signature.
	 *
	 * @return the method name show signature
	 */
	protected boolean getMethodNameShowSignature() {
		return methodShowSignature;
	}

	/**
	 * Gets method name show data.
	 *
	 * @return the method name show data
	 */
	protected boolean getMethodNameShowData() {
		return methodShowData;
	}

	/**
	 * Gets method name max chars.
	 *
	 * @return the method name max chars
	 */
	protected int getMethodNameMaxChars() {
		return methodMaxChars;
	}

	//------------------------------------------------------------------action configuration

	/**
	 * Configure node actions.
	 *
	 * @param node the node
	 */
	protected void configureNodeActions(JPCallNode node) {
		JPMethodDetail.Action.getAction().configure(node);
		JPMethodListBrowser.OpenAction.getAction().setMethodNode(node);
		configureSourceAction(node);

		// Prune and isolate are enabled only for a non-null node whose CCT ids the snapshot
		// accepts. The other actions receive the node even when it is null.
		boolean enabled = (node != null) && (node.getCGModel().getProfilerSnapshot().canPruneOrIsolate(node.getCCTNodes().array()));

		JPActionManager am = JPApplication.getActionManager();
		am.setEnabled(am.getAction(ISOLATE_ACTION_NAME), enabled);
		am.setEnabled(am.getAction(PRUNE_ACTION_NAME), enabled);
	}

	/**
	 * Configure source action.
	 *
	 * @param node the node
	 */
	protected void configureSourceAction(JPCallNode node) {
		JPActionManager am = JPApplication.getActionManager();

		boolean enabled = false;

		if (node != null) {
			JPMethod m = node.getMethod();

			if (m != null) {
				enabled = m.getClazz().hasSource();
			}
		}

		am.setEnabled(am.getAction("profHeapSource"), enabled);
	}

	//------------------------------------------------------------------(re)layout operations

	/* (non-Javadoc)
	 * @see com.klg.dratafen.profheap.BaseGraphModel#modelChanged(com.klg.dratafen.profheap.BaseModel)
	 */
	public void modelChanged(BaseModel model) {
		if (this.baseModel != model) {
			return;
		}

		// clear cache depending on model
		topChildrenBuffer.clear();
		topParentsBuffer.clear();

		super.modelChanged(model);
	}

	//------------------------------------------------------------------node selections
	/**
	 * Gets top children.
	 *
	 * @param node the node
	 * @return the top children
	 */
	protected JPCallNode[] getTopChildren(JPCallNode node) {
		// Empty arrays are cached too, so a node with no children is computed only once per model
		// change.
		JPCallNode[] children = (JPCallNode[]) topChildrenBuffer.get(node);

		if (children != null) {
			return children;
		}

		// Children are enumerated from the isolated node and then mapped back, by method, to this
		// model's node. The result therefore holds nodes of this graph. isolateDataTo supplies the
		// value each child is ranked by.
		JPCallNode isolatedNode = node.isolate();

		int count = isolatedNode.childCount();

		Vector unsortedChildren = new Vector(node.parentCount());
		Vector unsortedData = new Vector(node.parentCount());

		Iterator it = isolatedNode.children.iterator();

		for (int i = 0; i < count; i++) {
			JPMethod m = ((JPCallNode) it.next()).getMethod();
			JPCallNode n = getCallModel().findMethodNode(m, false);

			unsortedChildren.addElement(n);
			unsortedData.addElement(node.isolateDataTo(n));
		}

		// selectionMetric must be set before the first call. The ranking follows its method
		// comparator.
		int[] sortIcons = sortData(unsortedData, selectionMetric.getMethodComparator());

		// At most TOP_COUNT nodes are kept: 5 children give 3, and 2 children give 2.
		if (count > TOP_COUNT) {
			count = TOP_COUNT;
		}

		children = new JPCallNode[count];

		for (int i = 0; i < count; i++) {
			children[i] = (JPCallNode) unsortedChildren.elementAt(sortIcons[i]);
		}

		topChildrenBuffer.put(node, children);

		return children;
	}

	/**
	 * Is showing top children boolean.
	 *
	 * @param node the node
	 * @return the boolean
	 */
	protected boolean isShowingTopChildren(JPCallNode node) {
		return isNodesShowing(getTopChildren(node));
	}

	/**
	 * Gets top parents.
	 *
	 * @param node the node
	 * @return the top parents
	 */
	protected JPCallNode[] getTopParents(JPCallNode node) {
		JPCallNode[] parents = (JPCallNode[]) topParentsBuffer.get(node);

		if (parents != null) {
			return parents;
		}

		JPCallNode isolatedNode = node.isolate();

		int count = isolatedNode.parentCount();

		Vector unsortedData = new Vector(node.parentCount());
		Vector unsortedParents = new Vector(node.parentCount());

		Iterator it = isolatedNode.parents.iterator();

		for (int i = 0; i < count; i++) {
			JPMethod m = ((JPCallNode) it.next()).getMethod();
			JPCallNode p = getCallModel().findMethodNode(m, false);

			unsortedParents.addElement(p);
			// This mirrors getTopChildren, but the data is measured from each parent to node.
			unsortedData.addElement((p.isolateDataTo(node)));
		}

		int[] sortIcons = sortData(unsortedData, selectionMetric.getMethodComparator());

		if (count > TOP_COUNT) {
			count = TOP_COUNT;
		}

		parents = new JPCallNode[count];

		for (int i = 0; i < count; i++) {
			parents[i] = (JPCallNode) unsortedParents.elementAt(sortIcons[i]);
		}

		topParentsBuffer.put(node, parents);

		return parents;
	}

	/**
	 * Sort data int [ ].
	 *
	 * @param unsortedData the unsorted data
	 * @param comparator   the comparator
	 * @return the int [ ]
	 */
	protected int[] sortData(Vector unsortedData, JPMethodNode.MethodNodeComparator comparator) {
		JPMethodData.MethodDataComparator dataComparator = comparator.getDataComparator();

		// The comparator is given the data vector so it can compare by index. The result is a
		// permutation whose first entry is the index of the first-ranked element.
		dataComparator.setIndirectSort(unsortedData);

		return JPUtil.sortIndices(unsortedData, dataComparator);
	}

	/**
	 * Is showing top parents boolean.
	 *
	 * @param node the node
	 * @return the boolean
	 */
	protected boolean isShowingTopParents(JPCallNode node) {
		return isNodesShowing(getTopParents(node));
	}

	//------------------------------------------------------------------node expansion
	/**
	 * Parents need expansion boolean.
	 *
	 * @param node the node
	 * @return the boolean
	 */
	public boolean parentsNeedExpansion(JPCallNode node) {
		// Parents count as expanded as soon as the layout has any in-edge for the node. Children
		// instead depend on whether the top children are showing.
		return !getGraphLayout().hasInEdge(node, false);
	}

	/**
	 * Children need expansion boolean.
	 *
	 * @param node the node
	 * @return the boolean
	 */
	public boolean childrenNeedExpansion(JPCallNode node) {
		return !isShowingTopChildren(node);
	}

	//------------------------------------------------------------------node selection

	/**
	 * @overrides the default implementation so that we can set up the response action
	 * to a selected node
	 */
	public boolean selectNode(GraphModel.NodeInterface node) {
		boolean reselected = false;
		boolean nodeSet = false;
		boolean clearedFocus = false;

		// A node not included in the CCT is treated as clearing the selection. nodeSet then forces
		// the actions to be reconfigured for null.
		if (node != null && !((JPCallNode) node).isIncludedInCCT()) {
			node = null;
			nodeSet = true;
		}

		// The focus is cleared before the new path is set, so no flags from the previous selection
		// remain.
		if (clearFocusPath()) {
			clearedFocus = true;
		}

		if (node != null && ((JPCallNode) node).getVisibility()) {
			setFocusPath((JPCallNode) node);
		} else {
			setFocusPath((JPCallNode) null);
		}

		reselected = super.selectNode(node);

		// When the superclass did not reselect, but the node was nulled or the focus was cleared,
		// the base model is told directly.
		if (!reselected && (nodeSet || clearedFocus)) {
			baseModel.setSelectedNode((BaseNode) node);
		}

		if (reselected || nodeSet) {
			configureNodeActions((JPCallNode) node);
		}

		// These two graph events are posted only when the focus was cleared and nothing is
		// selected.
		if (clearedFocus && node == null) {
			postGraphEvent(0, null, 20);
			postGraphEvent(1, null, 20);
		}

		return reselected;
	}

	/**
	 * Collect ascendent nodes.
	 *
	 * @param node the node
	 * @param list the list
	 */
// collect ALL ascendent nodes up to the root, regardless of visibility
	public synchronized void collectAscendentNodes(JPCallNode node, Vector list) {
		// Visited tags are cleared before and after the walk, so it neither skips nodes nor leaves
		// marks behind. The tags are shared, hence synchronized. The real root is always appended
		// last.
		if (node == null) {
			return;
		}

		baseModel.clearVisitedTag();

		LongArray cctNodes = node.getCCTNodes();

		for (int i = 0; i < cctNodes.size(); i++) {
			if (cctNodes.elementAt(i) == 0) {
				continue;
			}

			collectAllParents(cctNodes.elementAt(i), list);
		}

		list.add(((JPCallModel) baseModel).getRealRoot());

		baseModel.clearVisitedTag();
	}

	/**
	 * Collect all parents.
	 *
	 * @param cctId the cct id
	 * @param list  the list
	 */
	protected void collectAllParents(long cctId, Vector list) {
		// Climbs until parent id 0 or a parent with no call node. Only hidden nodes are collected,
		// each once. Visible ones are passed through and the climb continues.
		ProfilerDataSource dp = getCallModel().getProfilerSnapshot();
		long cctParentId = dp.getParent(cctId);

		if (cctParentId == 0) // done 
		{
			return;
		}

		JPCallNode n = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(cctParentId), false);

		if (n == null) {
			return;
		}

		// hidden parent not yet collected?
		if (!n.getVisibility() && !n.isVisited()) {
			list.add(n);
			n.setVisited(true);
		}

		collectAllParents(cctParentId, list);
	}

	/**
	 * Collect descendent nodes.
	 *
	 * @param node the node
	 * @param list the list
	 */
	public synchronized void collectDescendentNodes(JPCallNode node, Vector list) {
		if (node == null) {
			return;
		}

		// For the real root, every node from the iterator is returned regardless of visibility,
		// and the CCT is not walked.
		if (node == getCallModel().getRealRoot()) {
			for (BaseModel.NodeIterator it = baseModel.nodeIterator(false); it.hasMoreElements(); ) {
				list.add(it.nextElement());
			}

			return;
		}

		baseModel.clearVisitedTag(); // reset all call node to be un-visted

		// this list is sorted by depth
		LongArray cctNodes = new LongArray(50 * 100, node.getCCTNodes());
		// The array is also a breadth-first queue. The loop re-reads size, so children appended at
		// the end are visited too. Entries before initListSize are the node's own ids and are
		// never added to the list.
		int initListSize = cctNodes.size();

		ProfilerDataSource dp = getCallModel().getProfilerSnapshot();

		for (int i = 0; i < cctNodes.size(); i++) {
			long parentCctId = cctNodes.elementAt(i);

			if (parentCctId == 0) {
				continue;
			}

			if (i >= initListSize) // add it to list if it does not link to a visible call node
			{
				// get the call node of the current cct node
				JPCallNode n = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(parentCctId), false);

				// hidden node not yet collected?
				if (n != null && !n.getVisibility() && !n.isVisited()) {
					list.add(n);
					n.setVisited(true);
				}
			}

			// added all cct node children to the end of the list
			long childCctId = 0;

			// Recursive CCT nodes contribute no children.
			if (!dp.isRecursive(parentCctId)) {
				childCctId = dp.getFirstChild(parentCctId);
			}

			while (childCctId != 0) {
				cctNodes.addElement(childCctId);
				childCctId = dp.getNextSibling(childCctId);
			}
		}

		baseModel.clearVisitedTag(); // reset all call node to be un-visted
	}

	/**
	 * Collect path to graph.
	 *
	 * @param node the node
	 * @param list the list
	 */
	public synchronized void collectPathToGraph(JPCallNode node, Vector list) {
		baseModel.clearVisitedTag(); // reset all call node to be un-visted

		// Pass 1 looks for visible ancestors. Passes 2 and 3 run only when the list is still
		// empty. The node itself is always appended last.
		if (!collectPathToGraphPass1(node, list)) {

			Vector topVisibleNodes = new Vector();
			Vector checkedList = new Vector();

			getRootNodes(topVisibleNodes);

			collectPathToGraphPass2(topVisibleNodes, list, checkedList);

			// Tags are cleared between passes 2 and 3, so only the nodes pass 3 marks from
			// checkedList count as visited.
			baseModel.clearVisitedTag(); // reset all call node to be un-visted

			collectPathToGraphPass3(node, checkedList, list);
		}

		list.add(node);

		baseModel.clearVisitedTag(); // reset all call node to be un-visted
	}

	/**
	 * Collect path to graph pass 1 boolean.
	 *
	 * @param node the node
	 * @param list the list
	 * @return the boolean
	 */
// collect path to pre-determined visible nodes
	protected boolean collectPathToGraphPass1(JPCallNode node, Vector list) {
		// All CCT ids climb one level per round. The loop ends after the round in which any id
		// reaches a visible call node, and ids still climbing are dropped. An id with no call node
		// is replaced by the real root's id.
		LongArray origIds = node.getCCTNodes();
		long[] rootIds = origIds.toArray();
		boolean[] matchedNodes = new boolean[rootIds.length];
		Arrays.fill(matchedNodes, false);

		boolean done = false;
		boolean matched = false;

		ProfilerDataSource dp = getCallModel().getProfilerSnapshot();

		while (!done && !matched) {
			done = true;

			for (int i = 0; i < rootIds.length; i++) {
				if (!matchedNodes[i] && rootIds[i] > 0) {
					JPCallNode n = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(rootIds[i]), false);

					if (n == null) {
						n = getCallModel().getRealRoot();
						n.setVisited(true);
						rootIds[i] = n.getID();
					}

					// reached visible node ?
					if (n.getVisibility()) {
						matchedNodes[i] = true;
						matched = true;

						continue;
					} else {
						done = false;
						n.setVisited(true);
						rootIds[i] = dp.getParent(rootIds[i]); // get parent
					}
				}
			}
		}

		// Re-climbs from each matched original id up to the id where it matched, adding every call
		// node on the way.
		for (int i = 0; i < rootIds.length; i++) {
			if (matchedNodes[i]) {
				long currentId = origIds.elementAt(i);
				JPCallNode n;

				do {
					currentId = dp.getParent(currentId); // get parent
					n = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(currentId), false);

					if (n != null) {
						list.add(n);
					}
				} while (n != null && currentId != rootIds[i]);

				if (n == null && rootIds[i] == getCallModel().getRealRoot().getID()) {
					list.add(getCallModel().getRealRoot());
				}
			}
		}

		// The result reflects the whole list, including entries that were in it before the call.
		return !list.isEmpty();
	}

	/**
	 * Collect path to graph pass 2.
	 *
	 * @param topVisibleNodes the top visible nodes
	 * @param foundNodes      the found nodes
	 * @param checkedList     the checked list
	 */
// collect path to all possible top-level visible nodes
	protected void collectPathToGraphPass2(Vector topVisibleNodes, Vector foundNodes, Vector checkedList) {
		ProfilerDataSource dp = getCallModel().getProfilerSnapshot();

		// For each top visible node, ids climb until one reaches a visited node. That id is set to
		// -1 and the climb for this top node ends. Nodes added below are marked visited, so later
		// top nodes stop at shared ancestors.
		for (int i = 0; i < topVisibleNodes.size(); i++) {
			LongArray origIds = ((JPCallNode) topVisibleNodes.elementAt(i)).getCCTNodes();
			long[] rootIds = origIds.toArray();
			boolean done = false;

			while (!done) {
				done = true;

				for (int j = 0; j < rootIds.length; j++) {
					if (rootIds[j] > 0) {
						JPCallNode n = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(rootIds[j]), false);

						if (n == null) {
							n = getCallModel().getRealRoot();
							n.setVisited(true);
							rootIds[j] = n.getID();
						}

						// reached end ?
						if (n.isVisited()) {
							rootIds[j] = -1;
							done = true;
							break;
						} else {
							done = false;
							rootIds[j] = dp.getParent(rootIds[j]); // get parent
						}
					}
				}
			}

			for (int j = 0; j < rootIds.length; j++) {
				if (rootIds[j] == -1) {
					long currentId = origIds.elementAt(j);

					JPCallNode n;

					do {
						currentId = dp.getParent(currentId); // get parent
						n = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(currentId), false);

						// Stop nodes go into both lists. A stop node is either an already visited
						// node or the real root, used where no call node exists. Pass 3 looks for
						// these join points.
						if (n == null) {
							foundNodes.add(getCallModel().getRealRoot());
							checkedList.add(getCallModel().getRealRoot());
							n = null;
						} else if (n.isVisited()) {
							foundNodes.add(n);
							checkedList.add(n);
							n = null;
						} else {
							foundNodes.add(n);
							n.setVisited(true);
						}
					} while (n != null);
				}
			}
		}
	}

	/**
	 * Collect path to graph pass 3.
	 *
	 * @param node        the node
	 * @param checkedList the checked list
	 * @param list        the list
	 */
// collect path to connect visible top-level node to node to be expanded
	protected void collectPathToGraphPass3(JPCallNode node, Vector checkedList, Vector list) {
		LongArray origIds = node.getCCTNodes();
		long[] rootIds = origIds.toArray();
		long[] matchedNodes = new long[rootIds.length];
		Arrays.fill(matchedNodes, 0L);

		boolean done = false;
		boolean matched = false;

		ProfilerDataSource dp = getCallModel().getProfilerSnapshot();

		// When this starts, the checked nodes are the only visited ones, because the caller
		// cleared the tags first.
		for (int i = 0; i < checkedList.size(); i++) {
			JPCallNode checkedNode = (JPCallNode) checkedList.elementAt(i);

			if (checkedNode != null) {
				checkedNode.setVisited(true);
			}
		}

		// matchedNodes holds, per original id, the CCT id where its climb met a checked node. 0
		// means no match.
		while (!done && !matched) {
			done = true;

			for (int i = 0; i < rootIds.length; i++) {
				if (rootIds[i] > 0) {
					JPCallNode n = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(rootIds[i]), false);

					if (n == null) {
						n = getCallModel().getRealRoot();
						rootIds[i] = n.getID();
					}

					// reached visible node ?
					if (n.isVisited()) {
						matchedNodes[i] = rootIds[i];
						matched = true;
					}

					done = false;
					rootIds[i] = dp.getParent(rootIds[i]); // get parent

				}
			}
		}

		for (int i = 0; i < rootIds.length; i++) {
			if (matchedNodes[i] > 0) {
				long currentId = origIds.elementAt(i);
				JPCallNode n;

				do {
					currentId = dp.getParent(currentId); // get parent
					n = ((JPCallModel) baseModel).findMethodNode(dp.getDrataFenId(currentId), false);

					if (n != null) {
						list.add(n);
					}
				} while (n != null && currentId != matchedNodes[i]);

				if (n == null && matchedNodes[i] == getCallModel().getRealRoot().getID()) {
					list.add(getCallModel().getRealRoot());
				}
			}
		}
	}

	/**
	 * Calc display level boolean.
	 *
	 * @param metric the metric
	 * @return the boolean
	 */
// compute the expensive level of all nodes
	protected boolean calcDisplayLevel(JPMetric metric) {
		boolean changed = false;
		int newValue = 0;

		if (metric == null) {
			return false;
		}

		if (baseModel == null) {
			return false;
		}

		// Only nodes of detail level 3 are considered. Their display level becomes 2 if the metric
		// finds them expensive, otherwise 3.
		for (BaseModel.NodeIterator it = baseModel.nodeIterator(false); it.hasMoreElements(); ) {
			JPCallNode n = (JPCallNode) it.nextElement();

			if (n.getDetailLevel() != ProfilerConstants.ENCAPSULATED_DETAIL) {
				continue;
			}

			if (metric.isExpensive(n)) {
				newValue = ProfilerConstants.METHOD_DETAIL;
			} else {
				newValue = ProfilerConstants.ENCAPSULATED_DETAIL;
			}

			if (n.getDisplayDetailLevel() != newValue) {
				n.setDisplayDetailLevel(newValue);

				// The result is true only when a visible node changed.
				if (!changed && n.getVisibility()) {
					changed = true;
				}
			}
		}

		return changed;
	}

	//------------------------------------------------------------------state model

	/* (non-Javadoc)
	 * @see com.klg.dratafen.profheap.BaseGraphModel#saveState()
	 */
	public void saveState() throws JPAction.StateChangeException {
		saved_focusEdge = focusEdge;

		if (topChildrenBuffer != null) {
			// HashMap.clone is shallow. The saved map has its own entries but shares the arrays,
			// so a later put or clear on the live cache does not alter it.
			saved_topChildrenBuffer = (HashMap) ((HashMap) topChildrenBuffer).clone();
		}
		;

		if (topParentsBuffer != null) {
			saved_topParentsBuffer = (HashMap) ((HashMap) topParentsBuffer).clone();
		}
		;

		super.saveState();

	}

	/* (non-Javadoc)
	 * @see com.klg.dratafen.profheap.BaseGraphModel#restoreState()
	 */
	public void restoreState() throws JPAction.StateChangeException {
		focusEdge = saved_focusEdge;
		// The saved maps become the live caches themselves, with no copy made.
		topChildrenBuffer = saved_topChildrenBuffer;
		topParentsBuffer = saved_topParentsBuffer;

		super.restoreState();
	}


	/* (non-Javadoc)
	 * @see com.klg.dratafen.profheap.BaseGraphModel#clearState()
	 */
	public void clearState() {
		saved_focusEdge = null;
		saved_topChildrenBuffer = null;
		saved_topParentsBuffer = null;
		super.clearState();
	}

}
