package com.klg.dratafen.heap.table;

import com.klg.dratafen.JPIniFileManager;

/**
 * The table of a snapshot difference; the selected id is the row's class in the baseline.
 */
public class HeapSnapDiffTable extends HeapTable {

    private static final String HEAP_SNAP_DIFF_TABLE_NAME = "HeapSnapDiffTable";

    public HeapSnapDiffTable(HeapSnapDiffTableModel model) {
        this(model, HEAP_SNAP_DIFF_TABLE_NAME);
    }

    protected HeapSnapDiffTable(HeapSnapDiffTableModel model, String tableName) {
        super(model, tableName, true, JPIniFileManager.getInstance().getSuiteIniFile());
        // the largest growth of memory first
        setDefaultSortValues(model.memoryColumnID, 1);
        setRowComparator(model.getRowComparator());
    }
}
