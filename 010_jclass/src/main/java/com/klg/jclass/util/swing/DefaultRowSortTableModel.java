package com.klg.jclass.util.swing;

import com.klg.jclass.util.JCIntComparator;
import com.klg.jclass.util.JCMappingSort;
import com.klg.jclass.util.swing.resources.LocaleBundle;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
* The default implementation of the JCRowSortModel interface which
* is able to sort the data displayed by a TableModel. 
*
* Any TableModel class may be used to sort, whether or not the 
* TableModel also implements JCComparableRow.
*
*
* DefaultRowSortTableModel
*/
public class DefaultRowSortTableModel extends AbstractTableModel implements JCRowSortModel, TableModelListener {
 /**
  * An sort order modifier to indicate an ascending order sort.
  * @see #setSortOrder
  * @see #getSortOrder
  */
 public static final int FORWARD     = 1;
 
 /**
  * An sort order modifier to indicate an descending order sort.
  * @see #setSortOrder
  * @see #getSortOrder
  */
 public static final int REVERSE     = -1;
 
 protected int order = FORWARD;

  protected TableModel tableModel = null;

  protected int sortColumn = -1;
  /**
   * indices[i] is the model row shown at ascending position i, and reverseIndices is its inverse.
   * When both are null, rows pass through unchanged.
   */
  protected int[] indices = null;    
  protected int[] reverseIndices = null;

  protected JCRowComparator rowComparator = null;
  protected int[][] keyColumnsArray;

  protected RowIntComparator rowIntComparator = null;

  protected boolean autoSort = false;
  /**
   * needsResorting forces a new sort. needsReordering alone only changes direction, which lookups
   * apply from order without touching indices.
   */
  protected boolean needsResorting = true;
  protected boolean needsReordering = true;

 /**
  * Constructs a DefaultRowSortTableModel for the given TableModel
  * using the given JCRowComparator.
  */
 public DefaultRowSortTableModel(TableModel model, JCRowComparator comparer) {
     this(model);
   rowComparator = comparer;
 }

 /**
  * Constructs a DefaultRowSortTableModel for the given TableModel.
  */
 public DefaultRowSortTableModel(TableModel model) {
     setModel(model);
 }
 
 /**
  * Gets the TableModel which contains the data to be sorted.
  */
 public TableModel getModel() {
 	return tableModel;
 }
 
 /**
  * Sets the TableModel which contains the data to be sorted.
  */
 public void setModel(TableModel model) {
 	// A null model matches the initial null field and returns here. Otherwise a null model throws
 	// after the old listener has been removed.
 	if (model == tableModel) {
 		return;
 	}
 	if (tableModel != null) {
 		tableModel.removeTableModelListener(this);
 	}
 	tableModel = model;
 	model.addTableModelListener(this);
 }

 /**
  * Sets the array of keycolumns to use when sorting a given column
  * of the table. This value overrides the default of sorting by the
  * column itself.
  * @see #getKeyColumns
  */   
 public void setKeyColumns(int column, int[] keyColumns) {
     if ( keyColumnsArray == null) {
         // Sized once from the column count at first use; a column at or beyond that count throws
         // ArrayIndexOutOfBoundsException.
         keyColumnsArray = new int[tableModel.getColumnCount()][];
     }
         
     keyColumnsArray[column] = keyColumns;
 }

 /**
  * Returns the array of keycolumns used when sorting a given column of
  * the table.
  * If <code>setKeyColumns(col)</code> has not been called, this method 
  * will return null.
  * @see #setKeyColumns
  */   
 public int[] getKeyColumns(int column) {
     if (keyColumnsArray == null) {
         return null;
     }
     return keyColumnsArray[column];
 }

 /**
  * Returns true only if the data has been sorted and neither resorting
  * nor reordering is pending.
  */
 public boolean isDataSorted() {
   if (indices == null || needsReordering || needsResorting) {
   	return false;
   }
   return true;
 }

 /**
  * Gets whether the data is to be automatically sorted each time data changes.
  */
 public boolean getAutoSort() {
 	return autoSort;
 }
 
 /**
  * Sets whether the data should be automatically sorted each time data changes. 
  *
  * Note that enabling autosorting will only take effect if the sort column has 
  * previously been set with setSortColumn.
  */
 public void setAutoSort(boolean mode) {
 	if (autoSort == mode) {
 		return;
 	}
 	autoSort = mode;
 	if (autoSort) {
 		// Sorts at once, but does nothing while no sort column has been set.
 		setDataSorted(true);
 	}
 }

