/*
 * Builds a graph over a whole heap snapshot in which nodes count as selected unless deselected. It
 * then deselects all instances of java.lang.ref.WeakReference and of classes whose names start
 * with java.lang.ref.Finalizer. getRawEdges flattens every node's outgoing edges into one pair
 * array. Edges come from the snapshot, so addEdge is unsupported.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.JPClass;
import com.klg.dratafen.directedgraph.DGNode;
import com.klg.dratafen.heap.JPHeapDumpSnapshot;
import com.klg.dratafen.util.LongArray;

public class HeapFullGraph extends HeapGraph {
	
	public HeapFullGraph(JPHeapDumpSnapshot heapData){
		super(heapData);
		// Must be installed before excludeClass, which deselects through it.
		nodeSelector=new HeapFullGraphTagger(this);
		
		// Remove the system generated weak reference
		
		JPClass[] classes=heapData.getClasses();
		for (int i=0;i<classes.length;i++){
			JPClass jpc=classes[i];
			// Classes without a name are left selected.
			if (jpc!=null && jpc.getName()!=null){
				if (jpc.getName().startsWith("java.lang.ref.Finalizer") ||
					jpc.getName().equals("java.lang.ref.WeakReference")){
					excludeClass(jpc.getID());
				}
			}
		}
	}
	
	private void excludeClass(long classId){
		HeapNodeIterator iter=getNodesByClass(classId);
		nodeSelector.deselectNode(iter);
	}
		
	public long[] getRawEdges(){
		
		LongArray edges=new LongArray(1024);
		
		HeapNodeIterator nodes=(HeapNodeIterator)getNodes();
		while (nodes.hasNext()){
			HeapGraphNode node=(HeapGraphNode)nodes.next();
			// Each edge is its from id followed by its to id.
			HeapNodeIterator targets=(HeapNodeIterator)node.getToNodes();
			
			while (targets.hasNext()){
				HeapGraphNode n2=(HeapGraphNode)targets.next();
				edges.addElement(node.getId());
				edges.addElement(n2.getId());
			}
		}
		
		return edges.toArray();
	}
	
	public void addEdge(DGNode from, DGNode to){
		throw new UnsupportedOperationException();
	}
}
