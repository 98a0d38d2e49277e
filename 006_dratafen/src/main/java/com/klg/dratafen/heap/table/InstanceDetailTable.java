package com.klg.dratafen.heap.table;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.heap.HMInstanceDetailViewTree;
import com.raldaro.commonui.table.TableSupport;

/**
 * The instance list of the instance detail view. The selected instance becomes the root of the
 * view's reference tree, whose selection fills the allocation stack; without a tree (no heap dump)
 * the allocation stack is filled here.
 */
public class InstanceDetailTable extends InstanceTable {

    private final HMInstanceDetailViewTree tree;
    private AllocationStackTableModel allocationModel;

    /**
     * @param tree the reference tree, or null when the snapshot has no heap dump
     */
    public InstanceDetailTable(InstanceTableModel model, HMInstanceDetailViewTree tree) {
        super(model, JPConsole.heap.getCurrentSnapshot().getIniFile());
        this.tree = tree;
    }

    public void setAllocationModel(AllocationStackTableModel allocationModel) {
        this.allocationModel = allocationModel;
    }

    public void doSingleRowSelectionChange(int row) {
        super.doSingleRowSelectionChange(row);
        long id = getSelectedID();
        if (tree != null) {
            tree.resetTree(id);
        } else if (allocationModel != null) {
            allocationModel.setTraceData(id);
        }
    }

    /**
     * Selects the instance, adding it to the list first if it is not there.
     */
    public void addInstanceToTable(long instance) {
        int rows = tableModel.getRowCount();
        HeapTableModel model = (HeapTableModel)tableModel;
        int row = 0;
        while (row < rows && model.getId(row) != instance) {
            row++;
        }
        if (row == rows) {
            long[] ids = new long[rows + 1];
            for (int i = 0; i < rows; i++) {
                ids[i] = model.getId(i);
            }
            ids[rows] = instance;
            ((InstanceTableModel)tableModel).setDataForInstances(ids);
        }
        int viewRow = TableSupport.getSortedRow(this, row);
        selectRow(viewRow);
        scrollRowToView(viewRow);
    }
}
