package com.klg.dratafen.heap.table;

import com.klg.dratafen.heap.datasource.HeapDataSource;

/**
 * The single total row of the garbage monitor difference table: all dead instances and all freed
 * memory.
 */
public class GarbageMonitorSnapDiffTableTotalRowModel extends HeapSnapDiffTableTotalRowModel {

    public GarbageMonitorSnapDiffTableTotalRowModel(GarbageMonitorSnapDiffTableModel diffModel, HeapDataSource data) {
        super(diffModel, data);
    }
}
