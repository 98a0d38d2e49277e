// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

import com.klg.jclass.util.swing.JCRowSortModel;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The layout of a table: column order (model index per view position), widths and visibility
 * (per model column) and sort (model column, or -1, and order 1 or -1). Subclasses save and
 * load it.
 */
public class CommonTableState {

    protected String mStateName;
    protected int[] mColumnOrder;
    protected int[] mColumnWidth;
    protected boolean[] mColumnVisible;
    protected boolean[] mColumnBarChartVisible;
    protected int mSortColumn;
    protected int mSortOrder;
    protected CommonTableSupport mTableSupport;
    protected JTable mTable;
    private boolean mEmptyState;

    /**
     * @param support the table (a JTable).
     * @param stateName the name the state is saved under.
     * @param emptyState whether the state counts as holding nothing saved.
     */
    public CommonTableState(CommonTableSupport support, String stateName, boolean emptyState) {
        mTableSupport = support;
        mTable = (JTable) support;
        mStateName = stateName;
        setState(emptyState);
    }

    public void setEmptyState(boolean emptyState) {
        mEmptyState = emptyState;
    }

    public boolean isEmptyState() {
        return mEmptyState;
    }

    public int getSortColumn() {
        return mSortColumn;
    }

    /**
     * Takes the table's current layout into the fields.
     *
     * @param emptyState whether the state counts as holding nothing saved.
     */
    public void setState(boolean emptyState) {
        TableColumnModel columns = mTable.getColumnModel();
        int count = columns.getColumnCount();
        mColumnOrder = new int[count];
        mColumnWidth = new int[count];
        mColumnVisible = new boolean[count];
        mColumnBarChartVisible = new boolean[count];
        for (int view = 0; view < count; view++) {
            TableColumn column = columns.getColumn(view);
            int model = column.getModelIndex();
            mColumnOrder[view] = model;
            if (column instanceof CommonTableColumn) {
                mColumnWidth[model] = ((CommonTableColumn) column).getVisibleWidth();
                mColumnVisible[model] = ((CommonTableColumn) column).isVisible();
            } else {
                mColumnWidth[model] = column.getWidth();
                mColumnVisible[model] = true;
            }
        }
        mSortColumn = -1;
        mSortOrder = 1;
        if (mTable.getModel() instanceof JCRowSortModel) {
            mSortColumn = ((JCRowSortModel) mTable.getModel()).getSortColumn();
            mSortOrder = ((JCRowSortModel) mTable.getModel()).getSortOrder();
        }
        mEmptyState = emptyState;
    }

    /**
     * Applies the fields to the table: column order, widths, visibility and sort.
     */
    public void restoreState() {
        TableColumnModel columns = mTable.getColumnModel();
        for (int view = 0; view < mColumnOrder.length; view++) {
            int from = mTable.convertColumnIndexToView(mColumnOrder[view]);
            if (from >= 0 && from != view) {
                columns.moveColumn(from, view);
            }
        }
        for (int view = 0; view < columns.getColumnCount(); view++) {
            TableColumn column = columns.getColumn(view);
            int model = column.getModelIndex();
            if (column instanceof CommonTableColumn) {
                ((CommonTableColumn) column).setVisible(true);
            }
            column.setPreferredWidth(mColumnWidth[model]);
            column.setWidth(mColumnWidth[model]);
            if (column instanceof CommonTableColumn) {
                ((CommonTableColumn) column).setVisible(mColumnVisible[model]);
            }
        }
        if (mTable.getModel() instanceof JCRowSortModel) {
            JCRowSortModel model = (JCRowSortModel) mTable.getModel();
            if (mSortColumn >= 0 && mSortColumn < mTable.getModel().getColumnCount()) {
                model.setSortColumn(mSortColumn);
                model.setSortOrder(mSortOrder);
                model.setDataSorted(true);
            } else {
                model.setDataSorted(false);
            }
        }
        TableSupport.updateSortIcons(mTable);
    }
}
