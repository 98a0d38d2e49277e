package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.heap.HMHeapModel;
import com.klg.dratafen.heap.HMHeapNode;
import com.klg.dratafen.heap.HMInstanceDetailView;
import com.klg.dratafen.heap.HeapCurrent;
import com.klg.dratafen.heap.InstanceActionIF;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.options.TableExportOptions;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.klg.dratafen.table.JPCheckBoxRenderer;
import com.klg.dratafen.table.JPDefaultCellRenderer;
import com.klg.dratafen.table.JPDefaultTableColumn;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.raldaro.commonui.table.TableSupport;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/*
 * ReferenceGraphInstanceTable class definition.
 * Table displays the list of heap nodes of a reference graph.
 *
 * The table has popup actions and also double clicks to show details for the selected object.
 */

public class ReferenceGraphInstanceTable extends InstanceTable {
    private HMHeapModel heapModel;
    private HeapCurrent currentState;
    private HMHeapNode currentItem;
    private MDSession.Selection filter;


    /**
     * The model's owner is set only after super() returns, because setValueAt in the model calls
     * back into this table to select a row.
     */
    public ReferenceGraphInstanceTable(ReferenceGraphInstanceTableModel model, HeapCurrent currentState, MDSession.Selection filter){
        super(model, JPConsole.heap.getCurrentSnapshot().getIniFile());
        this.currentState = currentState;
        this.filter = filter;
        ((ReferenceGraphInstanceTableModel)tableModel).setOwner(this);
    }
    /*
     * Set up the cell renderer and set autofit width on visible column.
     */
    protected void setCellRenderer(JPDefaultTableColumn tableColumn){
      
        // Column ID 0 is the visibility column, the only editable one in
        // ReferenceGraphInstanceTableModel, so it alone gets a checkbox renderer and a fixed
        // autofit width of 20.
        if (tableColumn.getColumnID() == 0){
            tableColumn.setCellRenderer(new JPCheckBoxRenderer());
            tableColumn.setAutoFitWidth(20);
        }else{
            tableColumn.setCellRenderer(new JPDefaultCellRenderer());
		}
    }
    /*
     * Save the selection state of the table.
     * When the table data is reloaded the selection can be restored.
     */
    public void saveSelectionState() {
        // Stores the data object rather than the row index, so the selection can be found again
        // after the data is reloaded or re-sorted.
        selectedItem = getSelectedNode();
    }

    /*
     * Restore the selection state of the table.
     * If the previous selection cannot be restored, the first row is selected.
     */
    public void restoreSelectionState() {
        // Falls back to the first row only when the model has rows, so an empty table never gets
        // selectRow(0).
        if (!selectItem(selectedItem, true)){
            if (tableModel.getRowCount() != 0){
                selectRow(0);
            }
        }
    }

    /**
     * 0 means nothing is selected; showSource, enableSource and the popup treat an id of 0 as "no
     * instance".
     */
    public long getSelectedID(){
        HMHeapNode selected = (HMHeapNode)getSelectedNode();
        if (selected == null) return 0L;
        return selected.getInstance();
    }
    
    protected Object getSelectedNode(){
        int selectedRow = getSelectedRow();
        if (selectedRow < 0) return null;
        // The view row is mapped to the model row because the table may be sorted.
        int currentRow = TableSupport.getUnsortedRow(this,selectedRow );
        return tableModel.getDataObjectAt(currentRow);
    }

    public void doSingleRowSelectionChange(int selectedRow){
        //get node from data instead of ID
        int currentRow = TableSupport.getUnsortedRow(this,selectedRow);

        HMHeapNode item = (HMHeapNode)tableModel.getDataObjectAt(currentRow);
        // Reselecting the same node is an identity match, so neither super nor currentState is
        // notified again.
        if (item == currentItem) return; //don't update current state
        // currentItem is updated before super runs, so a nested selection event for the same node
        // stops at the check above.
        currentItem = item;

        
        super.doSingleRowSelectionChange(selectedRow);
        if (currentState != null){
            currentState.setInstance(getSelectedID());
        }
        
    }

    public void showSource(){
        int selectedRow = getSelectedRow();
        // Guards against a selected index that is stale after the model has shrunk.
        if (selectedRow < 0 || selectedRow >= tableModel.getRowCount()) return;

        HeapTableModel model = (HeapTableModel)tableModel;
        long instance = getSelectedID();
        if (instance == 0L) return;
        long clazz = model.getData().getInstanceClassId(instance);
        ProfHeapCommonSourceView.Action.show(model.getData().getJPClass(clazz));
    }

    public boolean enableSource(){
        long instance = getSelectedID();
        if (instance == 0) return false;
        HeapTableModel model = (HeapTableModel)getTableModel();
        return model.getData().instanceHasSource(instance);
    }
	/*
	 * Double-click handling. Instance base table.
	 */
	public boolean processDoubleClickMouseEvent (MouseEvent e, int row) {
		int tableRow = TableSupport.getUnsortedRow(this, row);
		long id = ((HeapTableModel)tableModel).getId(tableRow);
		// A row with id 0, including an out-of-range row, opens no detail view.
		if (id != 0L) {
			HMInstanceDetailView.ShowInstanceDetailViewAction.show(id, InstanceActionIF.INSTANCE_ID, ((HeapTableModel)tableModel).getData(), filter);
			return false;
		}
		return true;
	}


