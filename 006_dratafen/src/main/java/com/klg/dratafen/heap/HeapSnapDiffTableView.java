package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.HeapSnapDiffTable;
import com.klg.dratafen.heap.table.HeapSnapDiffTableModel;
import com.klg.dratafen.heap.table.HeapSnapDiffTableTotalRowModel;
import com.klg.dratafen.heap.table.HeapTable;
import com.klg.dratafen.heap.table.HeapTableModel;
import com.klg.dratafen.heap.table.SnapDiffTableModel;

/**
 * Diff table view. The factory methods cast to HeapSnapDiffTableModel, so they expect the model
 * built by createTableModel.
 */
public class HeapSnapDiffTableView extends SnapDiffTableView {
	
	public HeapSnapDiffTableView(JPHeapDumpSnapshot baseline, JPHeapDumpSnapshot other, HeapSnapDiffView view, int initialState) throws MDSnapshotSessionException {
	  	super(baseline, other, view, "heapSnapDiffTableView", "heapSnapDiffTableViewChangeMsg", initialState);
	}
	
	public HeapTableModel createFrozenRowModel(HeapTableModel model, HeapDataSource dataSource) 
	{
		return new HeapSnapDiffTableTotalRowModel((HeapSnapDiffTableModel) model, dataSource);
	}

	public HeapTable createTable(HeapTableModel model) 
	{
		return new HeapSnapDiffTable((HeapSnapDiffTableModel) model);
	}

	public SnapDiffTableModel createTableModel(HeapDataSource dataSource) 
	{
		return new HeapSnapDiffTableModel(dataSource);
	}	
	
	public void filterHeap(boolean useCaseOnly) throws MDSnapshotSessionException
	{
		diffTable.saveSelectionState(); // store selected row ids before updateVisibleClasses() call
		// useCaseOnly maps to the use case state and otherwise to the whole heap. The state is set
		// before updateVisibleClasses so the rebuilt rows use it.
		tableModel.setDataRetrievalState(useCaseOnly 
										 ? HeapConstants.USE_CASE
										 : HeapConstants.ALL);
		parentView.updateVisibleClasses();
		diffTable.restoreSortOrder();  // restore sort order after updateVisibleClasses() call
		diffTable.sort();
		diffTable.restoreSelectionState(); // restore selected row ids after updateVisibleClasses() call
		updatePercentageLabel();
	}
}
