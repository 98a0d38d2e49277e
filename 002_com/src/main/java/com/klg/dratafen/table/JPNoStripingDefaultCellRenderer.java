package com.klg.dratafen.table;

import com.klg.jclass.util.swing.JCTableColumn;
import com.raldaro.commonui.table.TableSupport;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Renders cells without stripes: unselected cells always use the table background.
 */
public class JPNoStripingDefaultCellRenderer extends JPDefaultCellRenderer {

	public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// return immediately if there is no table
		if (table == null) {
			return this;
		}

		// Alignment is read only once, from the header of the column in the first call. Negative
		// alignments are ignored.
		if (firstTime) {
			firstTime = false;

			final TableColumn tableColumn = table.getColumnModel().getColumn(column);
			if (tableColumn != null && tableColumn instanceof JCTableColumn) {
				// take the alignment from the column header
				final int temp = ((JCTableColumn) tableColumn).getHeaderLabelHorizontalAlignment();
				if (temp >= 0) {
					mValue.setHorizontalAlignment(temp);
				}
			}
		}
		if (isSelected) {
			mValue.setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} 
		else {
			// set the foreground to be the foregound color of the table
			Color unsortedColor = table.getForeground(); 
			
			// for the source table, use the row's foreground color if it has one
			if(table instanceof JPDefaultSourceTable) {
				JPDefaultSourceTable sourTable = (JPDefaultSourceTable) table;
				// The view row is converted to the unsorted row before fetching the data object.
				int unsortedRow = TableSupport.getUnsortedRow(table, row);
				Object convertedData = sourTable.getTableModel().getDataObjectAt(unsortedRow);
				if(convertedData instanceof JPDefaultSourceTableModel.SourceData) {
					JPDefaultSourceTableModel.SourceData sdat = (JPDefaultSourceTableModel.SourceData)convertedData;
					// A null row colour falls back to the table foreground.
					if(sdat.getForeColor() != null) {
						unsortedColor = sdat.getForeColor();
					}
				}
			}
			mValue.setForeground(unsortedColor);
			setBackground(table.getBackground());
		}

		Object fixedValue = getFormattedValue( value );

		// A null formatted value shows as empty text.
		if( fixedValue != null ) {
			mValue.setText( fixedValue.toString() );
		} else {
			mValue.setText(""); // display nothing by default
		}

		return this;
	}

}
