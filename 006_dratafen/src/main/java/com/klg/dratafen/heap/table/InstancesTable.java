/*
 * Shows the classes of the current heap snapshot in a Swing table backed by an
 * InstancesTableModel, with live instance count and live memory per class. Each single-row
 * selection re-enables or disables the heap actions in the application action manager. The rules
 * depend on the selected class id and on what the snapshot data contains. A double click on a row
 * opens the instance detail view. The text, PDF and HTML preambles list the same settings from the
 * model's current filter, and only at the high detail level. A nested popup menu adds heap actions
 * after the configured default items.
 */
package com.klg.dratafen.heap.table;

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
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.heap.JPHeapDumpSnapshot;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.options.TableExportOptions;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.klg.dratafen.table.JPDefaultTableColumn;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.TableColumnModel;

/**
 *
 * View the list of classes found in the heap dump.
 *
 */
public class InstancesTable extends HeapTable
{
    public InstancesTable(InstancesTableModel tm, String viewName)
    {
        // The constructor needs JPConsole.heap to already hold a current snapshot, because
        // getIniFile() is called on it directly.
        super(tm, viewName, true, JPConsole.heap.getCurrentSnapshot().getIniFile());
        // Column ID 4 is the live instance count column in the model's ID set. The row comparator
        // set next is the one the model built.
        setDefaultSortValues(4, 1);
        // The model's ClassTableRowComparator reads counts and memory from the data source as
        // longs. Those columns therefore sort numerically, not on the formatted, percentage-padded
        // cell strings.
        setRowComparator(tableModel.getRowComparator());
    }

    protected void setDefaultColumnVisibility(boolean setVisible)
    {
        // The superclass applies its defaults first. The loop below then hides every column whose
        // ID is outside 2–5, overriding the superclass result for those columns.
        super.setDefaultColumnVisibility(setVisible);

        TableColumnModel tcm = getColumnModel();

        for (int i = 0; i < tcm.getColumnCount(); i++)
        {
            // With the default model the IDs are 2, 3, 4 and 5, so nothing is hidden. A model
            // built with other column IDs gets those extra columns hidden.
            int id = tableModel.getColumnID(i);

            // Only the package, class, live instance and live memory columns
            // are visible by default
            switch (id)
            {
                case 2:
                case 3:
                case 4:
                case 5:
                    // The column's visibility and its defaultColumnVisibility entry stay as the
                    // superclass left them.
                    continue;
                default:
                    // When setVisible is false, only the defaultColumnVisibility array is updated
                    // and the column is not touched.
                    if (setVisible)
                    {
                        ((JPDefaultTableColumn)tcm.getColumn(i)).setVisible(false);
                    }

                    // So horizontal scrollbar works, note columns not visible
                    defaultColumnVisibility[i] = false;
                    break;
            }
        }
    }

    /**
     * A single row was selected
     */
    public void doSingleRowSelectionChange(int rowIdx)
    {
        // After the superclass handles the selection, each action is looked up by name and enabled
        // only when a class is selected and its own data condition holds. Any action that is not
        // registered is skipped.
        super.doSingleRowSelectionChange(rowIdx);

        HeapTableModel tm = (HeapTableModel)getTableModel();
        JPActionManager am = JPApplication.getActionManager();

        //Enable/disable top level menus
        JPAction act = am.getAction("showMergedAllocationPointsView");

        // Every action below requires id != 0, so an id of 0 disables them all.
        long id = getSelectedID();

        if (act != null)
        {
            // Merged allocation points also need stack traces in the data.
            am.setEnabled(act, tm.getData().containsStackTraces() && (id != 0));
        }

        act = am.getAction("showInstanceDetailViewAction");

        if (act != null)
        {
            am.setEnabled(act, (id != 0));
        }

        // Instance Summary view will be enabled only if heap dump snapshot
        boolean isHeapDumpFile = false;
        // A non-null snapshot is cast to JPHeapDumpSnapshot. Any other snapshot type here would
        // throw ClassCastException.
        Snapshot snap = JPConsole.heap.getCurrentSnapshot();

        if (snap != null)
        {
            isHeapDumpFile =
                ((JPHeapDumpSnapshot)snap).getHeapSnapshot().containsHeapDump();
        }

        act = am.getAction("showInstancesSummaryView");

        if (act != null)
        {
            am.setEnabled(act, isHeapDumpFile && (id != 0));
        }

        // This is the same condition that enableSource() returns: a class is selected and the data
        // has source for it.
        act = am.getAction("source");

        if (act != null)
        {
            am.setEnabled(act, (id != 0) && tm.getData().classHasSource(id));
        }

        act = am.getAction("showStaticReferences");

        if (act != null)
        {
            // Static references need field info, at least one static field and at least one
            // reference. For example, a class with 3 static fields but 0 references stays
            // disabled.
            if (tm.getData().containsFieldInfo())
            {
                am.setEnabled(act,
                              (id != 0) && (tm.getData().getStaticFieldCount(id) > 0) &&
                              (tm.getData().getInstanceNbrReferences(id) > 0));
            }
            else
            {
                // No static field info available, so disable
                // action for examining static references
                am.setEnabled(act, false);
            }
        }
    }

