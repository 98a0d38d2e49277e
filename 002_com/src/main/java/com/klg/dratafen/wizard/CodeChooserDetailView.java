/*
 * Stacks one tree view per kind of code model in a card layout and shows the view that accepts the
 * model it is handed. setCodeTreeModel picks a view whose canView matches, remembers it and
 * switches to its card. Later calls to getSelectedCode and getCodeTreeModel are passed on to that
 * view. A double click or Enter in a tree sends a DETAIL_TREE_NODE_SELECTED event to the listener
 * given at construction.
 */
package com.klg.dratafen.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class embodies an accessory panel for a CodeChooser JFileChooser. It
 * provides detail views of an Element selected in a JFileChooser. This class
 * supports detail views of jar, class and war files.
 */
class CodeChooserDetailView extends JPanel implements CodeDetailViewIF {
	/**
	 * Maps each view's getName to the view; a view with the same name replaces the earlier entry.
	 */
	private Map map = new HashMap();
	/**
	 * The view last chosen by setCodeTreeModel, which stays null until some view accepts a model.
	 */
	private CodeDetailViewIF view;
	/**
	 * Receives the node-selected events; CodeChooser passes itself here.
	 */
	private PropertyChangeListener listener;
	/**
	 * Property name used both to fire the selection event and by CodeChooser to recognise it.
	 */
	public final static String DETAIL_TREE_NODE_SELECTED = "dtSelect"; //$NON-NLS-1$

	/** Constructor */
	public CodeChooserDetailView(PropertyChangeListener listener, int detailViewMode) {
		super();
		this.listener = listener;
		setLayout(new CardLayout());
		addView(new JarCodeDetailView(detailViewMode));
		addView(new ClassCodeDetailView(detailViewMode));
		addView(new WarCodeDetailView(detailViewMode));
	}

	/**
	 * Registers the view under its name in both the map and the card layout. For tree views, the
	 * listener is removed before it is added, so it is never registered twice on the same tree.
	 */
	public void addView(CodeDetailViewIF view) {
		map.put(view.getName(), view);
		add((JComponent) view, view.getName());
		if (view instanceof CodeTreeDetailView) {
			((CodeTreeDetailView) view).tree.removePropertyChangeListener(listener);
			((CodeTreeDetailView) view).tree.addPropertyChangeListener(listener);
		}
	}

	@Override
	public boolean canView(CodeTreeModel model) {
		return findViewerFor(model) != null;
	}

