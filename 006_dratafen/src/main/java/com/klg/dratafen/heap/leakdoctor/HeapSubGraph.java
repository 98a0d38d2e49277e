/*
 * Holds a subgraph on the current snapshot as an explicit flat edge list. Its pruned edges start
 * as a copy of the parent's. Route finders fill it through addEdge.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.directedgraph.DGNode;
import com.klg.dratafen.heap.JPHeapDumpSnapshot;
import com.klg.dratafen.util.LongArray;

public class HeapSubGraph extends HeapGraph implements IHeapCommonParentMap {
	/**
	 * Pairs of from-id, to-id. Duplicates are kept.
	 */
	private LongArray edges;

	/**
	 * Stays 0 until setReferenceId is called.
	 */
	long referenceId = 0;

	public HeapSubGraph(HeapGraph graph) {
		super((JPHeapDumpSnapshot) JPConsole.heap.getCurrentSnapshot());
		edges = new LongArray(100);
		setPruneEdges(graph.getPrunedRawEdges());
	}

	public void addEdge(DGNode n1, DGNode n2) {
		HeapGraphNode node1 = (HeapGraphNode) n1;
		HeapGraphNode node2 = (HeapGraphNode) n2;

		// A null end still selects the other node, but no edge is recorded.
		if (node1 != null) {
			nodeSelector.selectNode(n1);
		}
		if (node2 != null) {
			nodeSelector.selectNode(n2);
		}

		if (node1 != null && node2 != null) {
			edges.addElement(node1.getId());
			edges.addElement(node2.getId());
		}
	}

	public long[] getRawEdges() {
		return edges.toArray();
	}

	public long getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(long referenceId) {
		this.referenceId = referenceId;
	}
}
