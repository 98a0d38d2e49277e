/*
 * Renders a method detail cell as a formatted text label with an icon. On the first non-null cell
 * it copies the column header's alignment onto the label. Selected rows use the table's selection
 * colors, and other rows alternate their background. The icon comes from NameCellData, or is
 * noneIcon otherwise. getFormattedValueWidth gives the auto-fit width.
 */
package com.klg.dratafen.profiler.table;

import com.klg.jclass.util.swing.JCTableColumn;
import com.klg.dratafen.table.JPDefaultCellRenderer;
import com.raldaro.commonui.table.TableCellAutoFitSupport;
import com.raldaro.commonui.table.TableCellFormatValueSupport;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class JPMethodDetailImageLabelRenderer extends JPDefaultCellRenderer implements TableCellRenderer,
        TableCellFormatValueSupport, TableCellAutoFitSupport {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // A null value returns the component without touching its text, icon or colors.
        if (value == null) {
            return this;
        }

        // Done only once: align the value label like the column header
        if (firstTime) {
            // firstTime is cleared before the lookup, so the header alignment is read once per
            // renderer instance. A negative alignment leaves the label as it was.
            firstTime = false;

            TableColumn column = table.getColumnModel().getColumn(col);

            if ((column != null) && (column instanceof JCTableColumn)) {
                JCTableColumn tc = (JCTableColumn) column;
                int alignment = tc.getHeaderLabelHorizontalAlignment();
                if (alignment >= 0) {
                    mValue.setHorizontalAlignment(alignment);
                }
            }
        }

        // If item is selected, switch background and foreground
        if (isSelected) {
            mValue.setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            mValue.setForeground(table.getForeground());

            // Odd rows are dark and even rows are bright; for example, row 3 is dark and row 4 is
            // bright.
            if ((row % 2) == 1) {
                setBackground(TABLE_ROW_DARK_COLOR);
            } else {
                setBackground(TABLE_ROW_BRIGHT_COLOR);
            }
        }

        // Get the formatted value (which may be different from the actual value) //
        Object fvalue = getFormattedValue(value);

        // Set the value label's text and icon //
        if (fvalue != null) {
            mValue.setText(fvalue.toString());
        } else {
            mValue.setText("");
        }

        if (value instanceof MethodDetailTableModel.NameCellData) {
            mValue.setIcon(((MethodDetailTableModel.NameCellData) value).icon);
        } else {
            mValue.setIcon(MethodDetailTable.noneIcon);
        }

        return this;
    }

    public int getFormattedValueWidth(JTable table, Object value) {
        int width = 0;
        Object fvalue = getFormattedValue(value);
        if (fvalue != null) {
            FontMetrics fm = table.getFontMetrics(table.getFont());
            if (fm != null) {
                // The formatted value is cast to String. For example, 50 pixels of text plus the
                // 10 margin and the 16 for the icon gives 76. A null formatted value gives 16.
                width = fm.stringWidth((String) fvalue);
                width += 10; // adjust for margin
            }
        }

        width += 16; // adjust for icon
        return width;
    }
}
