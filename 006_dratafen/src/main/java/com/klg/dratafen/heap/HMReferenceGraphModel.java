/*
 * Builds the heap reference graph on the shared base graph model, using the heap model as its base
 * model and creating heap-specific edges between heap nodes.
 */
package com.klg.dratafen.heap;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.graph.layout.GraphLayout;
import com.klg.dratafen.profheap.BaseGraphEdge;
import com.klg.dratafen.profheap.BaseGraphModel;
import com.klg.dratafen.profheap.BaseNode;

public class HMReferenceGraphModel extends BaseGraphModel {
	public HMReferenceGraphModel(GraphLayout gl) {
		this(gl, null);
	}

	public HMReferenceGraphModel(GraphLayout gl, HMHeapModel m) {
		super(gl, m);
	}

	protected void setHeapModel(HMHeapModel hm) {
		setBaseModel(hm);
	}

	/**
	 * Both nodes are cast to HMHeapNode, so only heap nodes may be passed; each edge is bound to
	 * the console's current snapshot at creation.
	 */
	protected BaseGraphEdge createGraphEdge(BaseNode from, BaseNode to) {
		return new HMReferenceGraphEdge((HMHeapNode) from, (HMHeapNode) to,
		    (JPHeapDumpSnapshot) JPConsole.heap.getCurrentSnapshot());
	}
}
