/*
 * Renders a source-table cell with a foreground colour chosen per row. For unselected rows of a
 * SourceTable, it fetches the row's SourceData from the owner's table model and asks the owner for
 * a colour for that method node and line. Selected rows use the table's selection colours instead.
 * The header alignment is copied into the label once, and the text comes from getFormattedValue.
 */
package com.klg.dratafen.coverage.table;

import com.klg.jclass.util.swing.JCTableColumn;
import com.klg.dratafen.coverage.JPMethodNode;
import com.klg.dratafen.table.JPDefaultCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Renderer for source cells, ensures that they are coloured appropriately dependent on their
 * source code line number.
 */
public class ColourSourceCellRenderer extends JPDefaultCellRenderer {

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean sel,
	    boolean foc, int row, int col) {
	if (table == null)
	    return this;

	// first time we've been called, set the alignment
	if (firstTime) {
	    // firstTime is cleared before the column is checked, so only the column of the very first
	    // rendered cell sets the alignment, even when that column is not a JCTableColumn.
	    firstTime = false;
	    TableColumn column = table.getColumnModel().getColumn(col);
	    if (null != column && column instanceof JCTableColumn) {
		final int align = ((JCTableColumn) column).getHeaderLabelHorizontalAlignment();
		// A negative alignment leaves the label's current alignment unchanged.
		if (align >= 0) {
		    mValue.setHorizontalAlignment(align);
		}
	    }
	}

	if (sel) {
	    mValue.setForeground(table.getSelectionForeground());
	    setBackground(table.getSelectionBackground());
	}
	else {
	    // The table foreground is kept when the table is not a SourceTable, when the row has no
	    // SourceData, or when it has no method node.
	    Color newColour = table.getForeground();
	    if (table instanceof SourceTable) {
		SourceTable coverageSourceTable = (SourceTable) table;
		// The cast assumes every row object in the owner's model is a SourceTableModel.SourceData.
		SourceTableModel.SourceData sourceData = (SourceTableModel.SourceData) coverageSourceTable.getOwner()
		        .getTableModel().getDataObjectAt(row);
		if (null != sourceData) {
		    JPMethodNode node = sourceData.getNode();
		    if (null != node) {
			newColour = coverageSourceTable.getOwner().getColor(node, sourceData.getLine());
		    }
		}
	    }
	    mValue.setForeground(newColour);
	    setBackground(table.getBackground());
	}

	final Object convertedValue = getFormattedValue(value);
	// A null formatted value shows as empty text.
	if (null == convertedValue) {
	    mValue.setText("");
	}
	else {
	    mValue.setText(convertedValue.toString());
	}
	return this;
    }
}
