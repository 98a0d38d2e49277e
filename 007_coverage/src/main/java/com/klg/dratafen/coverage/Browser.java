package com.klg.dratafen.coverage;

import com.klg.jclass.util.treetable.JCTreeTableModel;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceView;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPViewTabManager;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.TabLocations;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.components.JPSplitterWindow;
import com.klg.dratafen.components.JPStatusBar;
import com.klg.dratafen.coverage.options.CoverageDisplayDataOptions;
import com.klg.dratafen.coverage.table.PercentageColumnRenderer;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.table.JPDefaultCellRenderer;
import com.klg.dratafen.table.JPTreeTable;
import com.klg.dratafen.table.PlainMultiLineHeaderRenderer;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;
import com.raldaro.commonui.table.CommonTableColumn;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

/**
 * The coverage snapshot view: a tree table of the application, its packages, classes and methods
 * with their hit and total lines and conditions, above the method table of the selected node.
 * The figures are those of a ReportModel of the snapshot.
 */
public class Browser extends JPPanel
                     implements JPTabbedView, JPSourceView.SourceActionListener, SettingsListener {
	/** Snapshots restore their windows from names starting with this. */
	public static final String BROWSER_NAME = "Browser";

	private static final String METHOD_HIT = JPResourceManager.getInstance().getLabel("Yes");
	private static final String METHOD_NOT_HIT = JPResourceManager.getInstance().getLabel("No");

	private CoverageSnapshot snapshot;
	private BrowserTreeModel treeModel;
	private BrowserTreeTable treeTable;
	private MethodDataView methodDataView;
	private JPSplitterWindow mainSplitter;
	private JPStatusBar statusBar;

	/**
	 * The snapshot must be the current coverage snapshot, which the method table also shows.
	 */
	public Browser(CoverageSnapshot snapshot) {
		super(BROWSER_NAME);
		this.snapshot = snapshot;
		setLayout(new BorderLayout());

		CoverageDisplayDataOptions options = JPConsole.instance.getOptions().getCoverageDisplayDataOptions();
		treeModel = new BrowserTreeModel(snapshot, options.getHitOrMissedMetrics() == CoverageDisplayDataOptions.HIT_VALUE,
				options.getFilterCatchBlocks());
		treeTable = new BrowserTreeTable(treeModel);
		treeTable.expandPath(new TreePath(treeModel.getRoot()));

		mainSplitter = new JPSplitterWindow("covSnapshotBrowserSplit", JPSplitterWindow.VERTICAL);
		mainSplitter.setOneTouchExpandable(true);
		TableScrollPane tableScrollPane = new TableScrollPane();
		tableScrollPane.setViewportView(treeTable);
		mainSplitter.setTopComponent(tableScrollPane);

		methodDataView = new MethodDataView();
		mainSplitter.setBottomComponent(methodDataView.getPanel());
		add(mainSplitter, BorderLayout.CENTER);

		statusBar = new JPStatusBar();
		add(statusBar, BorderLayout.SOUTH);
		updateCatchBlockFilterStatus();
	}

	/**
	 * @return the open browser view if it shows the given snapshot, otherwise null.
	 */
	public static Browser getBrowser(Snapshot snapshot) {
		JPViewTabManager viewManager = JPConsole.cov.getViewManager();
		if (!viewManager.viewExists(BROWSER_NAME)) {
			return null;
		}
		Browser browser = (Browser) viewManager.getView(BROWSER_NAME);
		return (browser.snapshot == snapshot) ? browser : null;
	}

	public BrowserTreeModel getTreeModel() {
		return treeModel;
	}

	/**
	 * Shows the methods under the node in the method table. For a method, the table shows its
	 * class's methods with this one selected. The source action follows the selected row.
	 */
	public void setTableNode(BrowserNode node) {
		if (node instanceof MethodNode) {
			methodDataView.setTableNode(node.getParent());
			methodDataView.showMethod((MethodNode) node);
		} else {
			methodDataView.setTableNode(node);
		}
		JPActionManager actionManager = JPApplication.getActionManager();
		actionManager.setEnabled(actionManager.getAction(JPSourceView.Action.ACTION_NAME), enableSource());
	}

	/**
	 * Selects the row of the method's node, or when there is none, of the class's node.
	 */
	void select(JPMethodNode method, JPClass clazz) {
		BrowserNode node = (method == null) ? null : treeModel.findNode(treeModel.root, method);
		if (node == null && clazz != null) {
			node = treeModel.findNode(treeModel.root, clazz);
		}
		if (node == null) {
			return;
		}
		treeTable.expandPath(node.getPath().getParentPath());
		for (int row = 0; row < treeTable.getRowCount(); row++) {
			if (treeTable.getPathForRow(row).getLastPathComponent() == node) {
				treeTable.setRowSelectionInterval(row, row);
				treeTable.scrollRectToVisible(treeTable.getCellRect(row, 0, true));
				return;
			}
		}
	}

	/**
	 * @return the class of the selected row, or null for no row or a package row.
	 */
	private JPClass getSelectedClass() {
		TreePath path = treeTable.getSelectionPath();
		if (path == null) {
			return null;
		}
		BrowserNode node = (BrowserNode) path.getLastPathComponent();
		if (node instanceof MethodNode) {
			node = node.getParent();
		}
		return (node instanceof ClassNode) ? (JPClass) node.getUserData() : null;
	}

	public void updateCatchBlockFilterStatus() {
		JPResourceManager rm = JPResourceManager.getInstance();
		String message;
		if (treeModel.filterCatchBlocks)
			message = rm.getString("catchBlocksFiltered");
		else
			message = rm.getString("catchBlocksNotFiltered");
		statusBar.setText3(message, rm.getTooltip("catchBlocksFiltered"));
	}

	// SourceActionListener interface

	/**
	 * Shows the source of the method selected in the method table, or else of the selected class.
	 */
	public void showSource() {
		if (methodDataView.isRowSelected()) {
			methodDataView.showSource();
		} else if (enableSource()) {
			CoverageSourceView.Action.show(getSelectedClass());
		}
	}

	public boolean enableSource() {
		JPClass clazz = getSelectedClass();
		return clazz != null && clazz.hasSource();
	}

	// SettingsListener interface

	/**
	 * The display options changed: a switch between hit and missed metrics swaps the tree table's
	 * columns, and the catch-block filter changes the figures shown.
	 */
	public void settingsChanged(SettingsEvent e) {
		CoverageDisplayDataOptions options = JPConsole.instance.getOptions().getCoverageDisplayDataOptions();
		treeModel.filterCatchBlocks = options.getFilterCatchBlocks();
		boolean showHitMetrics = options.getHitOrMissedMetrics() == CoverageDisplayDataOptions.HIT_VALUE;
		if (showHitMetrics != treeModel.showHitMetrics) {
			treeModel.showHitMetrics = showHitMetrics;
			treeTable.setTreeTableModel(treeModel);
			treeTable.expandPath(new TreePath(treeModel.getRoot()));
		}
		treeTable.repaint();
		methodDataView.optionsChanged();
		updateCatchBlockFilterStatus();
	}

	// JPTabbedView interface

	public int getTabLocation() {
		return TabLocations.COVERAGE_BROWSER_LOCATION;
	}

	public String getViewName() {
		return BROWSER_NAME;
	}

	public String getTabTitle() {
		return JPResourceManager.getInstance().getTitle(BROWSER_NAME);
	}

	public Icon getTabIcon() {
		return JPResourceManager.getInstance().getIcon(Action.ACTION_NAME);
	}

	public String getTabTooltip() {
		return JPResourceManager.getInstance().getString("BrowserTooltip");
	}

	/**
	 * Must add the same settings listeners that storeState removes.
	 */
	public void initState() {
		CombinedOptions options = JPConsole.instance.getOptions();
		options.getCoverageDisplayDataOptions().addSettingsListener(this);
		options.getDisplayDataOptions().addSettingsListener(this);
		options.getCombinedColourOptions().addSettingsListener(this);

		treeTable.readIni(BROWSER_NAME, snapshot.getIniFile());
		mainSplitter.readIni(BROWSER_NAME);
		methodDataView.readIni(BROWSER_NAME);
	}

	public void storeState() {
		CombinedOptions options = JPConsole.instance.getOptions();
		options.getCoverageDisplayDataOptions().removeSettingsListener(this);
		options.getDisplayDataOptions().removeSettingsListener(this);
		options.getCombinedColourOptions().removeSettingsListener(this);

		treeTable.writeIni(BROWSER_NAME, snapshot.getIniFile());
		treeTable.releasePopupMenu();
		mainSplitter.writeIni(BROWSER_NAME);
		methodDataView.writeIni(BROWSER_NAME);
	}

	public boolean isSnapshotView() {
		return true;
	}

	public boolean isRuntimeView() {
		return false;
	}

	/**
	 * Opens the browser of the current coverage snapshot, or shows it when it is open.
	 */
	public static class Action extends JPAction {
		public static final String ACTION_NAME = "browser";

		public Action() {
			this(ACTION_NAME);
		}

		protected Action(String name) {
			super(name);
		}

		/**
		 * Opens the browser and selects the method's node, or without one, the class's node.
		 */
		public static void show(JPMethodNode node, JPClass cls) {
			Browser browser = open();
			if (browser != null) {
				browser.select(node, cls);
			}
		}

		private static Browser open() {
			JPViewTabManager viewManager = JPConsole.cov.getViewManager();
			if (viewManager.viewExists(BROWSER_NAME)) {
				viewManager.showView(BROWSER_NAME);
			} else {
				CoverageSnapshot snapshot = (CoverageSnapshot) JPConsole.cov.getCurrentSnapshot();
				if (snapshot == null) {
					return null;
				}
				viewManager.addView(new Browser(snapshot));
			}
			JPConsole.instance.setSelectedAnalysisType(2);
			return (Browser) viewManager.getView(BROWSER_NAME);
		}

		public void actionPerformed(ActionEvent e) {
			open();
		}
	}

	/**
	 * Makes the navigator's selected snapshot current, without opening its default windows, then
	 * opens its browser.
	 */
	public static class NavigatorOpenSnapshotAction extends Action {
		public NavigatorOpenSnapshotAction() {
			super(ACTION_NAME + "NavigatorSnapshot");
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e) {
			Snapshot current = JPConsole.instance.getCurrentSnapshot(2, false);
			Snapshot selected = DrataFen.app.getSelectedSnapshot();
			if (current != selected) {
				DrataFen.app.getSnapshotHandler().setDoNotOpenDefaultWindows(true);
				DrataFen.app.getProgramRunModel().changeCurrentSnapshot(selected, 2);
			}
			super.actionPerformed(e);
		}
	}

	/**
	 * The tree of a snapshot: application, packages, classes and methods, each with the figures
	 * of its ReportModel node. Column 0 is the tree column; the others show hit or missed metrics,
	 * and conditions only when the snapshot has condition data.
	 */
	public static class BrowserTreeModel implements JCTreeTableModel {
		private static final String[] HIT_KEYS = { "NameColumn", "PCHitMethodsColumn", "PCHitLinesColumn",
				"HitLinesColumn", "TotalLinesColumn", "PCHitConditionsColumn", "HitConditionsColumn",
				"TotalConditionsColumn" };
		private static final int[] HIT_IDS = { JPEnum.NAME, CoverageConstants.PC_HIT_METHODS, CoverageConstants.PC_HIT_LINES,
				CoverageConstants.HIT_LINES, CoverageConstants.TOTAL_LINES, CoverageConstants.PC_HIT_CONDITIONS,
				CoverageConstants.HIT_CONDITIONS, CoverageConstants.TOTAL_CONDITIONS };
		private static final String[] MISSED_KEYS = { "NameColumn", "PCHitMethodsColumn", "PCMissedLinesColumn",
				"MissedLinesColumn", "TotalLinesColumn", "PCMissedConditionsColumn", "MissedConditionsColumn",
				"TotalConditionsColumn" };
		private static final int[] MISSED_IDS = { JPEnum.NAME, CoverageConstants.PC_HIT_METHODS, CoverageConstants.PC_MISSED_LINES,
				CoverageConstants.MISSED_LINES, CoverageConstants.TOTAL_LINES, CoverageConstants.PC_MISSED_CONDITIONS,
				CoverageConstants.MISSED_CONDITIONS, CoverageConstants.TOTAL_CONDITIONS };

		boolean showHitMetrics;
		boolean filterCatchBlocks;
		private final int columnCount;
		private final BrowserNode root;
		private final Vector listeners = new Vector();

		public BrowserTreeModel(CoverageSnapshot snapshot, boolean showHitMetrics, boolean filterCatchBlocks) {
			this.showHitMetrics = showHitMetrics;
			this.filterCatchBlocks = filterCatchBlocks;
			columnCount = snapshot.hasConditionInfo() ? HIT_IDS.length : 5;
			// ReportModel reads the snapshot's classes, which getModel creates.
			snapshot.getModel();
			root = createNode(new ReportModel(snapshot).getRoot(), null);
		}

		/**
		 * Wraps the report node and its children, each level sorted by name.
		 */
		private BrowserNode createNode(ReportModel.ReportNode data, BrowserNode parent) {
			BrowserNode node;
			if (data instanceof ReportModel.ReportMethodNode) {
				node = new MethodNode(this, parent, data);
			} else if (data instanceof ReportModel.ReportClassNode) {
				node = new ClassNode(this, parent, data);
			} else {
				node = new BrowserNode(this, parent, data);
			}
			for (int i = 0; i < data.children.size(); i++) {
				node.children.add(createNode((ReportModel.ReportNode) data.children.get(i), node));
			}
			Collections.sort(node.children, new Comparator() {
				public int compare(Object o1, Object o2) {
					return o1.toString().compareTo(o2.toString());
				}
			});
			return node;
		}

		/**
		 * @return the node below start (included) whose user data equals the given object, or null.
		 */
		BrowserNode findNode(BrowserNode start, Object userData) {
			if (userData.equals(start.getUserData())) {
				return start;
			}
			for (int i = 0; i < start.children.size(); i++) {
				BrowserNode found = findNode((BrowserNode) start.children.get(i), userData);
				if (found != null) {
					return found;
				}
			}
			return null;
		}

		public int getColumnID(int column) {
			return showHitMetrics ? HIT_IDS[column] : MISSED_IDS[column];
		}

		public int getColumnCount() {
			return columnCount;
		}

		public String getColumnKey(int column) {
			return showHitMetrics ? HIT_KEYS[column] : MISSED_KEYS[column];
		}

		public String getColumnName(int column) {
			return JPResourceManager.getInstance().getString(getColumnKey(column));
		}

		/**
		 * The counts are Integer, or "-" without data; the rest are text.
		 */
		public Class getColumnClass(int column) {
			int id = getColumnID(column);
			boolean count = id == 102 || id == 103 || id == 105 || id == 114 || id == 115 || id == 116;
			return count ? Integer.class : String.class;
		}

		public Object getValueAt(Object node, int column) {
			return ((BrowserNode) node).getValueFromID(getColumnID(column));
		}

		public boolean isCellEditable(Object node, int column) {
			return false;
		}

		public void setValueAt(Object value, Object node, int column) {
		}

		public Object getRoot() {
			return root;
		}

		public Object getChild(Object parent, int index) {
			return ((BrowserNode) parent).children.get(index);
		}

		public int getChildCount(Object parent) {
			return ((BrowserNode) parent).children.size();
		}

		public boolean isLeaf(Object node) {
			return ((BrowserNode) node).children.isEmpty();
		}

		public void valueForPathChanged(TreePath path, Object newValue) {
		}

		public int getIndexOfChild(Object parent, Object child) {
			return ((BrowserNode) parent).children.indexOf(child);
		}

		public void addTreeModelListener(TreeModelListener l) {
			listeners.add(l);
		}

		public void removeTreeModelListener(TreeModelListener l) {
			listeners.remove(l);
		}
	}

	/**
	 * A row of the tree: the application or a package, or a class or method in the subclasses.
	 * Counts of -1 mean that no method below the node has that kind of data.
	 */
	public static class BrowserNode {
		final BrowserTreeModel model;
		final ReportModel.ReportNode data;
		private final BrowserNode parent;
		final List children = new ArrayList();

		BrowserNode(BrowserTreeModel model, BrowserNode parent, ReportModel.ReportNode data) {
			this.model = model;
			this.parent = parent;
			this.data = data;
		}

		public List getChildren() {
			return children;
		}

		public BrowserNode getParent() {
			return parent;
		}

		public TreePath getPath() {
			return (parent == null) ? new TreePath(this) : parent.getPath().pathByAddingChild(this);
		}

		/**
		 * @return the program name, package name, JPClass or coverage JPMethodNode of the node.
		 */
		public Object getUserData() {
			return data.userData;
		}

		/**
		 * @return 1 if a method below the node was hit, 0 if none was, -1 without data.
		 */
		public int wasHit() {
			return data.wasHit;
		}

		public int getTotalMethods() {
			return data.total_methods;
		}

		public int getHitMethods() {
			return data.hit_methods;
		}

		public int getTotalLines() {
			return (data.methods_with_line_data == 0) ? -1 : data.total_lines;
		}

		public int getHitLines() {
			return (data.methods_with_line_data == 0) ? -1 : data.hit_lines;
		}

		/** The lines outside catch blocks. */
		public int getFilteredTotalLines() {
			return (data.methods_with_line_data == 0) ? -1 : data.filteredTotalLines;
		}

		public int getFilteredHitLines() {
			return (data.methods_with_line_data == 0) ? -1 : data.filteredHitLines;
		}

		public int getTotalConditions() {
			return (data.methods_with_condition_data == 0) ? -1 : data.total_conditions;
		}

		public int getHitConditions() {
			return (data.methods_with_condition_data == 0) ? -1 : data.hit_conditions;
		}

		/** The conditions outside catch blocks. */
		public int getFilteredTotalConditions() {
			return (data.methods_with_condition_data == 0) ? -1 : data.filteredTotalConditions;
		}

		public int getFilteredHitConditions() {
			return (data.methods_with_condition_data == 0) ? -1 : data.filteredHitConditions;
		}

		/**
		 * The cell of a column ID of CoverageConstants, or 1 for the name. Line and condition
		 * figures leave out catch blocks while the browser filters them.
		 */
		public Object getValueFromID(int colID) {
			boolean filtered = model.filterCatchBlocks;
			switch (colID) {
			case JPEnum.NAME:
				return toString();
			case CoverageConstants.TOTAL_LINES:
			case CoverageConstants.HIT_LINES:
			case CoverageConstants.PC_HIT_LINES:
			case CoverageConstants.MISSED_LINES:
			case CoverageConstants.PC_MISSED_LINES:
				return getMetric(colID - CoverageConstants.TOTAL_LINES, filtered ? getFilteredTotalLines() : getTotalLines(),
						filtered ? getFilteredHitLines() : getHitLines());
			case CoverageConstants.TOTAL_CONDITIONS:
			case CoverageConstants.HIT_CONDITIONS:
			case CoverageConstants.PC_HIT_CONDITIONS:
				return getMetric(colID - CoverageConstants.TOTAL_CONDITIONS, filtered ? getFilteredTotalConditions() : getTotalConditions(),
						filtered ? getFilteredHitConditions() : getHitConditions());
			case CoverageConstants.MISSED_CONDITIONS:
			case CoverageConstants.PC_MISSED_CONDITIONS:
				return getMetric(colID == CoverageConstants.MISSED_CONDITIONS ? 3 : 4, filtered ? getFilteredTotalConditions() : getTotalConditions(),
						filtered ? getFilteredHitConditions() : getHitConditions());
			case CoverageConstants.PC_HIT_METHODS:
				return JPConsole.cov.formatPercentageAsDecimal(getHitMethods(), getTotalMethods(), false);
			case CoverageConstants.METHOD_WAS_HIT:
				return wasHit() > 0 ? METHOD_HIT : METHOD_NOT_HIT;
			default:
				// With assertions disabled, an unknown column ID yields null.
				assert false : "unexpected column: " + colID;
			}
			return null;
		}

		/**
		 * @param kind 0 total, 1 hit, 2 % hit, 3 missed, 4 % missed
		 * @return "-" when there is no data. A node without lines counts as fully hit, as in
		 *         MethodNodeComparator.
		 */
		private static Object getMetric(int kind, int total, int hit) {
			if (total < 0) {
				return "-";
			}
			switch (kind) {
			case 0:
				return Integer.valueOf(total);
			case 1:
				return Integer.valueOf(hit);
			case 2:
				return JPConsole.cov.formatPercentageAsDecimal(hit, total, false);
			case 3:
				return Integer.valueOf(total - hit);
			default:
				return JPConsole.cov.formatPercentageAsDecimal(total - hit, total, true);
			}
		}

		public String toString() {
			// The root's report node holds the program name only.
			return (parent == null) ? String.valueOf(data.userData) : data.toString();
		}
	}

	/**
	 * A class row; its user data is the JPClass.
	 */
	public static class ClassNode extends BrowserNode {
		ClassNode(BrowserTreeModel model, BrowserNode parent, ReportModel.ReportNode data) {
			super(model, parent, data);
		}
	}

	/**
	 * A method row; its user data is the coverage JPMethodNode.
	 */
	public static class MethodNode extends BrowserNode {
		MethodNode(BrowserTreeModel model, BrowserNode parent, ReportModel.ReportNode data) {
			super(model, parent, data);
		}

		/** A method counts as one method, hit or not. */
		public int getTotalMethods() {
			return 1;
		}

		public int getHitMethods() {
			return wasHit() > 0 ? 1 : 0;
		}
	}

	/**
	 * The tree table: class rows are shaded like the bars of the percentage columns, and a
	 * selected row fills the method table.
	 */
	class BrowserTreeTable extends JPTreeTable {
		BrowserTreeTable(BrowserTreeModel model) {
			super(model);
		}

		public TableColumn createSortableTableColumn(int i) {
			CommonTableColumn col = (CommonTableColumn) super.createSortableTableColumn(i);
			BrowserTreeModel model = (BrowserTreeModel) getTreeTableModel();
			col.setHeaderRenderer(new PlainMultiLineHeaderRenderer(false,
					JPResourceManager.getInstance().getTooltip(model.getColumnKey(i))));
			col.setHeaderLabelHorizontalAlignment(i == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT);
			int id = model.getColumnID(i);
			// the percentage columns; the methods column always uses the hit colour
			if (id == 109 || id == 104 || id == 106 || id == 117 || id == 118) {
				col.setCellRenderer(new PercentageColumnRenderer(id == 109));
			}
			return col;
		}

		protected Color getBackgroundColor(Object value) {
			return (value instanceof ClassNode) ? JPDefaultCellRenderer.TABLE_ROW_DARK_COLOR
					: JPDefaultCellRenderer.TABLE_ROW_BRIGHT_COLOR;
		}

		public void clickRow(int row) {
			setTableNode((BrowserNode) getPathForRow(row).getLastPathComponent());
		}
	}
}