    /**
     * Computes the source condition on demand from the current selection, matching how row
     * selection enables the source action.
     */
    public boolean enableSource()
    {
        HeapTableModel tm = (HeapTableModel)getTableModel();
        long id = getSelectedID();

        return (id != 0) && tm.getData().classHasSource(id);
    }

    /**
     * See if the double click event corresponds to clicking on an object and
     * show the object items view (action ID showInstanceDetailViewAction)
     */
    public boolean processDoubleClickMouseEvent(MouseEvent evt, int row)
    {
        // Any row within the model's range invokes the detail action, whatever column was clicked,
        // and returns false. A row of -1 or past the end returns true.
        if ((row >= 0) && (row < tableModel.getRowCount()))
        {
            // Only show object items view if was double clicked on object
            DrataFen.getActionManager().invokeAction("showInstanceDetailViewAction");

            return false;
        }

        return true;
    }

    /**
     * Provide extra information to be inserted in text export as a 'preamble'
     * to the table information.
     *
     * @return text preamble describing the current state of the view.
     */
    public String getTextExportPreamble()
    {
        JPResourceManager rm = JPResourceManager.getInstance();
        // Both the text and the HTML preambles are gated on the table export options' HTML/text
        // detail level, and only HIGH_VALUE produces output.
        int htmlTextDetailLevel = DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel();

        if (htmlTextDetailLevel == TableExportOptions.HIGH_VALUE)
        {
            Vector<String> labels = new Vector<String>();
            labels.add(rm.getLabel("showAllHeapInstancesExport"));
            labels.add(rm.getLabel("showOnly"));
            labels.add(rm.getLabel("showOnlyAllocated"));
            labels.add(rm.getString("useDeepTraces") + ":");
            labels.add(rm.getLabel("classListDesc"));
            labels.add(rm.getLabel("ReportSortOrder"));
            labels.add(rm.getLabel("ReportMemoryUnit"));

            // The longest label length is the common width passed to getLabelAndSpaces for every
            // line. That includes the blank label on continuation lines, so values line up in one
            // column.
            int maxLength = getLongestLabelLength(labels);
            StringBuffer text = new StringBuffer(255);
            int desiredState = ((InstancesTableModel)getTableModel()).getDesiredState();
            // Group ALL is the state updateView() falls back to, and it is reported as "off".
            // Every other group is reported as "on".
            String useCaseText = (desiredState == HeapConstants.ALL)
                                 ? rm.getString("useCaseOff") : rm.getString("useCaseOn");

            // Each line is the sized label, its value, then the report line separator.
            text.append(getLabelAndSpaces(labels.get(0), maxLength));
            text.append(useCaseText);
            text.append(TableExportReportGenerator.LINE_SEPARATOR);

            // The first name filter shares a line with its label. Each further filter goes on its
            // own line under a blank label, so three filters give three lines with only the first
            // labelled.
            String[] filters = ((InstancesTableModel)getTableModel()).getByNameFilters();
            text.append(getLabelAndSpaces(labels.get(1), maxLength));
            text.append(filters[0]);
            text.append(TableExportReportGenerator.LINE_SEPARATOR);

            for (int idx = 1; idx < filters.length; idx++)
            {
                text.append(getLabelAndSpaces(" ", maxLength));
                text.append(filters[idx]);
                text.append(TableExportReportGenerator.LINE_SEPARATOR);
            }

            // The allocation filters use the same layout: first value beside the label, the rest
            // under blank labels.
            filters = ((InstancesTableModel)getTableModel()).getByAllocationFilters();
            text.append(getLabelAndSpaces(labels.get(2), maxLength));
            text.append(filters[0]);
            text.append(TableExportReportGenerator.LINE_SEPARATOR);

            for (int idx = 1; idx < filters.length; idx++)
            {
                text.append(getLabelAndSpaces(" ", maxLength));
                text.append(filters[idx]);
                text.append(TableExportReportGenerator.LINE_SEPARATOR);
            }

            text.append(getLabelAndSpaces(labels.get(3), maxLength));
            // The boolean is appended as the text true or false.
            text.append(((InstancesTableModel)getTableModel()).useEntireTrace());
            text.append(TableExportReportGenerator.LINE_SEPARATOR);

            // The class count is the model's current row count, so it is the number of classes
            // selected by the current filter.
            int numClasses = tableModel.getRowCount();
            text.append(getLabelAndSpaces(labels.get(4), maxLength));
            text.append(Integer.toString(numClasses));
            text.append(TableExportReportGenerator.LINE_SEPARATOR);

            text.append(getLabelAndSpaces(labels.get(5), maxLength));
            text.append(getSortOrderReportValue());
            text.append(TableExportReportGenerator.LINE_SEPARATOR);

            text.append(getLabelAndSpaces(labels.get(6), maxLength));
            text.append(getCurrentMemoryUnitLabel());
            text.append(TableExportReportGenerator.LINE_SEPARATOR);

            return text.toString();
        }
        else
        {
            // Summary not requested so return null so no summary text is
            // exported.
            return null;
        }
    }


