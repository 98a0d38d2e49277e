package com.klg.dratafen.profiler.table;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFile;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.profiler.JPCallGraphBrowser;
import com.klg.dratafen.profiler.JPCallNode;
import com.klg.dratafen.table.JPDefaultTable;
import com.raldaro.commonui.table.TableSupport;

/**
 * Base for performance tables. It requires a ProfilerTableModel, whose rows are JPCallNode
 * entries. It shows the source of the selected row's method, or a node in the call graph.
 */
public abstract class ProfilerTable extends JPDefaultTable {

    public ProfilerTable(ProfilerTableModel model, String tableName, boolean sortable, JPIniFile iniFile) {
        super(model, tableName, sortable, iniFile);
    }

    /**
     * Shows the source of the selected method. Nothing happens when no row is selected or the
     * method's class has no source.
     */
    public void showSource() {
        int row = getSelectedRow();
        if (row < 0) {
            return;
        }
        JPCallNode cnode = (JPCallNode) tableModel.getDataObjectAt(TableSupport.getUnsortedRow(this, row));
        JPMethod method = (cnode == null) ? null : cnode.getMethod();
        if (method != null && method.getClazz().hasSource()) {
            ProfHeapCommonSourceView.Action.show(method);
        }
    }

    /**
     * Opens the call graph and selects the node's method in it.
     */
    public void showCallGraph(JPCallNode node) {
        JPActionManager actionManager = JPApplication.getActionManager();
        JPAction action = actionManager.getAction("openGraphAndShowNode");
        if (action != null) {
            ((JPCallGraphBrowser.OpenAndShowNodeAction) action).methodToShow = node.getMethod().id;
            actionManager.invokeAction(action, null);
        }
    }
}
