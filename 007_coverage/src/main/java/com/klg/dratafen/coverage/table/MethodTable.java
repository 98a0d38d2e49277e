package com.klg.dratafen.coverage.table;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.coverage.Browser;
import com.klg.dratafen.coverage.CoverageConstants;
import com.klg.dratafen.coverage.CoverageSourceView;
import com.klg.dratafen.coverage.JPMethodNode;
import com.klg.dratafen.coverage.options.CoverageDisplayDataOptions;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.options.TableExportOptions;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.klg.dratafen.table.JPDefaultCellRenderer;
import com.klg.dratafen.table.JPDefaultTableColumn;
import com.klg.dratafen.table.JPDefaultTableModel;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.klg.dratafen.table.PlainMultiLineHeaderRenderer;
import com.raldaro.commonui.table.TableSupport;

import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Presents a list of methods & line or branch counts for various
 * classes in the Coverage viewer.
 */
public class MethodTable extends CoverageTable {
    /** Default name to find and store GUI settings by. */
    public static final String METHOD_TABLE_NAME = "MethodTable";
    /**
     * This is the resource key for this table's popup item list.
     */
    private static final String POPUP_MENU_NAME = "MethodDataView"; //$NON-NLS-1$

    /**
     * Constructor.
     */
    public MethodTable(MethodTableModel tableModel){
        super( 
                tableModel,
                METHOD_TABLE_NAME, 
                true,
                JPConsole.cov.getCurrentSnapshot().getIniFile()
        );
        // This must follow super, which sets up tableModel, so the table sorts with the model's
        // own comparator.
        setRowComparator(this.tableModel.getRowComparator());
    }
    /* (non-Javadoc)
     * @see com.klg.dratafen.coverage.table.CoverageTable#initColumns(com.klg.dratafen.table.JPDefaultTableModel, boolean)
     */
    protected void initColumns(JPDefaultTableModel tModel, boolean colHeaderIsMultiLine) {
        int numColumns = tModel.getColumnCount();
        JPDefaultTableColumn column;

        for (int i = 0; i < numColumns; i++) {
            // mTableColumnList is indexed by model column and must hold at least getColumnCount()
            // entries.
            column = mTableColumnList[i];
            column.setColumnID( tableModel.getColumnID(i) );
            // set the column alignment
            column.setHeaderLabelHorizontalAlignment( tableModel.getColumnAlignment(i) );
            
            
            // percentage columns
            switch(column.getColumnID()){
            case CoverageConstants.PC_MISSED_CONDITIONS:
            case CoverageConstants.PC_MISSED_LINES:
            case CoverageConstants.PC_HIT_CONDITIONS:
            case CoverageConstants.PC_HIT_LINES:
                // There is no break here; execution falls out of the switch. The class marker must
                // be set before setCellRenderer below, which picks the percentage renderer from
                // it.
                column.setColumnClass(PercentageColumn.class);
            }
            
            
            // set the header renderer on the table column
            setHeaderRenderer(column, colHeaderIsMultiLine);
            column.setSupportAutoFit(true);
            setCellRenderer(column);
        }
    }

    /* (non-Javadoc)
     * @see com.klg.dratafen.coverage.table.CoverageTable#setHeaderRenderer(com.klg.dratafen.table.JPDefaultTableColumn, boolean)
     */
    protected void setHeaderRenderer(JPDefaultTableColumn column, boolean multiLine) {
        // The tooltip is looked up by the column's key, so the model's key arrays also serve as
        // resource keys.
        PlainMultiLineHeaderRenderer headerRenderer = new PlainMultiLineHeaderRenderer(
                multiLine, 
                JPResourceManager.getInstance().getTooltip(tableModel.getColumnKey(column.getModelIndex())));

        column.setHeaderRenderer(headerRenderer);
    }

    /**
     * Sets the renderer for the specified column 
     *
     * @param column the column where the renderer is to be set
     */
    protected void setCellRenderer(JPDefaultTableColumn column) {
        if (column.getColumnClass() == PercentageColumn.class ) {
            column.setCellRenderer(new PercentageColumnRenderer());
        } else {
            column.setCellRenderer(new JPDefaultCellRenderer());
        }
    }

