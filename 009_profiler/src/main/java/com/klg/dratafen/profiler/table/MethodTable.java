/*
 * JTable for method lists backed by a MethodTableModel, with settings tied to the current
 * snapshot's ini file. Selection changes and double-clicks convert the view row to a model row
 * through TableSupport.getUnsortedRow, fetch the JPCallNode stored there, and hand it and its
 * method to shared application actions (method detail, method list, source, open graph). Several
 * columns start hidden by default. The three preamble methods write the same three facts (method
 * filter, sort order, time unit) as text, HTML or PDF, and only when the matching detail level is
 * high.
 */
package com.klg.dratafen.profiler.table;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPActionManager;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.options.TableExportOptions;
import com.klg.dratafen.profiler.JPCallGraphBrowser;
import com.klg.dratafen.profiler.JPCallNode;
import com.klg.dratafen.profiler.JPMethodDetail;
import com.klg.dratafen.profiler.JPMethodListBrowser;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.klg.dratafen.table.JPDefaultTableColumn;
import com.raldaro.commonui.table.TableSupport;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.table.TableColumnModel;

/**
 * basic table def for the methods list
 */
public class MethodTable extends ProfilerTable {
    protected static final String METHOD_TABLE_NAME = "MethodTable";

    /**
     * Constructor
     */
    public MethodTable(MethodTableModel table_model) {
        // Requires a current snapshot at construction, since its ini file is read right away.
        super(table_model, METHOD_TABLE_NAME, true, JPConsole.prof.getCurrentSnapshot().getIniFile());
        // The table takes the comparator object the model built, so a difference model's table
        // sorts by difference.
        setRowComparator(tableModel.getRowComparator());
    }

