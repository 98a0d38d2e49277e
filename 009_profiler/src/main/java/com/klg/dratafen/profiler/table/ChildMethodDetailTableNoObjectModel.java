package com.klg.dratafen.profiler.table;

import com.klg.dratafen.profiler.JPCallModel;

public class ChildMethodDetailTableNoObjectModel extends MethodDetailTableModel {
    public ChildMethodDetailTableNoObjectModel(JPCallModel model) {
        // Each int array holds one entry per column key, in the same order. This matches
        // ChildMethodDetailNoObjectTotalRowModel.
        super(new String[]{"ChildMethodSelfColumn", "MDCallsFromColumn", "MethodColumn"},
                new int[]{4, 3, 1}, new int[]{4, 4, 2}, model);
    }
}
