/*
 * Configures the runtime method table's columns and popup menu from its table model. Each column
 * takes its ID and header alignment from the model. A column with ID 104 is marked as
 * PercentageColumn, and that class then decides in setCellRenderer whether the column draws a
 * percentage renderer or the default one. Headers get a multi-line renderer whose tooltip is keyed
 * by the column's model key. The row comparator is taken from the model so table sorting matches
 * the model's own comparator.
 */
package com.klg.dratafen.coverage.table;

import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.table.JPDefaultCellRenderer;
import com.klg.dratafen.table.JPDefaultTableColumn;
import com.klg.dratafen.table.JPDefaultTableModel;
import com.klg.dratafen.table.JPDefaultTablePopupMenu;
import com.klg.dratafen.table.PlainMultiLineHeaderRenderer;

/**
 * Runtime Method Table
 */
public class RuntimeMethodTable extends CoverageTable {

  public static final String TABLE_NAME = "RuntimeMethodTable";

  public RuntimeMethodTable(CoverageTableModel tm) {
    super(tm, TABLE_NAME, true, JPIniFileManager.getInstance().getSuiteIniFile());
    setRowComparator(tableModel.getRowComparator());
  }

  protected void initColumns(JPDefaultTableModel tm, boolean allowDragAndDrop) {
    int numCols = tm.getColumnCount();
    for (int i = 0; i < numCols; i++) {
      final JPDefaultTableColumn column = mTableColumnList[i];
      column.setColumnID(tableModel.getColumnID(i));
      column.setHeaderLabelHorizontalAlignment(tableModel.getColumnAlignment(i));

      // The column class must be set here, before setCellRenderer below reads it.
      switch (column.getColumnID()) {
        case 104: // line hit percentage
          column.setColumnClass(PercentageColumn.class);
          break;
        default:
          break;
      }
      setHeaderRenderer(column, allowDragAndDrop);
      column.setSupportAutoFit(true);
      setCellRenderer(column);
    }
  }

  protected void setHeaderRenderer(JPDefaultTableColumn tc, boolean allowDragAndDrop) {
    tc.setHeaderRenderer(new PlainMultiLineHeaderRenderer(allowDragAndDrop,
                                                      JPResourceManager.getInstance().getTooltip(tableModel.getColumnKey(tc.getModelIndex()))));
  }

  protected void setCellRenderer(JPDefaultTableColumn column) {
      if (column.getColumnClass() == PercentageColumn.class) {
      // Passes true, the same flag RuntimePercentageColumnRenderer forwards as its calculate
      // argument.
      column.setCellRenderer(new com.klg.dratafen.coverage.table.PercentageColumnRenderer(true));
    }
    else
      column.setCellRenderer(new JPDefaultCellRenderer());

  }

  public void createPopupMenu() {
    popupMenu = new RuntimeMethodTablePopupMenu(this);
  }

  public static class RuntimeMethodTablePopupMenu extends JPDefaultTablePopupMenu {

    public RuntimeMethodTablePopupMenu(RuntimeMethodTable table) {
      super(table);
    }

    public void addTableSpecificPopupItems() {
      // Adds a separator only when the base menu already holds items, so the menu never starts
      // with one.
      if (getComponentCount() > 0) {
        addSeparator();
      }
      addMenu("SaveTable");
    }

  }

}
