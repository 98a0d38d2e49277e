package com.klg.dratafen.heap.table;

import com.klg.dratafen.heap.datasource.HeapDataSource;

/**
 * The garbage monitor difference for the command-line report: every cell as getRawValueAt gives
 * it, so the differences are plain decimal numbers of instances and bytes.
 */
public class GarbageMonitorSnapDiffTableModelReport extends GarbageMonitorSnapDiffTableModel {

    public GarbageMonitorSnapDiffTableModelReport(HeapDataSource data) {
        super(data);
    }

    public Object getValueAt(int row, int col) {
        return getRawValueAt(row, col);
    }
}
