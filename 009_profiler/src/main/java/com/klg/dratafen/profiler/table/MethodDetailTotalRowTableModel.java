package com.klg.dratafen.profiler.table;

import com.klg.dratafen.profiler.JPCallModel;
import com.klg.dratafen.profiler.JPMethodData;

/**
 * overrides the cell values to indicate they are total rows
 */
public class MethodDetailTotalRowTableModel extends MethodDetailTableModel {
    public MethodDetailTotalRowTableModel(String[] column_names, int[] column_ids, int[] column_widths,
            JPCallModel call_model) {
        super(column_names, column_ids, column_widths, call_model);
    }

    /**
     * fill the table
     */
    public Object getValueAt(int row, int column) {
        int colID = columnIDs[column];
        switch (colID) {
        // The single total row shows a label instead of a method name, and a blank package cell.
        case 1:
            return TOTAL_METHOD;

        case 2:
            return "";

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            long total = getColumnTotal(colID);
            return JPMethodData.formatValue(total, colID);

        default:
            assert false : "unexpected column ID: " + colID;
            return "";
        }
    }

    /**
     * getColumnTotal's recompute loop also sees this count, so it sums only the first data row.
     * Totals given through setTotalValue do not depend on it.
     */
    public int getRowCount() {
        return 1;
    }
}