    /**
     * override to hide some columns, among them the source column, by default
     */
    protected void setDefaultColumnVisibility(boolean load) {
        // The superclass sets the base visibility first, and the listed columns are then turned
        // off on top of it.
        super.setDefaultColumnVisibility(load);

        TableColumnModel cm = getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            int colID = tableModel.getColumnID(i);
            // These columns start hidden.
            if (colID == JPEnum.AVG_HIER_TIME
                    || colID == JPEnum.AVG_SELF_TIME
                    || colID == JPEnum.AVG_HIER_MEMORY
                    || colID == JPEnum.AVG_SELF_MEMORY
                    || colID == JPEnum.NUM_CATCHES
                    || colID == JPEnum.NUM_EXCEPTION_EXITS
                    || colID == JPEnum.SOURCE) {
                // load decides whether the live column is hidden now; the default array is updated
                // in both cases so that later resets hide these columns too.
                if (load) {
                    ((JPDefaultTableColumn) cm.getColumn(i)).setVisible(false);
                }
                defaultColumnVisibility[i] = false;
            }
        }
    }

    /**
     * Do single row selection stuff, and enable/disable source menu
     */
    public void doSingleRowSelectionChange(int row) {
        super.doSingleRowSelectionChange(row);
        // The view row is converted to a model index before any data is fetched from the model.
        int sortedRow = TableSupport.getUnsortedRow(this, row);
        JPCallNode cnode = (JPCallNode) tableModel.getDataObjectAt(sortedRow);

        JPMethod selected_method = null;
        // With no node the method stays null, and the actions are configured for "no selection".
        if (cnode != null) {
            selected_method = cnode.getMethod();
        }
        // configure actions
        configureCommonActions(selected_method, cnode);
    }

    /**
     * Invokes the node's default action; returns true for difference tables,
     * where no action is invoked.
     */
    public boolean processDoubleClickMouseEvent(MouseEvent e, int row) {
        // Difference tables skip the default action and report true; other tables run it and
        // report false.
        if (!(tableModel instanceof MethodDiffTableModel)) {
            int sortedRow = TableSupport.getUnsortedRow(this, row);
            JPCallNode cnode = (JPCallNode) tableModel.getDataObjectAt(sortedRow);
            if (cnode != null) {
                cnode.envokeDefaultAction();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * is the source code action applicable for the current selected entry on
     * the method table list
     * 
     * @return true if it is otherwise false
     */
    public boolean enableSource() {
        int row = getSelectedRow();
        int sortedRow = TableSupport.getUnsortedRow(this, row);
        // Rejects any index outside the model, for example when nothing is selected.
        if (sortedRow < 0 || sortedRow >= tableModel.getRowCount()) {
            return false;
        }

        JPCallNode cnode = (JPCallNode) tableModel.getDataObjectAt(sortedRow);

        JPMethod selected_method = null;
        if (cnode != null) {
            selected_method = cnode.getMethod();
        }

        // Requires both a method and a class that has source.
        return (selected_method != null && selected_method.getClazz().hasSource());
    }

    public void configureCommonActions(JPMethod selected_method, JPCallNode cnode) {
        JPActionManager actionManager = JPApplication.getActionManager();
        // Actions are looked up by name; methodList is cast and used without a null check, so that
        // action must be registered, while the other three are skipped when absent.
        JPAction action = actionManager.getAction("methodDetail");
        if (action != null) {
            ((JPMethodDetail.Action) action).configure(cnode);
        }
        ((JPMethodListBrowser.OpenAction) actionManager.getAction("methodList")).setMethodNode(cnode);
        action = actionManager.getAction("source");
        if (action != null) {
            actionManager.setEnabled(action, selected_method != null && selected_method.getClazz().hasSource());
        }
        action = actionManager.getAction("openGraphAndShowNode");
        // The graph action is updated only when a method is selected, so it keeps the previous
        // method id otherwise.
        if (action != null && selected_method != null) {
            ((JPCallGraphBrowser.OpenAndShowNodeAction) action).methodToShow = selected_method.id;
        }
    }

    /**
     * Called after method filtered
     */
    public void refresh() {
        // A full data-change event makes views re-read every row after the method filter changes.
        tableModel.fireTableDataChanged();
    }

    public String getTextExportPreamble() {
        CombinedOptions options = DrataFen.app.getOptions();
        // Returns null unless the export detail level is high, so callers must handle a missing
        // preamble.
        if (options.getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE) {
            Vector methodTableLabels = new Vector();
            JPResourceManager rm = JPResourceManager.getInstance();
            methodTableLabels.add(rm.getLabel("filterMethods"));
            methodTableLabels.add(rm.getLabel("ReportSortOrder"));
            methodTableLabels.add(rm.getLabel("ReportTimeUnit"));
            // The longest label length is passed with each label to getLabelAndSpaces, so all
            // three lines use one label width.
            int longestLabelLength = getLongestLabelLength(methodTableLabels);
            StringBuffer buff = new StringBuffer(128);
            // Indexes 0 to 2 follow the order in which the labels were added above.
            buff.append(getLabelAndSpaces((String) methodTableLabels.get(0), longestLabelLength));
            buff.append(tableModel.getFilteredReportValue());
            buff.append(TableExportReportGenerator.LINE_SEPARATOR);
            buff.append(getLabelAndSpaces((String) methodTableLabels.get(1), longestLabelLength));
            buff.append(getSortOrderReportValue());
            buff.append(TableExportReportGenerator.LINE_SEPARATOR);
            buff.append(getLabelAndSpaces((String) methodTableLabels.get(2), longestLabelLength));
            buff.append(options.getProfilerDisplayDataOptions().getTimeUnitWordyLabel());
            buff.append(TableExportReportGenerator.LINE_SEPARATOR);
            return buff.toString();
        } else
            return null;
    }

    public String getHTMLExportPreamble() {
        CombinedOptions options = DrataFen.app.getOptions();
        if (options.getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE) {
            StringBuffer buff = new StringBuffer(128);
            buff.append("<table class=\"jplog\">");
            JPResourceManager rm = JPResourceManager.getInstance();
            // Each label and value pair becomes one row of the jplog table.
            TableExportReportGenerator.addHTMLTableRow(rm.getLabel("filterMethods"), tableModel
                    .getFilteredReportValue(), buff);
            TableExportReportGenerator.addHTMLTableRow(rm.getLabel("ReportSortOrder"), getSortOrderReportValue(), buff);
            TableExportReportGenerator.addHTMLTableRow(rm.getLabel("ReportTimeUnit"), options
                    .getProfilerDisplayDataOptions().getTimeUnitWordyLabel(), buff);
            buff.append("</table>");
            return buff.toString();
        } else
            return null;
    }

    public void writePDFPreamble(JCDocument theDoc, JCFlow flow, Options options) {
        // The detail level comes from the options passed in, while the time unit below is read
        // from the application options.
        if (options.getPrintContentOptions().getDetailLevel() == PrintContentOptions.HIGH_VALUE) {
            // Two columns, 2 and 5 inches wide, hold the labels in column 0 and the values in
            // column 1 over rows 0 to 2.
            JCUnit.Measure[] measures = new JCUnit.Measure[] { new JCUnit.Measure(JCUnit.INCHES, 2.0),
                    new JCUnit.Measure(JCUnit.INCHES, 5.0) };
            JCPageTable table = new JCPageTable(theDoc, measures, JCTableStyle.STYLE_0);
            table.setAlignment(JCTextStyle.ALIGNMENT_LEFT);
            JPResourceManager rm = JPResourceManager.getInstance();
            table.printToCell(0, 0, rm.getLabel("filterMethods"));
            table.printToCell(0, 1, tableModel.getFilteredReportValue());
            table.printToCell(1, 0, rm.getLabel("ReportSortOrder"));
            table.printToCell(1, 1, getSortOrderReportValue());
            table.printToCell(2, 0, rm.getLabel("ReportTimeUnit"));
            table.printToCell(2, 1, DrataFen.app.getOptions().getProfilerDisplayDataOptions()
                    .getTimeUnitWordyLabel());
            // The table is printed into the flow only in the high-detail branch; otherwise nothing
            // is written.
            flow.print(table);

        }
    }
}
