package com.klg.dratafen.heap.table;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.klg.dratafen.table.JPDefaultTableColumn;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumnModel;

/**
 * Shows the allocation stack frames of one instance. The class and instance ids come from the
 * setters and feed the preambles and source actions.
 */
public class AllocationStackTable extends HeapTable {

    private static final String ALLOCATION_STACK_TABLE_NAME = "AllocationStackTable";

    /**
     * The Class ID of the class whose instance we are displaying allocation for.
     */
    private long abstractClassId;

    /**
     * The Abstract Instance ID of the allocation we are displaying.
     */
    private long abstractInstanceId;

    /**
     * Use the Allocation Detail Stack Table Model.
     * 
     * @param model  data model for the table.
     */
    public AllocationStackTable(AllocationStackTableModel model) {
        // Table settings come from the current heap snapshot's ini file, so a snapshot must be
        // current when this table is built.
        super(model, ALLOCATION_STACK_TABLE_NAME, false, JPConsole.heap.getCurrentSnapshot().getIniFile());
    }

    protected void setDefaultColumnVisibility(boolean forceAll) {
        super.setDefaultColumnVisibility(forceAll);

        // hide the package column by default; it is searched for
        // since it may not be present
        TableColumnModel tcm = getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            int id = tableModel.getColumnID(i);
            // Column id 18 is the package column, matching case 18 in
            // AllocationStackTableModel.getValueAt.
            if (id == 18) {
                // The live column is hidden only when forceAll is set. Otherwise only the default
                // changes. Only the first matching column is handled.
                if (forceAll) {
                    ((JPDefaultTableColumn)tcm.getColumn(i)).setVisible(false);
                }
                // turn off the default
                defaultColumnVisibility[i] = false;
                return;
            }
        }

    }

    public void setAbstractClassId(long abstractClassId) {
        this.abstractClassId = abstractClassId;
    }

    public void setAbstractInstanceId(long abstractInstanceId) {
        this.abstractInstanceId = abstractInstanceId;
    }

    /**
     * Sorting does nothing, so rows stay in the order the model's ids were set.
     */
    public void sort(int columnIndex) {}

    public String getTextExportPreamble() {
        StringBuffer sb = new StringBuffer(100);
        sb.append(JPResourceManager.getInstance().getLabel("ReportInstanceName")).append(getInstanceValue())
                .append(TableExportReportGenerator.LINE_SEPARATOR);
        return sb.toString();
    }

    public String getHTMLExportPreamble() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("<table class=\"jplog\">");
        // print the instance name
        TableExportReportGenerator.addHTMLTableRow(JPResourceManager.getInstance().getLabel("ReportInstanceName"),
                getInstanceValue(), sb);
        sb.append("</table>");
        return sb.toString();
    }

    public void writePDFPreamble(JCDocument pdfDocument, JCFlow flow, Options ops) {
        // A two-column table, 3 inches wide, with the label in cell 0 and the instance name in
        // cell 1.
        JCPageTable detailTab = new JCPageTable(pdfDocument, 2, new JCUnit.Measure(JCUnit.INCHES, 3.0),
                JCTableStyle.STYLE_0);

        detailTab.setAlignment(JCTextStyle.ALIGNMENT_LEFT);

        detailTab.printToCell(0, 0, JPResourceManager.getInstance().getLabel("ReportInstanceName"));
        detailTab.printToCell(0, 1, getInstanceValue());

        flow.print(detailTab);
    }

    /**
     * @return The instance name, prefixed with its package if it has one.
     */
    private String getInstanceValue() {
        // Builds package + '.' + name. For example, package "a.b" and name "C" give "a.b.C". A
        // null or empty package gives just "C". A null name is appended as the text "null".
        StringBuffer sb = new StringBuffer(30);
        HeapDataSource data = ((HeapTableModel)tableModel).getData();

        // Add the package, if any
        String value = data.getInstancePackage(abstractInstanceId);
        if (value != null && value.length() != 0) {
            sb.append(value).append('.');
        }
        value = data.getInstanceName(abstractInstanceId);
        sb.append(value);

        value = sb.toString();

        return value;
    }

    /**
     * Creates the popup menu for this table.
     */
    public void createPopupMenu() {
        popupMenu = new AllocationStackTablePopupMenu(this);
    }

    public void doSingleRowSelectionChange(int row) {
        super.doSingleRowSelectionChange(row);
        // An out-of-range row leaves both actions in whatever state they had before.
        if (row < 0 || row >= tableModel.getRowCount()) {
            // none selected
        } else {
            // get the eid of the selected row
            long eid = getSelectedID();
            HeapDataSource heap = ((HeapTableModel)tableModel).getData();
            JPMethod m = heap.getFrameJPMethod(eid);

            JPActionManager actionManager = JPApplication.getActionManager();
            // update the state of method specific actions for the selected rows
            actionManager.setEnabled(actionManager.getAction("hmInstanceDetailAllocAtSource"),
                    (eid != -1 && m != null && m.getClazz().hasSource()));
            // update the state of the class specific actions for the selected rows
            actionManager.setEnabled(actionManager.getAction("source"), (eid != -1 && heap.classHasSource(abstractClassId))); // only
                                                                                                    // enable
                                                                                                    // if
                                                                                                    // source
                                                                                                    // exists
        }
    }

    /**
     * Display the source for the specified row.
     * 
     * @param row row to display source for
     */
    public void showSourceForRow(int row) {
        // Out-of-range rows do nothing. The frame shown comes from the selected id, not from the
        // row argument.
        if (row < 0 || row >= tableModel.getRowCount()) {
            // none selected
        } else {
            // get the eid of the selected row
            long eid = getSelectedID();
            if (eid != -1) {
                HeapDataSource hds = ((HeapTableModel)tableModel).getData();
                JPMethod m = hds.getFrameJPMethod(eid);
                if (m != null) {
                    // show alloc source
                    ProfHeapCommonSourceView.Action.show(m.getClazz(), m, hds.getFrameLine(eid), true);
                }
            }
        }
    }

    /**
     * Show the Source for the Class whose instance we are viewing allocation for.
     */
    public void showInstanceSource() {
        // don't do anything if the class id is 0 - this is our convention for "undefined"
        if (abstractClassId != 0) {
            ProfHeapCommonSourceView.Action.show(((HeapTableModel)tableModel).getData().getJPClass(abstractClassId));
        }
    }

    public boolean processDoubleClickMouseEvent(MouseEvent e, int row) {
        // The row argument is not used here; the currently selected row's source is shown.
        showSource();
        return false;
    }

    public void showSource() {
        showSourceForRow(getSelectedRow());
    }

    /**
     * Adds specialized menu items specific to this table.
     */
    public static class AllocationStackTablePopupMenu extends JPDefaultTablePopupMenu {

        public AllocationStackTablePopupMenu(AllocationStackTable table) {
            super(table);
        }

        public void addTableSpecificPopupItems() {
            List items = new ArrayList(5);

            // A separator is added only when the menu already has items, so the menu never starts
            // with one.
            if (getComponentCount() > 0) {
                items.add("-");
            }

            items.add("hmInstanceDetailAllocAtSource");
            items.add("hmInstanceDetailAllocSource");
            addItems((String[])items.toArray(new String[items.size()]));

            // Save Table always comes after the table-specific items.
            addMenu("SaveTable");
        }
    } // end of static nested class
}
