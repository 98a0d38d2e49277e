package com.klg.dratafen.profheap;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUndoManager;
import com.klg.dratafen.JPUndoable;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.components.JPMenuItem;
import com.klg.dratafen.graph.GraphModel;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

public abstract class BaseModel
{
	//
	// the NODES
	//
	protected Vector nodes;
	
	//	number of visible nodes
	protected int visibleCounter = 0;

	//	keep the undoable actions
	public JPUndoManager undoManager;
	
	public int subsetSize;
	
	//	the selected node:
	protected BaseNode selectedNode;
	
	protected Vector selectedNodeListeners = null;
	protected Vector listeners;
	protected Vector listeners2;
	
	
	public BaseModel()
	{
		// A capacity increment of 0 makes the Vector double its capacity whenever it fills.
		this.nodes = new Vector (1000, 0);

		this.undoManager = new JPUndoManager();

		this.listeners = new Vector (5);
		this.listeners2 = new Vector (5);
		
		this.selectedNodeListeners = new Vector (10);
	}

	public Vector getBaseNodes()
	{
		return this.nodes;
	}

	public Enumeration getNodes()
	{
		return this.nodes.elements();
	}

	public int nodeCount(boolean counterTotal)
	{
		// When counterTotal is false this returns subsetSize, which this class never assigns.
		return (counterTotal == true) ? this.nodes.size () : this.subsetSize;
	}
	
	public final BaseNode getNode(int index)
	{
		// An index past the end gives null. A negative index throws from Vector.elementAt.
		return (index < this.nodes.size()) ? (BaseNode)this.nodes.elementAt (index) : null;
	}

	public void addNode(BaseNode bn)
	{
		this.nodes.addElement(bn);
	}

	public void removeNode(BaseNode bn)
	{
		this.nodes.removeElement(bn);
	}

	public void addCallingEdge(BaseNode parent,
                BaseNode child)
	{
		// The child set is ordered by the parent's compare, so that compare, not equals, decides
		// duplicates. A repeated pair changes neither the sets nor the counters.
		if (parent.children.contains(child) == false)
		{
			parent.children.add(child);
			parent.incChildCount();
			
			child.parents.add(parent);
			child.incParentCount();
		}
	}

	protected void sortNodes(Comparator comp)
	{
		JPUtil.sort (this.nodes, comp);
	}

	/**
	 * The comparator receives boxed Integer indices, not nodes. The sorted order is written back
	 * into indicesToSort.
	 */
	public void sortNodes (Comparator comp, int[] indicesToSort)
	{
		int length = indicesToSort.length;

		Object[] objs = new Object[length];
		
		for (int i = 0; i < length; i++)
			objs[i] = indicesToSort[i];

		Arrays.sort(objs, comp);

		for (int i = 0; i < length; i++)
			indicesToSort[i] = ((Integer)objs[i]).intValue();
	}

	/**
		Fills the indices with 0..n-1 and returns the first n nodes
		(the node vector itself when it holds exactly n nodes).
	 */
	public Vector setupSortNodes (int[] indices)
	{
		Vector vec = null;
		int length = indices.length;

		// Needs indices.length <= the node count, or elementAt throws. When the lengths are equal,
		// the model's own vector is returned rather than a copy.
		boolean allNodes = (length == nodes.size());

		if (allNodes)
		{
			for (int i = 0; i < length; i++)
				indices[i] = i;
			vec = this.nodes;
		}
		else
		{
			vec = new Vector (length);

			for (int i = 0; i < length; i++)
			{
				indices[i] = i;
				vec.addElement (this.nodes.elementAt(i));
			}
		}

		return vec;
	}
	
	public static interface Operation
	{
		public void undo ();
	}

	public abstract NodeIterator createNodeIterator (Enumeration nodes, boolean doVisitedFlag);
	public NodeIterator createNodeIterator (Enumeration nodes)
	{
		return this.createNodeIterator (nodes, false);
	}

	protected JPUndoManager getUndoManager ()
	{
		return this.undoManager;
	}
	
	/**
	 * Groups operations so they are undone together as one labelled step.
	 */
	public static class ActionPerformed implements JPUndoable
	{
		//	the operations of this action, in the order they were performed
		Vector operations;
		JPUndoManager undoManager;
		
		//	an user freindly label describing the following action
		String label;

		boolean majorAction;

