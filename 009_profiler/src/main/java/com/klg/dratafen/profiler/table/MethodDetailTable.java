/*
 * Shows the call nodes linked to the method currently open in a method-detail view and keeps a
 * shared call-tree model in step with the row the user picks. When a row is selected, or the table
 * gains focus with a row already selected, that node goes to the tree model as the parent or child
 * of the current method, depending on the parentTable flag, and the detail view is told its tree
 * data changed. A double-click moves the detail view forward to the clicked node. The text, HTML
 * and PDF export preambles each print the current method's name and then totals summed over every
 * row; the table named "EdgesFromParents" gets an extra self-time total. A nested popup menu and a
 * renderer for the recursion column are also defined here.
 */
package com.klg.dratafen.profiler.table;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.profiler.JPCallNode;
import com.klg.dratafen.profiler.JPMethodDetail;
import com.klg.dratafen.profiler.PerformanceAnalysis;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.options.ProfilerDisplayDataOptions;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.klg.dratafen.table.JPDefaultCellRenderer;
import com.klg.dratafen.table.JPDefaultTableColumn;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.klg.dratafen.wizard.IconManager;
import com.raldaro.commonui.table.TableSupport;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Selection handling and all three exports read methodDetail.getCurrentMethod(), so the detail
 * view needs a current method before rows are selected or exported.
 */
public class MethodDetailTable extends ProfilerTable implements FocusListener {

    /**
     * Passed to the superclass constructor together with the current snapshot's ini file.
     */
    private static final String METHOD_DETAIL_TABLE_NAME = "MethodDetailTable";
    /**
     * Icons are loaded once when the class initializes and are shared by every instance;
     * RecursiveColumnRenderer picks one per cell from the recursion marker value.
     */
    public final static Icon recursiveIcon =
            IconManager.getInstance().getIcon("MDrecursive");
    public final static Icon contributorIcon =
            IconManager.getInstance().getIcon("MDcontributor");
    public final static Icon bothIcon =
            IconManager.getInstance().getIcon("MDboth");
    public final static Icon noneIcon =
            IconManager.getInstance().getIcon("blank");
    private JPMethodDetail methodDetail;
    private MethodDetailCCTTreeTableModel cctModel;
    /**
     * True sends a selected node to cctModel.setParent, false sends it to cctModel.setChild.
     */
    private boolean parentTable;

    public MethodDetailTable(MethodDetailTableModel model,
                             JPMethodDetail methodDetail, MethodDetailCCTTreeTableModel cctModel,
                             boolean parentTable) {

        // Needs JPConsole.prof to already have a current snapshot when the table is built.
        super(model, METHOD_DETAIL_TABLE_NAME, true, JPConsole.prof.getCurrentSnapshot().getIniFile());
        this.methodDetail = methodDetail;
        this.cctModel = cctModel;
        this.parentTable = parentTable;
        // Sorting uses the comparator that the model supplies.
        setRowComparator(tableModel.getRowComparator());
        // The table listens to its own focus so that focusGained can send the current selection to
        // the shared call tree again when the user comes back to this table.
        addFocusListener(this);
    }

