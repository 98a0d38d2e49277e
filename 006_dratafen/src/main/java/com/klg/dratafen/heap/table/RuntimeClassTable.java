package com.klg.dratafen.heap.table;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.jclass.sreport.JCUnit;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.options.TableExportOptions;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.klg.dratafen.table.JPDefaultTableColumn;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.raldaro.commonui.table.TableSupport;

import java.util.Vector;

import javax.swing.table.TableColumnModel;

/*
 * RuntimeClassTable class definition.
 *
 * The RuntimeClassTable is used to display runtime class information
 * from a profiled application.
 *
 * The popup menu offers saving the table.
 */

public class RuntimeClassTable extends HeapTable {
	
	private String visibleClassesText;
	
	/** selected class */
	private JPClass selectedClass;
	
	/** constant for reading/writing properties*/
	 private static final String RUNTIME_CLASS_TABLE_NAME = "RuntimeClassTable";

    /*
     * Constructor.
     */
    public RuntimeClassTable (RuntimeClassTableModel tableModel) {
        // Column ID 17 is the live-instance count column in RuntimeClassTableModel.
        super(tableModel, RUNTIME_CLASS_TABLE_NAME, true /* use setting */, JPIniFileManager.getInstance().getSuiteIniFile());
        setDefaultSortValues(17,1);
        setRowComparator(tableModel.getRowComparator());
        // Placeholder shown in exports until setVisibleClassesText is called.
        visibleClassesText = "[0/0]";
    }
    
    /**
     * Sets the visible classes text string.
     * @param visibleClassesText The visibleClassesText to set
     */
    public void setVisibleClassesText(String visibleClassesText) {
        this.visibleClassesText = visibleClassesText;
    }
    
    /**
	 * Save the selection state of the table.
	 * save state the class selected
	 */
	public void saveSelectionState() {
		int rowNum = getSelectedRow();
		if (rowNum >= 0){
			int currentRow = TableSupport.getUnsortedRow(this,rowNum );
			// Stores the JPClass itself, so it can be found again after re-sorting or filtering.
			selectedClass = (JPClass)tableModel.getDataObjectAt(currentRow);			
		}else{
			// With no selection, null is stored, and restoreSelectionState then falls back to the
			// first row.
			selectedClass = null;
		}
	}

	/*
	 * Restore the selection state of the table.
	 * 	restore class selection
	 *  if class selection cannot be restored due to a filter selection, than selected first row by default
	 */
	public void restoreSelectionState() {
		if (!selectItem(selectedClass, true)){
			selectRow(0);
		}
	}
    /*
     * Read the settings from the ini file.
     * This method also adds the listeners for dynamic settings to/from the
     * TableModel.
     */
    public void readIni() {
        // readIni and writeIni must be paired. Each readIni registers the model with both option
        // sets, and writeIni removes it again.
        super.readIni(this.getRowCount() > 0);
        JPConsole.instance.getOptions().getDisplayDataOptions().addSettingsListener((HeapTableModel)tableModel);
        JPConsole.instance.getOptions().getHeapDisplayDataOptions().addSettingsListener((HeapTableModel)tableModel);
    }

    /*
     * Write the settings to the ini file.
     * This method also removes the listeners for dynamic settings to/from the
     * TableModel.
     */
    public void writeIni() {
        super.writeIni();
        JPConsole.instance.getOptions().getDisplayDataOptions().removeSettingsListener((HeapTableModel)tableModel);
        JPConsole.instance.getOptions().getHeapDisplayDataOptions().removeSettingsListener((HeapTableModel)tableModel);
    }

