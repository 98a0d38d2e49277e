package com.klg.dratafen.components;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * JPTreeNode
 * 
 * This class is an extension to the Swing DefaultMutableTreeNode. It offers the
ability to:
a) Set an icon for every module to be used in the cell renderrer
b) Add and remove child treedata transparently. For example when the parent
treedata wants to remove a child node, it calls child.remove(), the widget no
longer needs to be notified
c) This class sets a reference to the tree widget when the latter is set as the
JTree model

It is NOT a visual widget, just a datamodel, so it DOES NOT extend JComponent.
 */
public class JPTreeNode extends DefaultMutableTreeNode
{
	/**
	 * userData is separate from the user object. The user object is what the tree displays as the
	 * label.
	 */
	protected Object userData;
	Icon icon;
	int font_style = 0;

	/**
	 * This is set only on a root, by JPTree.setModel. On other nodes it stays unused.
	 */
	JPTree tree;
	/**
	 * The renderer applies this to every JPTreeNode, so nodes default to black whatever the look
	 * and feel.
	 */
	Color foreColor = Color.BLACK;

	/**
	 * JPTreeNode constructor.
	 */
	public JPTreeNode()
	{
		this(null);
	}
	/**
	 * JPTreeNode constructor.
	 */
	public JPTreeNode(Object userObject)
	{
		this(userObject, true);
	}
	/**
	 * JPTreeNode constructor.
	 */
	public JPTreeNode(Object userObject, boolean allowChildren)
	{
		super(userObject, allowChildren);
	}
	/**
	 * Add a child node, and notify the visual tree widget.
	 * 
	 * The visual widget is notified through its tree model.
	 */
	public void add(MutableTreeNode child)
	{
		JPTree v_tree = getTree();
		if(v_tree != null)
		{
			// With a tree attached, the change goes through the model so that its listeners see
			// it. Without one, only the node structure changes.
			v_tree.add(child, this);
		}
		else
		{
			super.add(child);
		}
	}
	/**
	 * Remove this node from its parent node, and notify the visual tree widget.
	 * While the Sun implementation does the same, it does not remove the node
	 * from the tree model through the tree widget, as the former is also needed
	 * by this implementation.
	 */
	public void remove()
	{
		JPTree v_tree = getTree();

		if(v_tree != null)
		{
			v_tree.remove(this);
		}
		else
		{
			removeFromParent();
		}
	}
	/**
	 * Remove the specified node from this node.
	 * Notify the tree widget.
	 */
	public void remove(MutableTreeNode child)
	{
		JPTree v_tree = getTree();

		// Without a tree, super.remove throws IllegalArgumentException for a null child or one
		// that is not a child. With a tree, such a child is silently ignored.
		if(v_tree == null)
		{
			super.remove(child);
		}
		else if(child != null && child.getParent() == this)
		{
			v_tree.remove(child);
		}
	}
	/**
	 * Get the tree widget that is associated with the treemodel.
	 * 
	 * Note that for child nodes, getTree will get the value of the root.
	 * The root's tree field is set when the tree model is set on a JPTree.
	 */
	public JPTree getTree()
	{
		TreeNode w_root = getRoot();
		// This walks to the root on every call, so the cost grows with depth.
		return w_root instanceof JPTreeNode ? ((JPTreeNode)w_root).tree : null;
	}
	/**
	 * Sets the icon used by the cell renderer.
	 */
	public void setIcon(Icon icon)
	{
		this.icon = icon;
	}
	/**
	 * Returns the icon used by the cell renderer.
	 */
	public Icon getIcon()
	{
		return icon;
	}
	/**
	 * Sets the font style used by the cell renderer.
	 */
	public void setFontStyle(int font_style)
	{
		// The value is a java.awt.Font style, because the renderer passes it to new Font. The
		// default 0 is Font.PLAIN.
		this.font_style = font_style;

		// Calling updateNodeSize forces the UI delegates to update for the new size
		if(getTree() != null)
		{
			getTree().updateNodeSizes();
		}
	}
	/**
	 * 
	 */
	public int getFontStyle()
	{
		return font_style;
	}
	/**
	 * 
	 * @param foreColor java.awt.Color
	 */
	public void setForeColor(Color foreColor)
	{
		this.foreColor = foreColor;
	}
	/**
	 * Set or change the user object associated with this node, capable of
	 * notifying tree widget.
	 * 
	 * @param label
	 *            java.lang.Object
	 */
	public void setLabel(Object label)
	{
		// The model is not told the node changed. Only the UI's cached sizes are refreshed, and
		// only when a tree is attached.
		setUserObject(label);

		// Calling updateNodeSize forces the UI delegates to update for the new size
		if(getTree() != null)
		{
			getTree().updateNodeSizes();
		}
	}
	/**
	 * getUserData method comment.
	 */
	public Object getUserData()
	{
		return userData;
	}
	/**
	 * setUserData method comment.
	 */
	public void setUserData(Object userData)
	{
		this.userData = userData;
	}
}
