// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCRowSortModel;
import com.klg.jclass.util.treetable.JCTreeIconRenderer;
import com.klg.jclass.util.treetable.JCTreeTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A table whose rows are the visible nodes of a {@link JCTreeTableModel}: column 0 shows the tree
 * (indentation, expand handle, icon and value), the other columns the nodes' values. A click on
 * a handle, or a double click in the tree column, expands or collapses the node. When the model
 * sorts ({@link JCRowSortModel}), a header click sorts the children of every node by that column,
 * ascending first, and each further sort by the same column reverses the order. The table model
 * holds one {@link TreePath} per row in column 0.
 */
public class BaseTreeTable extends JTable implements CommonTableSupport {

    private static final int INDENT = 16;

    /** Whether header clicks sort. */
    protected boolean sortable = true;

    private JCTreeTableModel mTreeTableModel;
    private final JTree mTree;
    private final RowModel mRowModel;
    private JCTreeIconRenderer mIconRenderer;
    private DefaultRowComparator mRowComparator;
    private final TreeTableState mTableState;

    public BaseTreeTable(JCTreeTableModel model) {
        mTree = new JTree((TreeModel) null);
        mTree.setRowHeight(getRowHeight());
        mTree.setLargeModel(true);
        mRowModel = new RowModel();
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setDefaultRenderer(TreePath.class, new BaseTreeRenderer(this));
        installTreeTableModel(model);
        getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger()) {
                    sort(getTableHeader().columnAtPoint(e.getPoint()), true);
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                toggle(e);
            }
        });
        mTableState = new TreeTableState(this);
    }

    public JCTreeTableModel getTreeTableModel() {
        return mTreeTableModel;
    }

    /**
     * Shows <code>model</code> (null for none). With a row comparator set, a model that does not
     * sort is shown through a {@link TreeRowSortModel}.
     */
    public void setTreeTableModel(JCTreeTableModel model) {
        installTreeTableModel(model);
    }

    private void installTreeTableModel(JCTreeTableModel model) {
        if (model != null && mRowComparator != null && !(model instanceof JCRowSortModel)) {
            model = new TreeRowSortModel(model, mRowComparator);
        }
        mTreeTableModel = model;
        mTree.setModel(model);
        if (getModel() != mRowModel) {
            setModel(mRowModel);
        } else {
            mRowModel.fireTableStructureChanged();
        }
    }

    /** Sets the comparator that sorts the children of each node. */
    public void setRowComparator(DefaultRowComparator comparator) {
        mRowComparator = comparator;
        if (mTreeTableModel != null && !(mTreeTableModel instanceof JCRowSortModel)) {
            mTreeTableModel = new TreeRowSortModel(mTreeTableModel, comparator);
            reload();
        }
    }

    public void setTreeIconRenderer(JCTreeIconRenderer renderer) {
        mIconRenderer = renderer;
        repaint();
    }

    public void setRootVisible(boolean visible) {
        changeTree(() -> mTree.setRootVisible(visible));
    }

    public void setShowsRootHandles(boolean show) {
        mTree.setShowsRootHandles(show);
    }

    /** Lines between nodes are not drawn by this table. */
    public void setShowNodeLines(int style) {
    }

    public TreePath getPathForRow(int row) {
        return mTree.getPathForRow(row);
    }

    /** @return the path of the selected row, or null. */
    public TreePath getSelectionPath() {
        int row = getSelectedRow();
        return row < 0 ? null : getPathForRow(row);
    }

    public void expandPath(TreePath path) {
        changeTree(() -> mTree.expandPath(path));
    }

    public Enumeration getExpandedDescendants(TreePath parent) {
        return mTree.getExpandedDescendants(parent);
    }

    /**
     * Makes a change to the rows, keeping the selected node selected where it stays in view.
     */
    private void changeTree(Runnable change) {
        TreePath selected = getSelectionPath();
        change.run();
        mRowModel.fireTableDataChanged();
        int row = selected == null ? -1 : mTree.getRowForPath(selected);
        if (row >= 0) {
            setRowSelectionInterval(row, row);
        }
    }

    /** Takes in changes of the model's nodes, keeping the expanded nodes expanded. */
    private void reload() {
        changeTree(this::reloadTree);
    }

    private void reloadTree() {
        Object root = mTreeTableModel == null ? null : mTreeTableModel.getRoot();
        Enumeration expanded = root == null ? null : mTree.getExpandedDescendants(new TreePath(root));
        if (mTreeTableModel instanceof TreeRowSortModel) {
            ((TreeRowSortModel) mTreeTableModel).forgetOrders();
        }
        mTree.setModel(null);
        mTree.setModel(mTreeTableModel);
        while (expanded != null && expanded.hasMoreElements()) {
            mTree.expandPath((TreePath) expanded.nextElement());
        }
    }

    /** An event from elsewhere than the rows means the model's nodes changed. */
    public void tableChanged(TableModelEvent e) {
        if (mRowModel != null && e.getSource() != mRowModel) {
            reload();
        } else {
            super.tableChanged(e);
        }
    }

    private void toggle(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        if (row < 0 || column < 0 || convertColumnIndexToModel(column) != 0 || !SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        TreePath path = getPathForRow(row);
        int x = e.getX() - getCellRect(row, column, false).x - getLevel(path) * INDENT;
        if (!mTreeTableModel.isLeaf(path.getLastPathComponent()) && (e.getClickCount() == 2 || (x >= 0 && x < INDENT))) {
            changeTree(() -> {
                if (mTree.isExpanded(path)) {
                    mTree.collapsePath(path);
                } else {
                    mTree.expandPath(path);
                }
            });
        }
    }

    private int getLevel(TreePath path) {
        return path.getPathCount() - (mTree.isRootVisible() ? 1 : 2);
    }

    /** Makes the columns with {@link #createSortableTableColumn(int)}. */
    public void createDefaultColumnsFromModel() {
        TableModel model = getModel();
        if (model == null) {
            return;
        }
        TableColumnModel columns = getColumnModel();
        while (columns.getColumnCount() > 0) {
            columns.removeColumn(columns.getColumn(0));
        }
        for (int i = 0; i < model.getColumnCount(); i++) {
            addColumn(createSortableTableColumn(i));
        }
    }

    /** @return the column for model column <code>modelIndex</code>. */
    public TableColumn createSortableTableColumn(int modelIndex) {
        return new CommonTableColumn(modelIndex, this);
    }

    /** The tree column is always drawn by a {@link BaseTreeRenderer}. */
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (convertColumnIndexToModel(column) == 0) {
            TableCellRenderer renderer = getColumnModel().getColumn(column).getCellRenderer();
            return (renderer instanceof BaseTreeRenderer) ? renderer : getDefaultRenderer(TreePath.class);
        }
        return super.getCellRenderer(row, column);
    }

    /**
     * Sorts the children of every node by view column <code>column</code>: ascending if another
     * column is the sort column, else in the order opposite to the current one.
     */
    public void sort(int column, boolean columnHeaderClick) {
        if (!sortable || column < 0 || !(mTreeTableModel instanceof JCRowSortModel)) {
            return;
        }
        int modelColumn = convertColumnIndexToModel(column);
        int order = TableSupport.nextSortOrder(mRowModel, modelColumn);
        mRowModel.setSortColumn(modelColumn);
        mRowModel.setSortOrder(order);
        mRowModel.setDataSorted(true);
        TableSupport.updateSortIcons(this);
    }

    public boolean hasAnyBarChartColumns() {
        return false;
    }

    public TableStateSupport getTableState() {
        return mTableState;
    }

    /** @see BaseTable#doExtendedAutoFit(boolean, boolean) */
    public void doExtendedAutoFit(boolean includeHeaders, boolean visibleRowsOnly) {
        for (int i = 0; i < getColumnCount(); i++) {
            TableSupport.autoFit(this, null, i, includeHeaders, visibleRowsOnly);
        }
    }

    public void doAutoFitColumn(int column) {
        TableSupport.autoFit(this, null, column, true, false);
    }

    /** @return for each view column, whether it is shown. */
    public boolean[] getColumnVisible() {
        return TableSupport.getColumnVisible(this);
    }

    /**
     * The rows: one per visible node, column 0 holding the node's path. As a row sort model it
     * passes on to the tree-table model, if that sorts.
     */
    private class RowModel extends AbstractTableModel implements JCRowSortModel {

        private JCRowSortModel sorter() {
            return (mTreeTableModel instanceof JCRowSortModel) ? (JCRowSortModel) mTreeTableModel : null;
        }

        private Object node(int row) {
            return mTree.getPathForRow(row).getLastPathComponent();
        }

        public int getRowCount() {
            return mTreeTableModel == null ? 0 : mTree.getRowCount();
        }

        public int getColumnCount() {
            return mTreeTableModel == null ? 0 : mTreeTableModel.getColumnCount();
        }

        public String getColumnName(int column) {
            return mTreeTableModel.getColumnName(column);
        }

        public Class getColumnClass(int column) {
            return column == 0 ? TreePath.class : mTreeTableModel.getColumnClass(column);
        }

        public Object getValueAt(int row, int column) {
            return column == 0 ? mTree.getPathForRow(row) : mTreeTableModel.getValueAt(node(row), column);
        }

        public boolean isCellEditable(int row, int column) {
            return mTreeTableModel.isCellEditable(node(row), column);
        }

        public void setValueAt(Object value, int row, int column) {
            mTreeTableModel.setValueAt(value, node(row), column);
        }

        public boolean getAutoSort() {
            return sorter() != null && sorter().getAutoSort();
        }

        public void setAutoSort(boolean autoSort) {
            if (sorter() != null) {
                sorter().setAutoSort(autoSort);
            }
        }

        public void setKeyColumns(int column, int[] keyColumns) {
            if (sorter() != null) {
                sorter().setKeyColumns(column, keyColumns);
            }
        }

        public int[] getKeyColumns(int column) {
            return sorter() == null ? null : sorter().getKeyColumns(column);
        }

        public boolean isDataSorted() {
            return sorter() != null && sorter().isDataSorted();
        }

        public void setDataSorted(boolean sorted) {
            if (sorter() != null) {
                changeTree(() -> {
                    sorter().setDataSorted(sorted);
                    reloadTree();
                });
            }
        }

        public int getSortColumn() {
            return sorter() == null ? -1 : sorter().getSortColumn();
        }

        public void setSortColumn(int column) {
            if (sorter() != null) {
                sorter().setSortColumn(column);
            }
        }

        public int getSortOrder() {
            return sorter() == null ? 1 : sorter().getSortOrder();
        }

        public void setSortOrder(int order) {
            if (sorter() != null) {
                sorter().setSortOrder(order);
            }
        }

        public void toggleSortOrder() {
            if (sorter() != null) {
                sorter().toggleSortOrder();
            }
        }
    }

    /**
     * The layout of a tree table, kept in memory: getState applies it, setState takes it.
     */
    private static class TreeTableState extends CommonTableState implements TableStateSupport {

        TreeTableState(BaseTreeTable table) {
            super(table, null, true);
        }

        public Object getState() {
            restoreState();
            return null;
        }

        public void setState(Object state) {
            setState(false);
        }
    }

    /**
     * Draws a cell of a {@link BaseTreeTable}: for the tree column the indentation, expand handle,
     * icon and value of the row's node, for other columns the value. The component returned
     * holds a {@link DisplayMetricTableCellRenderer} as its child 0.
     */
    public static class BaseTreeRenderer implements TableCellRenderer {

        private final BaseTreeTable mTreeTable;
        private final JPanel mPanel = new JPanel(new BorderLayout());
        private final DisplayMetricTableCellRenderer mCell = new DisplayMetricTableCellRenderer();
        private final JLabel mHandle = new JLabel();

        public BaseTreeRenderer(BaseTreeTable treeTable) {
            mTreeTable = treeTable;
            mHandle.setPreferredSize(new Dimension(INDENT, 0));
            mCell.add(mHandle, BorderLayout.WEST);
            mPanel.setOpaque(false);
            mPanel.add(mCell, BorderLayout.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            JLabel label = mCell.getValueLabel();
            Color background = isSelected ? table.getSelectionBackground() : table.getBackground();
            mCell.setBackground(background);
            label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            label.setFont(table.getFont());
            if (value instanceof TreePath) {
                TreePath path = (TreePath) value;
                Object node = path.getLastPathComponent();
                JCTreeTableModel model = mTreeTable.getTreeTableModel();
                boolean leaf = model.isLeaf(node);
                boolean open = mTreeTable.mTree.isExpanded(path);
                Object text = model.getValueAt(node, 0);
                mHandle.setVisible(true);
                mHandle.setIcon(leaf ? null : UIManager.getIcon(open ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
                Icon icon = UIManager.getIcon(leaf ? "Tree.leafIcon" : open ? "Tree.openIcon" : "Tree.closedIcon");
                if (mTreeTable.mIconRenderer != null) {
                    icon = mTreeTable.mIconRenderer.getNodeIcon(model, node, text, model.getColumnClass(0), isSelected, open, icon);
                }
                label.setIcon(icon);
                label.setText(text == null ? "" : text.toString());
                mCell.setBorder(new EmptyBorder(0, mTreeTable.getLevel(path) * INDENT, 0, 0));
            } else {
                mHandle.setVisible(false);
                label.setIcon(null);
                label.setText(value == null ? "" : value.toString());
                mCell.setBorder(TableSupport.sCellBorder);
            }
            return mPanel;
        }
    }
}
