package com.klg.dratafen.profiler.table;

import com.klg.dratafen.profiler.JPCallModel;

public class ParentMethodDetailTableNoObjectModel extends MethodDetailTableModel {
    public ParentMethodDetailTableNoObjectModel(JPCallModel model) {
        // The caller mirror of ChildMethodDetailTableNoObjectModel: the method first, then its
        // calls and times. Each int array holds one entry per column key, in the same order. This
        // matches ParentMethodDetailNoObjectTotalRowModel.
        super(new String[]{"ParentMethodColumn", "MDCallsColumn", "CumulativeTimeColumn", "MethodTimeColumn"},
                new int[]{1, 3, 4, 5}, new int[]{2, 4, 4, 4}, model);
    }
}