  /**
   * Returns the sorting column of the table.
   */
   public int getSortColumn() {
   return sortColumn;
 }

  /**
   * Sets the sorting column of the table. The table will also be
   * resorted, if autosorting is on.
   */
 public void setSortColumn(int column) {
 	if (column < 0) {
 		throw new IllegalArgumentException(LocaleBundle.string("Sorting column number is less than 0"));
 	}
 	if (sortColumn == column) {
 		return;
 	}
 	sortColumn = column;
 	// Without autosort, the old order stays visible until setDataSorted(true) is called.
 	needsResorting = true;
 	if (autoSort) {
 		setDataSorted(true);
 	}
 }

  /**
   * Returns the sorting order of the table.
   * Valid arguments are FORWARD and REVERSE.
   */
 public int getSortOrder() {
   return order;
 }

  /**
   * Sets the sorting order of the table.
   * Valid arguments are FORWARD and REVERSE, where FORWARD sorts
   * in ascending order, and REVERSE in descending order. 
   * The table will also be reordered, if autosorting is on.
   */
 public void setSortOrder(int ord) {
 	if (ord == order) {
 		return;
 	}
 	order = ord;
 	needsReordering = true;
 	if (autoSort) {
		setDataSorted(true);
 	}
 }

  /**
   * Switches the sorting order of the table from FORWARDS to REVERSE,
   * and REVERSE to FORWARDS. 
   *
   * Note that this method does not actually sort, but reorders the display. You 
   * must call setDataSorted(true) to sort and resort the data.
   */
 public void toggleSortOrder() {
 	// Lookups reverse immediately, but no table event is fired and autosort is not consulted.
 	order = order == FORWARD ? REVERSE : FORWARD;
   needsReordering = true;
 }

  /**
   * Gets the unsorted row index corresponding to the given row index.
   */
  public int getUnsortedRow(int row) {
  	// Negative rows such as -1 pass through unchanged; rows past the end throw.
  	if (row < 0) {
  		return row;
    }
    if (indices == null) {
      return row;
    }
    
    if (order == FORWARD) {
    	return indices[row];
    } else {
    	// Reverse order reads indices from the end. With indices {2, 0, 1}, display row 0 maps to
    	// indices[2], which is model row 1.
    	return indices[indices.length - row - 1];
    }
  }

  /**
   * Gets the sorted row index corresponding to the given row index.
   */
  public int getSortedRow(int row) {
  	if (row < 0) {
  		return row;
    }
    if (reverseIndices == null) {
    	return row;
    }
    
    if (order == FORWARD) {
    	return reverseIndices[row];
    } else {
    	// With reverseIndices {1, 2, 0}, model row 1 sits at ascending position 2, so in reverse
    	// order it is display row 3 - 2 - 1 = 0.
    	return reverseIndices.length - reverseIndices[row] - 1;
    }
  }

 /**
  * Sets the JCRowComparator instance used for sorting the table. 
  * This instance may be a new instance.
  * The table will be resorted, if autosorting is on.
  */
public void setComparator(JCRowComparator comparer) {
  if (rowComparator == comparer) {
    return;
  }
  
  rowComparator = comparer;
  needsResorting = true;
  if (autoSort) {
  	setDataSorted(true);
  }
}

 /**
  * Gets the JCRowComparator instance used for sorting the table. 
  */
public JCRowComparator getComparator() {
  return rowComparator;
}

