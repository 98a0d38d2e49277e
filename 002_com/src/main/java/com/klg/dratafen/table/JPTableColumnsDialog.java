/*
 * Builds a dialog that shows or hides the columns of either a JPDefaultTable or a JPTreeTable,
 * with one checkbox per column. A static show method creates the dialog for a table and adds a
 * labelled checkbox for each column, storing that column's position as the checkbox value. It
 * ticks each box from the column's current visibility and then opens the dialog. The Default and
 * Select All buttons only change the ticks; the OK button writes the ticked state back to the
 * columns before the superclass handles the button. The isTree flag, fixed by the constructor that
 * was used, decides which of the two table fields is read.
 */
package com.klg.dratafen.table;

import com.klg.jclass.util.treetable.JCTreeTableModel;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.components.JPCheckbox;
import com.klg.dratafen.components.JPCheckboxGroup;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.raldaro.commonui.table.CommonTableColumn;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.table.TableColumnModel;

public class JPTableColumnsDialog extends JPDialog
{
  /**
   * Resource key for the label of a default-table column whose ID is 0.
   */
  public static final String VISIBLE_COLUMN_NAME  = "VisibilityColumnShowHideName";
  /**
   * Resource key for the label of a default-table column whose ID is 77.
   */
  public static final String RECURSIVE_INFO_VISIBLE_COLUMN_NAME  = "RecursiveInfoShowHideName";

  /**
   * Holds the checkboxes in creation order; actionPerformed reads each box's stored value back as
   * a column position.
   */
  JPCheckboxGroup group;
  private JPTreeTable  treeTable;
  /**
   * Set once by the constructor: true means treeTable is filled and dTable is null, and false
   * means the reverse.
   */
  private boolean      isTree;
  private JPDefaultTable dTable;
 
  private JButton defaultButton;
  private JButton selectAllButton;

  public JPTableColumnsDialog(JPDefaultTable t)
  {
    super("showHideColumns", true, false);
    dTable = t;
    isTree = false;
    createUI();
  }

  public JPTableColumnsDialog(JPTreeTable t)
  {
    super("showHideColumns", true, false);
    treeTable = t;
    isTree = true;
    createUI();
  }
  
  /**
   * Puts the caption above the checkbox group and the Default and Select All buttons below it,
   * then hands the panel to the superclass as the drawing area; both buttons report to this
   * dialog's actionPerformed.
   */
  private void createUI()
  {
    JPLabel lbl;
    if (isTree) {
      lbl = new JPLabel("ShowHideTreeTable");
    } else {
      lbl = new JPLabel("ShowHideTable");
    }
    {
      JPPanel p = new JPPanel();
      p.setLayout(new java.awt.BorderLayout());

      p.add(lbl, java.awt.BorderLayout.CENTER);

      JPPanel panel = new JPPanel();
      panel.setLayout(new java.awt.BorderLayout(10,10));
      panel.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createLineBorder(Color.gray),
         BorderFactory.createEmptyBorder(10,10,10,10)));
      panel.add(p, java.awt.BorderLayout.NORTH);

      p = new JPPanel();
      p.setLayout(new java.awt.BorderLayout());
      group = new JPCheckboxGroup();
      p.add(group, java.awt.BorderLayout.CENTER);
      panel.add(p, java.awt.BorderLayout.CENTER);

