package com.klg.dratafen.profiler.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.profiler.JPCallModel;

import javax.swing.SwingConstants;

public class ParentMethodDetailTableNoObjectModel extends MethodDetailTableModel {
    public ParentMethodDetailTableNoObjectModel(JPCallModel model) {
        // The caller mirror of ChildMethodDetailTableNoObjectModel: the method first, then its
        // calls and times. Each int array holds one entry per column key, in the same order. This
        // matches ParentMethodDetailNoObjectTotalRowModel.
        super(new String[]{"ParentMethodColumn", "MDCallsColumn", "CumulativeTimeColumn", "MethodTimeColumn"},
                new int[]{JPEnum.NAME, JPEnum.CALLS, JPEnum.HIER_TIME, JPEnum.SELF_TIME}, new int[]{SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT}, model);
    }
}