		public ActionPerformed (JPUndoManager um, ActionEvent ae,
				boolean majorAction)
		{
			// Needs the event source to be a JPMenuItem. Its text is used as the resource key for
			// the label.
			this (um, ((JPMenuItem)ae.getSource()).getText(),
				majorAction);
		}
		
		public ActionPerformed (JPUndoManager um, String actionName,
			boolean majorAction)
		{
			this.undoManager = um;
			this.label = JPResourceManager.getInstance().getLabel (actionName);
			this.majorAction = majorAction;
			this.operations = new Vector (2);
		}

		public void addToManager ()
		{
			if (this.majorAction)
				this.undoManager.addMajorUndoable(this);
			else
				this.undoManager.addMinorUndoable (this);
		}
		
		public String getLabel ()
		{
			return this.label;
		}

		public void addOperation (Operation o)
		{
			this.operations.addElement (o);
		}

		public void undo ()
		{
			// undo the operations in reverse order
			for (int i = operations.size () - 1; i >= 0; --i)
			{
				Operation op = (Operation)operations.elementAt (i);

				op.undo ();
			}
		}
	}
	
	public static interface SelectedNodeListener
	{
		public void selectedNodeChanged (BaseNode selectedNode);
	}
	
	protected Vector cloneSelectedNodeListeners ()
	{
		Vector	vec;

		// Notification runs over a clone taken under the lock. A listener can then add or remove
		// listeners without shifting the indices of the loop in progress.
		synchronized (this.selectedNodeListeners)
		{
			vec = (Vector)this.selectedNodeListeners.clone();
		}

		return vec;
	}
	
	protected void addSelectedNodeListener (SelectedNodeListener snl)
	{
		JPUtil.addUnique (this.selectedNodeListeners, snl);
	}

	protected void removeSelectedNodeListener (SelectedNodeListener snl)
	{
		this.selectedNodeListeners.removeElement (snl);
	}
	
	protected void selectedNodeChanged ()
	{
		Vector v = this.cloneSelectedNodeListeners();
		int max = v.size ();

		for (int i = 0; i < max; ++i)
		{
			SelectedNodeListener l = (SelectedNodeListener)v.elementAt(i);

			l.selectedNodeChanged (this.selectedNode);
		}
	}
	
	public void setSelectedNode (BaseNode node)
	{
		this.selectedNode = node;

		this.selectedNodeChanged();
	}

	public GraphModel.NodeInterface getSelectedNode ()
	{
		return this.selectedNode;
	}
	
	//
	// the LISTENERS
	//

	public static interface Listener
	{
		public void modelChanged (BaseModel model);
		public void visibilityChanged (BaseModel model, Vector oldHidden, Vector oldShown);
		public void visibilityChanged (BaseModel model, Vector nowVisible, boolean visible);
		public void visibilityChanged (BaseModel model, Vector nowVisible);
	}

	protected Vector cloneListeners ()
	{
		Vector vec;

		synchronized (this.listeners)
		{
			vec = (Vector)this.listeners.clone();
		}

		return vec;
	}

	protected Vector cloneListeners2 ()
	{
		Vector vec;

		synchronized (this.listeners2)
		{
			vec = (Vector)this.listeners2.clone();
		}

		return vec;
	}
	
	public void addListener (Listener l)
	{
		JPUtil.addUnique (this.listeners, l);
	}

	public void addListener2 (Listener l)
	{
		JPUtil.addUnique (this.listeners2, l);
	}
	
	public void removeListener (Listener l)
	{
		this.listeners.removeElement (l);
	}

	public void removeListener2 (Listener l)
	{
		this.listeners2.removeElement (l);
	}  
	
	protected void modelChanged ()
	{
		// The visible counter is recomputed here from nodeIterator(true). The incremental updates
		// in the visibility methods adjust this value.
		this.visibleCounter = this.nodeIterator(true).size();

		Vector cl = this.cloneListeners();

		int max = cl.size ();
		
		for (int i = 0; i < max; ++i)
		{
			Listener l = (Listener)cl.elementAt (i);

			l.modelChanged (this);
		}


		
		// In every notification, listeners are called before listeners2.
		Vector cl2 = this.cloneListeners2();

		max = cl2.size ();
		
		for (int i = 0; i < max; ++i)
		{
			Listener l = (Listener)cl2.elementAt (i);

			l.modelChanged (this);
		}
	}

