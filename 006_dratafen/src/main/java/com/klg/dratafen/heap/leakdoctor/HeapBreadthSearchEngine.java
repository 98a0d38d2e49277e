/*
 * Breadth-first search from a starting node that records, in a DGRouteMap, routes to nodes meeting
 * the navigator's end condition. A candidate node from the navigator is followed only when the
 * graph includes the edge from it to the current node. Tags track each node's state: 0 unseen, 3
 * queued, 5 expanded, 2 pruned, 1 on a recorded route. BreadthSearchQueue keeps every enqueued id
 * plus one frame per expanding node with children, so a path back to the start can be rebuilt
 * without per-node parent links.
 */
package com.klg.dratafen.heap.leakdoctor;

import com.klg.dratafen.directedgraph.AbstractSearchEngine;
import com.klg.dratafen.directedgraph.DGNavigator;
import com.klg.dratafen.directedgraph.DGNode;
import com.klg.dratafen.directedgraph.DGNodeTagger;
import com.klg.dratafen.directedgraph.DGRouteMap;
import com.klg.dratafen.util.IntArray;
import com.klg.dratafen.util.LongArray;

import java.util.Iterator;

public class HeapBreadthSearchEngine extends AbstractSearchEngine {
	
	public void findPaths(DGNode startingNode, DGNavigator navigator, DGRouteMap routeMap)
	{
		if (startingNode==null || navigator==null)
			throw new IllegalArgumentException();
		
		HeapGraph graph=(HeapGraph)startingNode.getGraph();
		
		routeMap.addStartingNode(startingNode);
		
		// Simple case
		
		if (navigator.meetsEndCondition(startingNode))
			return;
		
		DGNodeTagger tagger=graph.newNodeTagger();
		BreadthSearchQueue queue=new BreadthSearchQueue(graph, routeMap, tagger);
	
		// enqueue the first node
		
		HeapGraphNode node=(HeapGraphNode)startingNode;
		queue.enqueue(node.getId());
		tagger.setTag(node,(byte)3);
		
		while (!queue.isQueueEmpty()){
		    
			node=new HeapGraphNode(graph,queue.dequeue());
			
			// Every dequeued node must carry tag 3; any other tag means the tagging is out of
			// step.
			if (tagger.getTag(node)==3){
				tagger.setTag(node,(byte)5);
			}else{
				throw new HeapGraphError();
		    }
			
			// Find next level
			
			queue.newFrame();
			
			Iterator children=navigator.getNextLevelNodes(node);
			
			while (children.hasNext()){
				
				HeapGraphNode next=(HeapGraphNode)children.next();
				
				if (!graph.isEdgeIncluded(next.getId(), node.getId()))
					continue;
				
				if (tagger.getTag(next)==0){
					
					// Can reach end of tree
					
					if (navigator.meetsEndCondition(next)){
						if (queue.addRoute(next))
							routeMap.addEndingNode(next);
						if (!routeMap.needContinue()){
							return;
						}	
					}
					else if (navigator.meetsPruneCondition(next)){
						tagger.setTag(next, (byte)2);
				    }else{
						tagger.setTag(next, (byte)3);
				        queue.enqueue(next.getId());
				    }
					
				} else {
					// The node is already on a route, so the current path is joined into it unless
					// that node is an ancestor of the current one.
					if (tagger.getTag(next)==1){
						if (!queue.isCycle(next)){
							queue.addRoute(next);
							if (!routeMap.needContinue()){
								return;
							}
						}
					}
					else if (tagger.getTag(next)==3 ||
							 tagger.getTag(next)==5){
						if (!queue.isCycle(next)){
						}					
					}
					else if (tagger.getTag(next)==2){
					}
					else 
						throw new HeapGraphError();
	            }
				
	        }
	    }
		
		return;
	}
	
	/**
	 * Flat four-int records: the parent node's queue position, the parent frame id, the first
	 * queue position and the child count.
	 */
	private static class FrameTrace extends IntArray {
		private final static int FRAME_SIZE=4;
		private FrameTrace(){
			super(1000);
		}
		void addFrame(int parent, int parentFrame, int start, int size){
		    this.addElement(parent);		
			this.addElement(parentFrame);		
			this.addElement(start);
		    this.addElement(size);
		}
		int getParentNodePosition(int frameId){
			return elementAt(frameId*FRAME_SIZE);
		}
		int getEndNodePosition(int frameId){
			return elementAt(frameId*FRAME_SIZE+2)+elementAt(frameId*FRAME_SIZE+3)-1;
		}
		int getParentFrame(int frameId){
			return elementAt(frameId*FRAME_SIZE+1);
		}
	}
	