    /**
     * Print preamble to the page table.
     *
     * @param fmtd formatted document
     * @param body body flow of formatted document
     * @param options print options
     */
    public void writePDFPreamble(JCDocument fmtd, JCFlow body, Options options)
    {
        JPResourceManager rm = JPResourceManager.getInstance();

        // The PDF preamble uses the print content options' detail level, not the table export
        // options used by the text and HTML preambles.
        if (options.getPrintContentOptions().getDetailLevel() == PrintContentOptions.HIGH_VALUE)
        {
            int rowNumber = 0;
            int labelColumn = 0;
            int valueColumn = 1;
            // The page table is built with 2 columns, a 3-inch measure and table style 0. Rows are
            // addressed by the running rowNumber, which grows by one for each label line and each
            // extra filter.
            JCPageTable optionsTable =
                new JCPageTable(fmtd, 2, new JCUnit.Measure(JCUnit.INCHES, 3.0),
                                JCTableStyle.STYLE_0);

            optionsTable.setAlignment(JCTextStyle.ALIGNMENT_LEFT);

            // The label for option use case selected
            int desiredState = ((InstancesTableModel)getTableModel()).getDesiredState();

            // Get appropriate label for use case
            String useCaseText = (desiredState == HeapConstants.ALL)
                                 ? rm.getString("useCaseOff") : rm.getString("useCaseOn");
            optionsTable.printToCell(rowNumber, labelColumn, rm.getLabel("showAllHeapInstancesExport"));
            optionsTable.printToCell(rowNumber, valueColumn, useCaseText);
            rowNumber++;

            // Now process the filters
            String[] filters = ((InstancesTableModel)getTableModel()).getByNameFilters();
            optionsTable.printToCell(rowNumber, labelColumn, rm.getLabel("showOnly"));
            optionsTable.printToCell(rowNumber, valueColumn, filters[0]);
            rowNumber++;

            for (int i = 1; i < filters.length; i++)
            {
                // Extra name filters get an empty label cell, so they read as a continuation of
                // the row above.
                optionsTable.printToCell(rowNumber, labelColumn, "");
                optionsTable.printToCell(rowNumber, valueColumn, filters[i]);
                rowNumber++;
            }

            filters = ((InstancesTableModel)getTableModel()).getByAllocationFilters();
            optionsTable.printToCell(rowNumber, labelColumn, rm.getLabel("showOnlyAllocated"));
            optionsTable.printToCell(rowNumber, valueColumn, filters[0]);
            rowNumber++;

            for (int i = 1; i < filters.length; i++)
            {
                optionsTable.printToCell(rowNumber, labelColumn, "");
                optionsTable.printToCell(rowNumber, valueColumn, filters[i]);
                rowNumber++;
            }

            optionsTable.printToCell(rowNumber, labelColumn, rm.getString("useDeepTraces") + ":");
            optionsTable.printToCell(rowNumber, valueColumn,
                                     Boolean.toString(((InstancesTableModel)getTableModel()).useEntireTrace()));
            rowNumber++;

            int numClasses = tableModel.getRowCount();
            optionsTable.printToCell(rowNumber, labelColumn, rm.getLabel("classListDesc"));
            optionsTable.printToCell(rowNumber, valueColumn, Integer.toString(numClasses));
            rowNumber++;

            optionsTable.printToCell(rowNumber, labelColumn, rm.getLabel("ReportSortOrder"));
            optionsTable.printToCell(rowNumber, valueColumn, getSortOrderReportValue());
            rowNumber++;

            // rowNumber is not incremented after the last row because nothing follows.
            optionsTable.printToCell(rowNumber, labelColumn, rm.getLabel("ReportMemoryUnit"));
            optionsTable.printToCell(rowNumber, valueColumn, getCurrentMemoryUnitLabel());

            // Add options table to report
            body.print(optionsTable);
        }
    }