	/** Hides all the nodes of the model that are not in the given list.
		Null entries in the list are skipped.
		@return the nodes whose visibility changed
     */
	protected Vector showOnlyNodes (Vector nodes)
	{
		// clone the current nodes
		//
		Vector hidden = (Vector)this.nodes.clone();

		int max = nodes.size ();

		// extract the nodes to be shown:
		//
		for (int i = 0; i < max; ++i)
		{
			BaseNode bn = (BaseNode)nodes.elementAt(i);
			
			if (bn != null)
				if (hidden.contains (bn))
					hidden.removeElement(bn);
		}
		
        // set all of them to hidden = No longer visible
        // save the changed nodes in the changed vector
		return this.changeVisibility(hidden, false);
	}

	/** Make all the nodes in the nodes[] list visible or invisible
	 * @param nodes list of nodes to be made visible or invisible. All nodes in this collection must be BaseNode-s
	 * @param visible the state to be set
	 */
	public Vector changeVisibility(Vector nodes, boolean visible)
	{
		Vector changed = new Vector (nodes.size());

		int max = nodes.size ();
		
		// set visibility for each node
		for (int i = 0; i < max; ++i)
		{
			BaseNode bn = (BaseNode)nodes.elementAt(i);

			// only nodes whose visibility actually changes
			if (bn.getVisibility() !=visible)
			{
				changed.addElement(bn);
				bn.setVisibility(visible);
			}
		}

		// send the visibility changed message
		this.postChangeVisibility(changed, visible);
		
		// return the nodes whose visibility changed
		return changed;
	}

	protected void postChangeVisibility (Vector changed, boolean visible)
	{
		// changing from visible to invisible changes the visible node counter
		if (visible == true)
			this.visibleCounter += changed.size();
		else
		{
			this.visibleCounter -= changed.size();
		}

		// notify the listeners
		Vector vec = this.cloneListeners();
		int max = vec.size ();
		
		for (int i = 0; i < max; ++i)
		{
			Listener l = (Listener)vec.elementAt(i);

			l.visibilityChanged (this, changed, visible);
		}

		vec = this.cloneListeners2();
		max = vec.size ();
		
		for (int i = 0; i < max; ++i)
		{
			Listener l = (Listener)vec.elementAt(i);

			l.visibilityChanged (this, changed, visible);
		}
	}
	
	public void changeVisibility(Vector oldHidden, Vector oldShown)
	{
		// Both vectors are in/out parameters. They are cloned, emptied, and refilled with only the
		// nodes that changed. A node in both lists is hidden first, then shown, and ends up in
		// both results.
		Vector toHide = (Vector)oldHidden.clone ();
		Vector toShow = (Vector)oldShown.clone ();

		oldHidden.removeAllElements ();
		oldShown.removeAllElements ();
		
		int max = toHide.size ();

		// hide the nodes to be hidden; keep those that really changed
		for (int i = 0; i < max; ++i)
		{
			BaseNode bn = (BaseNode)toHide.elementAt(i);
			
			if (bn.getVisibility() == true)
			{
				oldHidden.addElement(bn);
				bn.setVisibility(false);
			}
		}

		max = toShow.size();
		
		// make the newly visible nodes to be visible
		for (int i = 0; i < max; ++i)
		{
			BaseNode bn = (BaseNode)toShow.elementAt(i);
			
			if (bn.getVisibility() == false)
			{
				oldShown.addElement(bn);
				bn.setVisibility(true);
			}
		}

		// Listeners are notified only when at least one node changed.
		if (oldShown.size() > 0 || oldHidden.size() > 0)
			this.postChangeVisibility(oldHidden, oldShown);
	}
	
	protected void postChangeVisibility (Vector oldHidden, Vector oldShown)
	{
		// hiding must update the counter
		this.visibleCounter -= oldHidden.size ();
		this.visibleCounter += oldShown.size();

		// now make the listeners notified!
		Vector vec = this.cloneListeners();
		int max = vec.size ();
		
		for (int i = 0; i < max; ++i)
		{
			Listener l = (Listener)vec.elementAt(i);

			l.visibilityChanged (this, oldHidden, oldShown);
		}

		vec = this.cloneListeners2();
		max = vec.size ();
		
		for (int i = 0; i < max; ++i)
		{
			Listener l = (Listener)vec.elementAt(i);

			l.visibilityChanged (this, oldHidden, oldShown);
		}
	}
		
