/*
 * Table column that carries a numeric column ID and a column class, defaulting to String. The
 * String class is looked up by name once and then kept in a static field that every instance
 * shares.
 */
package com.klg.dratafen.table;

import com.raldaro.commonui.table.CommonTableColumn;
import com.raldaro.commonui.table.CommonTableSupport;

public class JPDefaultTableColumn extends CommonTableColumn
{
	private int columnID;
	private Class columnClass; 

	public JPDefaultTableColumn(int columnModelIndex, CommonTableSupport support)
	{
		super(columnModelIndex, support);
		//default to string class
		columnClass = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;  
	}

	public void setColumnID(int id)
	{
		columnID = id;
	}

	public int getColumnID()
	{
		return columnID;
	}

	public void setColumnClass(Class columnClass)
	{
		this.columnClass = columnClass;
	}

	public Class getColumnClass()
	{
		return columnClass;
	}

	// resolves a class by name, reporting a missing class as NoClassDefFoundError
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException ex)
		{
			// The checked ClassNotFoundException is rethrown as an Error with the original
			// exception as its cause, so callers need no catch.
			NoClassDefFoundError newEx = new NoClassDefFoundError();
			newEx.initCause(ex);
			throw newEx;
		}
	}
	
	// cached lazily on first use
	static Class stringClass;
}
