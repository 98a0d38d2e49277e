/*
 * Presents heap allocation locations as a sortable table whose rows are methods, classes or
 * packages, depending on the model's organization mode. It also wires row selection, double-click
 * and the popup menu to the drill-down and source actions. Each of these asks the
 * LocationsTableModel for its mode and the selected row's id, then branches: method rows resolve
 * their owning class, class rows use the id directly, and package rows rely on the displayed name.
 * The same model filters feed three report preambles (plain text, PDF and HTML). Each prints the
 * by-name filters, allocated-at filters, deep-trace flag, row count, sort order and memory unit in
 * that fixed order.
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
import com.klg.dratafen.heap.HeapTraceMatcher;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.options.TableExportOptions;
import com.klg.dratafen.profheap.ProfHeapCommonSourceView;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LocationsTable extends HeapTable {
	
	/**
	 * The name of the table, passed to the superclass together with the
	 * current snapshot's ini file.
	 */
	private static final String LOCATIONS_TABLE_NAME = "LocationsViewTable";
	
	/**
	 * Uses the ini file of the snapshot that is current when the table is built. Sorting uses the
	 * row comparator supplied by the model, so it compares the model's data rather than the
	 * rendered cells.
	 */
	public LocationsTable(final LocationsTableModel tableModel) {
		super(tableModel, LOCATIONS_TABLE_NAME, true, JPConsole.heap.getCurrentSnapshot().getIniFile());
		setDefaultSortValues(6, 1);
		setRowComparator(this.tableModel.getRowComparator());
	}

	/**
	 * Keeps the drill-down and both source actions in step with the new selection. A zero id
	 * outside package mode disables all three actions and stops. In package mode a zero id still
	 * leaves drill-down enabled. The source actions are enabled only when a class resolves and has
	 * source: method rows go through the method's owning class id, class rows use the id itself,
	 * and package rows always leave them disabled.
	 */
	public void doSingleRowSelectionChange(int row) {
		super.doSingleRowSelectionChange(row);
		JPActionManager am = JPApplication.getActionManager();
		LocationsTableModel model = (LocationsTableModel) getTableModel();
		long id = getSelectedID();
		int mode = model.getOrgMode();
		JPAction a = am.getAction("showLocationsDrillDownView");
		if (id == 0 && mode != LocationsTableModel.ORG_PACKAGE) {
			a.setEnabled(false);
			am.getAction("source").setEnabled(false);
			am.getAction("profHeapSource").setEnabled(false);
			return;
		} else {
			a.setEnabled(true);
		}
		boolean sourceFlag = false;
		if (mode == LocationsTableModel.ORG_METHOD) {
			final long cid = model.getData().getMethodClassId(id);
			sourceFlag = (cid != 0 && model.getData().classHasSource(cid));
		} else if (mode == LocationsTableModel.ORG_CLASS) {
				sourceFlag = (id != 0 && model.getData().classHasSource(id));
		}
		// Both source actions get the same flag, and each is skipped when the action manager
		// returns no action for its name.
		JPAction action = am.getAction("source");
		if (action != null) {
			am.setEnabled(action, sourceFlag);
		}
		action = am.getAction("profHeapSource");
		if (action != null) {
			am.setEnabled(action, sourceFlag);
		}
	}
	
	// ##################################################################
	//
    // Begin HeapTable methods
    //
    // ##################################################################
	
    /**
     * Returns the first filter string of the trace matcher for the
     * selected row.
     */
	public String getAllocatedAtString() {
		return getDrillDownTraceMatcher().getFilterString(0);
	}
    
    /**
     * Returns the trace matcher for the allocation stack of the selected row.
     */
    public HeapTraceMatcher getDrillDownTraceMatcher() {
    	int selectedRow = super.getSelectedRow();
    	int mode = ((LocationsTableModel) getTableModel()).getOrgMode();
    	if (mode == LocationsTableModel.ORG_METHOD) {
			long id = getSelectedID();
			String method = ((LocationsTableModel) getTableModel()).getData().getFullMethodName(id, false);
			// Splits the full method name at its last dot into a class pattern and a method name.
			// For example, java.util.HashMap.put gives class java.util.HashMap and method put. A
			// name with no dot is matched against any class through .*.
			int index = method.lastIndexOf('.');
			if (index == -1) {
				return new HeapTraceMatcher(".*", method, true);
			}
			return new HeapTraceMatcher(method.substring(0, index), method.substring(index + 1), true);
		} else 	if (mode == LocationsTableModel.ORG_CLASS) {
		    final LocationsTableModel tableModel = (LocationsTableModel) getTableModel();
		    long id = getSelectedID();
			String className = tableModel.getData().getFullClassName(id);
			// Class rows match every method of the class through the * method pattern.
			return new HeapTraceMatcher(className, "*", true);
		}
    	// Package mode appends .* to the name shown in column 0, so that classes under the package
    	// match. For example, java.util becomes java.util.*.
    	String value = (String) getValueAt(selectedRow, 0);
    	return new HeapTraceMatcher(value + ".*", "*", true);
    }
    
	/**
	 * Gives the same answer as the source flag computed on selection change. It returns false for
	 * a zero id, for package mode, or when a method's class id is zero; otherwise it returns
	 * whether the resolved class has source.
	 */
	public boolean enableSource() {
    	final HeapTableModel model = (HeapTableModel) getTableModel();
    	long id = getSelectedID();
		if (id == 0) {
			return false;
		}
		int mode = ((LocationsTableModel) getTableModel()).getOrgMode();
		if (mode == LocationsTableModel.ORG_METHOD) {
			long cid = model.getData().getMethodClassId(id);
			if (cid != 0) {
				return model.getData().classHasSource(cid);
			}
		} else if (mode == LocationsTableModel.ORG_CLASS) {
			return model.getData().classHasSource(id);
		}
		return false;
	}

	/**
	 * Does nothing unless the selected row lies within the model's rows. Method rows need a
	 * nonzero owning class id to build the class handle and then the method handle. Class rows
	 * skip a zero id, and package rows open nothing.
	 */
	public void showSource() {
		int selectedRow = getSelectedRow();
		if (selectedRow < 0 || selectedRow >= tableModel.getRowCount()) {
			return;
		}
		LocationsTableModel model = (LocationsTableModel) tableModel;
		long id = 0;
		int mode = model.getOrgMode();
		final HeapDataSource data = model.getData();
		if (mode == LocationsTableModel.ORG_METHOD) {
			id = getSelectedID();
			long cid = data.getMethodClassId(id);
			if (cid != 0) {
				ProfHeapCommonSourceView.Action.show(data.getJPMethod(data.getJPClass(cid), id));
			}
		} else if (mode == LocationsTableModel.ORG_CLASS) {
			id = getSelectedID();
			if (id == 0) {
				return;
			}
			ProfHeapCommonSourceView.Action.show(data.getJPClass(id));
		}
	}
	
	/**
	 * Returns true without acting for a row outside the model's rows. Otherwise it fires the same
	 * drill-down action the popup menu lists and returns false.
	 */
	public boolean processDoubleClickMouseEvent(MouseEvent e, int row) {
		if (row < 0 || row >= tableModel.getRowCount()) {
			return true;
		}
		if (row < 0 || row >= tableModel.getRowCount()) {
			return true;
		}
		DrataFen.getActionManager().invokeAction("showLocationsDrillDownView");
		return false;
	}
	
	// ##################################################################
	//
    // Begin Report Export Methods
    //
    // ##################################################################
	
	
	public String getTextExportPreamble() {
		// Builds an aligned plain-text header only at the high detail level of the table export
		// options, and returns null otherwise. All labels are measured first, so that every value
		// starts in one column after the widest label.
		final JPResourceManager rmgr = JPResourceManager.getInstance();
		if (DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE) {
			// The lines below fetch these labels by index, so their order matters: 0 name filters,
			// 1 allocation filters, 2 deep traces, 3 mode and row count, 4 sort order, 5 memory
			// unit.
			final Vector labels = new Vector();
			labels.add(rmgr.getLabel("showOnly"));
			labels.add(rmgr.getLabel("showOnlyAllocated"));
			labels.add(rmgr.getString("useDeepTraces")+':');
			labels.add(getModeLabel());
			labels.add(rmgr.getLabel("ReportSortOrder"));
			labels.add(rmgr.getLabel("ReportMemoryUnit"));
			final int width = getLongestLabelLength(labels);
			final StringBuffer returnValue = new StringBuffer(255);
			
			// Print the by name filters
			final String[] classFilters = ((LocationsTableModel) getTableModel()).getByNameFilters();
			// Index 0 is read unconditionally, so at least one filter string is expected. Each
			// later filter goes on its own line behind a blank label padded to the same width. For
			// example, filters java.* and com.* print com.* directly under java.*.
			returnValue.append(getLabelAndSpaces((String) labels.get(0), width));
			returnValue.append(classFilters[0]);
			returnValue.append(TableExportReportGenerator.LINE_SEPARATOR);
			for (int i=1; i<classFilters.length; ++i) {
				returnValue.append(getLabelAndSpaces(" ", width));
				returnValue.append(classFilters[i]);
				returnValue.append(TableExportReportGenerator.LINE_SEPARATOR);
			}
			
			// print the allocated at filters
			final String[] allocFilters = ((LocationsTableModel) getTableModel()).getByAllocationFilters();

			returnValue.append(getLabelAndSpaces((String) labels.get(1), width));
			returnValue.append(allocFilters[0]);
			returnValue.append(TableExportReportGenerator.LINE_SEPARATOR);
			for (int i=1; i<allocFilters.length; ++i) {
				returnValue.append(getLabelAndSpaces(" ", width));
				returnValue.append(allocFilters[i]);
				returnValue.append(TableExportReportGenerator.LINE_SEPARATOR);
			}
			
			// print the trace filter
			returnValue.append(getLabelAndSpaces((String) labels.get(2), width));
			returnValue.append(((LocationsTableModel) getTableModel()).useEntireTrace());
			returnValue.append(TableExportReportGenerator.LINE_SEPARATOR);

			
			// print the number of rows
	        int rows = tableModel.getRowCount();
			// The mode label heads the number of rows currently in the model.
			returnValue.append(getLabelAndSpaces((String) labels.get(3), width));
	        returnValue.append(Integer.toString(rows));
			returnValue.append(TableExportReportGenerator.LINE_SEPARATOR);
			
			// print the sort order
			returnValue.append(getLabelAndSpaces((String) labels.get(4), width));
			returnValue.append(getSortOrderReportValue());
			returnValue.append(TableExportReportGenerator.LINE_SEPARATOR);
			
			// print the memory units
			returnValue.append(getLabelAndSpaces((String) labels.get(5), width));
			returnValue.append(getCurrentMemoryUnitLabel());
			returnValue.append(TableExportReportGenerator.LINE_SEPARATOR);
			
			return returnValue.toString();
		}
		return null;
	}

	/**
	 * Unlike the text and HTML preambles, this one is gated by the print content options passed
	 * in. Below the high detail level nothing is written. The two-column table is printed into the
	 * flow only after every row is filled.
	 */
	public void writePDFPreamble(JCDocument doc, JCFlow flow, Options options) {
		final JPResourceManager rmgr = JPResourceManager.getInstance();	
		if (options.getPrintContentOptions().getDetailLevel() == PrintContentOptions.HIGH_VALUE) {
			final JCPageTable table = new JCPageTable(doc, 2, new JCUnit.Measure(JCUnit.INCHES, 3.0), JCTableStyle.STYLE_0);
			table.setAlignment(JCTextStyle.ALIGNMENT_LEFT);
			final String[] classFilters = ((LocationsTableModel) getTableModel()).getByNameFilters();
			table.printToCell(1, 0, rmgr.getLabel("showOnly"));
			table.printToCell(1, 1, classFilters[0]);
			// row tracks the next free table row, and filling starts at row 1. For example, three
			// name filters occupy rows 1 to 3 and leave row at 4 for the first allocation filter.
			int row = 2;
			for (int i=1; i<classFilters.length; ++i, row++) {
				table.printToCell(row, 0, "");
				table.printToCell(row, 1, classFilters[i]);
			}


			final String[] allocFilters = ((LocationsTableModel) getTableModel()).getByAllocationFilters();
			table.printToCell(row, 0, rmgr.getLabel("showOnlyAllocated"));
			table.printToCell(row, 1, allocFilters[0]);
			row++;
			for (int i=1; i<allocFilters.length; ++i, row++) {
				table.printToCell(row, 0, "");
				table.printToCell(row, 1, allocFilters[i]);
			}


			// print the trace filter
			table.printToCell(row, 0, rmgr.getString("useDeepTraces")+':');
			table.printToCell(row, 1, Boolean.toString(((LocationsTableModel) getTableModel()).useEntireTrace()));
			row++;

			// print the number of rows
	        final int rows = tableModel.getRowCount();
			
			table.printToCell(row, 0, getModeLabel());
	        table.printToCell(row, 1, Integer.toString(rows));
			row++;

			// print the sort order
			table.printToCell(row, 0, rmgr.getLabel("ReportSortOrder"));
			table.printToCell(row, 1, getSortOrderReportValue());
			row++;
			
			// print the memory units
			table.printToCell(row, 0, rmgr.getLabel("ReportMemoryUnit"));
			// The memory unit fills the last row, so row is not advanced after it.
			table.printToCell(row, 1, getCurrentMemoryUnitLabel());
			
			flow.print(table);
		}
	}

	public String getHTMLExportPreamble() {
		// Uses the same gating and row order as the text preamble, but each label and value
		// becomes an HTML table row, and continuation filter rows get an empty label. Returns null
		// below the high detail level.
		final JPResourceManager rmgr = JPResourceManager.getInstance();
		if (DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE) {
			final StringBuffer returnValue = new StringBuffer(255);
			returnValue.append("<table class=\"jplog\">");
			
			final String[] classFilters = ((LocationsTableModel) getTableModel()).getByNameFilters();
			TableExportReportGenerator.addHTMLTableRow(rmgr.getLabel("showOnly"), classFilters[0], returnValue);
			for (int i=1; i<classFilters.length; ++i) {
				TableExportReportGenerator.addHTMLTableRow("", classFilters[i], returnValue);
			}
			
			final String[] allocFilters = ((LocationsTableModel) getTableModel()).getByAllocationFilters();
			
			TableExportReportGenerator.addHTMLTableRow(rmgr.getLabel("showOnlyAllocated"), allocFilters[0], returnValue);
			for (int i=1; i<allocFilters.length; ++i) {
				TableExportReportGenerator.addHTMLTableRow("", allocFilters[i], returnValue);
			}
			
			// print the trace filter
			TableExportReportGenerator.addHTMLTableRow(rmgr.getString("useDeepTraces")+':', Boolean.toString(((LocationsTableModel) getTableModel()).useEntireTrace()), returnValue);
			

			// print the number of rows
	        int rows = tableModel.getRowCount();
			TableExportReportGenerator.addHTMLTableRow(getModeLabel(), Integer.toString(rows), returnValue);
	        
	        // print the sort order
			TableExportReportGenerator.addHTMLTableRow(rmgr.getLabel("ReportSortOrder"), getSortOrderReportValue(), returnValue);

			// print the memory units
			TableExportReportGenerator.addHTMLTableRow(rmgr.getLabel("ReportMemoryUnit"), getCurrentMemoryUnitLabel(), returnValue);
			returnValue.append("</table>");
			
			return returnValue.toString();
		}
		return null;
	}

	/**
	 * Any mode other than package or class, including ORG_METHOD, falls back to the methods key.
	 * The chosen label is joined to the locations description with " / ".
	 */
	private String getModeLabel() {
		final JPResourceManager rmgr = JPResourceManager.getInstance();
		String key;
		int mode = ((LocationsTableModel) tableModel).getOrgMode();
		if (mode == LocationsTableModel.ORG_PACKAGE) {
			key = "exportPackages";
		} else if (mode == LocationsTableModel.ORG_CLASS) {
			key = "exportClasses";
		} else {
			key = "exportMethods";
		}
		return rmgr.getLabel(key) + " / " + rmgr.getLabel("locationsDesc"); 
	}

	// ##################################################################
	//
	// Table Popup Menu
	//
	// ##################################################################


	public void createPopupMenu() {
		popupMenu = new LocationsTablePopupMenu(this);
	}


	/**
	 * Adds the drill-down, allocated-at filter and source actions, then a SaveTable submenu, after
	 * any items the base menu already holds.
	 */
	public static class LocationsTablePopupMenu extends JPDefaultTablePopupMenu {
		public LocationsTablePopupMenu(LocationsTable table) {
			super(table);
		}



		public void addTableSpecificPopupItems() {
			List l = new ArrayList(5);
	        // The "-" entry is added only when the menu already has components, so it never leads
	        // an otherwise empty menu.
	        if (super.getComponentCount() > 0) {
				l.add("-");
			}
			l.add("showLocationsDrillDownView");
			l.add("locationsSetAllocatedAtFilter");
			l.add("profHeapSource");
			addItems((String[]) l.toArray(new String[l.size()]));
			addMenu("SaveTable");
		}
		
	}
	



}
