/*
 * Supplies the rows of the locations table from a filter selection and an organization mode, which
 * are set together through setLocationsData. That call reloads the row ids and the live count and
 * memory totals from the HeapDataSource. Cells are not cached: getValueAt and the row comparator
 * query the data source per row id and column id on every call. The totals act as denominators for
 * the optional percentages. The two cumulative columns show -- unless the filter's trace matcher
 * uses the entire trace.
 */
package com.klg.dratafen.heap.table;

import com.dratafen.datasource.session.md.MDSession;
import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.heap.HeapClassNameMatcher;
import com.klg.dratafen.heap.HeapTraceMatcher;
import com.klg.dratafen.heap.MemoryAnalysis;
import com.klg.dratafen.heap.datasource.HeapDataSource;

import java.util.List;

/** Data model for LocationsTable. */
public class LocationsTableModel extends HeapTableModel {

	// ##################################################################
	//
	// Static Fields
	//
	// ##################################################################
	
	public static final int ORG_METHOD = 1;
	public static final int ORG_CLASS = 2;
	public static final int ORG_PACKAGE = 3;
	
	/**
	 * Resource keys in display order. The constructor pairs them by position with column ids 28,
	 * 4, 5, 6 and 7, which are the ids that getValueAt and the comparator switch on.
	 */
	public static final String[] COLUMNS = new String[] {
		"NameColumn",
		"MDMethodCountColumn",
		"MDMethodMemoryColumn",
		"NbrCumulativeInstancesColumn",
		"AmtCumulativeMemoryColumn"
	};
	
	// ##################################################################
	//
	// Instance fields
	//
	// ##################################################################

	protected long[] dataTotals;
	/**
	 * Stays null until setLocationsData runs; getByNameFilters, getByAllocationFilters and
	 * useEntireTrace all dereference it.
	 */
	protected MDSession.Selection filter;
	protected List tableData;
	protected int orgMode;    
    /**
     * Monitor shared by setLocationsData and getOrgMode, so getOrgMode waits until an update in
     * progress, including its reload, has finished. getValueAt and the comparator read the fields
     * without taking it.
     */
    private Boolean lock = new Boolean(true);
    
    // ##################################################################
	//
	// Constructor and Data Methods
	//
	// ##################################################################
	
    public LocationsTableModel(HeapDataSource data) {
    	// Starts in method mode, with the filter still null until setLocationsData is called.
    	super(COLUMNS,
    			new int[] {
    				28,
    				4,
    				5,
    				6,
    				7
    	    	},
    			new int[] {
    				2,
    			    4,
    			    4,
    			    4,
    			    4
    		    },
    			data);
    	orgMode = ORG_METHOD;
    	showPackageNamesInterest = true;
    	memoryUnitInterest = true;
    	this.rowComparator = new LocationsTableRowComparator(1);
    }
    
    public MDSession.Selection getFilter() {
    	return filter;
    }
    
	public String[] getByNameFilters() {
		// Returns one string per pattern in the class matcher, in matcher order; an empty matcher
		// yields an empty array.
		final String[] returnValue = new String[filter.getClassMatcher().size()];
		for (int i=0; i<returnValue.length; ++i) {
			returnValue[i] = ((HeapClassNameMatcher) filter.getClassMatcher()).getFilterString(i);
		}
		return returnValue;
	}

	public String[] getByAllocationFilters() {
		final String[] returnValue = new String[filter.getTraceMatcher().size()];
		for (int i=0; i<returnValue.length; ++i) {
			returnValue[i] = ((HeapTraceMatcher) filter.getTraceMatcher()).getFilterString(i);
		}
		return returnValue;
	}

	public boolean useEntireTrace() {
		// Decides whether the cumulative columns show values or --.
		return filter.getTraceMatcher().useEntireTrace();
	}

    /**
     * Sets the filter and organization mode used when generating the
     * locations table data, and refreshes the view.
     * 
     * @param    filter MDSession.Selection controlling what displays on the table.
     * @param    orgMode int indicating what the user wants to organize the data on.
     * @see      #ORG_METHOD
     * @see      #ORG_CLASS
     * @see      #ORG_PACKAGE               
     */
    public void setLocationsData(MDSession.Selection filter, int orgMode) {
    	// updateView runs while the lock is held, so the new mode is visible through getOrgMode
    	// only once ids and totals are reloaded.
    	synchronized (lock) {
    		this.filter = filter;
	    	this.orgMode = orgMode;
	    	updateView();
    	}
    }

	/**
	 * Returns the current organization mode.
	 * 
	 * @return   int
     * @see      #ORG_METHOD
     * @see      #ORG_CLASS
     * @see      #ORG_PACKAGE               
     */
    public int getOrgMode () {
    	synchronized (lock) {
    		return orgMode;
    	}
    }