    /**
     * Provide extra information to be inserted in HTML export as a 'preamble'
     * to the table information. Should include any requisite HTML elements.
     *
     * @return HTML preamble describing the current state of the view.
     */
    public String getHTMLExportPreamble()
    {
        JPResourceManager rm = JPResourceManager.getInstance();
        // This uses the same detail-level test as getTextExportPreamble(), so the text and HTML
        // exports include or omit the preamble together.
        int htmlTextDetailLevel = DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel();

        if (htmlTextDetailLevel == TableExportOptions.HIGH_VALUE)
        {
            StringBuffer html = new StringBuffer(255);

            // The rows go into a table element with class jplog. Each addHTMLTableRow call appends
            // one label/value row to the same buffer before the closing tag.
            html.append("<table class=\"jplog\">");

            int desiredState = ((InstancesTableModel)getTableModel()).getDesiredState();
            String useCaseText = (desiredState == HeapConstants.ALL)
                                 ? rm.getString("useCaseOff") : rm.getString("useCaseOn");
            TableExportReportGenerator.addHTMLTableRow(rm.getLabel("showAllHeapInstancesExport"),
                                                       useCaseText, html);

            String[] filters = ((InstancesTableModel)getTableModel()).getByNameFilters();
            TableExportReportGenerator.addHTMLTableRow(rm.getLabel("showOnly"),
                                                       filters[0], html);

            for (int idx = 1; idx < filters.length; idx++)
            {
                // Extra name filters get an empty label, as in the text and PDF forms.
                TableExportReportGenerator.addHTMLTableRow("", filters[idx], html);
            }

            filters = ((InstancesTableModel)getTableModel()).getByAllocationFilters();
            TableExportReportGenerator.addHTMLTableRow(rm.getLabel("showOnlyAllocated"),
                                                       filters[0], html);

            for (int idx = 1; idx < filters.length; idx++)
            {
                TableExportReportGenerator.addHTMLTableRow("", filters[idx], html);
            }

            TableExportReportGenerator.addHTMLTableRow(rm.getString("useDeepTraces") + ":",
                                                       Boolean.toString(((InstancesTableModel)getTableModel()).useEntireTrace()), html);

            int numClasses = tableModel.getRowCount();
            TableExportReportGenerator.addHTMLTableRow(rm.getLabel("classListDesc"),
                                                       Integer.toString(numClasses), html);

            TableExportReportGenerator.addHTMLTableRow(rm.getLabel("ReportSortOrder"),
                                                       getSortOrderReportValue(), html);

            TableExportReportGenerator.addHTMLTableRow(rm.getLabel("ReportMemoryUnit"),
                                                       getCurrentMemoryUnitLabel(),
                                                       html);

            html.append("</table>");

            return html.toString();
        }
        else
        {
            // Returning null means no HTML preamble is written before the table.
            return null;
        }
    }

    /**
     * Create appropriate popup menu.
     */
    public void createPopupMenu()
    {
        // The table holds a ClassTablePopupMenu bound to itself, whose addTableSpecificPopupItems
        // supplies the heap actions.
        popupMenu = new ClassTablePopupMenu(this);
    }

    /**
     * Provides additional menu functionality beyond that which may have been
     * defined in the default configuration defined in
     * {@link JPDefaultTablePopupMenu}.
     */
    public static class ClassTablePopupMenu extends JPDefaultTablePopupMenu
    {
        /**
         * Constructor.
         */
        public ClassTablePopupMenu(InstancesTable table)
        {
            super(table);
        }

        /*
         * @see com.klg.dratafen.table.JPDefaultTablePopupMenu#addTableSpecificPopupItems()
         */
        public void addTableSpecificPopupItems()
        {
            List<String> items = new ArrayList<String>(5);

            // A separator is added only when configured items already exist, so a menu with no
            // defaults does not start with a divider.
            if (getComponentCount() > 0)
            {
                // Provide a separator line between the default popup items
                // defined by the configuration and these custom ones.
                items.add("-");
            }

            items.add("showInstanceDetailViewAction");
            items.add("showMergedAllocationPointsView");
            items.add("showInstancesSummaryView");
            items.add("showStaticReferences");
            items.add("profHeapSource");
            // The five action names are added in this order after the optional separator.
            addItems(items.toArray(new String[items.size()]));

            // The SaveTable submenu comes after the action items.
            addMenu("SaveTable");
        }
    }
}
