/*
 * Renders table cells as labels whose colours come from the BasicTableView. Cells that
 * BasicTableView reports an error for get a red zigzag underline, with the error text as tooltip.
 * The static block registers the UIManager borders and colours that this class and BasicCellEditor
 * look up by key.
 */
package com.klg.dratafen.wizard.table;

import com.klg.dratafen.wizard.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class BasicCellRenderer extends DefaultTableCellRenderer {
   /** Error message of the rendered cell, or null if none */
   private transient String error;

   static {
      UIManager.put("BasicTable.noFocusBorder", BorderFactory.createEmptyBorder());
      UIManager.put("Table.focusCellHighlightBorder", new LineBorder(SystemColor.textHighlight.brighter(), 1));
      // Both disabled foregrounds use the same contrast value, 0.47 plus 0.06, that is 0.53.
      UIManager.put("BasicTable.selectedCellColor",
         Utils.adjustContrast(UIManager.getColor("Table.selectionBackground"), 0.10f));
      UIManager.put("BasicTable.selectedDisabledForeground",
         Utils.adjustContrast(UIManager.getColor("Table.selectionForeground"), 0.47f + 0.06f));
      UIManager.put("BasicTable.disabledForeground",
         Utils.adjustContrast(UIManager.getColor("Table.foreground"), 0.47f + 0.06f));
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int col) {
      // While a row is being dragged the focused cell is drawn without the highlight border or
      // focus background.
      boolean highlightCell = hasFocus && !(((BasicTableView) table).isDraggingRow());
      this.setBorder(highlightCell ? UIManager.getBorder("Table.focusCellHighlightBorder")
                                   : UIManager.getBorder("BasicTable.noFocusBorder"));
      this.setForeground(((BasicTableView) table).getForeground(row, isSelected));
      this.setBackground(((BasicTableView) table).getBackground(isSelected, highlightCell));
      this.setFont(table.getFont());
      setValue(value.toString());
      // A null error clears both the underline and the tooltip.
      setError(((BasicTableView) table).getError(row, col));

      return this;
   }

   public void setError(String errorString) {
      error = errorString;
      setToolTipText(errorString);
   }

   /** Draws a red zigzag line under the given text */
   private void wavyUnderline(String string, Graphics g) {
      g.setColor(Color.red);

      int maxWidth = g.getFontMetrics().stringWidth(string);

      // The line alternates between two pixels and four pixels above the bottom edge in two pixel
      // steps; for text 7 pixels wide, segments start at x of 0, 2, 4 and 6, so the last one ends
      // at 8.
      int y1 = this.getHeight() - 2;
      int y2 = y1 - 2;
      int swapY;

      for (int i = 0; i < maxWidth; i=i+2) {
         g.drawLine(i, y1, i + 2, y2);
         swapY = y1;
         y1 = y2;
         y2 = swapY;
      }
   }

   public void paint(Graphics g) {
      // The label is painted first so the underline is drawn over the text.
      paintLabel(g);

      if (error != null) {
         wavyUnderline(this.getText(), g);
      }
   }

   public final void paintLabel(Graphics g) {
      super.paint(g);
   }

}
