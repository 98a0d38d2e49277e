package com.klg.dratafen.heap.table;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;

/**
 * The garbage monitor table of a snapshot; the selected id is a garbage monitor row, and the
 * source shown is that of its class or of the method that allocated its instances.
 */
public class GarbageMonitorSnapshotTable extends HeapTable {

    private static final String GARBAGE_MONITOR_TABLE_NAME = "GarbageMonitorSnapshotTable";

    public GarbageMonitorSnapshotTable(GarbageMonitorSnapshotTableModel model) {
        super(model, GARBAGE_MONITOR_TABLE_NAME, true, JPConsole.heap.getCurrentSnapshot().getIniFile());
        setDefaultSortValues(30, 1);
        setRowComparator(model.getRowComparator());
    }

    /**
     * @return the class of the selected row, or 0 when none is selected.
     */
    private long getSelectedClassId() {
        long id = getSelectedID();
        if (id == 0) {
            return 0;
        }
        GarbageMonitorSnapshotTableModel model = (GarbageMonitorSnapshotTableModel)tableModel;
        return model.getData().getGMClassId(model.getFilter(), id);
    }

    public void showSource() {
        if (enableSource()) {
            HeapDataSource data = ((HeapTableModel)tableModel).getData();
            ProfHeapCommonSourceView.Action.show(data.getJPClass(getSelectedClassId()));
        }
    }

    public boolean enableSource() {
        long classId = getSelectedClassId();
        return (classId != 0) && ((HeapTableModel)tableModel).getData().classHasSource(classId);
    }

    /**
     * Shows the source line where the selected row's instances were allocated.
     */
    public void showAllocatedAtSource() {
        long id = getSelectedID();
        if (id == 0) {
            return;
        }
        GarbageMonitorSnapshotTableModel model = (GarbageMonitorSnapshotTableModel)tableModel;
        HeapDataSource data = model.getData();
        long frame = GarbageMonitorSnapshotTableModel.getAllocatingFrame(data, model.getFilter(), id);
        if (frame == HeapConstants.FRAME_NULL) {
            return;
        }
        JPMethod method = data.getFrameJPMethod(frame);
        if (method != null && method.getClazz() != null && method.getClazz().hasSource()) {
            ProfHeapCommonSourceView.Action.show(method.getClazz(), method, data.getFrameLine(frame), true);
        }
    }
}
