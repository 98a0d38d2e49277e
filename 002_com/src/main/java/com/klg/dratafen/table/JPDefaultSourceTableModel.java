/*
 * Table model for source listings in which every row is a SourceData holding a line number, source
 * text, an optional text color and an attached object. The default constructor sets up a
 * right-aligned line column (ID 9) and a left-aligned source column (ID 8).
 */
package com.klg.dratafen.table;

import java.awt.Color;

import javax.swing.SwingConstants;

public class JPDefaultSourceTableModel extends JPDefaultTableModel
{
	public JPDefaultSourceTableModel()
	{
		super(new String[] {CommonColumnConstants.LINE_COLUMN_KEY, CommonColumnConstants.SOURCE_COLUMN_KEY},
				new int[] {9, 8},
				new int[] {SwingConstants.RIGHT, SwingConstants.LEFT});
	}

	public JPDefaultSourceTableModel(String columnKeys[], int columnIDs[], int columnAlignment[])
	{
		super(columnKeys, columnIDs, columnAlignment);
	}

	public Object getValueAt(int row, int col)
	{
		// Every data object must be a SourceData, or this cast fails.
		SourceData sourceData = (SourceData)getDataObjectAt(row);

		switch (columnIDs[col])
		{
			// line column
			case 9 :
				// The short line number is shown as decimal text, for example 42 becomes "42".
				return Short.toString(sourceData.getLine());
			// source column
			case 8 :
				return sourceData.getSource();
			default:
				return null;
		}
	}

	public static class SourceData
	{
		private Object data;
		private short line;
		private String source;
		private Color foreColor;

		public SourceData()
		{
		}

		public void setForeColor(Color b)
		{
			this.foreColor = b;
		}

		public Color getForeColor()
		{
			return foreColor;
		}

		public String toString()
		{
			StringBuffer s = new StringBuffer();
			s.append("").append(line).append(" ").append(source);
			return s.toString();
		}

		public Object getData()
		{
			return data;
		}
	
		public void setData(Object data)
		{
			this.data  = data;
		}

		public short getLine()
		{
			return line;
		}

		public void setLine(short line)
		{
			this.line = line;
		}

		public void setSource(String source)
		{
			this.source = source;
		}

		public String getSource()
		{
			return source;
		}
	}
}
