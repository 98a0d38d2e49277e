/*
 * Table view that compares two heap dump snapshots for garbage monitoring. Its constructor passes
 * fixed strings and the use-case constant up to SnapDiffTableView. It overrides the factory
 * methods so the table model, the table and the frozen total row all use the garbage-monitor
 * classes.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.GarbageMonitorSnapDiffTable;
import com.klg.dratafen.heap.table.GarbageMonitorSnapDiffTableModel;
import com.klg.dratafen.heap.table.GarbageMonitorSnapDiffTableTotalRowModel;
import com.klg.dratafen.heap.table.HeapTable;
import com.klg.dratafen.heap.table.HeapTableModel;
import com.klg.dratafen.heap.table.SnapDiffTableModel;

public class GarbageMonitorSnapDiffTableView extends SnapDiffTableView
{

    public GarbageMonitorSnapDiffTableView(JPHeapDumpSnapshot snap1, JPHeapDumpSnapshot snap2, GarbageMonitorSnapDiffView view)
            throws MDSnapshotSessionException {
        super(snap1, snap2,view,"garbageMonitorSnapDiffTableView","GarbageMonitorSnapDiffTableViewChangeMsg",HeapConstants.USE_CASE);
    }


    /**
     * The cast needs the model built by createTableModel; a model of any other type would throw
     * ClassCastException.
     */
    public HeapTableModel createFrozenRowModel(HeapTableModel tableModel, HeapDataSource hd) {
        return new GarbageMonitorSnapDiffTableTotalRowModel((GarbageMonitorSnapDiffTableModel) tableModel, hd);
    }

    public HeapTable createTable(HeapTableModel model) {
        // Same cast rule as createFrozenRowModel: the model must come from createTableModel.
        return new GarbageMonitorSnapDiffTable((GarbageMonitorSnapDiffTableModel) model);
    }

    public SnapDiffTableModel createTableModel(HeapDataSource hd) {
        return new GarbageMonitorSnapDiffTableModel(hd);
    }

    /**
     * Has an empty body, so filter requests do not change this view.
     */
    public void filterHeap(boolean filterValue) {}
}
