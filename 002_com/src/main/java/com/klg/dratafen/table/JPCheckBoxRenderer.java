/*
 * Draws a table cell as a checkbox, using the table's selection colors when the row is selected
 * and otherwise alternating the same two stripe colors as the default cell renderer.
 */
package com.klg.dratafen.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JPCheckBoxRenderer extends JCheckBox implements TableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		if (isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else
		{
			setForeground(table.getForeground());
			if ((row % 2) == 1)
			{
				setBackground(JPDefaultCellRenderer.TABLE_ROW_DARK_COLOR);
			}
			else
			{
				setBackground(JPDefaultCellRenderer.TABLE_ROW_BRIGHT_COLOR);
			}
		}

		// Only a Boolean true checks the box; null or a value of any other type leaves it
		// unchecked.
		setSelected(value != null && (value instanceof Boolean && ((Boolean)value).booleanValue()));
		return this;
	}
	
}
