// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.DefaultRowSortTableModel;
import com.klg.jclass.util.swing.JCRowSortModel;
import com.raldaro.commonui.panel.ContainerPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table over a sorted view of its model: a click on a column header sorts by that column
 * through the table's row comparator, ascending first, and each further sort by the same column
 * reverses the order; a double-click on a row goes to
 * {@link #processDoubleClickMouseEvent(MouseEvent, int)}. Columns are
 * {@link CommonTableColumn}s, which can be hidden and fitted to their contents; total rows can
 * be frozen above the scrolling rows ({@link FrozenRowsBaseTable}).
 */
public abstract class BaseTable extends JTable implements CommonTableSupport {

    /** The saved layout of this table; set by subclasses. */
    protected TableStateSupport mTableStateSupport;
    /** The table of frozen rows, if any. */
    protected FrozenRowsBaseTable mFrozenRowsTable;
    /** Whether the frozen rows sit above the scrolling rows (else below). */
    protected boolean mFrozenRowsAtTop;
    /** The scroll pane of this table. */
    protected JScrollPane mNormalTableScrollPane;
    /** The panel holding the scroll pane. */
    protected ContainerPanel mTableContainer;

    private final TableSupport mTableSupport;
    private ListSelectionListener mSelectionListener;

    /**
     * @param model the data; the table shows it through a {@link DefaultRowSortTableModel}.
     */
    public BaseTable(TableModel model) {
        super(new DefaultRowSortTableModel(model));
        mTableSupport = new TableSupport(this);
        // the first sort reverses this, so it is ascending
        ((JCRowSortModel) getModel()).setSortOrder(-1);
        setAutoResizeMode(AUTO_RESIZE_OFF);
        getTableHeader().addMouseListener(createTableHeaderMouseListener());
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && row >= 0) {
                    processDoubleClickMouseEvent(e, row);
                }
            }
        });
    }

    /**
     * Called on a double-click of the left button on view row <code>row</code>, which the click
     * has selected; does nothing here.
     *
     * @return not used by the table.
     */
    public boolean processDoubleClickMouseEvent(MouseEvent e, int row) {
        return true;
    }

    /** @return the listener of header clicks; it sorts by the clicked column. */
    protected MouseAdapter createTableHeaderMouseListener() {
        return new BaseTableHeaderMouseListener(this);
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

    public boolean hasAnyBarChartColumns() {
        return false;
    }

    /** Sets the comparator that sorts the rows. */
    public void setRowComparator(DefaultRowComparator comparator) {
        ((DefaultRowSortTableModel) getModel()).setComparator(comparator);
    }

    /**
     * Switches on or off the call of {@link #doSingleRowSelectionChange(int)} when the selection
     * settles on one row or none.
     */
    public void setAllowDoRowSelectionChangeAction(boolean allow) {
        if (allow && mSelectionListener == null) {
            mSelectionListener = e -> {
                if (!e.getValueIsAdjusting() && getSelectedRowCount() <= 1) {
                    doSingleRowSelectionChange(getSelectedRow());
                }
            };
            getSelectionModel().addListSelectionListener(mSelectionListener);
        } else if (!allow && mSelectionListener != null) {
            getSelectionModel().removeListSelectionListener(mSelectionListener);
            mSelectionListener = null;
        }
    }

    /**
     * Called when the selection settles on one row (its view index) or none (-1); does nothing here.
     */
    public void doSingleRowSelectionChange(int row) {
    }

    public void sort(int column) {
        sort(column, false);
    }

    /**
     * Sorts by view column <code>column</code>: ascending if another column is the sort column,
     * else in the order opposite to the current one.
     */
    public void sort(int column, boolean shift) {
        if (column < 0 || column >= getColumnCount()) {
            return;
        }
        JCRowSortModel model = (JCRowSortModel) getModel();
        int modelColumn = convertColumnIndexToModel(column);
        int order = TableSupport.nextSortOrder(model, modelColumn);
        model.setSortColumn(modelColumn);
        model.setSortOrder(order);
        model.setDataSorted(true);
        TableSupport.updateSortIcons(this);
    }

    /** Shows the rows in model order again. */
    public void unsort() {
        ((JCRowSortModel) getModel()).setDataSorted(false);
        TableSupport.updateSortIcons(this);
    }

    /**
     * Fits the width of every shown column to its values.
     *
     * @param includeHeaders whether the headers must fit too.
     * @param visibleRowsOnly whether only the rows in view count.
     */
    public void doExtendedAutoFit(boolean includeHeaders, boolean visibleRowsOnly) {
        for (int i = 0; i < getColumnCount(); i++) {
            TableSupport.autoFit(this, mFrozenRowsTable, i, includeHeaders, visibleRowsOnly);
        }
    }

    /** Fits the width of view column <code>column</code> to its header and values. */
    public void doAutoFitColumn(int column) {
        TableSupport.autoFit(this, mFrozenRowsTable, column, true, false);
    }

    public int getColumnViewIndex(int modelIndex) {
        return convertColumnIndexToView(modelIndex);
    }

    public TableSupport getTableSupport() {
        return mTableSupport;
    }

    public JTableHeader getBaseTableHeader() {
        return getTableHeader();
    }

    public BaseTable getFrozenRowsTable() {
        return mFrozenRowsTable;
    }

    public void scrollRowToView(int row) {
        if (row >= 0) {
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    /** @return for each view column, whether it is shown. */
    public boolean[] getColumnVisible() {
        return TableSupport.getColumnVisible(this);
    }

    /** Puts the frozen rows back next to the header, which the scroll pane has just taken. */
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        if (mFrozenRowsTable != null) {
            mFrozenRowsTable.setupTables();
        }
    }

    /**
     * Listens to the header: a popup trigger is left to {@link #doHeaderMouseEvent(MouseEvent)},
     * a plain click sorts by the clicked column.
     */
    public static class BaseTableHeaderMouseListener extends MouseAdapter {

        /** Whether the current press and release showed a popup trigger. */
        protected boolean isPopupTriggered;

        private final BaseTable mTable;

        public BaseTableHeaderMouseListener(BaseTable table) {
            mTable = table;
        }

        public void mousePressed(MouseEvent e) {
            isPopupTriggered = false;
            doHeaderMouseEvent(e);
        }

        public void mouseReleased(MouseEvent e) {
            doHeaderMouseEvent(e);
        }

        public void mouseClicked(MouseEvent e) {
            if (!isPopupTriggered && SwingUtilities.isLeftMouseButton(e)) {
                JTableHeader header = (JTableHeader) e.getSource();
                mTable.sort(header.columnAtPoint(e.getPoint()), e.isShiftDown());
            }
        }

        /** Handles presses and releases; records a popup trigger here. */
        protected void doHeaderMouseEvent(MouseEvent e) {
            isPopupTriggered |= e.isPopupTrigger();
        }
    }
}
