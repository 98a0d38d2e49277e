package com.klg.dratafen.heap.table;

import com.klg.dratafen.heap.datasource.HeapDataSource;

/**
 * The snapshot difference for the command-line report: every cell as getRawValueAt gives it, so
 * the differences are plain decimal numbers of instances and bytes.
 */
public class HeapSnapDiffTableModelReport extends HeapSnapDiffTableModel {

    public HeapSnapDiffTableModelReport(HeapDataSource data) {
        super(data);
    }

    public Object getValueAt(int row, int col) {
        return getRawValueAt(row, col);
    }
}
