package com.klg.dratafen.profheap;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.components.JPMenuItem;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.graph.GraphModel;

import java.awt.Color;
import java.awt.Component;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

public abstract class BaseNode implements JPStatusBar.StatusInfo,
	GraphModel.NodeInterface, BaseNodeMouseInterface,
	Comparator,
	Comparable
{
	/**
	 * Serves as the comparator of this node's parent and child sets, so it decides both their
	 * order and which nodes count as duplicates.
	 */
	public abstract int compare (Object o1, Object o2);

	public int compareTo (Object other)
	{
		return this.hashCode () - other.hashCode ();
	}

	/**
	 * ActionPerformed reads its label from the event source's getText. This item returns the
	 * command's message filled in with the extra label.
	 */
	public static class FakeSource extends JPMenuItem
	{
		private String command;
		private String extraLabel; 
		
		public FakeSource ()
		{
			super ("fakeMenuItem", false, false);
		}

		public void setCommand (String cmd)
		{
			command = cmd;
		}

		public void setExtraLabel (String extra)
		{
			extraLabel = extra;
		}

		/**
			@return the message for the command, filled in with the extra label
		*/
		public String getText ()
		{
			return JPResourceManager.getInstance().getMessage (command,
				new String[] {extraLabel});
		}
	}
	
	protected BaseModel model;
	
	//
	// the parent and the child nodes
	//

	public TreeSet parents;
	public TreeSet children;

	//	marked visible (true) or not visible (false)
	protected boolean markedVisible = false;

	// this flag marks a node as visited during 
	// some graph traversal algorithms
	protected boolean visited = false;

	// also, keeping caching the number of parents children during layout
	// could be saving time
	public int childCount, parentCount;

	public static FakeSource fakeSource = null;

	/**
	 * Created only if JPApplication.appl is set when the class loads; otherwise fakeSource stays
	 * null.
	 */
	static
	{	
		if (fakeSource == null)
		{
			if (JPApplication.appl != null)
				fakeSource = new FakeSource ();
		}
	}


	public BaseNode (BaseModel model)
	{
		// Both sets use this node's compare rather than the nodes' own compareTo.
		this.children = new TreeSet (this);
		this.parents = new TreeSet (this);

		this.model = model;
	}


	protected BaseModel getModel ()
	{
		return this.model;
	}

	public void calcSizes ()
	{
		this.childCount = this.children.size();
		this.parentCount = this.parents.size();
	}

	/**
	 * These counters are kept apart from the sets. addParent and addChild do not touch them, and
	 * calcSizes brings them back in line with the set sizes.
	 */
	public void incChildCount ()
	{
		++this.childCount;
	}

	public void incParentCount ()
	{
		++this.parentCount;
	}

	public void addParent (BaseNode bn)
	{
		this.parents.add (bn);
	}

	public void addChild (BaseNode bn)
	{
		this.children.add (bn);
	}

	public BaseModel.NodeIterator parentIterator ()
	{
		return this.model.createNodeIterator (
			new SunIsSillyEnumeration (
			this.parents.iterator()));
	}

	public BaseModel.NodeIterator childIterator ()
	{
		return this.model.createNodeIterator (
			new SunIsSillyEnumeration (
			this.children.iterator()));
	}


	public int childCount()
	{
		return this.childCount;
	}

	public int parentCount()
	{
		return this.parentCount;
	}

	public abstract Color getBackgroundColor(Component c);

	/** Mark (reset) the visible of the node
	*/
	protected void setVisibility(boolean visibility)
	{
		this.markedVisible = visibility;
	}

	/**
	* Returns the visible of this node
	* @return true if this node is visible and false otherwise
	*/
	public boolean getVisibility()
	{
		return this.markedVisible;
	}

	public int getBorderType ()
	{
		return 4;
	}

	/**
	* Sets the visited tag
	*/
	public void setVisited (boolean v)
	{
		this.visited = v;
	}

	public boolean isVisited()
	{
		return this.visited;
	}

	/**
	 * Adapts an Iterator to the Enumeration that createNodeIterator takes. nextElement throws
	 * NoSuchElementException once the iterator is exhausted.
	 */
	public static class SunIsSillyEnumeration implements Enumeration
	{
		Iterator whatever;

		public SunIsSillyEnumeration (Iterator it)
		{
			whatever = it;
		}

		public boolean hasMoreElements ()
		{
			return whatever.hasNext ();
		}

		public Object nextElement ()
		{
			return whatever.next ();
		}
	}

}