    /**
     * Sets the visibility of columns to their default value.
     * Needs to account for things like we can only show (hit-missed) data for one or the other while both numbers still visible
     * in other cells.
     * 
     * @param multiLine boolean - true if there are multiple header lines.  False for one.
     */
    protected void setDefaultColumnVisibility(boolean multiLine) {
        // set visibile flags based on the defaults.
        super.setDefaultColumnVisibility(multiLine);

        //now we will remove duplicate info in certain situations
        boolean showHit = (JPConsole.instance.getOptions().getCoverageDisplayDataOptions().getHitOrMissedMetrics() == CoverageDisplayDataOptions.HIT_VALUE);

        // we have to choose to show either hit or missed
        if (!showHit){
            // hide hit line col(s)
            int tempIdx = ((MethodTableModel)tableModel).getHitLinesColNum();
            // A getter returns -1 when the model has no such column; the column is then skipped.
            if (tempIdx != -1) {
                if (multiLine){
                    // Only multi-line headers hide the view column at once, but in both cases the
                    // default flag is cleared.
                    hideViewColumn(tempIdx);
                }
                defaultColumnVisibility[tempIdx] = false;
            }

            // hide hit condition col(s)
            tempIdx = ((MethodTableModel)tableModel).getHitConditionsColNum();
            if (tempIdx != -1) {
                if (multiLine){
                    hideViewColumn(tempIdx);
                }
                defaultColumnVisibility[tempIdx] = false;
            }
        }
        else {
            // hide missed line col(s)
            int tempIdx = ((MethodTableModel)tableModel).getMissedLinesColNum();
            if (tempIdx != -1) {
                if (multiLine){
                    hideViewColumn(tempIdx);
                }
                defaultColumnVisibility[tempIdx] = false;
            }

            // hide missed condition col(s)
            tempIdx = ((MethodTableModel)tableModel).getMissedConditionsColNum();
            if (tempIdx != -1) {
                if (multiLine){
                    hideViewColumn(tempIdx);
                }
                defaultColumnVisibility[tempIdx] = false;
            }
        }


        // hide total lines column(s)
        int tmpIdx = ((MethodTableModel)tableModel).getTotalLinesColNum();
        // The total columns are hidden by default whichever metric mode is active.
        if (tmpIdx != -1) {
            if (multiLine){
                hideViewColumn(tmpIdx);
            }
            defaultColumnVisibility[tmpIdx] = false;
        }
        
        // hide total condition col(s)
        tmpIdx = ((MethodTableModel)tableModel).getTotalConditionsColNum();
        if (tmpIdx != -1) {
            if (multiLine){
                hideViewColumn(tmpIdx);
            }
            defaultColumnVisibility[tmpIdx] = false;
        }
   }
    /* (non-Javadoc)
     * @see com.klg.dratafen.coverage.table.CoverageTable#processDoubleClickMouseEvent(java.awt.event.MouseEvent, int)
     */
    public boolean processDoubleClickMouseEvent(MouseEvent mouseEvent, int mouseRow) {
        // pop up source current method.
        showSource();

        return false;
    }

    /**
     * Shows the source of the currently selected method
     */
    public void showSource (){
        JPMethod method = getSelectedMethod();

        // With no selection, no source view opens.
        if (method != null) {
            CoverageSourceView.Action.show(method);
        }
    }

    /**
     * Gets selected node.
     * @return selected method node, if a row is selected, null otherwise
     */
    private Browser.MethodNode getSelectedNode() {
        int row = getSelectedRow();
        // A negative row means nothing is selected.
        if (row < 0){
            return null;
        }

        // Gets the selected method object node
        int sRow = TableSupport.getUnsortedRow(this, row);
        // The view row is mapped back to the unsorted model row, so a sorted table still reads the
        // node the user clicked.
        return (Browser.MethodNode)tableModel.getDataObjectAt(sRow);
    }
    
    
    /**
     * Gets selected method.
     * @return selected method, if this row has a method, null otherwise
     */
    private JPMethod getSelectedMethod() {
        Browser.MethodNode node = getSelectedNode();
        // must have selected a node

        if ( node == null ){
            return null;
        }

        Object userObj = node.getUserData();
        // The user data of a method node must be a JPMethodNode.
        return ((JPMethodNode)userObj).getMethod();
    }

    /**
     * Overrides super class to add extra report heading info.
     * <ul>
     * <li>catch filter</li>
     * </ul>
     * This method gets called if the table is non-html.
     */
    public String getTextExportPreamble(){
        // A preamble is written only at detail level 2; any other level returns null.
        if ( DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE) {
            StringBuffer buf = null;
            Vector labels = new Vector();
            labels.add(JPResourceManager.getInstance().getLabel("ReportSortOrder")); //$NON-NLS-1$
            labels.add(JPResourceManager.getInstance().getLabel("ReportCatchFilter")); //$NON-NLS-1$
            MethodTableModel mtm = (MethodTableModel) tableModel;
            // if we are showing hit stats...
            if ( mtm.getHitLinesColNum() != -1 ){
                // A third label exists only when a hit-lines column exists. labels.get(2) below
                // runs under the same check, so both conditions must stay in step.
                labels.add(mtm.getFilterReportText() + ':');
            }
            // find longest label
            int maxLen = getLongestLabelLength(labels);
            buf = new StringBuffer(200);
            // Labels are padded to the longest one so the values line up in plain text.
            buf.append(getLabelAndSpaces((String)labels.get(0), maxLen));
            buf.append(getSortOrderReportValue());
            buf.append(TableExportReportGenerator.LINE_SEPARATOR);
            buf.append(getLabelAndSpaces((String)labels.get(1), maxLen));
            buf.append(JPConsole.cov.getCatchFilterValue());
            buf.append(TableExportReportGenerator.LINE_SEPARATOR);
            // if we are showing hit stats...
            if ( mtm.getHitLinesColNum() != -1 ){
                String filterMask = mtm.getFilterTypeReportText() + " " + mtm.getThresholdReportText();
                buf.append(getLabelAndSpaces((String)labels.get(2), maxLen));
                buf.append(filterMask);
                buf.append(TableExportReportGenerator.LINE_SEPARATOR);
            }
            return buf.toString();
        }
        return null;
    }

