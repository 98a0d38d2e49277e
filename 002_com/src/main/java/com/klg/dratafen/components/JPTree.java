package com.klg.dratafen.components;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.report.HTMLReportWriter;
import com.klg.dratafen.report.TextReportWriter;
import com.klg.dratafen.table.JPDefaultTable;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * JPTree
 *
 */
public class JPTree extends JTree implements TextReportWriter, HTMLReportWriter
{
	/**
	 * These are global UIManager defaults. They affect every tree whose UI is installed after this
	 * class loads, not only JPTrees.
	 */
	static
	{
		UIDefaults defaults = UIManager.getDefaults();
		defaults.put("Tree.leftChildIndent", 5);
		defaults.put("Tree.rightChildIndent", 8);
	}
	ActionListener	actionListener;
	JPopupMenu popup;

	/**
	 * JPTree constructor comment.
	 */
	public JPTree()
	{
		this(null);
	}
	/**
	 * JPTree constructor comment.
	 * @param root javax.swing.tree.TreeNode
	 */
	public JPTree(TreeNode root)
	{
		super(root);

		setCellRenderer(new Renderer());
		// A row height of 0 makes the UI ask the renderer for each row's height. Rows can then
		// differ, for example when a node's font style changes.
		setRowHeight(0);

		Color bkgd = JPResourceManager.getInstance().getColor("Background");
		setBackground(bkgd != null ? bkgd : Color.white);

		setMinimumSize(new Dimension(50, 50));
		// getSelectedNode and the double-click and ENTER actions all assume there is at most one
		// selected path.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		putClientProperty("JTree.lineStyle", "Angled");

		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// This fires for the selected node, not the node under the mouse. It relies on the
				// first click of the pair having selected the node.
				if(e.getClickCount() == 2)
				{
					fireActionEvent(getSelectedNodeInternal());
				}
			}
			public void mousePressed(MouseEvent e)
			{
				// The popup is checked on both press and release because platforms differ on which
				// event is the popup trigger.
				if(e.isPopupTrigger() && popup != null)
				{
					popup.show(JPTree.this, e.getX(), e.getY());
				}
			}
			public void mouseReleased(MouseEvent e)
			{
				if(e.isPopupTrigger() && popup != null)
				{
					popup.show(JPTree.this, e.getX(), e.getY());
				}
			}
		});
		// The context-menu key opens the same popup as a right click.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "popup");
		getActionMap().put("popup", new WindowsKeyAction());
		
		//make the ENTER key do the default action
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		getActionMap().put("enter", new EnterKeyAction());
	}
	/**
	 * Forces the UI delegate to recompute the node sizes by re-applying
	 * its left child indent.
	 */
	public void updateNodeSizes()
	{
		if(getUI() instanceof javax.swing.plaf.basic.BasicTreeUI)
		{
			javax.swing.plaf.basic.BasicTreeUI ui = (javax.swing.plaf.basic.BasicTreeUI)getUI();
			// Setting the indent to its own value makes BasicTreeUI invalidate its cached node
			// sizes and relayout. This picks up label or font-style changes.
			ui.setLeftChildIndent(ui.getLeftChildIndent());
		}
	}
	/**
	 * This is overridden only to set the tree reference in the root node (if
	 * the root node is a JPTreeNode).
	 */
	public void setModel(TreeModel model)
	{
		// Only the root gets the tree reference. Descendants find it through JPTreeNode.getTree(),
		// which walks up to the root.
		super.setModel(model);

		// this is needed by JPTreeNode to know that the tree widget has changed
		if(model.getRoot() instanceof JPTreeNode)
		{
			((JPTreeNode)model.getRoot()).tree = this;
		}
	}
	/**
	 * Remove a mutable tree node from the tree.
	 *
	 * This method is only for convenience, and is mapped to the corresponding
	 * method in the tree model.
	 */
	public void remove(MutableTreeNode child)
	{
		((DefaultTreeModel)getModel()).removeNodeFromParent(child);
	}
	/**
	 * Insert a mutable tree node into the tree.
	 *
	 * This method is only for convenience, and is mapped to the corresponding
	 * method in the tree model.
	 */
	public void insert(MutableTreeNode child, MutableTreeNode parent, int index)
	{
		((DefaultTreeModel)getModel()).insertNodeInto(child, parent, index);
	}
	/**
	 * Insert a mutable tree node at the end of a node.
	 *
	 * This method is only for convenience, and delegates the call to the
	 * insert method.
	 */
	public void add(MutableTreeNode node, MutableTreeNode parent)
	{
		// insertNodeInto first detaches a node from its old parent. If the node is already under
		// this parent, the count shrinks by one before insertion. For example, with 3 children
		// including the node, the index is 2, which keeps it last.
		int index = (node == null || node.getParent() != parent) ? parent.getChildCount() : parent.getChildCount() - 1;
		insert(node, parent, index);
	}
	/**
	 * addActionListener method comment.
	 */
	public synchronized void addActionListener(ActionListener listener)
	{
		// AWTEventMulticaster chains listeners and accepts a null chain, so no separate list is
		// kept.
		actionListener = AWTEventMulticaster.add(actionListener, listener);
	}
	/**
	 * removeActionListener method comment.
	 */
	public synchronized void removeActionListener(ActionListener listener)
	{
		actionListener = AWTEventMulticaster.remove(actionListener, listener);
	}
	/**
	 * setPopupMenu method comment.
	 */
	public void setPopupMenu(JPopupMenu popup)
	{
		this.popup = popup;
	}
	/**
	 * Fire an ActionEvent when a tree node is triggered.
	 * If the tree node in question is not a leaf the event
	 * is ignored
	 */
	protected void fireActionEvent(DefaultMutableTreeNode node)
	{
		// "Leaf" here means the node does not allow children. A node that allows children but has
		// none is still ignored.
		if(node == null || node.getAllowsChildren())
		{
			return;
		}
		if(actionListener != null)
		{
			// The command string is the user object's string form, or "null" when there is no user
			// object.
			actionListener.actionPerformed(
				new ActionEvent(
					node,
					ActionEvent.ACTION_PERFORMED,
					node.getUserObject() + ""));
		}
	}
	/**
	 * makeVisible method comment.
	 */
	public void makeVisible(DefaultMutableTreeNode node)
	{
		// Expands all ancestors so the node's row exists, then selects it.
		makeVisible(new TreePath(node.getPath()));
		select(node);
	}
	/**
	 * Selects the given node.
	 */
	public void select(DefaultMutableTreeNode node)
	{
		setSelectionPath(new TreePath(node.getPath()));
	}
	public JPTreeNode getSelectedNode()
	{
		TreePath path = getSelectionPath();
		// This throws ClassCastException if the selected node is not a JPTreeNode. Use
		// getSelectedNodeInternal for mixed trees.
		return path != null ? (JPTreeNode)path.getLastPathComponent() : null;
	}
	/**
	 * This is used internally to get the selected node, whether it is a
	 * JPTreeNode or not
	 */
	protected DefaultMutableTreeNode getSelectedNodeInternal()
	{
		TreePath path = getSelectionPath();
		return path != null ? (DefaultMutableTreeNode)path.getLastPathComponent() : null;
	}
	/**
	 * This is a shortcut method that will call the same method in the default
	 * tree cell renderer.
	 */
	public void setOpenIcon(Icon newIcon)
	{
		((DefaultTreeCellRenderer)getCellRenderer()).setOpenIcon(newIcon);
	}
	/**
	 * This is a shortcut method that will call the same method in the default
	 * tree cell renderer.
	 */
	public void setClosedIcon(Icon newIcon)
	{
		((DefaultTreeCellRenderer)getCellRenderer()).setClosedIcon(newIcon);
	}
	/**
	 * This is a shortcut method that will call the same method in the default
	 * tree cell renderer.
	 */
	public void setLeafIcon(Icon newIcon)
	{
		((DefaultTreeCellRenderer)getCellRenderer()).setLeafIcon(newIcon);
	}
	/**
	 * Places the tooltip over the text of the row under the mouse.
	 */
	public Point getToolTipLocation(MouseEvent event)
	{
		// Returning null when no row is under the mouse lets Swing place the tooltip itself.
		int w_row = pickRow(event);
		if(w_row < 0)
		{
			return null;
		}
		return getTipLocation(w_row);
	}
	/**
	 * Returns the text of the node under the mouse.
	 */
	public String getToolTipText(MouseEvent event)
	{
		// getPathForRow returns null for row -1, so empty space shows no tooltip.
		TreePath w_path = getPathForRow(pickRow(event));
		if(w_path == null)
		{
			return null;
		}
		TreeNode w_node = (TreeNode)w_path.getLastPathComponent();
		return w_node.toString();
	}
	/**
	 * Returns the row at the mouse position.
	 */
	private int pickRow(MouseEvent event)
	{
		Point w_tempPoint = event.getPoint();
		return getRowForLocation(w_tempPoint.x, w_tempPoint.y);
	}
	/**
	 * Returns the location of the text of the given row.
	 */
	private Point getTipLocation(int row)
	{
		TreePath w_treePath = getPathForRow(row);
		// Only called with a row of 0 or more, so the path is never null here.
		TreeNode w_node = (TreeNode)w_treePath.getLastPathComponent();
		Rectangle w_stringBounds = getRowBounds(row);
		Point w_dispLoc = w_stringBounds.getLocation();

		// add the icon spacing for JPTreeNodes
		if(w_node instanceof JPTreeNode)
		{
			Icon icon = ((JPTreeNode)w_node).getIcon();
			if(icon != null)
			{
				// 4 is the horizontal gap between an icon and its text
				w_dispLoc.x += icon.getIconWidth() + 4;
			}
		}
		return w_dispLoc;
	}
	/**
	 * 
	 * @return boolean
	 */
	public boolean isExportableToText()
	{
		return true;
	}
	public String getDisplayName()
	{
		return "JPTree: You need to implement getDisplayName() for this tree";
	}
	
	/**
	 * 
	 * @param writer java.io.BufferedWriter
	 * @exception java.io.IOException if writing fails.
	 */
	public void writeTextReport(BufferedWriter writer) throws IOException
	{
		String displayName = getDisplayName();

		// print header
		writer.write(displayName);
		writer.newLine();
		// The underline is as long as the display name.
		for(int i = 0; i < displayName.length(); i++)
		{
			writer.write("-");
		}
		writer.newLine();
		writer.newLine();
		

		// print the preamble, if any
		String preamble = getTextExportPreamble();
		if(preamble != null)
		{
			writer.write(preamble);
			writer.newLine();
		}

		// print the tree
		JPTreeNode root = (JPTreeNode)getModel().getRoot();
		// Export casts every node to JPTreeNode, so the whole tree must use that class.
		TreePath path = new TreePath(root);
		// The root gets its own line only when it is shown in the tree.
		exportNodeToText(writer, path, isRootVisible());
		writer.newLine();
	}
	/**
	 * 
	 * @param writer
	 *            java.io.BufferedWriter
	 * @param path
	 *            javax.swing.tree.TreePath
	 * @exception java.io.IOException
	 *                if writing fails.
	 */
	protected void exportNodeToText(BufferedWriter writer, TreePath path, boolean generateLine) throws IOException
	{
		JPTreeNode node = (JPTreeNode)path.getLastPathComponent();
		if(generateLine)
		{
			// Depth counts from the top visible level. With a hidden root, a child of the root has
			// path count 2, which gives depth 0 and a bare line. A grandchild gives "|--name".
			// With a visible root, the root has depth 0 and its child prints "|--".
			int count = path.getPathCount() - (isRootVisible() ? 1 : 2);
			if(count != 0)
			{
				writer.write("|");
			}
			for(int i = 0; i < count; i++)
			{
				writer.write("--");
			}

			// prepare line
			writer.write(node.toString());

			// Terminate line
			writer.newLine();
		}
		// Collapsed subtrees are left out, so the report matches what is on screen.
		if(!isExpanded(path))
		{
			return;
		}

		// iterate over the node children
		for(int i = 0, len = getModel().getChildCount(node); i < len; i++)
		{
			exportNodeToText(writer, path.pathByAddingChild((JPTreeNode)getModel().getChild(node, i)), true);
		}
	}
	/**
	 * 
	 * @return java.lang.String
	 */
	public String getTextExportPreamble()
	{
		return null;
	}
	/**
	 * 
	 * @return boolean
	 */
	public boolean isExportableToHTML()
	{
		return true;
	}
	/**
	 * 
	 * @param writer java.io.BufferedWriter
	 * @exception java.io.IOException if writing fails.
	 */
	public void writeHTMLReport(BufferedWriter writer) throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		
		// print header
		buffer.append("<h4>");
		buffer.append(getDisplayName());
		buffer.append("</h4>");
		JPUtil.writeLine(writer, buffer.toString());

		// print preamble, if any
		String preamble = getHTMLExportPreamble();
		if(preamble != null)
		{
			JPUtil.writeLine(writer, preamble);
		}

		// print the tree
		JPTreeNode root = (JPTreeNode)getModel().getRoot();
		TreePath path = new TreePath(root);
		JPUtil.writeLine(writer, "<p>");
		exportNodeToHTML(writer, path, isRootVisible());
	}
	/**
	 * 
	 * @return java.lang.String
	 */
	public String getHTMLExportPreamble()
	{
		return null;
	}
	/**
	 * 
	 * @param writer
	 *            java.io.BufferedWriter
	 * @param path
	 *            javax.swing.tree.TreePath
	 * @exception java.io.IOException
	 *                if writing fails.
	 */
	protected void exportNodeToHTML(BufferedWriter writer, TreePath path, boolean generateItem) throws IOException
	{
		JPTreeNode node = (JPTreeNode)path.getLastPathComponent();
		if(generateItem)
		{
			// prepare line: a list item (except for the root) with the node string value
			StringBuffer buffer = new StringBuffer();

			// The root is written as plain text and not as a list item, because it is not inside a
			// <ul>.
			if(!node.isRoot())
			{
				buffer.append("<li>");
			}
			buffer.append(node.toString());
			JPUtil.writeLine(writer, buffer.toString());
		}
		if(!isExpanded(path))
		{
			return;
		}
		int childrenCount = getModel().getChildCount(node);
		// An expanded node with no children produces no empty <ul> pair.
		if(childrenCount > 0)
		{
			JPUtil.writeLine(writer, "<ul>");
		}
		for(int i = 0; i < childrenCount; i++)
		{
			exportNodeToHTML(writer, path.pathByAddingChild((JPTreeNode)getModel().getChild(node, i)), true);
		}
		if(childrenCount > 0)
		{
			JPUtil.writeLine(writer, "</ul>");
		}
	}
	/**
	 * The renderer's original selection color, used while the tree has focus
	 * (otherwise JPDefaultTable.selectionBackColor is used).
	 */
	private static Color defaultSelectionColor;
	/**
	 * Renderer applying the icon, font style and color of JPTreeNodes.
	 */
	protected static class Renderer extends DefaultTreeCellRenderer
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
		 *      java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// Since we are using a DefaultTreeCellRenderer, call its native
			// method for everything except for JPTreeNodes
			if(!(value instanceof JPTreeNode))
			{
				return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
					hasFocus);
			}
			// The cast is safe only because non-JPTreeNode values were handed to the superclass
			// above.
			JPTreeNode node = (JPTreeNode)value;

			// We are dealing with a JPTreeNode here. So we need to set the icon to the one
			// defined in the JPTreeNode.
			// But we only do this for this call, because the same icon is used for all the nodes
			// of the same type and we do not want to overwrite it.
			// So we record the current icons, then reset them after calling the superclass method
			Icon oldLeafIcon = getLeafIcon();
			// The renderer's icons are shared by every row, so a node's own icon must be undone
			// after this call.
			Icon oldOpenIcon = getOpenIcon();
			Icon newClosedIcon = getClosedIcon();
			boolean b_leaf = !node.getAllowsChildren();

			if(node.getIcon() != null)
			{
				if(b_leaf)
				{
					setLeafIcon(node.getIcon());
				}
				else
				{
					if(expanded)
					{
						setOpenIcon(node.getIcon());
					}
					else
					{
						setClosedIcon(node.getIcon());
					}
				}
			}
			// b_leaf, not the leaf argument, is passed. A node that allows children but has none
			// is drawn with the open or closed icon.
			Component w_retValue = super.getTreeCellRendererComponent(tree, value, selected, expanded,
				b_leaf, row, hasFocus);
			// Restored only when an override was made, so the shared icons set through setLeafIcon
			// and its siblings persist.
			if(node.getIcon() != null)
			{
				setLeafIcon(oldLeafIcon);
				setOpenIcon(oldOpenIcon);
				setClosedIcon(newClosedIcon);
			}
			// apply the font style defined in the tree node
			if(w_retValue.getFont() != null)
			{
				// The family and size come from the renderer and the style from the node, for
				// example Font.BOLD. The font is rebuilt on every call.
				w_retValue.setFont(new Font(w_retValue.getFont().getName(), node.getFontStyle(),
					w_retValue.getFont().getSize()));
			}

			// apply foreground color from node
			w_retValue.setForeground(node.foreColor);

			// apply the selected color used by the JTable if the tree
			// does not have focus
			if(selected)
			{
				// This is captured once, the first time any selected cell renders and before any
				// override below. Later reads would return the overridden color. It is static, so
				// all JPTrees share it.
				if(defaultSelectionColor == null)
				{
					// DefaultTreeCellRenderer returns itself as the component, so this cast holds.
					defaultSelectionColor = ((DefaultTreeCellRenderer)w_retValue)
						.getBackgroundSelectionColor();
				}
				if(hasFocus)
				{
					((DefaultTreeCellRenderer)w_retValue)
						.setBackgroundSelectionColor(defaultSelectionColor);
				}
				else
				{
					((DefaultTreeCellRenderer)w_retValue)
						.setBackgroundSelectionColor(JPDefaultTable.selectionBackColor);
				}
			}
			return w_retValue;
		}
	}
	class EnterKeyAction extends AbstractAction
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			fireActionEvent(getSelectedNodeInternal());
		}
	}
	class WindowsKeyAction extends AbstractAction
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			if(popup == null)
			{
				return;
			}

			// getMousePosition returns null when the pointer is not over the tree.
			Point posExact = JPTree.this.getMousePosition();

			// This is the case when the mouse is over the tree:
			if(posExact != null)
			{
				popup.show((Component)e.getSource(), posExact.x, posExact.y);
			}
			else
			{
				Rectangle visible = JPTree.this.getVisibleRect();
				int fromTop_ = 0;

				// The user may have selected an item, in which case we use this position to
				// display the popup menu at the item:
				if(JPTree.this.getSelectionPath() != null)
				{
					Rectangle rect = JPTree.this.getPathBounds(JPTree.this.getSelectionPath());
					fromTop_ = rect.y;
				}
				// otherwise we use the position of the tree:
				else
				{
					// With nothing selected, the menu is placed a quarter of the way down the
					// visible area. For example, y 0 and height 400 give 100.
					fromTop_ = visible.y + visible.height / 4;
				}

				// The offsets are used in the event source's coordinates, which for this key
				// binding is the tree.
				int fromLeft = visible.x + visible.width / 4;
				popup.show((Component)e.getSource(), fromLeft, fromTop_);
			}
		}
	}
}
