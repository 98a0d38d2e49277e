package com.klg.dratafen.heap.table;

/**
 * The table of a garbage monitor snapshot difference.
 */
public class GarbageMonitorSnapDiffTable extends HeapSnapDiffTable {

    private static final String GARBAGE_MONITOR_SNAP_DIFF_TABLE_NAME = "GarbageMonitorSnapDiffTable";

    public GarbageMonitorSnapDiffTable(GarbageMonitorSnapDiffTableModel model) {
        super(model, GARBAGE_MONITOR_SNAP_DIFF_TABLE_NAME);
    }
}
