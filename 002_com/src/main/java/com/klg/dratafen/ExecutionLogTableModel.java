/*
 * Table model with a setting column and a value column, where each row's data object is a Vector
 * holding the column strings.
 */
package com.klg.dratafen;

import com.klg.dratafen.table.JPDefaultTableModel;

import java.util.Vector;

public class ExecutionLogTableModel extends JPDefaultTableModel {
	

	public static final String[] COLUMNS 
	= new String[] {
			"SettingColumn",
			"SettingValueColumn"
	};
  public ExecutionLogTableModel() {
    super(COLUMNS,
    		new int[] {
    			53,
    			54,
    		},
			new int[] {
    			2,
    			2,
    		});
  }

  public Object getValueAt(int row, int column) {
	  // Column 0 reads the row vector's first element and column 1 its second; each must be a
	  // String to pass the cast.
	  return (String)((Vector)this.getDataObjectAt(row)).get(column);
  }

}