    /**
     * Called from ReferenceGraphInstanceTableModel.releaseReferences; later detail views are
     * opened with a null filter.
     */
    public void releaseReferences(){
        this.filter = null;
    }
    
    public void setHeapModel(HMHeapModel hmModel){
        if (hmModel == null) return;
        // The same model is ignored, so repeated calls do not rebuild the data list.
        if (heapModel == hmModel) return;
        heapModel = hmModel;
        ((ReferenceGraphInstanceTableModel)tableModel).setHeapModel(hmModel);

        // The first row is selected here only when no currentState is attached.
        if (currentState == null){
            selectRow(0);
        }

    }

    public void showInstance(HMHeapNode node){
        selectItem(node, true);
    }
    /*
     * The preamble for text export follows.
     * Sort order is written out to text export.
     */
    public String getTextExportPreamble(){
        // The preamble is written only at detail level HIGH_VALUE; any other level gives null,
        // meaning no preamble.
        if(DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE){
            StringBuffer buf = new StringBuffer(100);
            buf.append(JPResourceManager.getInstance().getLabel("ReportSortOrder"));
            buf.append(getSortOrderReportValue());
            buf.append(TableExportReportGenerator.LINE_SEPARATOR);
            return buf.toString();
        }
        return null;
    }
    /*
     * The preamble for HTML export follows.
     * Sort order is written out to HTML export.
     */
    public String getHTMLExportPreamble(){
        if(DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE){
            StringBuffer buf = new StringBuffer(100);
            buf.append("<table class=\"jplog\">");
            TableExportReportGenerator.addHTMLTableRow(JPResourceManager.getInstance().getLabel("ReportSortOrder"), getSortOrderReportValue(), buf);
            buf.append("</table>");
            return buf.toString();
        }
        return null;
    }
    /*
     * The preamble for PDF printing follows.
     * This writes out the sort order.
     */
    public void writePDFPreamble(JCDocument doc, JCFlow flow, Options options){

        if(options.getPrintContentOptions().getDetailLevel() == PrintContentOptions.HIGH_VALUE){
            JCUnit.Measure col1Width = new JCUnit.Measure(JCUnit.INCHES, 1.0);
            JCUnit.Measure col2Width = new JCUnit.Measure(JCUnit.INCHES, 6.0);
            // Two columns, 1 and 6 inches wide, for label and value.
            JCPageTable table = new JCPageTable(doc,new JCUnit.Measure[]{col1Width,col2Width}, JCTableStyle.STYLE_0);
            table.setAlignment(JCTextStyle.ALIGNMENT_LEFT);
            int row=0;
            table.printToCell(row, 0, JPResourceManager.getInstance().getLabel("ReportSortOrder"));
            // Only one row is written; the post-increment leaves row at 1 without further use.
            table.printToCell(row++,  1, getSortOrderReportValue());
            flow.print(table);
        }
    }
    /*
     * Popup menu construction.
     */
    public void createPopupMenu () {
        this.popupMenu = new ReferenceGraphInstanceTablePopupMenu(this);
    }
    /*
     * ReferenceGraphInstanceTablePopupMenu subclasses from the general
     * JPDefaultTablePopupMenu.  It implements the
     * following methods:
     *
     * - addTableSpecificPopupItems()
     * - actionPerformed(ActionEvent event)
     *
     */
    public class ReferenceGraphInstanceTablePopupMenu extends JPDefaultTablePopupMenu {

        public ReferenceGraphInstanceTablePopupMenu(ReferenceGraphInstanceTable table) {
            super(table);
        }

        /**
         * Add popup items specific to the reference graph instance table.
         */
        public void addTableSpecificPopupItems () {
            List items = new ArrayList(5);
            // The separator is added only when the menu already has items, so the menu never
            // starts with one.
            if (this.getComponentCount() > 0) items.add("-");
            items.add("showInstanceDetailViewAction");
            items.add("allocatedAtSource");
            items.add("source");
            items.add("referenceGraphHome");
            
            addItems((String[])items.toArray(new String[items.size()]));
            this.addMenu("SaveTable");
        }



        public void actionPerformed(ActionEvent e) {

            String command = e.getActionCommand();
            if (command.equals("showInstanceDetailViewAction")) {
                // 0 means no instance is selected, and no detail view is opened.
                long id = ReferenceGraphInstanceTable.this.getSelectedInstanceId();
                if (id == 0)return;
                HMInstanceDetailView.ShowInstanceDetailViewAction.show(id, InstanceActionIF.INSTANCE_ID, ((HeapTableModel)ReferenceGraphInstanceTable.this.tableModel).getData(), ReferenceGraphInstanceTable.this.filter);

            }else{
                super.actionPerformed(e);
            }
        }

    }
}
