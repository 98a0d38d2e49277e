package com.klg.dratafen.heap.table;

import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.report.TableExportReportGenerator;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The garbage monitor hot spots of the running program (see GarbageMonitorTableModel).
 */
public class GarbageMonitorTable extends HeapTable {

    private static final String GARBAGE_MONITOR_TABLE_NAME = "GarbageMonitorTable";

    /** The column ids of the hot spot types: dead count, dead object size, freed memory. */
    private static final int[] HOTSPOT_COLUMN_IDS = {29, 13, 30};

    public GarbageMonitorTable(GarbageMonitorTableModel model) {
        super(model, GARBAGE_MONITOR_TABLE_NAME, true, JPIniFileManager.getInstance().getSuiteIniFile());
        setRowComparator(model.getRowComparator());
    }

    /**
     * The agent sends the hot spots sorted by the chosen type (a JPHotspotsList constant): the
     * table shows them in that order, and sorts on that type's column by default.
     */
    public void setHotspotsType(int type) {
        setDefaultSortValues(HOTSPOT_COLUMN_IDS[type], 1);
        currentSortColumn = -1;
        unsort();
    }

    /**
     * Enables or disables the popup items that filter on the selected allocation site.
     */
    public void enablePopupFilterItems(boolean enable) {
        Component[] items = popupMenu.getComponents();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof JMenu) {
                Component[] subItems = ((JMenu)items[i]).getMenuComponents();
                for (int j = 0; j < subItems.length; j++) {
                    if (subItems[j] instanceof JMenuItem
                        && String.valueOf(((JMenuItem)subItems[j]).getActionCommand()).startsWith("filterOn")) {
                        subItems[j].setEnabled(enable);
                    }
                }
            }
        }
    }

    public void clearTable() {
        ((GarbageMonitorTableModel)tableModel).setGCList(null);
    }

    /**
     * The class and method filters in force, at detail level 2.
     */
    public String getTextExportPreamble() {
        if (DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() != 2) {
            return null;
        }
        JPResourceManager rm = JPResourceManager.getInstance();
        GarbageMonitorTableModel model = (GarbageMonitorTableModel)tableModel;
        String classesLabel = rm.getLabel("showClasses");
        String methodsLabel = rm.getLabel("showMethods");
        int width = Math.max(classesLabel.length(), methodsLabel.length());
        StringBuffer text = new StringBuffer(100);
        text.append(getLabelAndSpaces(classesLabel, width)).append(filterText(model.getFilterClassesValue()));
        text.append(TableExportReportGenerator.LINE_SEPARATOR);
        text.append(getLabelAndSpaces(methodsLabel, width)).append(filterText(model.getFilterMethodsValue()));
        text.append(TableExportReportGenerator.LINE_SEPARATOR);
        return text.toString();
    }

    public String getHTMLExportPreamble() {
        if (DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() != 2) {
            return null;
        }
        JPResourceManager rm = JPResourceManager.getInstance();
        GarbageMonitorTableModel model = (GarbageMonitorTableModel)tableModel;
        StringBuffer html = new StringBuffer(100);
        html.append("<table class=\"jplog\">");
        TableExportReportGenerator.addHTMLTableRow(rm.getLabel("showClasses"), filterText(model.getFilterClassesValue()), html);
        TableExportReportGenerator.addHTMLTableRow(rm.getLabel("showMethods"), filterText(model.getFilterMethodsValue()), html);
        html.append("</table>");
        return html.toString();
    }

    /**
     * @return the filter, or the ReportNotSpecified label when none was set
     */
    private static String filterText(String filter) {
        return (filter != null) ? filter : JPResourceManager.getInstance().getLabel("ReportNotSpecified");
    }
}
