/*
 * Iterates a flat array of from/to id pairs as HeapGraphEdge objects, skipping pairs whose edge
 * the graph excludes.
 */
package com.klg.dratafen.heap.leakdoctor;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class HeapEdgeIterator implements Iterator {
	
	private HeapGraph graph;
	private long ids[];
	private int index;
	
	public HeapEdgeIterator(HeapGraph graph, long ids[]){
		this.graph=graph;
		this.ids=ids;
		this.index=0;
		// Skipping happens ahead of time, here and after each next, so hasNext only checks bounds;
		// a trailing odd id is ignored.
		while ((index+1<ids.length) &&
			  !graph.isEdgeIncluded(ids[index], ids[index+1]))
			index+=2;
	}
	
	public HeapGraph getGraph(){
		return graph;
	}
	
	public boolean hasNext(){
		if (index<ids.length-1)
			return true;
		return false;
	}
	
	public Object next(){
		if (!hasNext())
			throw new NoSuchElementException();
		
		HeapGraphEdge edge;
		edge=new HeapGraphEdge(graph, ids[index], ids[index+1]);		
		index+=2;
		
		while ((index+1<ids.length) &&
			  !graph.isEdgeIncluded(ids[index], ids[index+1]))
			index+=2;
		return edge;
	}
	
	public void remove(){
		throw new UnsupportedOperationException();
	}
}
