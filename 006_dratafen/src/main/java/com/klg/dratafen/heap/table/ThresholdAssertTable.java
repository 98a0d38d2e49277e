/*
 * Shows threshold assert rows from a ThresholdAssertTableModel in a table that never sorts, and
 * saves its settings to the suite ini file under a fixed table name. readIni registers the model
 * as a listener for display data option changes and writeIni removes it, so the two calls belong
 * together; the popup menu adds only a save-table item.
 */
package com.klg.dratafen.heap.table;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.table.JPDefaultTable;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;

/**
 * Table to display/configure which threshold asserts to monitor.
 */
public class ThresholdAssertTable extends JPDefaultTable
{
   /** unique name of this table */
   private static final String THRESHOLD_ASSERT_TABLE_NAME = "ThresholdAssertTable";

   public ThresholdAssertTable(ThresholdAssertTableModel model)
   {
      super(model, THRESHOLD_ASSERT_TABLE_NAME, false, JPIniFileManager.getInstance().getSuiteIniFile());
   }

   /** no sorting allowed in this table */
   public void sort(int column) {}

   public void readIni()
   {
		super.readIni(getRowCount()>0);
      // The cast relies on the table model being a HeapTableModel, which ThresholdAssertTableModel
      // is.
      DrataFen.app.getOptions().getDisplayDataOptions().addSettingsListener((HeapTableModel)tableModel);

   }

   public void writeIni()
   {
      super.writeIni();
      DrataFen.app.getOptions().getDisplayDataOptions().removeSettingsListener((HeapTableModel)tableModel);
   }

   public void createPopupMenu()
   {
      popupMenu = new ThresholdTablePopupMenu(this);
   }

   public static class ThresholdTablePopupMenu extends JPDefaultTablePopupMenu
   {
      public ThresholdTablePopupMenu(ThresholdAssertTable table)
      {
         super(table);
      }

      public void addTableSpecificPopupItems()
      {
         addMenu("SaveTable");
      }
   }
}
