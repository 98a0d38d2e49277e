package com.klg.dratafen.heap.table;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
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
     * Keeps the source actions in step with the selected row.
     */
    public void doSingleRowSelectionChange(int row) {
        super.doSingleRowSelectionChange(row);

        JPActionManager am = JPApplication.getActionManager();
        String[] sourceActions = {"source", "profHeapSource"};
        for (int i = 0; i < sourceActions.length; i++) {
            JPAction act = am.getAction(sourceActions[i]);
            if (act != null) {
                am.setEnabled(act, enableSource());
            }
        }
        JPAction act = am.getAction(InstanceTable.IListAllocAtSourceAction.ACTION_NAME);
        if (act != null) {
            am.setEnabled(act, getAllocatingMethod() != null);
        }
    }

    /**
     * Shows the source line where the selected row's instances were allocated.
     */
    public void showAllocatedAtSource() {
        JPMethod method = getAllocatingMethod();
        if (method != null) {
            GarbageMonitorSnapshotTableModel model = (GarbageMonitorSnapshotTableModel)tableModel;
            long frame = GarbageMonitorSnapshotTableModel.getAllocatingFrame(model.getData(), model.getFilter(), getSelectedID());
            ProfHeapCommonSourceView.Action.show(method.getClazz(), method, model.getData().getFrameLine(frame), true);
        }
    }

    /**
     * @return the method that allocated the selected row's instances, or null when no row is
     *         selected, the row has no trace or the method's class has no source.
     */
    private JPMethod getAllocatingMethod() {
        long id = getSelectedID();
        if (id == 0) {
            return null;
        }
        GarbageMonitorSnapshotTableModel model = (GarbageMonitorSnapshotTableModel)tableModel;
        long frame = GarbageMonitorSnapshotTableModel.getAllocatingFrame(model.getData(), model.getFilter(), id);
        if (frame == HeapConstants.FRAME_NULL) {
            return null;
        }
        JPMethod method = model.getData().getFrameJPMethod(frame);
        return (method != null && method.getClazz() != null && method.getClazz().hasSource()) ? method : null;
    }
}
