package com.klg.dratafen.profiler.table;

import com.klg.dratafen.profiler.JPCallModel;

public class ParentMethodDetailNoObjectTotalRowModel extends MethodDetailTotalRowTableModel {
    public ParentMethodDetailNoObjectTotalRowModel(JPCallModel model) {
        // Each int array holds one entry per column key, in the same order. This matches
        // ParentMethodDetailTableNoObjectModel; JPMethodDetail sets the totals of IDs 3, 4 and 5.
        super(new String[]{"ParentMethodColumn", "MDCallsColumn", "CumulativeTimeColumn", "MethodTimeColumn"},
                new int[]{1, 3, 4, 5}, new int[]{2, 4, 4, 4}, model);
    }
}
