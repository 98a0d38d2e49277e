package com.klg.dratafen.coverage;

import com.klg.dratafen.JPMethod;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds one node per method ID, keyed by Long; adding a node with an existing ID replaces the old
 * one.
 */
public class JPMethodNodeModel{

	protected Hashtable nodes;

	public JPMethodNodeModel() {
		this(new Hashtable());
	}

	public JPMethodNodeModel(Hashtable _nodes) {
		nodes = _nodes;
	}

	public void addNode(JPMethodNode node) {
		Long key = Long.valueOf(node.getMethod().getID());
		nodes.put(key, node);
	}
	
	public void addNode(JPMethod element, boolean filtered) {
		// The node is built with a null model, so it is stored only once, by this call.
		addNode(new JPMethodNode(null, element, filtered));
	}
	
	public Enumeration getNodes() {
		return nodes.elements();
	}
	
	/**
	 * Find the method node for this ID.
	 *
	 * @param determ ID of the method.
	 * @return The node or null if it doesn't exist.
	 */
	public JPMethodNode findMethodNode(long determ) {
		JPMethodNode node=null;
		Long key = determ;
		if (nodes.containsKey(key))
			node = (JPMethodNode)(nodes.get(key));
		return node;		
	}	
}
