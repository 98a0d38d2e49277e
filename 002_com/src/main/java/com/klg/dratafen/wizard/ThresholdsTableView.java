/*
 * Displays and edits the thresholds model as a three-column table: a fixed-width checkbox column,
 * a class column edited through a field with a browse chooser, and a threshold column that takes
 * only digits. A row with a blank class is void, so its other cells use the void renderer and
 * cannot be edited. A row whose flag is off is drawn in disabled colours, with its class and
 * threshold locked. Edited cells gather as dirty areas that validate() checks, storing a message
 * for each cell.
 */
package com.klg.dratafen.wizard;

import com.klg.dratafen.BrowseCallbackAdapter;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.wizard.table.BasicCellEditor;
import com.klg.dratafen.wizard.table.BasicCellRenderer;
import com.klg.dratafen.wizard.table.TableRowHeader;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ThresholdsTableView extends CodeTableView {
   private static final int NUM_ROWS = 5;
   private static final String EMPTY_CLASS_MSG = JPResourceManager.getInstance().getLabel("thresholdClassColumnMsg");
   private BasicCellEditor thresholdEditor;
   private BasicCellEditor enabledEditor;
   private TableCellRenderer enabledRenderer;
   private BasicCellRenderer thresholdRenderer;
   private Pattern codePattern;
   
   public ThresholdsTableView(ThresholdsTableModel model) {
      super(model);
      // Putting null under this key removes the insert-row action from the table's action map.
      getActionMap().put("insertRow", null);
      createEditorsAndRenderers();
      getTableHeader().setResizingAllowed(true);
      // Widths are multiples of this unit: 3 for the checkbox, 50 for the class and 12 for the
      // threshold; column 0 is pinned by equal min and max widths.
      int em2space = Utils.enSpace(this);
      getColumnModel().getColumn(0).setPreferredWidth(em2space * 3);
      getColumnModel().getColumn(1).setPreferredWidth(em2space * 50);
      getColumnModel().getColumn(2).setPreferredWidth(em2space * 12);
      getColumnModel().getColumn(0).setMinWidth(em2space * 3);
      getColumnModel().getColumn(0).setMaxWidth(em2space * 3);
      getColumnModel().getColumn(0).setResizable(false);
      clearSelection();
      try {
         // classes can contain letters, numbers, underscore, $ and dots only
         codePattern = Pattern.compile("([a-zA-Z0-9\\$\\._])+");
      } catch (PatternSyntaxException e) {
         // should never happen
         codePattern = null;
      }
      // Repaints on any model change, since colours and renderers depend on the flag and class
      // cells of each row.
      model.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent e) {
            ThresholdsTableView.this.repaint();
         }
      });
   }
   
   protected final void createEditorsAndRenderers() {
      enabledEditor = new BasicCellEditor(new JCheckBox());
      enabledRenderer = new BasicCellEditor(new JCheckBox());
      thresholdEditor = new BasicCellEditor();
      JTextField field = (JTextField)thresholdEditor.getComponent();
      // Typing into the threshold field goes through PositiveIntegerDocument, so only digits get
      // in; the 0 to 1000000 range is checked later in validate.
      field.setDocument(new PositiveIntegerDocument());
      thresholdRenderer = new BasicCellRenderer();
      BrowseCallbackAdapter cb = new BrowseCallbackAdapter(new JTextField()) {
         public JFileChooser browseStart() {
            JFileChooser chooser = new CodeChooser(((CodeTableModel)getModel()).getMode(), 0,
                                                   new ThresholdsCodeTreeModelFactory());
            chooser.setCurrentDirectory(curDir);
            return chooser;
         }
         public void browseEnd(JFileChooser chooser, int type) {
            // Row and column are read before editingStopped, because stopping the edit removes the
            // editor and JTable then no longer reports an editing cell.
            int row = getEditingRow();
            int col = getEditingColumn();
            // Kept so the next browseStart opens the chooser in the same directory.
            curDir = chooser.getCurrentDirectory();
            editingStopped(null);
            addCode(((CodeChooser)chooser).getSelectedCode(), type, row, col);
         }
      };
      // fileEditor serves as both the editor and the renderer of column 1; its empty text is shown
      // in blank class cells.
      fileEditor = new FileCellEditor(cb);
      renderer = new BasicCellRenderer();
      fileEditor.setEmptyText(EMPTY_CLASS_MSG);
   }
   
   protected TableRowHeader createDefaultTableRowHeader() {
      return null;
   }
   
   protected int getMinRowCount() {
      return NUM_ROWS;
   }
   
   protected String getColumnTooltip(int column) {
      switch (column) {
         case 0:
            return JPResourceManager.getInstance().getString("thresholdEnableColumnTooltip");
         case 1:
            return JPResourceManager.getInstance().getString("thresholdClassColumnTooltip");
         case 2:
            return JPResourceManager.getInstance().getString("thresholdCountColumnTooltip");
         default:
            return null;
      }
   }
   
   /**
    * Appends rows at the end until there are at least NUM_ROWS (5).
    */
   public void ensureCapacity() {
      while (getRowCount() < getMinRowCount())
         insertRow(getRowCount());
   }
   
   /**
    * Colour follows the row's flag in column 0: the normal or selection foreground when enabled,
    * the UIManager disabled colours when not.
    */
   public final Color getForeground(int row, boolean selected) {
      if (((Boolean)getValueAt(row, 0)).booleanValue())
         return selected ? getSelectionForeground() : getForeground();
      else
         return selected ? UIManager.getColor("BasicTable.selectedDisabledForeground") :
         UIManager.getColor("BasicTable.disabledForeground");
   }
   
   public final TableCellRenderer getCellRenderer(int row, int column) {
      ThresholdsTableModel tm = (ThresholdsTableModel)getModel();
      // Column 1 is exempt so a blank class cell still shows the file editor's empty-class text.
      if (column != 1 && tm.isVoidRow(row))
         return voidRenderer;
      switch (column) {
         case 0:
            return enabledRenderer;
         case 1:
            return fileEditor;
         case 2:
            return thresholdRenderer;
         default:
            return super.getCellRenderer(row, column);
      }
   }
   
   public final TableCellEditor getCellEditor(int row, int column) {
      switch (column) {
         case 0:
            return enabledEditor;
         case 1:
            return fileEditor;
         case 2:
            return thresholdEditor;
         default:
            return super.getCellEditor(row, column);
      }
   }
   
   /**
    * The class cell is editable whenever the row is enabled, even when the row is void, which is
    * how a new row gets its class. The flag and the threshold need a class first, and the
    * threshold also needs the flag on.
    */
   public boolean isCellEditable(int row, int column) {
      switch (column) {
         case 0:
            return !isVoidRow(row);
         case 1:
            return ((Boolean)getValueAt(row, 0)).booleanValue();
         case 2:
            return !isVoidRow(row) && ((Boolean)getValueAt(row, 0)).booleanValue();
         default:
            return super.isCellEditable(row, column);
      }
   }
   
   public final void pasteValueAt(String val, int row, int column) {
      if (row >= getRowCount() || column >= getColumnCount())
         return;
      switch (column) {
         case 0:
            // Only the exact text "true" sets the flag; "TRUE" or "yes" clear it.
            setValueAt(val.equals(Boolean.TRUE.toString()) ? Boolean.TRUE : Boolean.FALSE, row, column);
            break;
         default:
            setValueAt(val, row, column);
            break;
      }
   }
   
   /**
    * Returns an error label for a bad cell, or null when the cell is fine.
    */
   public String validate(Object value, int row, int column) {
      String val = value.toString();
      if (column == 2) {
         try {
            // Same range as validateThresholds: "250" passes, "2000000" gives the range error, and
            // "" or "1.5" give the format error.
            int intVal = Integer.parseInt(val);
            if (intVal < 0 || intVal > 1000000)
               return JPResourceManager.getInstance().getLabel("thresholdValueRangeError");
            else
               return null;
         } catch (NumberFormatException e) {
            return JPResourceManager.getInstance().getLabel("thresholdValueFormatError");
         }
      } else if (column == 1) {
         // A blank class is not an error here; the row is simply void.
         if (((ThresholdsTableModel)getModel()).isVoidRow(row))
            return null;
         if (codePattern != null && !codePattern.matcher(val).matches())
            return JPResourceManager.getInstance().getLabel("thresholdValueClassError");
         // One trailing dot is dropped by writing the value back, so "com.app." becomes "com.app",
         // while "com.." loses only one dot.
         if (val.endsWith("."))
            setValueAt(val.substring(0, val.length() - 1), row, column);
         return null;
      } else
         return null;
   }
   
   public void validate() {
      // Walks a copy of the dirty rectangles and clips each one to the current row and column
      // counts, since a rectangle may reach past them. It then stores each cell's result through
      // setError and clears the dirty set.
      Iterator i = getClonedDirtyArea();
      while(i.hasNext()) {
         Rectangle r = (Rectangle)i.next();
         for (int row = r.y; row < r.y + r.height; row++) {
            if (row >= getRowCount())
               break;
            for (int column = r.x; column < r.x + r.width; column++) {
               if (column >= getColumnCount())
                  break;
               setError(row, column, validate(getValueAt(row, column), row, column));
            }
         }
      }
      dirtyCells.clear();
   }
   
   static class PositiveIntegerDocument extends PlainDocument {
      
      /**
       * An insert holding any non-digit is dropped whole, so pasting "12a" adds nothing and a
       * minus sign can never be typed.
       */
      public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
         for (int i = 0; i < str.length(); i++)
            if (!Character.isDigit(str.charAt(i)))
               return;
         super.insertString(offset, str, attr);
      }
   }
}