      // For default tables only, a tick enables OK, and an untick disables it once the group
      // reports no selected indexes (null). Tree dialogs leave OK as it is.
      group.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if (!isTree) {
               if (e.getStateChange() == ItemEvent.SELECTED) {
                  okButton.setEnabled(true);
               } else if (group.getSelectedIndexes() == null) {
                  okButton.setEnabled(false);
               }
            }
         }
      });

      p = new JPPanel();
      p.setLayout(new java.awt.FlowLayout());
      String buttonText = JPResourceManager.getInstance().getLabel("default");
      defaultButton = new JButton();
      buttonText = JPUtil.removeMnemonic(buttonText, defaultButton);
      defaultButton.setText(buttonText);
      defaultButton.addActionListener(this);

      buttonText = JPResourceManager.getInstance().getLabel("selectAll");
      selectAllButton = new JButton();
      buttonText = JPUtil.removeMnemonic(buttonText, selectAllButton);
      selectAllButton.setText(buttonText);
      selectAllButton.addActionListener(this);

      p.add(defaultButton);
      p.add(selectAllButton);
      panel.add(p, java.awt.BorderLayout.SOUTH);

      setDrawingArea(panel);
      setResizable(false);
    }
  }

  /**
   * Does nothing for a null table. Columns with ID 0 or 77 take their label from resources; the
   * others use the model name with line breaks turned into spaces, so "Total\nSize" shows as
   * "Total Size".
   */
  public static void show(JPDefaultTable t)
  {
    if (t == null) {
      return;
    }

    JPTableColumnsDialog dialog = new JPTableColumnsDialog(t);
    JPDefaultTableModel tModel = t.getTableModel();
    TableColumnModel tColumnModel = t.getColumnModel();
    int count = tColumnModel.getColumnCount();
    int i;

    for(i = 0; i < count; i++) {
      JPDefaultTableColumn tc = (JPDefaultTableColumn)tColumnModel.getColumn(i);
      String columnName;
      if (tc.getColumnID() == 0) {
        columnName = JPResourceManager.getInstance().getString(JPTableColumnsDialog.VISIBLE_COLUMN_NAME);
      } else if (tc.getColumnID() == 77) {
        columnName = JPResourceManager.getInstance().getString(JPTableColumnsDialog.RECURSIVE_INFO_VISIBLE_COLUMN_NAME);
      } else {
        // filter the new lines out of the column name
        columnName = tModel.getColumnName(i).replace('\n', ' ');
      }
      
      // The returned checkbox stores the view position i, which the OK handler later passes
      // through getColumnViewIndex.
      JPCheckbox cb = (JPCheckbox)dialog.group.setValue(columnName, 0, false);
      if (cb != null) {
        cb.setValue(i);  // Set the value to the actual column position.
      }        
    }
    // The ticks are set in a second pass, after every box exists, and each box is addressed by the
    // column's model index rather than its view position.
    for(i = 0; i < count; i++) {
      JPDefaultTableColumn tc = (JPDefaultTableColumn)tColumnModel.getColumn(i);
      int index = tc.getModelIndex();
      dialog.group.getCheckbox(index).setSelected(tc.isVisible());
    }

    dialog.setVisible(true);
  }

  /**
   * Does nothing for a null table. The loop starts at position 1, so a tree table with 4 columns
   * gets 3 boxes, the same length as its default-visibility array.
   */
  public static void show(JPTreeTable t)
  {
    if (t == null) {
      return;
    }
      
    JPTableColumnsDialog dialog = new JPTableColumnsDialog(t);
    JCTreeTableModel tModel = t.getTreeTableModel();
    TableColumnModel tColumnModel = t.getColumnModel();
    int count = tColumnModel.getColumnCount();
    int i;

    //Skip index zero since that is the tree column
    for(i = 1; i < count; i++) {
      CommonTableColumn tc = (CommonTableColumn)tColumnModel.getColumn(i);
      // filter the new lines out of the column name
      String columnName = tModel.getColumnName(i).replace('\n', ' ');
      JPCheckbox cb = (JPCheckbox)dialog.group.setValue(columnName, 0, false);
      if (cb != null) {
        cb.setValue(i);  // Set the value to the actual column position.
        cb.setSelected(tc.isVisible());
      }
    }
    dialog.setVisible(true);
    
  }

  /**
   * Any source other than the Default and Select All buttons is a dialog button and is passed on
   * to the superclass.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == defaultButton) {
      boolean[] t = new boolean[0];
      boolean[] dcv = null;
      if (isTree) {
        dcv = treeTable.getDefaultColumnVisibility();
      } else {
        dcv = dTable.getDefaultColumnVisibility();
      }
      int i;
      // Box i takes entry i of the defaults; the loop is bounded by the array length, not by the
      // number of boxes.
      for(i = 0; i < dcv.length; i++) {
        group.getCheckbox(i).setSelected(dcv[i]);
      }
    } else if (e.getSource() == selectAllButton) {
      int i;
      for(i = 0; i < group.getNumCheckboxes(); i++) {
        group.getCheckbox(i).setSelected(true);
      }
    } else {
      // Choices are applied only for OK. Every dialog button still reaches the superclass handler
      // below.
      if (getButtonHit(e) == OK) {
        // Every box is applied, ticked or not, so unticked columns are hidden explicitly; for
        // default tables the stored position first goes through getColumnViewIndex.
        for (int i = 0; i < group.getNumCheckboxes(); i++) {
          int colPos = group.getValue(group.getCheckbox(i));
          if (!isTree) {
            colPos = dTable.getTableSupport().getColumnViewIndex(colPos);
          }
          if (group.getCheckbox(i).isSelected()) {
            if (isTree) {
              showHideTreeColumn(colPos, true);
            } else {
              showHideDefaultTableColumn(colPos, true);
            }
          } else {
            if (isTree) {
              showHideTreeColumn(colPos, false);
            } else {
              showHideDefaultTableColumn(colPos, false);
            }
          }
        }
      }
      super.actionPerformed(e);
    }
  }

  private void showHideTreeColumn(int colPos, boolean visible)
  {
    CommonTableColumn col = (CommonTableColumn)treeTable.getColumnModel().getColumn(colPos);
    col.setVisible(visible);
  }
  
  private void showHideDefaultTableColumn(int colPos, boolean visible)
  {
    JPDefaultTableColumn col = (JPDefaultTableColumn) dTable.getColumnModel().getColumn(colPos);
    col.setVisible(visible);
  }
}