	/**
	 * The finally block restores the cursor even if the data source throws. Row ids come from
	 * getMethodIds whatever the organization mode, and both totals are fetched into a fresh array
	 * after setIds has installed the rows.
	 */
	protected void updateView () {
		try {
			DrataFen.app.setWaitCursor(true);
			final long[] ids = data.getMethodIds(filter);
	        dataTotals = new long[2];
	        setIds(ids);

	        dataTotals[0] = data.getTotalLiveCount(filter);
	        dataTotals[1] = data.getTotalLiveMemory(filter);
		} finally {
			DrataFen.app.setWaitCursor(false);
		}
	}


	// ##################################################################
	//
	// Implementation of JCTableModel
	//
	// ##################################################################
	
    public Object getValueAt (int row, int col) {
        long value    = 0;
        long memory   = 0;
        long id = getId(row);
        // columnIDs maps the column index to its id, so each case is keyed by id rather than
        // position.
        switch (columnIDs[col]) {
    		case 4: // number of instances
    			value = data.getCount(id, filter);
    			String returnValue = JPConsole.formatNumericValue(value);
    			// The percentage is skipped while the live count total is zero, which also avoids
    			// dividing by zero. For example, 250 of 1000 instances passes 0.25 to numeric, and
    			// the padded result follows the count.
    			if (showPercentages && dataTotals[0] > 0) {
    				String percent = numeric.format(((float) value) / dataTotals[0]);
    				StringBuffer buffer = new StringBuffer(9);
    				buffer.append(returnValue);
    				buffer.append(JPUtil.pad(" (" + percent + ")", 9));
    				returnValue = buffer.toString();
    			}
    			return returnValue;
    		case 6: // cumulative count
    			// Without whole-trace matching the cumulative count is replaced by --; the
    			// cumulative memory case below does the same.
    			if (!useEntireTrace()) {
    				return "--";
    			}
    			value = data.getCumulativeCount(id, filter);
		        return JPConsole.formatNumericValue(value);
    		case 5: // memory allocated
    			memory = data.getMemory(id, filter);
    			String returnValue2 = MemoryAnalysis.formatMemory(memory); 
    			if (showPercentages && dataTotals[1] > 0) {
    				String percent = numeric.format(((double) memory) / ((double) dataTotals[1]));
    				StringBuffer buffer = new StringBuffer(9);
    				buffer.append(returnValue2);
    				buffer.append(JPUtil.pad(" (" + percent + ")", 9));
    				returnValue2 = buffer.toString();
    			}
    			return returnValue2;
    		case 7: // cumulative memory
    			if (!useEntireTrace()) {
    				return "--";
    			}
    			return MemoryAnalysis.formatMemory(data.getCumulativeMemory(id, filter));
    		// Method and class names follow showPackageNames, while package rows always show the
    		// package name.
    		case 28: // name
    			if (orgMode == ORG_METHOD) {
    				if (showPackageNames) {
    					return data.getFullMethodName(id, true);
    				} else {
    					return data.getMethodName(id, true);
    				}
    			} else if (orgMode == ORG_CLASS) {
    				if (showPackageNames) {
    					return data.getFullClassName(id);
    				} else {
    					return data.getClassName(id);
    				}
    			} else {
    				return data.getPackageName(id);
    			}
    		default:
    			return "";
        }
    }

	/**
	 * Sorts on the first key column using raw data-source values, so formatted memory or
	 * percentage text never decides the order. Numeric columns use an explicit three-way
	 * comparison of longs rather than a subtraction narrowed to int. Cumulative columns sort by
	 * their values even while shown as --. Names compare as strings with String.compareTo, and
	 * every result is multiplied by order.
	 */
	class LocationsTableRowComparator extends DefaultRowComparator {

		public LocationsTableRowComparator(int type) {
			super(type);
		}

		public int compare(JCComparableRow o1, JCComparableRow o2) {
			int result = 0;
			int row1 = o1.getRowIndex();
			int row2 = o2.getRowIndex();
			long value1 = 0;
			long value2 = 0;
			long id1 = getId(row1);
			long id2 = getId(row2);
			switch (getColumnID(keyColumns[0])) {
				case 4: // number of instances
					value1 = data.getCount(id1, filter);
					value2 = data.getCount(id2, filter);
					result = value1 > value2 ? 1 : value1 < value2 ? -1 : 0;
					break;
				case 6: // cumulative count
	    			value1 = data.getCumulativeCount(id1, filter);
	    			value2 = data.getCumulativeCount(id2, filter);
					result = value1 > value2 ? 1 : value1 < value2 ? -1 : 0;
	    			break;
				case 5: // memory allocated
	    			value1 = data.getMemory(id1, filter);
	    			value2 = data.getMemory(id2, filter);
					result = value1 > value2 ? 1 : value1 < value2 ? -1 : 0;
	    			break;
	    		case 7: // cumulative memory
	    			value1 = data.getCumulativeMemory(id1, filter);
	    			value2 = data.getCumulativeMemory(id2, filter);
					result = value1 > value2 ? 1 : value1 < value2 ? -1 : 0;
					break;
	    		case 28: // name
	    			String name1 = (String) o1.getValueAt(keyColumns[0]);
	    			String name2 = (String) o2.getValueAt(keyColumns[0]);
					result = name1.compareTo(name2);
					break;
				default:
					result = 0;
			}
			return order * result;
		}

	}
}