	private CodeDetailViewIF findViewerFor(CodeTreeModel model) {
		// HashMap iteration order is unspecified, so if several views accepted a model, the
		// returned view would not be fixed. The three built-in views each test a different model
		// class.
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			CodeDetailViewIF view = (CodeDetailViewIF) it.next();
			if (view.canView(model)) {
				return view;
			}
		}
		return null;
	}

	@Override
	public CodeTreeModel getCodeTreeModel() {
		// Requires a view already chosen by setCodeTreeModel, because view is null before that.
		return view.getCodeTreeModel();
	}

	@Override
	public CodeIF[] getSelectedCode() {
		return view.getSelectedCode();
	}

	@Override
	public boolean isAcceptable() {
		if (view != null) {
			return true;
		}
		return false;
	}

	public void select() {
		// Does nothing until a view has been chosen. Otherwise it fires the view's current
		// selection as the new value, which CodeChooser answers with approveSelection.
		if (view == null) {
			return;
		}
		listener.propertyChange(new PropertyChangeEvent(view, DETAIL_TREE_NODE_SELECTED, null, view.getSelectedCode()));
	}

	/**
	 * @see com.klg.dratafen.wizard.CodeDetailViewIF#setCodeTreeModel(com.klg.dratafen.wizard.CodeTreeModel)
	 */
	@Override
	public void setCodeTreeModel(CodeTreeModel model) {
		// A model that no view accepts leaves the current view and card unchanged.
		CodeDetailViewIF viewer = findViewerFor(model);
		if (viewer != null) {
			view = viewer;
			viewer.setCodeTreeModel(model);
			((CardLayout) getLayout()).show(this, viewer.getName());
		}
	}

	/**
	 * Node Renderer This class is used to render code nodes as labels in tree
	 * nodes.
	 */

	static class CodeNodeRenderer extends JLabel implements TreeCellRenderer {
		private final Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder"); //$NON-NLS-1$
		private final Border noFocusBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

		public CodeNodeRenderer() {
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			setForeground(sel ? UIManager.getColor("Tree.selectionForeground") : UIManager.getColor("Tree.textForeground")); //$NON-NLS-1$ //$NON-NLS-2$
			setOpaque(true);
			setBackground(sel ? UIManager.getColor("Tree.selectionBackground") : UIManager.getColor("Tree.textBackground")); //$NON-NLS-1$ //$NON-NLS-2$
			setBorder(hasFocus ? focusBorder : noFocusBorder);
			if (value instanceof CodeNode) {
				CodeNode node = (CodeNode) value;
				setToolTipText(node.getToolTip());
				setText(node.getDisplayString());
			}
			return this;
		}
	}

	class JarCodeDetailView extends CodeTreeDetailView {

		public JarCodeDetailView(int mode) {
			super(mode);
		}

		@Override
		public boolean canView(CodeTreeModel model) {
			return model instanceof CodeTreeModel.JarTreeModel;
		}
	}

	class ClassCodeDetailView extends CodeTreeDetailView {

		public ClassCodeDetailView(int mode) {
			super(mode);
		}

		@Override
		public CodeTreeModel getCodeTreeModel() {
			return (CodeTreeModel) tree.getModel();
		}

		@Override
		public boolean canView(CodeTreeModel model) {
			return model instanceof CodeTreeModel.ClassTreeModel;
		}
	}

	class WarCodeDetailView extends CodeTreeDetailView {

		public WarCodeDetailView(int mode) {
			super(mode);
		}

		@Override
		public boolean canView(CodeTreeModel model) {
			return model instanceof CodeTreeModel.WarTreeModel;
		}
	}

	/**
	 * Inner, not static, because its mouse and key handlers call the enclosing panel's select().
	 * Each subclass supplies only canView.
	 */
	abstract class CodeTreeDetailView extends JPanel implements CodeDetailViewIF {
		protected JTree tree;
		protected int mode;

		/** Constructor */
		public CodeTreeDetailView(int mode) {
			super(new BorderLayout());
			this.mode = mode;
			tree = new JTree();
			tree.setEditable(false);
			tree.setCellRenderer(new CodeNodeRenderer());
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			ToolTipManager.sharedInstance().registerComponent(tree);
			tree.setRootVisible(false);
			tree.setShowsRootHandles(true);
			tree.putClientProperty("JTree.lineStyle", "Angled"); //$NON-NLS-1$ //$NON-NLS-2$
			tree.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						select();
					}
				}
			});
			// A toggle count of -1 never equals a click count, so double clicks do not expand or
			// collapse nodes and only trigger select.
			tree.setToggleClickCount(-1);

			// scroll bars
			JScrollPane scrollpane = new JScrollPane(tree);
			scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollpane.setPreferredSize(new Dimension(230, 200));

			// The tree's own Enter binding is removed first, so Enter leads only to select().
			tree.unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
			tree.registerKeyboardAction(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent event) {
					select();
				}

			}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
			add("Center", scrollpane); //$NON-NLS-1$
		}

		@Override
		public CodeTreeModel getCodeTreeModel() {
			return (CodeTreeModel) tree.getModel();
		}

		@Override
		public abstract boolean canView(CodeTreeModel model);

		@Override
		public String getName() {
			// The runtime class name gives each subclass a distinct card key.
			return getClass().getName();
		}

		@Override
		public CodeIF[] getSelectedCode() {
			ArrayList linkedList = new ArrayList();
			int[] rows = tree.getSelectionRows();
			if (rows == null) {
				return null;
			}
			for (int i = 0; i < rows.length; i++) {
				linkedList.add((CodeNode) tree.getPathForRow(rows[i]).getLastPathComponent());
			}
			CodeIF[] code = new CodeIF[linkedList.size()];
			System.arraycopy(linkedList.toArray(), 0, code, 0, code.length);
			return code;
		}

		@Override
		public boolean isAcceptable() {
			return true;
		}

		@Override
		public void setCodeTreeModel(CodeTreeModel model) {
			// With the root hidden, row 0 is the first top-level node. It is collapsed and
			// selected, so a selection exists right after the model changes.
			tree.setModel(model);
			tree.collapseRow(0);
			tree.setSelectionInterval(0, 0);
		}
	}

}
