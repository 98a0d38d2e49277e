/*
 * Table model that keeps two lists, every item added and the subset that passes isFilteredData,
 * and shows only the subset as rows. Each add, set and remove method updates both lists.
 * setFilteredData rebuilds the subset from the full list, so a subclass that changes its filter
 * rule must call it for rows to change. Column names come from the resource manager using the
 * column keys, and each column also has a numeric ID and an alignment, all stored as parallel
 * arrays indexed by model column.
 */
package com.klg.dratafen.table;

import com.klg.jclass.util.swing.DefaultRowComparator;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.Regexp;

import java.util.AbstractList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public abstract class JPDefaultTableModel extends AbstractTableModel
{
	//holds only the items accepted by isFilteredData
	private AbstractList dataList;
	//holds every item, filtered or not
	private AbstractList completeDataList = new Vector(0);
	protected String columnNames[];
	protected String columnKeys[];
	//contains a constant describing column
	protected int columnIDs[];
	//contains constant alignment of column
	protected int columnAlignments[];
	protected Regexp filter;
	protected DefaultRowComparator rowComparator;
	
	public JPDefaultTableModel(String columnKeys[], int columnIDs[], int columnAlignment[])
	{
		dataList = new Vector(0);
		this.columnIDs = columnIDs;
		this.columnAlignments = columnAlignment;
		// Column names are looked up once here, and calling setColumnKeys again looks them up
		// afresh.
		this.setColumnKeys(columnKeys);
	}
	
	protected void setColumnKeys(String[] columnKeys)
	{
		this.columnKeys = columnKeys;
		JPResourceManager rm = JPResourceManager.getInstance();
		this.columnNames = new String[this.columnKeys.length];
		for(int i = 0; i < this.columnKeys.length; i++)
			this.columnNames[i] = rm.getString(this.columnKeys[i]);
	}
	
	
	
	protected void setColumnIDs(int[] columnIDs)
	{
		// Only the IDs change, so the new array must stay the same length as the keys and
		// alignments.
		this.columnIDs = columnIDs;
	}


	public int getRowCount()
	{
		return dataList.size();
	}

	public int getColumnCount()
	{
		// The column count follows the keys array, so the ID and alignment arrays must be at least
		// as long.
		return columnKeys.length;
	}
	
	public String getColumnKey(int columnNum)
	{
		return columnKeys[columnNum];
	}
	
	public String[] getColumnNames()
	{
		return columnNames;
	}

	public int[] getColumnIDs()
	{
		return columnIDs;
	}

	public int[] getColumnAlignments()
	{
		return columnAlignments;
	}

	public String[] getColumnKeys()
	{
		return columnKeys;
	}

	public String getColumnName(int columnNum)
	{
		return this.columnNames[columnNum];
	}

	public int getColumnID(int columnNum)
	{
		return columnIDs[columnNum];
	}

	/**
	 * Returns the index of the first column with this ID.
	 */
	public int getColumnNumFromID(int columnID)
	{
		for (int i = 0; i < columnIDs.length; i++)
			if (columnIDs[i] == columnID)
			{
				return i;
			}
		//the requested column is not present
		return 0;
	}

	public int getColumnAlignment(int columnNum)
	{
		return columnAlignments[columnNum];
	}

	public Class getColumnClass(int column)
	{
		// The class comes from the value in row 0, and a null value gives Object.
		Object obj = getValueAt(0, column);
		if (obj != null)
		{
			return obj.getClass();
		}
		return (new Object()).getClass();
	}

    public synchronized void setDataList(AbstractList dataList)

    {
        // Both lists are cleared and refilled with copies of the given items, so the caller's list
        // is not kept; passing null just empties the model.
        this.dataList.clear();
		this.completeDataList.clear();
        if (dataList != null) 
		{
			int size = dataList.size();
            for (int i = 0; i < size; i++) 
			{
				this.completeDataList.add(dataList.get(i));
				if (this.isFilteredData(dataList.get(i)))
				{
					this.dataList.add(dataList.get(i));
				}
            }
        }
        fireTableDataChanged();
    }

    public synchronized boolean addUniqueItemToDataList(Object o)
    {
        // Uniqueness is checked with contains (equals) against the full list, and true is returned
        // only when the new item also passes the filter.
        if (!this.completeDataList.contains(o)) 
		{
			this.completeDataList.add(o);
			if (this.isFilteredData(o))
			{
				this.dataList.add(o);
				return true;
			}
        }
        return false;
    }

	public synchronized void addItemToDataList(Object o, boolean isLastElement)
	{
		this.completeDataList.add(o);
		if (this.isFilteredData(o))
		{
			this.dataList.add(o);
		}
		// The change event fires only for the last element, so a batch of adds repaints once.
		if (isLastElement)
		{
			this.fireTableDataChanged();
		}
	}


	/**
	 * No table event fires here or in clearDataList, so the caller has to notify the table.
	 */
	public synchronized void removeItem(Object o)
	{
		//both lists have to be kept up to date
		this.completeDataList.remove(o);
		this.dataList.remove(o);
	}

	public synchronized boolean contains(Object o)
	{
		return completeDataList.contains(o);
	}

	public synchronized void clearDataList()
    {
		completeDataList.clear();
		dataList.clear();
    }

    public Object getDataObjectAt(int row)
    {
		//check against the size of dataList, not completeDataList
        if ((row >= dataList.size()) || (row < 0)) 
		{
            return null;
        }
        else
		{
            return dataList.get(row);
		}
    }

	public AbstractList getCompleteDataList()
	{
		return this.completeDataList;
	}

	/**
	 * Returns the live filtered list, which setFilteredData later replaces with a new one.
	 */
	public synchronized AbstractList getDataList()
	{
		return this.dataList;
	}

	//return row of Object in the filtered data list, ignoring any sorting
	public int getRow(Object o)
	{
		if (dataList == null)
		{
			return -1;
		}
		else 
		{
			return dataList.indexOf(o);
		}
	}

	public DefaultRowComparator getRowComparator()
	{
		return rowComparator;
	}


	/**
	 * Only stores the pattern; rows change only after setFilteredData is called.
	 */
	public void setFilter(Regexp filter)
	{
		this.filter = filter;
	}

	public synchronized void setFilteredData()
	{
		// A new list is made instead of clearing the old one, so lists obtained earlier from
		// getDataList keep their old contents.
		this.dataList = new Vector();
			Object currentObj;
			for (int i = 0; i < this.completeDataList.size(); i++)
			{
				currentObj = this.completeDataList.get(i);
				if (this.isFilteredData(currentObj))
				{
					this.dataList.add(this.completeDataList.get(i));
				}
			}
		this.fireTableDataChanged();
	}

	/**
	 * Every item is accepted here, so without an override both lists hold the same items.
	 */
	public boolean isFilteredData(Object o)
	{
		return true;
	}

	public boolean isFilteredData(long l)
	{
		return true;
	}

	/**
	 * Returns the filter pattern, or the "not specified" label when there is no filter.
	 */
	public String getFilteredReportValue()
	{
		String report;
		if (filter != null)
		{
			report = filter.getPattern();
		}
		else 
		{
			report = JPResourceManager.getInstance().getLabel("ReportNotSpecified");
		}
		return report;
	}
		
}
