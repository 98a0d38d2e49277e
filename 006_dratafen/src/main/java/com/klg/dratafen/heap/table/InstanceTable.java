package com.klg.dratafen.heap.table;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFile;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

/**
 * A table of instances; the selected id is an instance, and the source shown is that of its class
 * or, through IListAllocAtSourceAction, that of the method that allocated it.
 */
public class InstanceTable extends HeapTable {

    private static final String INSTANCE_TABLE_NAME = "InstanceTable";

    public InstanceTable(InstanceTableModel model, JPIniFile iniFile) {
        super(model, INSTANCE_TABLE_NAME, true, iniFile);
        setRowComparator(model.getRowComparator());
    }

    public long getSelectedInstanceId() {
        return getSelectedID();
    }

    /**
     * Keeps the source actions in step with the selected instance.
     */
    public void doSingleRowSelectionChange(int row) {
        super.doSingleRowSelectionChange(row);

        JPActionManager am = JPApplication.getActionManager();
        JPAction act = am.getAction("source");
        if (act != null) {
            am.setEnabled(act, enableSource());
        }
        act = am.getAction(IListAllocAtSourceAction.ACTION_NAME);
        if (act != null) {
            am.setEnabled(act, getAllocatingMethod() != null);
        }
    }

    /**
     * Shows the source of the selected instance's class.
     */
    public void showSource() {
        long id = getSelectedID();
        if (id != 0) {
            HeapDataSource data = ((HeapTableModel)tableModel).getData();
            ProfHeapCommonSourceView.Action.show(data.getJPClass(data.getInstanceClassId(id)));
        }
    }

    public boolean enableSource() {
        long id = getSelectedID();
        return (id != 0) && ((HeapTableModel)tableModel).getData().instanceHasSource(id);
    }

    /**
     * Shows the source line where the selected instance was allocated.
     */
    public void showAllocatedAtSource() {
        JPMethod method = getAllocatingMethod();
        if (method != null) {
            HeapDataSource data = ((HeapTableModel)tableModel).getData();
            long frame = data.getInstanceTrace(getSelectedID())[0];
            ProfHeapCommonSourceView.Action.show(method.getClazz(), method, data.getFrameLine(frame), true);
        }
    }

    /**
     * @return the method that allocated the selected instance, or null when there is no selected
     *         instance, it has no allocation trace or the method's class has no source.
     */
    private JPMethod getAllocatingMethod() {
        long id = getSelectedID();
        if (id == 0) {
            return null;
        }
        HeapDataSource data = ((HeapTableModel)tableModel).getData();
        long[] frames = data.getInstanceTrace(id);
        if (frames.length == 0) {
            return null;
        }
        JPMethod method = data.getFrameJPMethod(frames[0]);
        return (method != null && method.getClazz() != null && method.getClazz().hasSource()) ? method : null;
    }

    /**
     * Shows the allocation source of the instance selected in the instance table on view.
     */
    public static class IListAllocAtSourceAction extends JPAction {

        public static final String ACTION_NAME = "allocatedAtSource";

        public IListAllocAtSourceAction() {
            super(ACTION_NAME);
        }

        public void actionPerformed(ActionEvent e) {
            Component[] tables = JPUtil.getChildren((Container)JPApplication.appl.getFrame(), InstanceTable.class);
            for (int i = 0; i < tables.length; i++) {
                if (tables[i].isShowing()) {
                    ((InstanceTable)tables[i]).showAllocatedAtSource();
                    return;
                }
            }
        }
    }
}
