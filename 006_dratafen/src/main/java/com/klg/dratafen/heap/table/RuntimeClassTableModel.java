package com.klg.dratafen.heap.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.jclass.util.swing.JCComparableRow;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.heap.MemoryAnalysis;

import javax.swing.SwingConstants;

/**
 * RuntimeClassTableModel class definition.
 *
 * This model subclasses from HeapTableModel.
 *
 * The runtime class table model holds a list of JPClass objects.
 */
public class RuntimeClassTableModel extends HeapTableModel {
	
	/** total class */
	private JPClass totalClass;

    /**
     * Columns that are available for display in the table.
     */

    protected static final String[] columns =       {"PackageColumn", "ClassColumn", "NbrLiveInstancesColumn",
                                            "NbrCumulativeInstancesColumn","AmtLiveMemoryColumn","AmtCumulativeMemoryColumn"};
   /*
	* Public Constructor.
	*/
    public RuntimeClassTableModel () {

        // Parallel arrays of name, column ID and alignment; IDs 31 and 32 are the cumulative
        // columns RuntimeClassTable hides by default.
        super (columns,
               new int[]{2, 23, 17, 31, 19, 32},
               new int[]{(SwingConstants.RIGHT),(SwingConstants.LEFT),(SwingConstants.RIGHT),(SwingConstants.RIGHT),(SwingConstants.RIGHT),(SwingConstants.RIGHT)});

        rowComparator = new RuntimeClassTableRowComparator(1);

        //set which columns should be updatable when settings are changed dynamically, if a preferences changed affects
        //the display, then the table should use the following flags to detect which columns should be updated
        this.showPercentagesInterest = true;
        this.memoryUnitInterest = true;
    }
    /*
     * Get total number of classes.
     */
    public int getNumTotalClasses(){
        // Counts getCompleteDataList, whereas getRowCount counts getDataList.
        return this.getCompleteDataList().size();
    }
    
    /**
	 * Sets the total class.
	 * @param totalClass the totalClass to set
	 */
	public void setTotalClass(JPClass totalClass) {
		this.totalClass = totalClass;
	}

    /**
	 * Determine if input data should be filtered out.  TRUE means to show the
	 * data object.
	 * Overrides base implementation so that the total class is always shown
	 * @param dataObject data objects
	 * @return boolean TRUE = show the data object
	 */
	public boolean isFilteredData(Object dataObject) {
		// With no filter, every object passes, null included.
		if (filter == null) return true;
		
		//don't display null 
	    if (dataObject == null) return false;
	    
	    
	    //always display the total class
	    if (totalClass != null && ((JPClass)dataObject) == totalClass) return true;
	    
	    // The total class passes every filter through the identity check above; every other class
	    // is matched by its name.
	    return filter.matches(((JPClass)dataObject).getName()); 
	}
	
	/**
	 * Get number of rows.
	 * @return int number of rows represented by the data
	 */
	public int getRowCount(){
	    return this.getDataList().size();
	}


    /*
     * Return the string value of a column at a row.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
		int columnID = columnIDs[columnIndex];

		JPClass cls = (JPClass)(getDataObjectAt(rowIndex));
		String nbr = "";

		switch (columnID) {
			case   23:
                  return cls.getShortName();
			case   2:
                  return cls.getPackage();
			case   17:
                  	nbr = String.valueOf(JPConsole.formatNumericValue(cls.getNumInstances()));
                	// A percentage is appended only when enabled and the total is non-zero, which
                	// avoids dividing by zero. Example: 25 of 200 instances gives 0.125, formatted
                	// by numeric and padded to 9 characters.
                	if (showPercentages && totalClass.getNumInstances() != 0){
    		            float percent = cls.getNumInstances() / (float) totalClass.getNumInstances();
    		            String s = numeric.format(percent);
    		            return nbr + JPUtil.pad(" (" + s + ")", 9 );
    		        }else{
    		            return nbr;
    		        }
			case   19:
                  	long mem = cls.getTotalMemory();
                    nbr = String.valueOf(MemoryAnalysis.formatMemory(mem));
                	if (showPercentages && totalClass.getTotalMemory() != 0){
    		            // Memory is divided as double; the count columns use float.
    		            double percent = 1.0*mem / (double) totalClass.getTotalMemory();
    		            String s = numeric.format(percent);
    		            return nbr + JPUtil.pad(" (" +s+ ")", 9 );
    		        }else{
    		            return nbr;
    		        }

            case   31:
                  	nbr = String.valueOf(JPConsole.formatNumericValue(cls.getCumulativeCount()));
                	if (showPercentages && totalClass.getCumulativeCount() != 0){
    		            float percent = cls.getCumulativeCount() / (float) totalClass.getCumulativeCount();
    		            String s = numeric.format(percent);
    		            return nbr + JPUtil.pad(" (" + s + ")", 9 );
    		        }else{
    		            return nbr;
    		        }
			case   32:
                  	nbr = String.valueOf(MemoryAnalysis.formatMemory(cls.getCumulativeMemory()));
                	if (showPercentages && totalClass.getCumulativeMemory() != 0){
    		            float percent = cls.getCumulativeMemory() / (float) totalClass.getCumulativeMemory();
    		            String s = numeric.format(percent);
    		            return nbr + JPUtil.pad(" (" + s + ")", 9 );
    		        }else{
    		            return nbr;
    		        }
		}
		// Column IDs not handled above show an empty string.
		return "";
	}




	class RuntimeClassTableRowComparator extends DefaultRowComparator {
		public RuntimeClassTableRowComparator(int which) {
			super(which);
		}

		public int compare(JCComparableRow cdata1, JCComparableRow cdata2) {

			int row1num = cdata1.getRowIndex();
			int row2num = cdata2.getRowIndex();
			JPClass data1 = (JPClass)getDataObjectAt(row1num);
			JPClass data2 = (JPClass)getDataObjectAt(row2num);
			// Only the first key column decides the order.
			int id = getColumnID((keyColumns[0]));

			//Figure out which column to compare to
			long result = 0;
			switch (id) {
				case 2:
					// The package column sorts by package plus short name, so ties within a
					// package are broken by class name.
					result = (data1.getPackage() + "." + data1.getShortName()).
						compareTo(data2.getPackage() + "." + data2.getShortName());
					break;
				case 16:
				// ID 16 sorts the same way as the class column, by short name.
				case 23:
					result = (data1.getShortName()).compareTo(data2.getShortName());
					break;
				case 17:
					result = data1.getNumInstances() - data2.getNumInstances();
					break;
				case 19:
					result = data1.getTotalMemory() - data2.getTotalMemory();
					break;
				case 31:
					result = data1.getCumulativeCount() - data2.getCumulativeCount();
					break;
				case 32:
					result = data1.getCumulativeMemory() - data2.getCumulativeMemory();
					break;
				// Unknown column IDs compare as equal.
				default:
					break;
			}

		// The long difference is reduced to its sign because compare returns int. Casting a
		// difference such as 3,000,000,000 straight to int would overflow and could flip the sign.
		if (result > 0) { return 1; } else
			if (result < 0) { return -1; }

			return 0;
		}
	}



}
