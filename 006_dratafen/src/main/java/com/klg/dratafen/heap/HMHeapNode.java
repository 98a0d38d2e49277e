/*
 * Represents one heap instance id as a graph node inside an HMHeapModel, in one of two modes. In
 * data-source mode, counts and neighbors are queried from the HeapDataSource. In path-to-roots
 * mode, referrer and reference arrays are captured at construction, from a subgraph row or a flat
 * edge list, and used instead. Neighbors are built lazily: parentIterator and childIterator call
 * fill, which finds or creates a node for each non-zero neighbor, links it with addCallingEdge and
 * sets a flag so later calls skip the work until the model clears it. Size, color and tooltip come
 * from the selected view as a HeapNodeRenderingInterface, and mouse handlers turn clicks into
 * named actions.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.graph.Graph;
import com.klg.dratafen.graph.GraphModel;
import com.klg.dratafen.graph.GraphRendererInterface;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.BaseNode;
import com.klg.dratafen.profheap.JPNodeRenderer;
import com.klg.dratafen.util.HeapSort;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class HMHeapNode extends BaseNode implements GraphModel.NodeInterface {
	private static JPNodeRenderer renderer = new HMNodeRenderer();
	private final long hm_abstract_object_id_instance;
	private boolean isFilled = false;
	private long referrers[];
	private long references[];
	private boolean pathToRootsModel = false;

	/**
	 * Data-source mode: parentCount is the data source's referrer count as given, and childCount
	 * is the number of distinct non-zero referenced ids; both are set before the node registers
	 * itself.
	 */
	public HMHeapNode(HMHeapModel model, long instance) {
		super(model);
		hm_abstract_object_id_instance = instance;
		calcChildCount();
		calcParentCount();

		if (model != null) {
			model.addNode(this);
		}
	}

	/**
	 * index must be a valid position in the subgraph's node, referrer and reference arrays.
	 */
	public HMHeapNode(HMHeapModel model, MDSession.SubGraph subgraph, int index) {
		super(model);
		hm_abstract_object_id_instance = subgraph.getNodes()[index];
		pathToRootsModel = true;
		calcChildCount(subgraph, index);
		calcParentCount(subgraph, index);

		if (model != null) {
			model.addNode(this);
		}
	}

	/**
	 * instanceEdges holds consecutive (parent, child) pairs; for edges {5,7, 7,9} and instance 7,
	 * referrers become {5} and references {9}.
	 */
	public HMHeapNode(HMHeapModel model, long instance, long[] instanceEdges) {
		super(model);
		hm_abstract_object_id_instance = instance;
		pathToRootsModel = true;
		calcChildCount(instanceEdges);
		calcParentCount(instanceEdges);

		if (model != null) {
			model.addNode(this);
		}
	}


	/**
	 * Orders nodes by instance id through the sign of the difference; equal ids give 0.
	 */
	public int compare(Object o1, Object o2) {
		long l = ((HMHeapNode)o1).getInstance() - ((HMHeapNode)o2).getInstance();

		if (l > 0) {
			return 1;
		} else if (l < 0) {
			return -1;
		}
		return 0;
	}


	/**
	 * The long which represents this instance
	 */
	public long getInstance() { return hm_abstract_object_id_instance; }


	protected HMHeapModel getReferenceModel() {
		return (HMHeapModel)getModel();
	}

	protected HeapDataSource getData() {
		return getReferenceModel().getData();
	}
	private void calcParentCount() {
		parentCount = getReferenceModel().getData().getInstanceNbrReferrers(hm_abstract_object_id_instance);
	}
	/**
	 * The subgraph's row array is kept as is, without copying.
	 */
	private void calcParentCount(MDSession.SubGraph subgraph, int index) {
		referrers = subgraph.getReferrers()[index];
		parentCount = referrers.length;
	}
	/**
	 * Odd positions are child slots: with {5,7, 7,9} and instance 7, i=1 matches and adds
	 * edges[0]=5, i=3 holds 9 and is skipped. A pair repeated in the array gives a repeated
	 * referrer and counts twice.
	 */
	private void calcParentCount(long[] instanceEdges) {
		Vector tempHolder = new Vector();
		// parent = i - 1, child = i
		for (int i = 1; i < instanceEdges.length; i = i + 2) {
			if (instanceEdges[i] == hm_abstract_object_id_instance) {
				tempHolder.add(new Long(instanceEdges[i - 1]));
			}
		}
		referrers = new long[tempHolder.size()];
		for (int i = 0; i < tempHolder.size(); i++) {
			referrers[i] = ((Long)tempHolder.elementAt(i)).longValue();
		}
		parentCount = referrers.length;
	}

	/**
	 * Unlike calcParentCount, this counts only distinct non-zero ids.
	 */
	private void calcChildCount() {
		childCount = countUniqueInts(getReferenceModel().getData().getInstanceReferences(hm_abstract_object_id_instance));
	}
	private void calcChildCount(MDSession.SubGraph subgraph, int index) {
		references = subgraph.getReferences()[index];
		childCount = references.length;
	}
	/**
	 * Even positions are parent slots, so each match takes the following element as a child; the
	 * array is read as whole pairs.
	 */
	private void calcChildCount(long[] instanceEdges) {
		Vector tempHolder = new Vector();
		// parent = i, child = i + 1
		for (int i = 0; i < instanceEdges.length; i = i + 2) {
			if (instanceEdges[i] == hm_abstract_object_id_instance) {
				tempHolder.add(new Long(instanceEdges[i + 1]));
			}
		}
		references = new long[tempHolder.size()];
		for (int i = 0; i < tempHolder.size(); i++) {
			references[i] = ((Long)tempHolder.elementAt(i)).longValue();
		}
		childCount = references.length;
	}


	/**
	 * Copies before sorting so the data source's array keeps its order. Counting depends on the
	 * sort placing equal ids next to each other: {4,0,4,9} sorts to {0,4,4,9}, 0 is skipped, 4
	 * counts once, 9 once, giving 2.
	 */
	private int countUniqueInts(long instancesReferences[]) {
		long [] arValues = new long[instancesReferences.length];

		for (int i = 0; i < arValues.length; i++) {
			arValues[i] = instancesReferences[i];
		}
		HeapSort sorter = new HeapSort();
		sorter.sort(arValues, 0, arValues.length);

		int nbrUnique = 0;
		long lastValue = -1;

		for (int i = 0; i < arValues.length; i++) {
			if (arValues[i] == 0) {
				continue;
			}

			if (arValues[i] != lastValue) {
				++nbrUnique;
				lastValue = arValues[i];
			}
		}

		return nbrUnique;
	}


	/**
	 * Causes the node to determine all its neighbors and add them
	 * to the model.
	 */

	protected void fill() {
		// Runs at most once until setFilled(false), which HMHeapModel.removeNode calls on a
		// removed node's neighbors.
		if (isFilled()) {
			return;
		}
		getChildren();
		getParents();
		setFilled(true);
	}

	protected void setFilled(boolean flag) {
		isFilled = flag;
	}
	protected boolean isFilled() { return isFilled; }

	/**
	 * Path-to-roots mode uses the captured references; otherwise the data source is asked on each
	 * fill.
	 */
	private void getChildren() {
		HMHeapModel model = getReferenceModel();
		long neighbors[];
		if (pathToRootsModel) {
			neighbors = references;
		} else {
			neighbors = getReferenceModel().getData().getInstanceReferences(hm_abstract_object_id_instance);
		}
		for (int i = 0; i < neighbors.length; i++) {
			long neighbor = neighbors[i];

			// Skip over bad references
			if (neighbor == 0) {
				continue;
			}
			// Nodes created here always use the data-source constructor, even when this node is in
			// path-to-roots mode, and register themselves in the model.
			HMHeapNode node = model.findNode(neighbor);

			// Either find the existing node or create a new one
			if (node == null) {
				node = new HMHeapNode(model,neighbor);
				model.addCallingEdge(this,node);
			} else {
				// but if this node doesn't appear as a parent to the node
				if (!node.parents.contains(this)) {
					model.addCallingEdge(this,node);
				}
			}
		}
	}

	private void getParents() {
		HMHeapModel model = getReferenceModel();
		long neighbors[];
		if (pathToRootsModel) {
			neighbors = referrers;
		} else {
			neighbors = getReferenceModel().getData().getInstanceReferrers(hm_abstract_object_id_instance);
		}
		for (int i = 0; i < neighbors.length; i++) {
			long neighbor = neighbors[i];

			// Skip over bad references
			if (neighbor == 0) {
				continue;
			}
			HMHeapNode node = model.findNode(neighbor);

			// Either find the existing node or create a new one
			if (node == null) {
				node = new HMHeapNode(model,neighbor);
				model.addCallingEdge(node,this);
			} else {
				// but if this node doesn't appear as a child of the parent
				if (!node.children.contains(this)) {
					model.addCallingEdge(node,this);
				}
			}
		}
	}


	/**
	 * The first call may create and register many nodes through fill.
	 */
	public BaseModel.NodeIterator parentIterator() {
		fill();
		return getReferenceModel().createNodeIterator(new BaseNode.SunIsSillyEnumeration(parents.iterator()));
	}

	public BaseModel.NodeIterator childIterator() {
		fill();
		return getReferenceModel().createNodeIterator(new BaseNode.SunIsSillyEnumeration(children.iterator()));
	}

	// ToolTips
	public String getTooltipText() {
		// The id is wrapped so the selected view's color metric can look up its data.
		BaseDataIDWrapper record = new BaseDataIDWrapper(hm_abstract_object_id_instance);

		return ((HeapNodeRenderingInterface)JPConsole.instance.getSelectedView()).getReferenceGraph().getColorMetric().getDataTip(record, false);
	}


	/**
	 * A non-zero creation time prefixes the name with "> ", so "Foo" becomes "> Foo"; getSize
	 * measures this string, so the prefix widens the node.
	 */
	public String toString() {
		String retVal = getReferenceModel().getData().getInstanceName(hm_abstract_object_id_instance);

		if (getReferenceModel().getData().getInstanceCreationTime(hm_abstract_object_id_instance) != 0) {
			retVal = "> " + retVal;
		}
		return retVal;
	}

	public String getCopyName() {
		return getReferenceModel().getData().getInstanceClassName(hm_abstract_object_id_instance);
	}

	/**
	 * A selected view that is not a HeapNodeRenderingInterface yields null instead of a color.
	 */
	public Color getBackgroundColor(Component obj) {
		try {
			BaseDataIDWrapper record = new BaseDataIDWrapper(hm_abstract_object_id_instance);

			return ((HeapNodeRenderingInterface)JPConsole.instance.getSelectedView()).getReferenceGraph().getColorMetric().getBackground(record);
		} catch (ClassCastException e) {
			return null;
		}
	}

	public GraphRendererInterface getRenderer() {
		return renderer;
	}

	/**
	 * Loaded on first use by getSize and cached in this static.
	 */
	private static Class heapBrowserClass;
    public Dimension getSize() {
        String tmp = toString();
        FontMetrics fm;
        HeapNodeRenderingInterface nri;

        // Falls back to the open reference graph browser window when the selected view cannot
        // render heap nodes.
        try {
            nri = (HeapNodeRenderingInterface)JPConsole.instance.getSelectedView();
        } catch (ClassCastException e) {
            // the selected view is not a reference graph view; use the open reference graph browser
            if (heapBrowserClass == null) {
                heapBrowserClass = classForName("com.klg.dratafen.heap.HMReferenceGraphBrowser");
            }
            nri = (HeapNodeRenderingInterface)JPUtil.getWindowChild(heapBrowserClass);
        }
		Font font = nri.getReferenceGraph().getFont();
		fm = nri.getReferenceGraph().getFontMetrics(font);
		int extra = 0;
		// Italic text gets extra width of size/3 + 1 in integer math; a 12-point italic font adds
		// 5 pixels.
		if (font.isItalic()) {
			extra = (font.getSize() / 3) + 1;
		}
        int width = fm.stringWidth(tmp) + extra;
        Dimension decSize = renderer.getDecorationSize();
        
        // Height is one font line plus the renderer's decoration height.
        return new Dimension(width + decSize.width, fm.getHeight() + decSize.height);
    }

    public void mouseDoubleClicked(Graph graph, GraphLayout.Node node, MouseEvent mevt) {
        HMReferenceGraph g1 = (HMReferenceGraph) graph;
        HMReferenceGraphModel model = (HMReferenceGraphModel)g1.getGraphModel();
		JPActionManager ac = JPApplication.getActionManager();
		// A double-click on the parent arrow sends the hide command when the model reports state
		// 101 for this node's parents, otherwise the show command, with the parent count as the
		// extra label.
		if (renderer.inParentArrow(graph, node, mevt)) {
			String cmd;
			if (model.getNodeParentState(this) == 101) {
				cmd = "rgHideAllParents";
			} else {
				cmd = "rgShowAllParents";
			}
			
			fakeSource.setCommand(cmd);
			fakeSource.setExtraLabel(parentCount() + "");
			ActionEvent aevt = new ActionEvent(fakeSource,ActionEvent.ACTION_PERFORMED,
											   cmd);
			ac.invokeAction(cmd,aevt);
		} else if (renderer.inChildArrow(graph, node, mevt)) {
			String cmd;
			if (model.getNodeChildState(this) == 101) {
				cmd = "rgHideAllChildren";
			} else {
				cmd = "rgShowAllChildren";
			}
			fakeSource.setCommand(cmd);
			fakeSource.setExtraLabel(childCount() + "");
			ActionEvent aevt = new ActionEvent(fakeSource,ActionEvent.ACTION_PERFORMED,
											   cmd);
			ac.invokeAction(cmd,aevt);
		} else {
			// Elsewhere on the node, the detail view opens only for a non-zero id.
			if (hm_abstract_object_id_instance != 0) {
				ac.invokeAction("showInstanceDetailViewAction");
			}
		}
	}
    public void mousePressed(Graph graph, GraphLayout.Node node, MouseEvent mevt) {
        // Alt-press hides this node through the rgHideNode action with an empty extra label.
        if (mevt.isAltDown()) {
            String cmd = "rgHideNode";
            fakeSource.setCommand(cmd);
            fakeSource.setExtraLabel("");
            ActionEvent aevt = new ActionEvent(fakeSource,ActionEvent.ACTION_PERFORMED,
                    cmd);
            JPApplication.getActionManager().invokeAction(cmd,aevt);
        }
    }

	/**
	 * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the cause attached,
	 * so callers need no try block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)
					new NoClassDefFoundError().initCause(e);
		}
	}
}