    /**
     * Set default column visibility.
     * Cumulative columns are hidden by default.
      */
    protected void setDefaultColumnVisibility(boolean useHardCoded) {
        super.setDefaultColumnVisibility(useHardCoded);

        // IDs 31 and 32 are the cumulative count and cumulative memory columns.
        int columnID = -1;
        TableColumnModel columnModel = getColumnModel();
        for (int col=0; col < columnModel.getColumnCount(); col++){
            columnID = tableModel.getColumnID(col);
            if (columnID == 31 ||
                columnID == 32){
                // The column object is hidden only for hard-coded defaults, but the default
                // visibility is recorded as false in both cases.
                if (useHardCoded){
                    JPDefaultTableColumn column = (JPDefaultTableColumn)columnModel.getColumn(col);
                    column.setVisible(false);
                }
                this.defaultColumnVisibility[col] = false;
            }
        }
    }
    /*
     * Disable the source action on selection change.
     */
    public void doSingleRowSelectionChange(int selectedRow){
        // The shared "source" action is disabled on every selection change; super is not called.
        JPAction a = JPApplication.getActionManager().getAction("source");
        JPApplication.getActionManager().setEnabled(a, false);
    }
    /*
     * The preamble for text export follows.
     * Name of filter, total of visible classes, sort order and memory units.
     */
    public String getTextExportPreamble(){
        JPResourceManager jpres = JPResourceManager.getInstance();

        if(DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE){
             Vector labels = new Vector();
            labels.add(jpres.getLabel("showOnly"));
            labels.add(jpres.getLabel("visibleClasses"));
            labels.add(jpres.getLabel("ReportSortOrder"));
            labels.add(jpres.getLabel("ReportMemoryUnit"));

            // The longest label length is passed with each label so all four values can start at
            // the same column.
            int maxLabelLen = this.getLongestLabelLength(labels);

            StringBuffer text = new StringBuffer(100);
            // Labels are read by index 0..3 and must stay in the order they were added above.
            text.append(this.getLabelAndSpaces(((String)labels.get(0)),maxLabelLen));
            text.append(((RuntimeClassTableModel)tableModel).getFilteredReportValue());
            text.append(TableExportReportGenerator.LINE_SEPARATOR);
            
            text.append(this.getLabelAndSpaces(((String)labels.get(1)),maxLabelLen));
            text.append(visibleClassesText);
            text.append(TableExportReportGenerator.LINE_SEPARATOR);
            
            text.append(this.getLabelAndSpaces(((String)labels.get(2)),maxLabelLen));
            text.append(getSortOrderReportValue());
            text.append(TableExportReportGenerator.LINE_SEPARATOR);
            
            text.append(this.getLabelAndSpaces(((String)labels.get(3)),maxLabelLen));
            text.append(getCurrentMemoryUnitLabel());

            text.append(TableExportReportGenerator.LINE_SEPARATOR);
            return text.toString();
        }
        return null;
    }
    /*
     * The preamble for HTML export follows.
     * Name of filter, total of visible classes, sort order and memory units.
     */
    public String getHTMLExportPreamble(){
        JPResourceManager jpres = JPResourceManager.getInstance();
        if(DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE){
            StringBuffer text = new StringBuffer(255);

            text.append("<table class=\"jplog\">");
            TableExportReportGenerator.addHTMLTableRow(jpres.getLabel("showOnly"), ((RuntimeClassTableModel)tableModel).getFilteredReportValue(), text);
            TableExportReportGenerator.addHTMLTableRow(jpres.getLabel("visibleClasses") ,visibleClassesText , text);
            TableExportReportGenerator.addHTMLTableRow(jpres.getLabel("ReportSortOrder"), getSortOrderReportValue(), text);
            TableExportReportGenerator.addHTMLTableRow(jpres.getLabel("ReportMemoryUnit"), getCurrentMemoryUnitLabel(), text);

            text.append("</table>");
            return text.toString();
        }
        return null;
    }
    /*
     * The preamble for PDF printing follows.
     * This writes out the name of filter, total of visible classes, sort order and memory units.
     */
    public void writePDFPreamble(JCDocument doc, JCFlow flow, Options options){

    	
    	JPResourceManager jpres = JPResourceManager.getInstance();
        if(options.getPrintContentOptions().getDetailLevel() == PrintContentOptions.HIGH_VALUE){
           // Two columns, each 3 inches wide.
           JCPageTable table = new JCPageTable(doc,2, new JCUnit.Measure(JCUnit.INCHES, 3.0), JCTableStyle.STYLE_0);
		   table.setAlignment(JCTextStyle.ALIGNMENT_LEFT);
            int row=0;
            table.printToCell(row, 0, jpres.getLabel("showOnly"));
            table.printToCell(row++,  1, ((RuntimeClassTableModel)tableModel).getFilteredReportValue());
            table.printToCell(row, 0, jpres.getLabel("visibleClasses"));
            table.printToCell(row++,1, visibleClassesText);
            table.printToCell(row, 0,jpres.getLabel("ReportSortOrder"));
            table.printToCell(row++, 1,getSortOrderReportValue());
            table.printToCell(row, 0,jpres.getLabel("ReportMemoryUnit"));
            table.printToCell(row++,1, getCurrentMemoryUnitLabel());
            flow.print(table);

        }
    }
    /*
     * Popup menu construction.
     */
    public void createPopupMenu () {
        this.popupMenu = new RuntimeClassTablePopupMenu(this);
    }
  
    /*
     * RuntimeClassTablePopupMenu subclasses from JPDefaultTablePopupMenu.  It implements the
     * following method:
     *
     * - addTableSpecificPopupItems()
     *
     */
    public static class RuntimeClassTablePopupMenu extends JPDefaultTablePopupMenu {

        public RuntimeClassTablePopupMenu(RuntimeClassTable table) {
            super(table);
        }

        /**
         * Add popup items specific to the runtime class view.
         */
        public void addTableSpecificPopupItems () {
            // The separator is added only when the menu already has items.
            if (this.getComponentCount() > 0)this.addSeparator();
            this.addMenu("SaveTable");
        }

       
    }
}
