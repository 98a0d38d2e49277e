/*
 * Single-row model for the grand totals of a locations table. setFilter pulls the live count and
 * memory totals for a selection and notifies listeners. getValueAt formats them under the same
 * column ids that LocationsTableModel uses.
 */
package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.heap.datasource.HeapDataSource;

/** Data model for table displaying total row of a <code>LocationsTable</code>. */
public class LocationsTableTotalRowModel extends HeapTableModel {
	
	public static final String[] COLUMNS = new String[] {
		"NameColumn",
		"MDMethodCountColumn",    
		"MDMethodMemoryColumn",  	
		"NbrCumulativeInstancesColumn",
		"AmtCumulativeMemoryColumn"
	};
	/**
	 * Looked up once, when the class is initialized.
	 */
	private static final String TOTAL_LINE_NAME = JPResourceManager.getInstance().getLabel("totalLine");
	private long[] totals;
	
	public LocationsTableTotalRowModel(HeapDataSource data) {
		super(COLUMNS,
 			  new int[] {
	  	 		28,
	  	 		4,
	  	 		5,
	  	 		6,
	  	 		7,
	  	 	   },
	  	 	  new int[] {
	  	 		2,
	  	 		4,
	  	 		4,
	  	 		4,
	  	 		4,
	  	 	   },
	  	 	  data);
	  	 // Both totals read as zero until setFilter is first called.
	  	 totals = new long[2];
	}
			
	public void setFilter(MDSession.Selection filter) {
        totals[0] = data.getTotalLiveCount(filter);
        totals[1] = data.getTotalLiveMemory(filter);
        fireTableDataChanged();
	}
	
	public int getRowCount() {
		return 1;
	}
	
	public Object getValueAt(int row, int column) {
		switch (columnIDs[column]) {
			case 4:
				return String.valueOf(JPConsole.formatNumericValue(totals[0]));
			case 5:
				return String.valueOf(MemoryAnalysis.formatMemory(totals[1]));
			// The cumulative columns never carry a total here.
			case 6:
				return "--";
			case 7:
				return "--";
			case 28:
				return TOTAL_LINE_NAME;
		    default:
				return "";
		}
	}
}
