// Stand-in for the maker's shared table library: only what the console calls.
package com.raldaro.commonui.table;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.table.TableModel;

/**
 * Rows (such as totals) that stay in view while the rows of a main table scroll: a table that
 * shares the main table's columns and sits between the main table's header and rows, or below
 * the rows.
 */
public class FrozenRowsBaseTable extends BaseTable {

    private final BaseTable mMainTable;
    private JPanel mHeaderPanel;
    private JViewport mBottomViewport;

    /**
     * @param model the frozen rows; same columns as the main table's model.
     * @param mainTable the main table; its frozen-rows fields say where the rows go.
     */
    public FrozenRowsBaseTable(TableModel model, BaseTable mainTable) {
        super(model);
        mMainTable = mainTable;
        setAutoCreateColumnsFromModel(false);
        setColumnModel(mainTable.getColumnModel());
        setRowHeight(mainTable.getRowHeight());
    }

    /** Places the frozen rows next to the main table. */
    public void setupTables() {
        if (mMainTable.mFrozenRowsAtTop) {
            if (mHeaderPanel == null) {
                mHeaderPanel = new JPanel(new BorderLayout());
            }
            mHeaderPanel.add(mMainTable.getTableHeader(), BorderLayout.NORTH);
            // at its preferred width: a wider table would widen the shared columns
            mHeaderPanel.add(this, BorderLayout.WEST);
            mMainTable.mNormalTableScrollPane.setColumnHeaderView(mHeaderPanel);
        } else {
            if (mBottomViewport == null) {
                mBottomViewport = new JViewport();
                mBottomViewport.setView(this);
                JViewport main = mMainTable.mNormalTableScrollPane.getViewport();
                main.addChangeListener(e -> mBottomViewport.setViewPosition(new Point(main.getViewPosition().x, 0)));
            }
            mMainTable.mTableContainer.add(mBottomViewport, BorderLayout.SOUTH);
        }
    }
}
