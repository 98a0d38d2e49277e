package com.klg.dratafen.profiler.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.profiler.JPCallModel;

import javax.swing.SwingConstants;

public class ParentMethodDetailNoObjectTotalRowModel extends MethodDetailTotalRowTableModel {
    public ParentMethodDetailNoObjectTotalRowModel(JPCallModel model) {
        // Each int array holds one entry per column key, in the same order. This matches
        // ParentMethodDetailTableNoObjectModel; JPMethodDetail sets the totals of IDs 3, 4 and 5.
        super(new String[]{"ParentMethodColumn", "MDCallsColumn", "CumulativeTimeColumn", "MethodTimeColumn"},
                new int[]{JPEnum.NAME, JPEnum.CALLS, JPEnum.HIER_TIME, JPEnum.SELF_TIME}, new int[]{SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT}, model);
    }
}
