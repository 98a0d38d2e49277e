package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.profheap.BaseModel;
import com.klg.dratafen.profheap.BaseNode;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Graph model of heap instances. findTable maps each instance id to its node, so findNode and
 * addInstance(long) reuse one node per id.
 */
public class HMHeapModel extends BaseModel {
	protected HeapDataSource data;
	protected Hashtable findTable = null;

public interface Listener extends BaseModel.Listener {}

	public HMHeapModel(HeapDataSource dataSource) {
		this.data = dataSource;
		findTable = new Hashtable(1000);
	}

	public void releaseReferences() {
		data = null;
	}


	/**
	 * Creates a calling edge between the parent and child node.
	 */

	public void addCallingEdge(BaseNode parentNode, BaseNode childNode) {
		// The duplicate check looks only at the parent's child list. Both lists are updated
		// together here, so they stay in step.
		if (!parentNode.children.contains(childNode)) {
			parentNode.children.add(childNode);
			childNode.parents.add(parentNode);
		}
	}

	public void addNode(BaseNode node) {
		super.addNode(node);
		HMHeapNode hmNode = (HMHeapNode)node;
		long inst = hmNode.getInstance();
		// The key is the boxed instance id. A later node with the same id replaces the earlier
		// entry, and removeNode drops the entry only while it still maps to the removed node.
		findTable.put(inst,node);
	}

	public void removeNode(BaseNode node) {
		super.removeNode(node);
		HMHeapNode hmNode = (HMHeapNode)node;
		long inst = hmNode.getInstance();
		findTable.remove(inst, node);
		// Clear the filled flag of every neighbor so it fetches its edges again
		BaseModel.NodeIterator it = hmNode.parentIterator();
		while (it.hasMoreElements()) {
			HMHeapNode neighbor = (HMHeapNode)it.nextElement();
			neighbor.setFilled(false);
		}
		it = hmNode.childIterator();
		while (it.hasMoreElements()) {
			HMHeapNode neighbor = (HMHeapNode)it.nextElement();
			neighbor.setFilled(false);
		}
	}
	public BaseModel.NodeIterator createNodeIterator(Enumeration en, boolean onlyVisible) {
		return new NodeIterator(en,onlyVisible);
	}


	public HeapDataSource getData() {
		return data;
	}

	public HMHeapNode findNode(long instance) {
		return (HMHeapNode)findTable.get(instance);
	}

	/**
	 * The constructor registers the new node through addNode, so it needs no separate add here.
	 */
	public HMHeapNode addInstance(long instance) {
		HMHeapNode node = findNode(instance);
		if (node == null) {
			node = new HMHeapNode(this,instance);
		}
		return node;
	}

	/**
	 * Unlike addInstance(long), this and the edge-list overload never look up an existing node;
	 * each call creates and registers a new one.
	 */
	public HMHeapNode addInstance(MDSession.SubGraph subgraph, int index) {
		return new HMHeapNode(this,subgraph,index);
	}

	public HMHeapNode addInstance(long instance, long[] instanceEdges) {
		return new HMHeapNode(this,instance,instanceEdges);
	}

	class NodeIterator extends BaseModel.NodeIterator {
		protected Enumeration target;
		protected HMHeapNode node = null;
		protected boolean onlyVisible;

		protected NodeIterator(Enumeration target, boolean onlyVisible) {
			super(HMHeapModel.this);
			this.target = target;
			this.onlyVisible = onlyVisible;
		}
		/**
		 * This advances the enumeration and caches the node that nextElement returns. Call it
		 * exactly once before each nextElement: a second call skips a node, and a skipped call
		 * repeats the cached one.
		 */
		public boolean hasMoreElements() {
			while (target.hasMoreElements()) {
				node = (HMHeapNode)target.nextElement();
				// accept the node if there is no visibility restriction or it is visible
				if (!onlyVisible || node.getVisibility()) {
					return true;
				}
			}
			node = null;
			return false;
		}
		public Object nextElement() {
			return node;
		}
	}
}
