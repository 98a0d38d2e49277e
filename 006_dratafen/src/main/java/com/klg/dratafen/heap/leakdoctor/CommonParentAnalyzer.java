/*
 * Finds where two objects' referrer chains meet by walking up the heap from both, one level per
 * round, and returns the suspect side's walk as a subgraph. Each side keeps a list of (node, child
 * it was reached from) pairs, a tagger of expanded nodes and an EdgeIndex of the
 * referrer/reference class pairs it has crossed. A node on one side is expanded only if the other
 * side has crossed an edge between the same two classes. resolveDuplicate runs at the start of
 * each round so that a node reached by both sides is expanded by one side only. Object arrays
 * reached by both sides become starting nodes through addStartingArray.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.util.LongArray;

import java.util.HashMap;
import java.util.HashSet;

public class CommonParentAnalyzer {
		
	private HeapGraph heapGraph;
	private HeapDataSource data;
	
	/**
	 * Class-pair indexes of the edges each walk has crossed. They exist only during
	 * getCommonParentMap, and resolveDuplicate reads them, so it can only run inside that call.
	 */
	private EdgeIndex suspectEdges;
	private EdgeIndex referenceEdges;
	
	public CommonParentAnalyzer(HeapGraph graph){
		heapGraph=graph;
		data=heapGraph.getData();
	}
	
	public HeapGraph getCommonParentMap(long suspectId, long referenceId){
				
		HeapSubGraph commonSubGraph=new HeapSubGraph(heapGraph);
		commonSubGraph.setReferenceId(referenceId);
		
		// Find common parent nodes
		
		HeapNodeTagger suspectTagger=new HeapNodeTagger(heapGraph);
		// Flat pairs: even slots hold node ids to visit, odd slots the child id each node was
		// reached from. A child of 0 marks the start object, which is expanded without an edge
		// check.
		LongArray suspectList=new LongArray(128);
		suspectList.addElement(suspectId);
		suspectList.addElement(0);
		LongArray suspectList2=new LongArray(128);
		
	
		HeapNodeTagger referenceTagger=new HeapNodeTagger(heapGraph);
		LongArray referenceList=new LongArray(128);
		referenceList.addElement(referenceId);
		referenceList.addElement(0);
		LongArray referenceList2=new LongArray(128);
				
		suspectEdges=new EdgeIndex();
		referenceEdges=new EdgeIndex();
		
		boolean foundNewParent=true;
		
		// Stops after a round in which neither side expanded a node; pairs that were only carried
		// over do not keep the loop going.
		while (foundNewParent){
			
			foundNewParent=false;
			
			// Resolve two referer nodes with the same reference object
			
			resolveDuplicate(suspectList, referenceList);
							
			// Traverse the suspect referrers one level up
			
			for (int i=0;i<suspectList.size()-1;i+=2){
				
				long subId=suspectList.elementAt(i);
				long refId=suspectList.elementAt(i+1);
				
				// A zero id was cleared by resolveDuplicate or getReferrers. A node the tagger
				// already reports as selected was expanded in an earlier round.
				if (subId==0 || suspectTagger.isIdSelected(subId))
					continue;
				
				
				HeapGraphNode node=new HeapGraphNode(heapGraph,subId);
				
				
				// The reference walk has already reached this node: an object array is recorded as
				// a common entry, and any other shared node is dropped from the list.
				if (referenceTagger.isIdSelected(subId)){
					if (data.isObjectArray(subId)){
						
						// Mark the common subtree entry
							
						suspectTagger.setTag(node, (byte)1);
						
						addStartingArray(commonSubGraph, subId);
					}
				}else{
					
					// Skip if no matching edge found
					
					if (refId==0 || referenceEdges.hasMatchingEdge(subId, refId))
					{
						foundNewParent=true;
						
						suspectTagger.setTag(node, (byte)1);
						
						long parentIds[];
						parentIds=getReferrers(subId);
						
						for (int k=0;k<parentIds.length;k++){
							long parentId=parentIds[k];
							if (parentId!=0){
								suspectList2.addElement(parentId);
								suspectList2.addElement(subId);
								suspectEdges.addEdge(parentId, subId);
								
								// Only the suspect walk adds edges to the returned subgraph.
								commonSubGraph.addEdge(new HeapGraphNode(heapGraph, parentId), node);
								
							}
						}
					}else{
						// No matching edge yet: the pair is carried unchanged into the next round,
						// by which time the reference walk may have recorded one.
						suspectList2.addElement(subId);
						suspectList2.addElement(refId);
					}
					
				}
				
			}
			
			// Traverse the reference referrers one level up
			
			for (int i=0;i<referenceList.size()-1;i+=2){
				
				long subId=referenceList.elementAt(i);
				long refId=referenceList.elementAt(i+1);
				
				if (subId==0 || referenceTagger.isIdSelected(subId))
					continue;
	
				HeapGraphNode node=new HeapGraphNode(heapGraph,subId);
				
				// Mirrors the suspect loop with the roles swapped. It already sees the tags and
				// edges the suspect loop added in this round.
				if (suspectTagger.isIdSelected(subId)){
					if (data.isObjectArray(subId)){
						
						// Mark the common subtree entry
						
						referenceTagger.setTag(node, (byte)1);
						
						addStartingArray(commonSubGraph, subId);
					}
				}else{
					
					if (refId==0 || suspectEdges.hasMatchingEdge(subId, refId))
					{
						foundNewParent=true;
						
						referenceTagger.setTag(node, (byte)1);
						
						long parentIds[];
						parentIds=getReferrers(subId);
						
						for (int k=0;k<parentIds.length;k++){
							long parentId=parentIds[k];
							if (parentId!=0){
								referenceList2.addElement(parentId);
								referenceList2.addElement(subId);
								referenceEdges.addEdge(parentId, subId);
							}
						}
						
					}else{
						referenceList2.addElement(subId);
						referenceList2.addElement(refId);
					}
					
				}
				
			}
			
			// Swap the lists
			
			LongArray temp;
			
			temp=suspectList;
			suspectList=suspectList2;
			suspectList2=temp;
			suspectList2.clear();
			
			temp=referenceList;
			referenceList=referenceList2;
			referenceList2=temp;
			referenceList2.clear();
	
		}
		
		// Discard the memory
		
		referenceEdges=suspectEdges=null;
		
		return commonSubGraph;
	}
	
	/**
	 * Climbs from the array while the current node has exactly one referrer other than itself,
	 * adding each parent-to-child edge. It then marks the topmost node reached as a starting node,
	 * and the visited set ends the climb on a cycle. For example, if array A's only referrer is B,
	 * and B's only referrer is C while C has two, the edges B to A and C to B are added and C
	 * becomes the starting node.
	 */
	private void addStartingArray(HeapSubGraph graph, long id){
		long lastId=id;
		long parent=id;
		HashSet visited=new HashSet();
		visited.add(Long.valueOf(id));
		while (true){
			
			if (parent!=id){
				graph.addEdge(new HeapGraphNode(heapGraph,parent), new HeapGraphNode(heapGraph,lastId));				
				lastId=parent;
			}
			
			int cnt=0;
			long parents[]=data.getInstanceReferrers(lastId);
			for (int j=0;j<parents.length;j++){
				if (parents[j]!=lastId){					
					if (++cnt>1)
						break;
					parent=parents[j];
				}
			}
			
			if (cnt==1 && visited.add(Long.valueOf(parent)))
				continue;
			
			break;
		}
		
		graph.addStartingNode(new HeapGraphNode(heapGraph,lastId));
		
		return;
	}
	
	/**
	 * Sorts both lists by node id and merges them so that an id present in both is expanded by one
	 * side only; losing entries get node id 0. For each shared id, the preferred side keeps its
	 * first entry whose class pair the other side has crossed and loses the rest, while the other
	 * side loses every entry for that id. If the preferred side has no such entry, the other side
	 * is scanned the same way. Whenever the preferred side wins, the preference passes to the
	 * other side.
	 */
	private void resolveDuplicate(LongArray suspectList, LongArray referenceList){
		
		boolean preferSuspect=true;
		
		sortByReferrer(suspectList);
		sortByReferrer(referenceList);
		
		int referenceIndex=0;
		int suspectIndex=0;
		
		while (suspectIndex < suspectList.size()-1 &&
				referenceIndex < referenceList.size()-1){
			
			long subId1=Integer.MAX_VALUE;
			long subId2=Integer.MAX_VALUE;

			if (suspectIndex < suspectList.size()-1){
				subId1=suspectList.elementAt(suspectIndex);
			}
			
			if (referenceIndex < referenceList.size()-1){
				subId2=referenceList.elementAt(referenceIndex);
			}
			
			if (subId1 != subId2){
			
				if (subId1 < subId2)
					suspectIndex+=2;
				else
					referenceIndex+=2;
				
				continue;
			}else{
				
				if (subId2==Integer.MAX_VALUE)
					break;
				
				// Skip array
			
				if (data.isObjectArray(subId1)){
					suspectIndex+=2;
					referenceIndex+=2;
					continue;
				}
				
				if (preferSuspect){
					
					while (suspectIndex < suspectList.size()-1 && 
						   subId1==suspectList.elementAt(suspectIndex)){
	
						if (!preferSuspect)
							suspectList.setElementAt(suspectIndex, 0);
						else{
							long parent=suspectList.elementAt(suspectIndex+1);
							if (referenceEdges.hasMatchingEdge(subId1, parent)){
																
								// Clears earlier suspect entries with this id; the later ones are
								// cleared by the branch above as the loop continues.
								int k=2;
								while (suspectIndex-k>=0 && subId1==suspectList.elementAt(suspectIndex-k)){
									suspectList.setElementAt(suspectIndex-k,0);	
									k+=2;
								}

								while (referenceIndex < referenceList.size()-1 && 
									  subId2==referenceList.elementAt(referenceIndex)){
									referenceList.setElementAt(referenceIndex, 0);
									referenceIndex+=2;
								}
								
								preferSuspect=false;
							}
						}
						suspectIndex+=2;
					}
					
					if (preferSuspect){
	
						while (referenceIndex < referenceList.size()-1 && 
							   subId2==referenceList.elementAt(referenceIndex)){

							long parent=referenceList.elementAt(referenceIndex+1);
							if (suspectEdges.hasMatchingEdge(subId2, parent)){
								
								// suspectIndex is already past every suspect entry with this id,
								// so k walks back over all of them. The matching reference entry
								// and any after it are kept.
								int k=2;
								while (suspectIndex-k>=0 && subId1==suspectList.elementAt(suspectIndex-k)){
									suspectList.setElementAt(suspectIndex-k,0);	
									k+=2;
								}

								break;
							}
								
							referenceList.setElementAt(referenceIndex, 0);
							referenceIndex+=2;
						}
						
					}
						
				}else{
					
					while (referenceIndex < referenceList.size()-1 && 
						   subId2==referenceList.elementAt(referenceIndex)){
	
						if (preferSuspect)
							referenceList.setElementAt(referenceIndex, 0);		
						else{
							long parent=referenceList.elementAt(referenceIndex+1);
							if (suspectEdges.hasMatchingEdge(subId2, parent)){
								
								int k=2;
								while (referenceIndex-k>=0 && subId2==referenceList.elementAt(referenceIndex-k)){
									referenceList.setElementAt(referenceIndex-k,0);	
									k+=2;
								}
								
								while (suspectIndex < suspectList.size()-1 && 
									  subId1==suspectList.elementAt(suspectIndex)){
									suspectList.setElementAt(suspectIndex, 0);
									suspectIndex+=2;
								}
								preferSuspect=true;
							}
						}
						referenceIndex+=2;
					}
					
					if (!preferSuspect){
	
						while (suspectIndex < suspectList.size()-1 && 
							   subId1==suspectList.elementAt(suspectIndex)){

							long parent=suspectList.elementAt(suspectIndex+1);
							if (referenceEdges.hasMatchingEdge(subId1, parent)){
								
								int k=2;
								while (referenceIndex-k>=0 && subId2==referenceList.elementAt(referenceIndex-k)){
									referenceList.setElementAt(referenceIndex-k,0);	
									k+=2;
								}

								break;
							}
								
							suspectList.setElementAt(suspectIndex, 0);
							suspectIndex+=2;
						}
						
					}
				}

			}
			
		}
		
		return;
	}
	
	// Sort by the referrer
	
	private void sortByReferrer(LongArray list){
		sort(list,0,list.size());
	}
	
	/**
	 * Insertion sort over pairs keyed on the even slot, moving both slots of a pair together. For
	 * example, (7,3),(5,0) becomes (5,0),(7,3).
	 */
	private static void sort(LongArray list, int from, int count)
    {
		long a[]=list.array();
        if (a==null) return;

        for (int i=from; i<count+from; i+=2)
            for (int j=i; j>from && (a[j-2]>a[j]); j-=2)
                swap(a, j, j-2);
    }

    private static void swap(long a[], int i, int j)
    {
		long tmp;
		tmp=a[i];
		a[i]=a[j];
		a[j]=tmp;
		tmp=a[i+1];
		a[i+1]=a[j+1];
		a[j+1]=tmp;
    }
    
    /**
     * Replaces with 0 each referrer whose edge to id the graph excludes, so the length matches the
     * unfiltered list and callers skip the zeros.
     */
    private long[] getReferrers(long id){
		long referrers[];
		referrers=data.getInstanceReferrers(id);
				
		for (int i=0;i<referrers.length;i++){
			if (!heapGraph.isEdgeIncluded(referrers[i], id)){
				referrers[i]=0;
			}
		}
		return referrers;
    }
    
    /**
     * Key of a referrer class id and a reference class id. An EdgeIndex match therefore means an
     * edge between the same two classes, not necessarily the same two objects.
     */
    public static class MapObject {
    	public long referrerClassId;
    	public long referenceClassId;
    	
    	public MapObject(long referrer, long reference){
    		referrerClassId=referrer;
    		referenceClassId=reference;
    	}
    	
    	public boolean equals(Object anObject){
    		if (anObject==null)
    			return false;
    		return referrerClassId==((MapObject)anObject).referrerClassId &&
    		referenceClassId==((MapObject)anObject).referenceClassId;
    	}
    	
    	public int hashCode(){
    		return (int)(referrerClassId-referenceClassId);
    	}
    }
    
	/**
	 * Used as a set, with each MapObject stored as its own value. It is an inner class so that
	 * getMapId can read the outer data source.
	 */
	private class EdgeIndex extends HashMap{
		
		public boolean hasMatchingEdge(long referrer, long reference){
			MapObject objectMap=getMapId(referrer,reference);
			// Found a match class
			if (containsKey(objectMap))
				return true;
			return false;
		}
		
		public void addEdge(long referrer, long reference){
			MapObject objectMap=getMapId(referrer,reference);
			put(objectMap,objectMap);
		}

		private MapObject getMapId(long referrer, long reference){
			long referrerClassId=data.getInstanceClassId(referrer);
			long referenceClassId=data.getInstanceClassId(reference);
			return new MapObject(referrerClassId,referenceClassId);
		}
	}

	
}
