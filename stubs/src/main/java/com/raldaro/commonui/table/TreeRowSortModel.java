// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.jclass.util.swing.JCRowSortModel;
import com.klg.jclass.util.treetable.JCTreeTableModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * A sorted view of a tree-table model: while sorted, the children of every node are ordered by
 * the sort column through a row comparator. A new sort column, order or key columns take effect
 * with the next {@link #setDataSorted(boolean)}.
 */
public class TreeRowSortModel implements JCTreeTableModel, JCRowSortModel {

    private final JCTreeTableModel mModel;
    private final DefaultRowComparator mComparator;
    /** Per parent: the model index of the child shown at each position. */
    private final Map mOrders = new IdentityHashMap();
    private final Map mKeyColumns = new HashMap();
    private int mSortColumn = -1;
    /** Until the first sort; that reverses it, so it is ascending. */
    private int mSortOrder = -1;
    private boolean mSorted;
    private boolean mAutoSort;

    public TreeRowSortModel(JCTreeTableModel model, DefaultRowComparator comparator) {
        mModel = model;
        mComparator = comparator;
    }

    /** Forgets the orders, e.g. after the model's children have changed. */
    void forgetOrders() {
        mOrders.clear();
    }

    private int[] order(final Object parent) {
        int[] order = (int[]) mOrders.get(parent);
        if (order == null) {
            Integer[] children = new Integer[mModel.getChildCount(parent)];
            for (int i = 0; i < children.length; i++) {
                children[i] = Integer.valueOf(i);
            }
            if (mSorted && mSortColumn >= 0 && mComparator != null) {
                int[] keys = (int[]) mKeyColumns.get(Integer.valueOf(mSortColumn));
                mComparator.setKeyColumns(keys != null ? keys : new int[] {mSortColumn});
                Arrays.sort(children, (a, b) -> mSortOrder * mComparator.compare(new Row(parent, a), new Row(parent, b)));
            }
            order = new int[children.length];
            for (int i = 0; i < order.length; i++) {
                order[i] = children[i].intValue();
            }
            mOrders.put(parent, order);
        }
        return order;
    }

    /** A child of a node, as the comparator sees it. */
    private class Row implements JCComparableRow {

        private final Object mParent;
        private final int mIndex;

        Row(Object parent, Integer index) {
            mParent = parent;
            mIndex = index.intValue();
        }

        public Object getValueAt(int column) {
            return mModel.getValueAt(mModel.getChild(mParent, mIndex), column);
        }

        public int getRowIndex() {
            return mIndex;
        }
    }

    // tree model

    public Object getRoot() {
        return mModel.getRoot();
    }

    public Object getChild(Object parent, int index) {
        return mModel.getChild(parent, order(parent)[index]);
    }

    public int getChildCount(Object parent) {
        return mModel.getChildCount(parent);
    }

    public boolean isLeaf(Object node) {
        return mModel.isLeaf(node);
    }

    public int getIndexOfChild(Object parent, Object child) {
        int index = mModel.getIndexOfChild(parent, child);
        int[] order = order(parent);
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        mModel.valueForPathChanged(path, newValue);
    }

    public void addTreeModelListener(TreeModelListener l) {
        mModel.addTreeModelListener(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        mModel.removeTreeModelListener(l);
    }

    // tree-table model

    public int getColumnCount() {
        return mModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return mModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return mModel.getColumnClass(column);
    }

    public Object getValueAt(Object node, int column) {
        return mModel.getValueAt(node, column);
    }

    public boolean isCellEditable(Object node, int column) {
        return mModel.isCellEditable(node, column);
    }

    public void setValueAt(Object value, Object node, int column) {
        mModel.setValueAt(value, node, column);
    }

    // row sort model

    public boolean getAutoSort() {
        return mAutoSort;
    }

    public void setAutoSort(boolean autoSort) {
        mAutoSort = autoSort;
    }

    public void setKeyColumns(int column, int[] keyColumns) {
        mKeyColumns.put(Integer.valueOf(column), keyColumns);
    }

    public int[] getKeyColumns(int column) {
        return (int[]) mKeyColumns.get(Integer.valueOf(column));
    }

    public boolean isDataSorted() {
        return mSorted;
    }

    public void setDataSorted(boolean sorted) {
        mSorted = sorted;
        mOrders.clear();
    }

    public int getSortColumn() {
        return mSortColumn;
    }

    public void setSortColumn(int column) {
        mSortColumn = column;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int order) {
        mSortOrder = order;
    }

    public void toggleSortOrder() {
        setSortOrder(-mSortOrder);
    }
}
