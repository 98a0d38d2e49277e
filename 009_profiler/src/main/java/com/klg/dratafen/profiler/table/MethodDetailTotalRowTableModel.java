/*
 * Single-row model for the totals line under a method detail table. The name cell shows the
 * localized total label, the package cell is blank, and each numeric column shows its column
 * total, either stored by setTotalValue or summed by getColumnTotal, formatted by
 * JPMethodData.formatValue.
 */
package com.klg.dratafen.profiler.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.profiler.JPCallModel;
import com.klg.dratafen.profiler.JPMethodData;

/**
 * overrides the cell values to indicate they are total rows
 */
public class MethodDetailTotalRowTableModel extends MethodDetailTableModel {
    public MethodDetailTotalRowTableModel(String[] column_names, int[] column_ids, int[] column_alignments,
            JPCallModel call_model) {
        super(column_names, column_ids, column_alignments, call_model);
    }

    /**
     * fill the table
     */
    public Object getValueAt(int row, int column) {
        // The row argument is ignored because getRowCount fixes the model at one row.
        int colID = columnIDs[column];
        switch (colID) {
        case JPEnum.NAME:
            return TOTAL_METHOD;

        case JPEnum.PACKAGE:
            return "";

        case JPEnum.CALLS:
        case JPEnum.HIER_TIME:
        case JPEnum.SELF_TIME:
        case JPEnum.HIER_MEMORY:
        case JPEnum.SELF_MEMORY:
            // getColumnTotal sums over getRowCount rows, which is 1 here, unless a total was set
            // with setTotalValue.
            long total = getColumnTotal(colID);
            return JPMethodData.formatValue(total, colID);

        default:
            assert false : "unexpected column ID: " + colID;
            return "";
        }
    }

    public int getRowCount() {
        return 1;
    }
}
