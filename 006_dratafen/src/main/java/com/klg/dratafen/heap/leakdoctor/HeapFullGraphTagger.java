/*
 * Counts an id as selected unless it has a stored tag of 0.
 */
package com.klg.dratafen.heap.leakdoctor;

public class HeapFullGraphTagger extends HeapNodeTagger {
	
	public HeapFullGraphTagger(HeapGraph g){
		super(g);
	}
	
	public boolean isIdSelected(long id){
		if (tags.containsKey(id))
			return tags.get(id)!=0;
		return true;
	}
}
