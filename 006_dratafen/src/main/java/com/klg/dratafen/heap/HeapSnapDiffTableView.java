package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSnapshotSessionException;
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
	
	public HeapSnapDiffTableView(JPHeapDumpSnapshot s1, JPHeapDumpSnapshot s2, HeapSnapDiffView v, int initialState) throws MDSnapshotSessionException {
	  	super(s1, s2, v, "heapSnapDiffTableView", "heapSnapDiffTableViewChangeMsg", initialState);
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
	
	public void filterHeap(boolean showAll) throws MDSnapshotSessionException
	{
		diffTable.saveSelectionState(); // store selected row ids before updateVisibleClasses() call
		// showAll maps to retrieval state 1 and filtered to 100. The state is set before
		// updateVisibleClasses so the rebuilt rows use it.
		tableModel.setDataRetrievalState(showAll 
										 ? 1
										 : 100);
		parentView.updateVisibleClasses();
		diffTable.restoreSortOrder();  // restore sort order after updateVisibleClasses() call
		diffTable.sort();
		diffTable.restoreSelectionState(); // restore selected row ids after updateVisibleClasses() call
		updatePercentageLabel();
	}
}