    /**
     * Overrides super class to add extra report heading info.
     * <ul>
     * <li>catch filter</li>
     * </ul>
     * This method gets called if the table is html.
     */
    public String getHTMLExportPreamble(){
        StringBuffer buf = null;

        // Below detail level 2, buf stays null and the method returns null.
        if ( DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE) {
            buf = new StringBuffer(200); 
            buf.append("<table class=\"jplog\">");
            //do rows here
            TableExportReportGenerator.addHTMLTableRow(JPResourceManager.getInstance().getLabel("ReportSortOrder"), getSortOrderReportValue(), buf);
            TableExportReportGenerator.addHTMLTableRow(JPResourceManager.getInstance().getLabel("ReportCatchFilter"), JPConsole.cov.getCatchFilterValue(), buf); //$NON-NLS-1$
            MethodTableModel mtm = (MethodTableModel) tableModel;
            // if we are showing hit stats...
            if ( mtm.getHitLinesColNum() != -1 ){                
                String filterLabel = mtm.getFilterReportText() + ':';
                String filterMask = mtm.getFilterTypeReportText() + " " + mtm.getThresholdReportText();
                TableExportReportGenerator.addHTMLTableRow(filterLabel, filterMask, buf);
            }

            buf.append("</table>");
        }
        return (buf != null)?buf.toString():null;
    }

    /**
     * Overrides super class to add extra report heading info.
     * <ul>
     * <li>catch filter</li>
     * </ul>
     * @see com.klg.dratafen.report.TableExportReportGenerator
     */
    public void writePDFPreamble(JCDocument doc, JCFlow flow, Options coverageOptions){
        // This reads the print-content detail level, not the table-export level used by the text
        // and HTML preambles.
        if ( coverageOptions.getPrintContentOptions().getDetailLevel() == PrintContentOptions.HIGH_VALUE) {
            // This builds a two-column table. Row 0 holds the sort order, row 1 the catch filter,
            // and row 2 appears only when a hit-lines column exists.
            JCPageTable pageTable = new JCPageTable(doc,2,new JCUnit.Measure(JCUnit.INCHES, 3.0), JCTableStyle.STYLE_0);
            pageTable.setAlignment(JCTextStyle.ALIGNMENT_LEFT);
            pageTable.printToCell(0, 0, JPResourceManager.getInstance().getLabel("ReportSortOrder"));
            pageTable.printToCell(0, 1, getSortOrderReportValue());
            pageTable.printToCell(1, 0, JPResourceManager.getInstance().getLabel("ReportCatchFilter")); //$NON-NLS-1$
            pageTable.printToCell(1, 1, JPConsole.cov.getCatchFilterValue());
            MethodTableModel mtm = (MethodTableModel) tableModel;
            // if we are showing hit stats...
            if ( mtm.getHitLinesColNum() != -1 ){                
                pageTable.printToCell(2, 0, mtm.getFilterReportText() + ':');
                String filterMask = mtm.getFilterTypeReportText() + " " + mtm.getThresholdReportText();
                pageTable.printToCell(2, 1, filterMask);
            }
            flow.print(pageTable);
        }
    }
    
    /**
     * Creates a popup menu specifically for Coverage MethodTable.
     */
    public void createPopupMenu() {
        // Each call replaces the previous popup menu.
        popupMenu=new MethodTablePopupMenu(this);
    }
    // inner class
    /**
     * Popup menu for MethodTable.
     */
    public static class MethodTablePopupMenu extends JPDefaultTablePopupMenu{
        /**
         * Constructor 
         */
        public MethodTablePopupMenu(MethodTable table){
            super(table);
        }
        /**
         * Adds the specific popup items
         */
        public void addTableSpecificPopupItems(){
            // A separator is added only after existing items, so the menu never starts with one.
            if ( getComponentCount() > 0 ){
                addSeparator();
            }
            // items as declared in the resource file
            addItems(JPResourceManager.getInstance().getPopup(POPUP_MENU_NAME).split(","));
            addMenu("SaveTable");
        }
    }
}