	/** Make all the nodes in the visibleNodes list visible
	 * @param visibleNodes list of nodes to be made visible. The other nodes in the model will be invisible. All nodes in this collection must be BaseNode-s
		*/
	public void setVisibleNodes(Vector visibleNodes)
	{
		// The counter becomes visibleNodes.size(), so it matches the real number of visible nodes
		// only if the list has no duplicates.
		int max = this.nodes.size();

		// mark all the nodes as invisible
		for (int i = 0; i < max; ++i)
		{
			((BaseNode)this.nodes.elementAt(i)).setVisibility(false);
		}

		max = visibleNodes.size();

		// mark the visible nodes
		for (int i = 0; i < max; ++i)
		{
			((BaseNode)visibleNodes.elementAt(i)).setVisibility(true);
		}

		// set visible counter as number of visible nodes
		this.visibleCounter = visibleNodes.size();

		// send visibility changed message
		Vector vec = this.cloneListeners();
		max = vec.size ();
		
		for (int i = 0; i < max; ++i)
		{
			Listener l = (Listener)vec.elementAt(i);

			l.visibilityChanged (this, visibleNodes);
		}

		vec = this.cloneListeners2();
		max = vec.size ();
		
		for (int i = 0; i < max; ++i)
		{
			Listener l = (Listener)vec.elementAt(i);

			l.visibilityChanged (this, visibleNodes);
		}
	}

	/**
	 * @return the current number of visible nodes */
	public int getVisibleCounter()
	{
		return this.visibleCounter;
	}

	/**
	 * Clears the visited tag of every node of the model.
	 */
	public void clearVisitedTag ()
	{
		for (int i = 0; i < this.nodes.size(); i++)
			((BaseNode)this.nodes.elementAt(i)).setVisited(false);
	}

	public NodeIterator nodeIterator (boolean visitedFlag)
	{
		return this.createNodeIterator(this.nodes.elements(), visitedFlag);
	}

	public NodeIterator nodeIterator()
	{
		return this.createNodeIterator(this.nodes.elements());
	}
	
	public abstract class NodeIterator implements Enumeration
	{
		/**
		 * model is the model whose nodes are iterated, which is also the enclosing instance.
		 */
		protected NodeIterator (BaseModel model)
		{
		}

		/**
		 * Counting consumes this iterator; afterwards hasMoreElements is false.
		 */
		public int size()
		{
			int count = 0;

			while (this.hasMoreElements())
			{
				this.nextElement();
				++count;
			}
			
			return count;
		}
	}
	
	public abstract static class ModelAction extends JPAction
	{
		ModelAction (String name, boolean askOnce)
		{
			super (name, askOnce);
		}

		public BaseModel getModel ()
		{
			// The model comes from the top window's BaseBrowser. It is null when there is none.
			BaseBrowser hb = (BaseBrowser)JPUtil.getTopWindowChild (BaseBrowser.class);

			if (hb == null)
				return null;

			return hb.getModel();
		}
	}

	public static class UndoLastAction extends UndoAction implements JPUndoManager.Listener
	{
		public UndoLastAction (String label)
		{
			super (label, false);
		}

		public void actionPerformed (ActionEvent ae)
		{
			JPUndoManager um = this.getUndoManager();

			um.undoLastUndoable ();
		}

		/**	@param undoable the last action that can be undone; if NULL, then the action is disabled */
		public void lastUndoableChanged (JPUndoable undoable)
		{
			if (undoable == null)
			{
				this.setExtraLabel (0, "");
				this.setEnabled (false);
			}
			else
			{
				// Every undoable in the manager must be an ActionPerformed, or this cast fails.
				this.setExtraLabel (0, ((BaseModel.ActionPerformed)undoable).getLabel());
				this.setEnabled (true);
			}
		}
	}
	
	protected static abstract class UndoAction extends ModelAction implements JPUndoManager.Listener
	{
		protected UndoAction (String label, boolean askOnce)
		{
			super (label, askOnce);
			this.setExtraLabel (0, "");
		}

		/** @return the undo manager of the current model, or null if there is no model */
		protected JPUndoManager getUndoManager ()
		{
			BaseModel hm = this.getModel();

			if (hm == null)
				return null;

			return hm.getUndoManager();
		}
	}
}