	/**
	 * Entries are never removed; queueIndex is the read position, so earlier ids stay available
	 * for rebuilding paths.
	 */
	private static class BreadthSearchQueue extends LongArray{
		
		private int queueIndex=0;
		private int currentFrame=-1;
		private FrameTrace frames=new FrameTrace();
		private int frameStartNode=0;
		private int frameParentNode=-1;
		private int parentFrame=-1;
		private int frameSize=0;
		
		private HeapGraph graph;
		private DGRouteMap routeMap;
		private DGNodeTagger tagger;
		
		private BreadthSearchQueue(HeapGraph graph, DGRouteMap routeMap, DGNodeTagger tagger){
			super(1024);
			this.graph=graph;
			this.routeMap=routeMap;
			this.tagger=tagger;
		}
		
		/**
		 * Frames without children are not saved, so each saved frame holds at least one node and
		 * dequeue can advance currentFrame by one when it passes a frame's end.
		 */
		private void newFrame(){
			if (frameSize > 0){
			    frames.addFrame(frameParentNode, parentFrame, frameStartNode, frameSize);
		    }
			frameParentNode=queueIndex-1;
			parentFrame=currentFrame;
			frameStartNode=size();
			frameSize=0;
		}
	
		/**
		 * Walks parent frames from the node being expanded back to the start node. For example,
		 * with start S, child A and A's child B, the stack is B, A, S while B is expanded.
		 */
		private long[] getNodeStack(){
			LongArray stack=new LongArray(16);
			stack.addElement(elementAt(queueIndex-1));
			int frame=currentFrame;
			while (frame>0){
				stack.addElement(elementAt(frames.getParentNodePosition(frame)));
				frame=frames.getParentFrame(frame);
			}
			return stack.toArray();
		}
	
		private void enqueue(long v){
			addElement(v);
			frameSize++;
			return;
		}
	
		private long dequeue(){
			
			if (currentFrame < 0 ||
			    (queueIndex > frames.getEndNodePosition(currentFrame))){
				currentFrame++;
			}
		    queueIndex++;
		    
			return elementAt(queueIndex-1);
		}
	
		private boolean isQueueEmpty(){
			return queueIndex>=size();
		}
		
		private boolean isCycle(HeapGraphNode node){
			long nodeStack[]=getNodeStack();
			for (int i=0;i<nodeStack.length;i++){
				long id=nodeStack[i];
				if (node.getId()==id)
					return true;
			}
			return false;
		}
		
		/**
		 * The route is the end node followed by the stack, stopping before the second of two
		 * consecutive nodes already tagged 1. If the route map accepts the route, every node on it
		 * is tagged 1.
		 */
		private boolean addRoute (HeapGraphNode node){
			
			// construction the node sequence by going backward
			
			long nodeStack[]=getNodeStack();
			
			if (nodeStack.length<=0)
				return true;
			
			LongArray routes=new LongArray(nodeStack.length+1);
			routes.addElement(node.getId());
			HeapGraphNode lastNode;
			lastNode=new HeapGraphNode(graph,nodeStack[0]);
			
	        routes.addElement(lastNode.getId());
			
			for (int i=1;i<nodeStack.length;i++){
				
				HeapGraphNode currentNode;
				currentNode=new HeapGraphNode(graph,nodeStack[i]);
				
				if (tagger.getTag(lastNode)==1 &&
					tagger.getTag(currentNode)==1){
					break;
				}
				
				routes.addElement(currentNode.getId());
				lastNode=currentNode;
			}
			
			// check if we have to add all these nodes
			
			HeapNodeIterator pathIterator=new HeapNodeIterator(graph,routes.toArray());
			if (routeMap.addRoute(pathIterator)){
				tagger.setTag(new HeapNodeIterator(graph,routes.toArray()), (byte)1);
				return true;
			}
			
			return false;
		}
	}
}
