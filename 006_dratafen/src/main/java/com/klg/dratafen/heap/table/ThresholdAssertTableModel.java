package com.klg.dratafen.heap.table;

import com.klg.dratafen.heap.ThresholdAssertMsg;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;

/**
 * Data corresponding to threshold asserts that were triggered.
 */
public class ThresholdAssertTableModel extends HeapTableModel
{
	/** so we can format a date */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat();
	
	/**
	 *Constructs the threshold asserted contents with the names passed.
	 */
	public ThresholdAssertTableModel()
	{
		// The ids 31 to 34 are the values getValueAt switches on, in column order.
		super( new String[]{
				"ThresholdTimeColumn",
				"ThresholdClassColumn",
				"ThresholdActualCountColumn",
				"ThresholdCountColumn"},
				 new int[]{
								   31,
								   32,
								   33,
								   34
												},
				 new int[]{
								   2,
								   2,
								   4,
								   4});
		
		showPackageNamesInterest = true;
	}
	
	/**
	 * Add the assert message to the model
	 * 
	 * @param msg the message to add
	 */
	public void addThresholdAssert(ThresholdAssertMsg msg)
	{
		addItemToDataList(msg, true);
	}
	
	/**
	 * clear out all the items
	 */
	public synchronized void clearThresholdAsserts()
	{
		clearDataList();
		// The event is fired after clearing, so the table redraws with no rows.
		fireTableDataChanged();
	}

	/**
	 * Returns the number of threshold asserts that were triggered.
	 */
	public int getRowCount()
	{
		return getDataList().size();
	}
	
	/**
	 * Returns the data associated with a particular threshold assert row and column.
	 */
	public Object getValueAt(int row, int column)
	{
		int colId= columnIDs[column];
		ThresholdAssertMsg data = (ThresholdAssertMsg)getDataObjectAt(row);
		
		switch(colId)
		{
			// time
			case 31:
				/** format a timestamp */
				final StringBuffer dateBuffer = new StringBuffer();
				// A SimpleDateFormat built with no arguments uses the default pattern and locale.
				return dateFormat.format(data.getTime() ,dateBuffer, new FieldPosition(0)).toString();
				
			// class
			case 32:
				String classname = data.getClassName();
				
				// remove method signature if present
				if(classname.endsWith(")"))
				{
					// The signature is cut from the first '(' before the package is stripped, so
					// dots inside it are not used for the cut. For example,
					// "a.B.m(java.lang.String)" becomes "a.B.m".
					int pos = classname.indexOf('(');
					if(pos != -1)
					{
						classname = classname.substring(0, pos);
					}
				}
				
				/* maybe remove the package from the class name */
				if(!showPackageNames)
				{
					// Only the text after the last dot is kept, and a name with no dot is left
					// unchanged.
					int idx = classname.lastIndexOf('.');
					if(idx != -1)
					{
						classname = classname.substring(idx+1);
					}
				}
					
				return classname;
				
			// actual count
			case 33: return Long.toString(data.getCount());
			// threshold count
			case 34: return Long.toString(data.getThreshold());
						
			// Any column id without a case shows as an empty cell.
			default: return "";
		}
	}
}
