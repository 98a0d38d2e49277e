/*
 * Renders the line-percentage cell for runtime method rows. Methods with line data get the
 * inherited percentage display; the others get a "not available" text in place of the bar. It
 * fetches the row's MethodNode through the RuntimeMethodTable's model, so it only works in that
 * table. Because one renderer instance paints many cells, it sets its own selection and striped
 * row colours and removes the bar if an earlier cell left it showing.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.table.JPDefaultCellRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Percentage renderer that shows a notice for methods without line data
 */
public class RuntimePercentageColumnRenderer extends com.klg.dratafen.coverage.table.PercentageColumnRenderer {

  public static final String LINE_DATA_NOT_AVAILABLE = JPResourceManager.getInstance().getString("LineDataNotAvailable");

  public RuntimePercentageColumnRenderer(boolean calculate) {
    super(calculate);
  }

  /**
   * Renders the percentage normally when the method has line data,
   * otherwise shows a "not available" text without the bar.
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    final RuntimeMethodTable tbl = (RuntimeMethodTable)table;
    final RuntimeClassTableModel.MethodNode item = (RuntimeClassTableModel.MethodNode)tbl.getTableModel().getDataObjectAt(row);

    if (item.hasLineData) {
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    // A null value returns the component unchanged, keeping whatever colours and text the previous
    // cell set.
    if (value == null) {
      return this;
    }

    if (isSelected) {
      setForeground(table.getSelectionForeground());
      setBackground(table.getSelectionBackground());
    } else {
      setForeground(table.getForeground());
      // Odd rows get the dark stripe and even rows the bright one, like the default cell
      // renderer's palette.
      if (row % 2 == 1) {
        setBackground(JPDefaultCellRenderer.TABLE_ROW_DARK_COLOR);
      } else {
        setBackground(JPDefaultCellRenderer.TABLE_ROW_BRIGHT_COLOR);
      }
    }

    // mShowingBar tracks whether the inherited bar is attached, so it is removed only once.
    if (mShowingBar) {
      mShowingBar = false;
      this.remove(mBar);
    }
    this.mValueRenderer.setText(LINE_DATA_NOT_AVAILABLE);
    return this;
  }


}
