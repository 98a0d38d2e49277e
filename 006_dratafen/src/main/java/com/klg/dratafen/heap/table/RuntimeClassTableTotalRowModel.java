package com.klg.dratafen.heap.table;

import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.heap.MemoryAnalysis;

import java.util.Vector;

import javax.swing.SwingConstants;

/**
 * Model to display total row for Runtime Class.
 */
public class RuntimeClassTableTotalRowModel extends HeapTableModel {

	/** our total object */
	private JPClass					totalClass;

	/** number of rows, which is always 1 */
	private int						rowCount			= 0;

	/** the columns for this object */
	protected static final String[]	columns				= new String[] { "PackageColumn", "ClassColumn",
			"NbrLiveInstancesColumn", "NbrCumulativeInstancesColumn", "AmtLiveMemoryColumn",
			"AmtCumulativeMemoryColumn"						};

	public RuntimeClassTableTotalRowModel() {
		// The second array gives each column, in order, the id that getValueAt switches on, so a
		// new column needs a matching case there.
		super(columns, new int[] { 2, 23, 17, 31, 19, 32 }, new int[] { SwingConstants.RIGHT, SwingConstants.LEFT,
				SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.RIGHT });
	}

	/**
	 * assign the object we are modelling
	 * 
	 * @param oneClass
	 *            the total class to model
	 */
	public void setTotalClass(JPClass oneClass) {
		totalClass = oneClass;
		Vector data = new Vector();
		data.add(oneClass);
		setDataList(data);
		// The row count stays 0 until a total class is set, so no row is shown and getValueAt
		// never reads a null totalClass.
		rowCount = 1;
	}

	/**
	 * get the row count, which will always be 1
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * get the data for a cell of the total row
	 * 
	 * @param row
	 *            row to display
	 * @param column
	 *            column to display
	 * @return String data to display in table
	 */
	public Object getValueAt(int row, int column) {
		// The row index is ignored because the model only ever holds the one total class.
		switch (columnIDs[column]) {
		// class name
		case 23:
			return totalClass.getShortName();

		// live instances
		case 17:
			return String.valueOf(JPConsole.formatNumericValue(totalClass.getNumInstances()));
			
			// live memory
			case 19: return String.valueOf(MemoryAnalysis.formatMemory(totalClass.getTotalMemory()));
			// package
			case 2: return totalClass.getPackage();
			// cumulative instances
			case 31: return String.valueOf(JPConsole.formatNumericValue(totalClass.getCumulativeCount()));
			// cumulative memory
			case 32: return String.valueOf(MemoryAnalysis.formatMemory(totalClass.getCumulativeMemory()));
		}

		// Any column id without a case shows as an empty cell.
		return "";
	}
}
