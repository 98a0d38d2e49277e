/*
 * Keeps one row with the totals of dead instances and freed memory for a filter, using the garbage
 * monitor table's column keys, ids and alignments so its cells line up with that table's columns.
 * Until setFilter is called, both totals read 0.
 */
package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.heap.datasource.HeapDataSource;

/**
 * The single total row of the garbage monitor table: all dead instances and all freed memory of
 * the filter.
 */
public class GarbageMonitorSnapshotTotalRowModel extends HeapTableModel {

    private static final String TOTAL_LINE_NAME = JPResourceManager.getInstance().getLabel("totalLine");

    /** dead count at index 0 and freed memory at index 1 */
    private final long[] totals = new long[2];

    public GarbageMonitorSnapshotTotalRowModel(HeapDataSource data) {
        super(GarbageMonitorSnapshotTableModel.COLUMNS, GarbageMonitorSnapshotTableModel.COLUMN_IDS,
              GarbageMonitorSnapshotTableModel.COLUMN_ALIGNMENTS, data);
    }

    /**
     * Reads both totals once and fires a data change so the view redraws; unlike the main model,
     * it keeps no reference to the filter.
     */
    public void setFilter(MDSession.Selection filter) {
        totals[0] = data.getTotalDeadCount(filter);
        totals[1] = data.getTotalFreedMemory(filter);
        fireTableDataChanged();
    }

    public int getRowCount() {
        return 1;
    }

    /**
     * The row index is ignored since there is only one row; the label fills the class column, and
     * the package and allocated-at columns stay blank.
     */
    public Object getValueAt(int rowIndex, int column) {
        switch (columnIDs[column]) {
            case 3:
                return TOTAL_LINE_NAME;
            case 29:
                return JPConsole.formatNumericValue(totals[0]);
            case 30:
                return MemoryAnalysis.formatMemory(totals[1]);
            default:
                return "";
        }
    }
}
