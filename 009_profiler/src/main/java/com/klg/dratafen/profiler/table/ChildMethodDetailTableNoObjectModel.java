/*
 * Table model for the child method detail table without an object column. It uses the same three
 * parallel column arrays as the matching total-row model over a JPCallModel.
 */
package com.klg.dratafen.profiler.table;

import com.klg.dratafen.JPEnum;
import com.klg.dratafen.profiler.JPCallModel;

import javax.swing.SwingConstants;

public class ChildMethodDetailTableNoObjectModel extends MethodDetailTableModel {
    public ChildMethodDetailTableNoObjectModel(JPCallModel model) {
        super(new String[]{"ChildMethodSelfColumn", "MDCallsFromColumn", "MethodColumn"},
                new int[]{JPEnum.HIER_TIME, JPEnum.CALLS, JPEnum.NAME}, new int[]{SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.LEFT}, model);
    }
}
