/*
 * Holds the wizard table's rows as Vectors and adds whole-row operations: inserting blank rows,
 * deleting one or many, and swapping two rows. Each of them fires a full data-changed event. Any
 * fired event marks the cached emptiness result stale, and isEmpty recomputes it on its next call.
 */
package com.klg.dratafen.wizard.table;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class BasicTableModel extends DefaultTableModel implements RowMovable {
   /**
    * When true, the cached isEmpty value must be recomputed before use.
    */
   private boolean doEmptyCheck = true;
   protected boolean isEmpty = false;

   protected void checkForEmptiness() {
      if (doEmptyCheck) {
         // The flag is cleared before scanning, so the scan runs once per model change however
         // often isEmpty is called.
         doEmptyCheck = false;

         for (int i = 0; i < getRowCount(); i++) {
            if (!isVoidRow(i)) {
               isEmpty = false;

               return;
            }
         }

         isEmpty = true;
      }
   }

   /**
    * Creates the columns; the base model has none. Subclasses add theirs here.
    */
   protected void addColumns() {
   }

   public Vector createEmptyRow() {
      Vector vector = new Vector();

      for (int j = 0; j < getColumnCount(); j++) {
         // Every cell holds "", so isVoidRow reports a new row as void.
         vector.add("");
      }

      return vector;
   }

   public void deleteRow(int index) {
      // need to synchronise the model events to force a refresh
      getDataVector().remove(index);
      fireTableDataChanged();
   }

   public void deleteRows(int[] indexes) {
      // Rows are first collected as objects so the later removals, which shift positions, don't
      // change which rows go; for indexes {1, 3} of five rows, rows 1 and 3 are removed, not rows
      // 1 and 4.
      Vector vector = new Vector(indexes.length);
      Vector dv = getDataVector();

      for (int i = 0; i < indexes.length; i++) {
         vector.add(dv.get(indexes[i]));
      }

      for (int i = 0; i < indexes.length; i++) {
         for (int j = 0; j < dv.size(); j++) {
            // Rows are matched by reference, so another row with equal content is never removed in
            // its place.
            if (dv.get(j) == vector.get(i)) {
               dv.remove(j);
               break;
            }
         }
      }

      fireTableDataChanged();
   }

   public void fireTableChanged(TableModelEvent event) {
      // Every event, including the ones fired by the row operations here, marks the emptiness
      // cache stale.
      doEmptyCheck = true;
      super.fireTableChanged(event);
   }

   public Object getValueAt(int row, int col) {
      return dataVector.elementAt(row).elementAt(col);
   }

   public void insertRow(int row) {
      insertRow(createEmptyRow(), row);
   }

   public void insertRow(Vector rowData, int row) {
      getDataVector().insertElementAt(rowData, row);
      fireTableDataChanged();
   }

   public boolean isEmpty() {
      checkForEmptiness();

      return isEmpty;
   }

   public boolean isVoidRow(int row) {
      for (int i = 0; i < getColumnCount(); i++) {
         // A cell counts as empty when its string form has length zero.
         String element = getValueAt(row, i).toString();

         if ((element != null) && (element.length() > 0)) {
            return false;
         }
      }

      return true;
   }

   public boolean isCellEditable(int r, int c) {
      return (true);
   }

   public void moveRow(int from, int to) {
      // The two rows swap places; moveRow(0, 2) exchanges rows 0 and 2 and leaves row 1 where it
      // is.
      Object tmp = dataVector.get(from);
      dataVector.set(from, dataVector.get(to));
      dataVector.set(to, (Vector) tmp);
      fireTableDataChanged();
   }

   /**
    * Only stores the value if it differs from the current one.
    */
   public void setValueAt(Object aValue, int row, int col) {
      // An unchanged value stores nothing and fires no event, so the emptiness cache stays valid.
      if (!getValueAt(row, col).equals(aValue)) {
         super.setValueAt(aValue, row, col);
      }
   }
}