  /**
   * Sorts the model if the value passed is true, 
   * and unsorts the model if the value passed is false.
   */
  public void setDataSorted(boolean onOff) {
    if (!onOff) {
      unsort();
      return;
    }
    
    // The pending flags stay set until a sort column exists.
    if (sortColumn == -1) {
      return;
    }
    
    // already in correct order
    if (!needsReordering && !needsResorting) {
      return;
    }

    if (needsResorting) {
      if (rowComparator == null) {
        rowComparator = new DefaultRowComparator(1);
      }

      if ( keyColumnsArray == null) {
          keyColumnsArray = new int[tableModel.getColumnCount()][];
      }

      int[] defaultKeys = new int[] {sortColumn};
      // Key columns are set on every resort, so a setKeyColumns change takes effect at the next
      // sort.
      rowComparator.setKeyColumns( keyColumnsArray[sortColumn] != null ? keyColumnsArray[sortColumn] : defaultKeys);
      // rowComparator already holds this instance, so setComparator returns at once and cannot
      // recurse into setDataSorted.
      setComparator(rowComparator);

      if ( rowIntComparator == null) {
        rowIntComparator = new RowIntComparator();
      }

      // Rebuilt only after tableChanged or unsort has cleared them. Otherwise the previous
      // permutation is sorted again, so rows that compare equal keep their previous sorted order.
      if (indices == null) {
        indices = new int[tableModel.getRowCount()];
        reverseIndices = new int[tableModel.getRowCount()];
        for (int i = 0; i < indices.length; i++) {
          indices[i] = i;
        }
      }

      // Always sorts ascending; REVERSE is applied later, at lookup.
      JCMappingSort.sort(rowIntComparator, indices);

      // Must run after the sort, since getSortedRow reads the inverse.
      doReverseMapping();
      needsResorting = false;
    }
    
    needsReordering = false;
    
    // Fired for a direction change alone too, since every display row may now map elsewhere.
    fireTableDataChanged();
  }

  /**
   * Unsorts the model, and ignores whether setAutoSort is true or false.
   */
public void unsort() {
  // sortColumn is cleared only when a mapping existed; the event is fired either way.
  if (indices != null) {
    indices = null;
    reverseIndices = null;
    sortColumn = -1;
  }
  fireTableDataChanged();
}

  /**
   * Maps the indices to their reverse positions in the 
   * reverseIndicies array for quick lookup.
   */
protected void doReverseMapping() {
    if (indices == null || reverseIndices == null) {
        return;
      }
      
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      reverseIndices[indices[i]] = i;
    }
}

 /** 
  * Gets the number of columns in the TableModel.
  */
 public int getColumnCount() {
 	return tableModel.getColumnCount();
 }

 /** 
  * Gets the number of rows in the TableModel. 
  */
 public int getRowCount() {
 	return tableModel.getRowCount();
 }

 /** 
  * Gets the name of the given column in the TableModel. 
  */
 public String getColumnName(int column) {
 	return tableModel.getColumnName(column);
 }

 /** 
  * Gets the Class type of the given column in the TableModel. 
  */
 public Class getColumnClass(int column) {
 	return tableModel.getColumnClass(column);
 }

 /** 
  * Gets whether the given cell is editable in the underlying TableModel.
  */
 public boolean isCellEditable(int row, int column) {
 	return tableModel.isCellEditable(row, column);
 }

 /** 
  * Gets the Object value in the given cell.
  */
 public Object getValueAt(int row, int column) {
 	return tableModel.getValueAt(getUnsortedRow(row), column);
 }

 /** Sets the given Object as the value at the given cell 
  * Updates the TableModel and marks the data as needing to be resorted.
  */
 public void setValueAt(Object value, int row, int column) {
 	// Only flags the data. The sort runs on the next setDataSorted(true), or on tableChanged when
 	// autosort is on.
 	needsResorting = true;
 	tableModel.setValueAt(value, getUnsortedRow(row), column);
 }

 /**
  * Clears the cached indices, sets needsResorting to true, and sorts the data if
  * setAutoSort is true.
  */
 public void tableChanged(TableModelEvent e) {
 	// Any model event drops the mapping, since the row count may have changed. Without autosort,
 	// rows then show in model order.
 	indices = null;
 	reverseIndices = null;
 	needsResorting = true;
 	
 	if (autoSort && sortColumn != -1) {
 		setDataSorted(true);
 	} else {
 		fireTableDataChanged();
 	}
 }

  /**
   * Reuses two row objects to avoid allocating on every comparison, so a JCRowComparator must not
   * keep the rows it is given.
   */
  class RowIntComparator implements JCIntComparator {
    private ComparableRow r1 = new ComparableRow();
    private ComparableRow r2 = new ComparableRow();
    
    public int compare(int index1, int index2) {
      r1.row = index1;
      r2.row = index2;
    
      return rowComparator.compare(r1, r2);
    }    
  }
  
  class ComparableRow implements JCComparableRow {
     private int row = -1;
  
     public Object getValueAt(int column) {
       // row is a model row, so values are read straight from the model without mapping.
       return tableModel.getValueAt(row, column);
     }
  
     public int getRowIndex() {
       return row;
     }
  }
}