    /**
     * Fills one default-visibility flag per column: only the PACKAGE column defaults to hidden.
     * When showColumns is true, that column is also hidden on the live column model at once; when
     * it is false, only the flags array is filled.
     */
    protected void setDefaultColumnVisibility(boolean showColumns) {
        // initialize the default column visibility
        defaultColumnVisibility = new boolean[tableModel.getColumnCount()];

        // hide the column with ID 2 by default
        TableColumnModel cm = getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            int col_id = tableModel.getColumnID(i);
            if (col_id == JPEnum.PACKAGE) {
                defaultColumnVisibility[i] = false;
                if (showColumns) {
                    // The cast relies on the column model holding JPDefaultTableColumn instances.
                    JPDefaultTableColumn column = (JPDefaultTableColumn) cm.getColumn(i);
                    column.setVisible(false);
                }
            } else {
                defaultColumnVisibility[i] = true;
            }
        }
    }

    /**
     * Only two column IDs get their own renderer: RECURSIVE_INFO gets the icon button below and
     * NAME gets a method-detail image label. Every other column keeps the superclass renderer.
     */
    protected void setCellRenderer(JPDefaultTableColumn column) {
        int id = column.getColumnID();
        if (id == JPEnum.RECURSIVE_INFO) {
            column.setCellRenderer(new RecursiveColumnRenderer());
        } else if (id == JPEnum.NAME) {
            column.setCellRenderer(new JPMethodDetailImageLabelRenderer());
        } else {
            super.setCellRenderer(column);
        }
    }

    /**
     * Re-applies the selected row when focus returns, so the shared call tree shows this table's
     * choice again; with no selection (-1) nothing changes.
     */
    public void focusGained(FocusEvent e) {
        int singleSelectedRow = getSelectedRow();
        if (singleSelectedRow != -1) {
            doSingleRowSelectionChange(singleSelectedRow);
        }
    }

    /**
     * Nothing happens on focus loss; the tree keeps whatever selection was sent last.
     */
    public void focusLost(FocusEvent fe) {
    }

    /**
     * Turns the selected view row into a one-element node array, or into an empty array when the
     * row can't be mapped (-1). It hands that array to cctModel as the parent or child of the
     * current method, then notifies methodDetail.
     */
    public void doSingleRowSelectionChange(int selectedRow) {
        // Superclass selection handling runs first, before the call tree is updated.
        super.doSingleRowSelectionChange(selectedRow);

        // Selected rows are view indices; the model must be read by unsorted index, or a sorted
        // table would return a different node.
        int row = TableSupport.getUnsortedRow(this, selectedRow);
        JPCallNode[] children = null;
        if (row == -1) {
            children = new JPCallNode[0];
        } else {
            JPCallNode child = (JPCallNode) tableModel.getDataObjectAt(row);
            children = new JPCallNode[1];
            children[0] = child;
        }

        if (parentTable) {
            cctModel.setParent(methodDetail.getCurrentMethod(),
                    children);
        } else {
            cctModel.setChild(methodDetail.getCurrentMethod(),
                    children);
        }
        // Comes after setParent/setChild so the detail view refreshes from the updated model.
        methodDetail.cctTreeTableDataChanged();
    }

    /**
     * Maps the sorted row to the model row, moves the detail view forward to that node and always
     * returns true, so the double-click counts as handled.
     */
    public boolean processDoubleClickMouseEvent(MouseEvent event,
                                                int sorted_row) {
        // navigate to the double-clicked node
        int row = TableSupport.getUnsortedRow(this, sorted_row);
        JPCallNode child = (JPCallNode) tableModel.getDataObjectAt(row);
        methodDetail.goForwardTo(child);
        return true;
    }

    public void showSource() {
        methodDetail.showSource();
    }

    /**
     * Builds a plain-text header: the current method's line, then totals summed over all rows.
     * Each label is padded to the longest label's length so the values start in one column. For
     * example, rows with num_calls 3 and 5 and hier_time 100 and 250 give 8 calls and a time
     * formatted from 350.
     */
    public String getTextExportPreamble() {
        JPResourceManager res = JPResourceManager.getInstance();
        // Label order matters: index 0 is the current method, 1 the calls, and 2 and 3 the times;
        // the get(n) calls below rely on this.
        Vector labels = new Vector();

        labels.add(res.getLabel("CurrentMethod"));
        // The EdgesFromParents table adds a self-time label, so it has four labels; any other
        // table has three.
        if (tableName.equals("EdgesFromParents")) {
            labels.add(res.getLabel("ChildrenCalls"));
            labels.add(res.getLabel("ParentCumulativeTime"));
            labels.add(res.getLabel("MDTTmethodTime"));
        } else {
            labels.add(res.getLabel("ChildrenCalls"));
            labels.add(res.getLabel("ChildrenTime"));
        }

        int labelLength = getLongestLabelLength(labels);

        StringBuffer buffer = new StringBuffer(300);

        JPCallNode method = methodDetail.getCurrentMethod();
        // Decides whether the method name is printed with its signature.
        boolean sigs = DrataFen.app.getOptions().getDisplayDataOptions().getShowMethodSignatures();
        buffer.append(getLabelAndSpaces((String) labels.get(0), labelLength));
        buffer.append(method.getMethod().getShortName(sigs));
        buffer.append(TableExportReportGenerator.LINE_SEPARATOR);

        // Together with the separator that ends the method line, these two add two blank lines
        // before the totals.
        buffer.append(TableExportReportGenerator.LINE_SEPARATOR);
        buffer.append(TableExportReportGenerator.LINE_SEPARATOR);

        ProfilerDisplayDataOptions disp = JPConsole.instance.getOptions().getProfilerDisplayDataOptions();

        // The leading space keeps the unit word apart from the formatted number.
        String unit = " " + disp.getTimeUnitWordyLabel();
        if (tableName.equals("EdgesFromParents")) {
            long totalCalls = 0;
            long hierUsec = 0;
            long selfUsec = 0;
            // The sums don't depend on row order, so the loop reads the model by plain index
            // without converting sorted rows.
            for (int i = 0; i < this.getRowCount(); i++) {

                JPCallNode child = (JPCallNode) getTableModel().getDataObjectAt(i);

                // Totals are kept in long; formatTime converts the raw summed times into the
                // display unit only when the values are printed.
                totalCalls += child.getData().num_calls;
                hierUsec += child.getData().hier_time;
                selfUsec += child.getData().self_time;
            }


            buffer.append(getLabelAndSpaces((String) labels.get(1), labelLength));
            buffer.append(PerformanceAnalysis.formatCalls(totalCalls));
            buffer.append(TableExportReportGenerator.LINE_SEPARATOR);
            buffer.append(getLabelAndSpaces((String) labels.get(2), labelLength));
            buffer.append(JPConsole.prof.formatTime(hierUsec) + unit);
            buffer.append(TableExportReportGenerator.LINE_SEPARATOR);
            buffer.append(getLabelAndSpaces((String) labels.get(3), labelLength));
            buffer.append(JPConsole.prof.formatTime(selfUsec) + unit);
            buffer.append(TableExportReportGenerator.LINE_SEPARATOR);
        } else {
            long totalCalls = 0;
            long hierUsec = 0;


            for (int i = 0; i < this.getRowCount(); i++) {
                JPCallNode child = (JPCallNode) getTableModel().getDataObjectAt(i);
                totalCalls += child.getData().num_calls;
                hierUsec += child.getData().hier_time;
            }

            buffer.append(getLabelAndSpaces((String) labels.get(1), labelLength));
            buffer.append(PerformanceAnalysis.formatCalls(totalCalls));
            buffer.append(TableExportReportGenerator.LINE_SEPARATOR);

            buffer.append(getLabelAndSpaces((String) labels.get(2), labelLength));
            buffer.append(JPConsole.prof.formatTime(hierUsec) + unit);
            buffer.append(TableExportReportGenerator.LINE_SEPARATOR);
        }
        return buffer.toString();
    }

    /**
     * Gives the same totals as the text preamble, but as two jplog HTML tables: the first holds
     * the current method, the second the totals. No padding is needed because the table cells
     * align the values.
     */
    public String getHTMLExportPreamble() {
        JPResourceManager res = JPResourceManager.getInstance();
        StringBuffer buffer = new StringBuffer(300);

        JPCallNode method = methodDetail.getCurrentMethod();
        boolean sigs = DrataFen.app.getOptions().getDisplayDataOptions().getShowMethodSignatures();
        buffer.append("<table class=\"jplog\">");
        TableExportReportGenerator.addHTMLTableRow(res.getLabel("CurrentMethod"),
                method.getMethod().getShortName(sigs),
                buffer);

        buffer.append("</table>");

        ProfilerDisplayDataOptions disp = JPConsole.instance.getOptions().getProfilerDisplayDataOptions();

        String unit = " " + disp.getTimeUnitWordyLabel();
        buffer.append("<table class=\"jplog\">");
        // As in the text version, only EdgesFromParents gets the third, self-time row.
        if (tableName.equals("EdgesFromParents")) {
            long totalCalls = 0;
            long hierUsec = 0;
            long selfUsec = 0;
            for (int i = 0; i < this.getRowCount(); i++) {

                JPCallNode child = (JPCallNode) getTableModel().getDataObjectAt(i);

                totalCalls += child.getData().num_calls;
                hierUsec += child.getData().hier_time;
                selfUsec += child.getData().self_time;
            }


            TableExportReportGenerator.addHTMLTableRow(res.getLabel("ChildrenCalls"),
                    PerformanceAnalysis.formatCalls(totalCalls),
                    buffer);

            TableExportReportGenerator.addHTMLTableRow(res.getLabel("ParentCumulativeTime"),
                    JPConsole.prof.formatTime(hierUsec) + unit,
                    buffer);

            TableExportReportGenerator.addHTMLTableRow(res.getLabel("MDTTmethodTime"),
                    JPConsole.prof.formatTime(selfUsec) + unit,
                    buffer);
        } else {
            long totalCalls = 0;
            long hierUsec = 0;

            for (int i = 0; i < this.getRowCount(); i++) {
                JPCallNode child = (JPCallNode) getTableModel().getDataObjectAt(i);
                totalCalls += child.getData().num_calls;
                hierUsec += child.getData().hier_time;
            }
            TableExportReportGenerator.addHTMLTableRow(res.getLabel("ChildrenCalls"),
                    PerformanceAnalysis.formatCalls(totalCalls),
                    buffer);

            TableExportReportGenerator.addHTMLTableRow(res.getLabel("ChildrenTime"),
                    JPConsole.prof.formatTime(hierUsec) + unit,
                    buffer);
        }

        buffer.append("</table>");

        return buffer.toString();
    }

    /**
     * Lays out two page tables with two columns each, 2 and 5 inches wide. The first holds the
     * current method, and the second holds the totals in rows 0 to 2 for EdgesFromParents or rows
     * 0 to 1 for any other table.
     */
    public void writePDFPreamble(JCDocument jc_document, JCFlow jc_flow, Options p) {
        JPResourceManager res = JPResourceManager.getInstance();
        JPCallNode method = methodDetail.getCurrentMethod();
        boolean sigs = DrataFen.app.getOptions().getDisplayDataOptions().getShowMethodSignatures();

        JCUnit.Measure col1_m = new JCUnit.Measure(JCUnit.INCHES, 2.0);
        JCUnit.Measure col2_m = new JCUnit.Measure(JCUnit.INCHES, 5.0);
        JCUnit.Measure[] cols = {col1_m, col2_m};
        JCPageTable labels = new JCPageTable(jc_document, cols, JCTableStyle.STYLE_0);
        labels.setAlignment(JCTextStyle.ALIGNMENT_LEFT);
        labels.printToCell(0, 0, res.getLabel("CurrentMethod"));
        labels.printToCell(0, 1, method.getMethod().getShortName(sigs));
        jc_flow.print(labels);
        // Starts a new line so the totals table comes below the method table.
        jc_flow.newLine();

        JCPageTable value = new JCPageTable(jc_document, cols, JCTableStyle.STYLE_0);
        value.setAlignment(JCTextStyle.ALIGNMENT_LEFT);
        ProfilerDisplayDataOptions disp = JPConsole.instance.getOptions().getProfilerDisplayDataOptions();
        String unit = " " + disp.getTimeUnitWordyLabel();
        if (tableName.equals("EdgesFromParents")) {
            long totalCalls = 0;
            long hierUsec = 0;
            long selfUsec = 0;
            // Same order-independent summing as the other preambles, so rows are read by plain
            // model index.
            for (int i = 0; i < this.getRowCount(); i++) {

                JPCallNode child = (JPCallNode) getTableModel().getDataObjectAt(i);

                totalCalls += child.getData().num_calls;
                hierUsec += child.getData().hier_time;
                selfUsec += child.getData().self_time;
            }
            // The row argument of printToCell sets each total's line: calls first, then cumulative
            // time, then self time.
            value.printToCell(0, 0, res.getLabel("ChildrenCalls"));
            value.printToCell(0, 1, PerformanceAnalysis.formatCalls(totalCalls));
            value.printToCell(1, 0, res.getLabel("ParentCumulativeTime"));
            value.printToCell(1, 1, JPConsole.prof.formatTime(hierUsec) + unit);
            value.printToCell(2, 0, res.getLabel("MDTTmethodTime"));
            value.printToCell(2, 1, JPConsole.prof.formatTime(selfUsec) + unit);
        } else {
            long totalCalls = 0;
            long hierUsec = 0;

            for (int i = 0; i < this.getRowCount(); i++) {
                JPCallNode child = (JPCallNode) getTableModel().getDataObjectAt(i);
                totalCalls += child.getData().num_calls;
                hierUsec += child.getData().hier_time;
            }
            value.printToCell(0, 0, res.getLabel("ChildrenCalls"));
            value.printToCell(0, 1, PerformanceAnalysis.formatCalls(totalCalls));

            // For tables other than EdgesFromParents, the second row holds the summed hier_time
            // under the ChildrenTime label.
            value.printToCell(1, 0, res.getLabel("ChildrenTime"));
            value.printToCell(1, 1, JPConsole.prof.formatTime(hierUsec) + unit);
        }

        jc_flow.print(value);
    }

    public void createPopupMenu() {
        // Replaces the inherited popupMenu with the method-detail menu defined below.
        popupMenu = new MethodDetailTablePopupMenu(this);
    }

    /**
     * Adds the switch-to items to the default table menu and handles the call-graph and source
     * commands for the selected node.
     */
    public class MethodDetailTablePopupMenu extends JPDefaultTablePopupMenu {

        public MethodDetailTablePopupMenu(MethodDetailTable table) {
            super(table);
        }

        /**
         * Adds the switch-to items and the save-table menu.
         */
        public void addTableSpecificPopupItems() {

            // The separator is added only when items are already present, so the menu never starts
            // with one.
            if (getComponentCount() > 0)
                addSeparator();

            {
                // The resource value is a comma-separated list of action commands, for example
                // "A,B" becomes two items; a missing entry adds none.
                String itemsLabel =
                        JPResourceManager.getInstance().getPopup("MethodDetailSwitchTo");
                if (itemsLabel != null) {
                    String[] cmds = itemsLabel.split(",");
                    addItems(cmds);
                }
            }

            addMenu("SaveTable");
        }

        /**
         * Handles the two method-detail commands, and each one does nothing when no row is
         * selected. Any other command goes to the default menu.
         */
        public void actionPerformed(ActionEvent e) {
            JPCallNode node;
            String cmd = e.getActionCommand();
            if (cmd.equals("MDpopupCallGraph")) {
                node = getSelectedRowObject();
                if (node != null)
                    MethodDetailTable.this.showCallGraph(node);
            } else if ("MDpopupSource".equals(cmd)) {
                node = getSelectedRowObject();
                if (node != null) {
                    ProfHeapCommonSourceView.Action.show(
                            node.getMethod());
                }
            } else {
                super.actionPerformed(e);
            }
        }

        /**
         * Returns the model node under the selected view row, or null when nothing is selected or
         * the model has no rows.
         */
        private JPCallNode getSelectedRowObject() {
            JPCallNode node = null;
            int row = MethodDetailTable.this.getSelectedRow();
            if (row != -1 && MethodDetailTable.this.tableModel.getRowCount() >= 1) {
                int model_row = TableSupport.getUnsortedRow(mTable, row);
                node = (JPCallNode) MethodDetailTable.this.tableModel.getDataObjectAt(model_row);
            }
            return node;
        }

        /**
         * Recomputed each time the menu opens, so the source item follows the current selection.
         * It is enabled only when the selected node has a method whose class reports that it has
         * source.
         */
        public void show(Component c, int x, int y) {
            JPCallNode node = getSelectedRowObject();
            JMenuItem item = getItem("MDpopupSource");
            if (node != null && node.getMethod() != null) {
                JPClass klass = node.getMethod().getClazz();
                item.setEnabled(klass != null && klass.hasSource());
            } else {
                item.setEnabled(false);
            }

            super.show(c, x, y);
        }
    }

    /**
     * A disabled, borderless button is used to draw an icon in a cell. Each icon is also set as
     * the disabled icon, because a disabled button paints its disabled icon rather than the normal
     * one.
     */
    public class RecursiveColumnRenderer extends JButton
            implements TableCellRenderer {
        public RecursiveColumnRenderer() {
            super();
            setBorderPainted(false);
            setRolloverEnabled(false);
            setFocusPainted(false);
            setEnabled(false);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // Unselected rows alternate colors by view row: odd rows, such as row 3 (3 % 2 == 1),
            // get the dark color and even rows the bright one.
            if (isSelected) {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                super.setForeground(table.getForeground());
                if (row % 2 == 1) {
                    super.setBackground(JPDefaultCellRenderer.TABLE_ROW_DARK_COLOR);
                } else {
                    super.setBackground(JPDefaultCellRenderer.TABLE_ROW_BRIGHT_COLOR);
                }
            }

            // Values are compared by reference, so a cell value must be the very ProfilerConstants
            // object; an equal copy would show no icon.
            if (value == ProfilerConstants.RECURSIVE_CONTRIBUTOR) {
                setIcon(contributorIcon);
                setDisabledIcon(contributorIcon);
            } else if (value == ProfilerConstants.RECURSIVE_NODE) {
                setIcon(recursiveIcon);
                setDisabledIcon(recursiveIcon);
            } else if (value == ProfilerConstants.RECURSIVE_NODE_AND_CONTRIBUTOR) {
                setIcon(bothIcon);
                setDisabledIcon(bothIcon);
            } else {
                // Any other value, including null, gets no icon, so the cell shows only its
                // background.
                setIcon(null);
            }

            // This one button is returned for every cell, which is why the colors and icon are
            // reset on each call above.
            return this;
        }


    }
}
