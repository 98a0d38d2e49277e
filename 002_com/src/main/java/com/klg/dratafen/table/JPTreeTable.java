/*
 * Sets up a tree table with single-row selection, a custom cell renderer, and a popup menu opened
 * by right-click or by the context-menu key. Column widths are saved to and restored from an ini
 * file. A selection listener forwards each settled selection to the clickRow hook. Every column
 * except the tree column gets a default visibility, which the show/hide dialog reads. readIni and
 * writeIni share one list under one key, in which a width of 0 marks a hidden column;
 * releasePopupMenu detaches the menu's items and clears the menu that the mouse adapter and key
 * action share.
 */
package com.klg.dratafen.table;

import com.klg.jclass.util.treetable.JCTreeTableModel;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFile;
import com.klg.dratafen.JPIniFileManager;
import com.raldaro.commonui.table.BaseTreeTable;
import com.raldaro.commonui.table.CommonTableColumn;
import com.raldaro.commonui.table.DisplayMetricTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

public class JPTreeTable extends BaseTreeTable
{
  public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);
  /**
   * Ini key that holds the list of column widths.
   */
  private static final String WIDTH_KEY = "ttWidths";

  protected JPDefaultTreeTablePopupMenu popupMenu;

  /**
   * Makes readIni auto-fit only on the first call that finds no saved widths.
   */
  protected boolean firstTimeThrough;
  /**
   * Has one entry per non-tree column, so its length is the column count minus one; every entry
   * starts true.
   */
  protected boolean[] defaultColumnVisibility;

  public JPTreeTable(JCTreeTableModel model)
  {
    super(model);

    setShowNodeLines(2);
    setShowGrid(false);
    setIntercellSpacing(new Dimension(0, 0));
    getTableHeader().setReorderingAllowed(false);

    // override the default cell renderer so the cell text
    // font is changed and that cell background highlights
    // the entire width of the cell.
    setDefaultRenderer(TreePath.class, new JPTreeRenderer());

    // The menu has to exist before the adapter is added, because the adapter shows it on any popup
    // trigger.
    createPopupMenu();
    TreeTablePopupMouseAdapter pmA = new TreeTablePopupMouseAdapter();
    addMouseListener(pmA);
    // Adding the same adapter to the header lets the popup open from a header click as well.
    getTableHeader().addMouseListener(pmA);
    
    // Binds the keyboard context-menu key to the same popup through the "popup" action.
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), "popup");
    getActionMap().put("popup", new WindowsKeyAction());

    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setSelectionListener();
    
    getTableState().setEmptyState(true);
    
    firstTimeThrough = true;
    defaultColumnVisibility = new boolean[getColumnModel().getColumnCount() - 1];
    for(int i = 0; i < defaultColumnVisibility.length; i++) {
      defaultColumnVisibility[i] = true;
    }
  }

  /**
   * Events that are still adjusting, and selections that are empty, are ignored; the lowest
   * selected row is passed to clickRow, which under single selection is the one selected row.
   */
  public void setSelectionListener()
  {
     ListSelectionModel lsm = getSelectionModel();
     lsm.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
           if (!e.getValueIsAdjusting()) {
              ListSelectionModel slsm = (ListSelectionModel)e.getSource();
              if (!slsm.isSelectionEmpty()) {
                 // Find out which indexes are selected.
                 int sRow = slsm.getMinSelectionIndex();
                 clickRow(sRow);
              }
           }
        }
     });
  }

  /**
   * Empty hook that subclasses override to react when a row is selected.
   */
  public void clickRow(int row)
  {
  }

  public void createPopupMenu()
  {
    popupMenu = new JPDefaultTreeTablePopupMenu(this);
  }

  protected boolean[] getDefaultColumnVisibility()
  {
    return defaultColumnVisibility;
  }

  /**
   * Returns the view positions of the visible columns as Integer objects; for 5 columns with
   * columns 1 and 3 hidden, it returns 0, 2, 4.
   */
  public Object[] getVisibleColumnIndices()
  {
    List visibleColumns = new ArrayList();
    TableColumnModel tcm = getColumnModel();
    int numCols = tcm.getColumnCount();
    for( int i = 0; i < numCols; i++ )
    {
      TableColumn tc = tcm.getColumn(i);
      CommonTableColumn ctc = (CommonTableColumn) tc;
      if (ctc.isVisible()) {
        visibleColumns.add(Integer.valueOf(i));
      }
    }
    return visibleColumns.toArray();
  }

  /**
   * A saved 0 hides the column, and any other value shows it at that width. The loop covers only
   * the shorter of the list and the column model, so saved [120, 0, 80] on 4 columns sets columns
   * 0 to 2, hides column 1 and leaves column 3 alone. When nothing is saved, the columns are
   * auto-fitted once.
   */
  public void readIni(String iniSec, JPIniFile iniFile)
  {
    TableColumnModel tcm = getColumnModel();
    int columnCnt = tcm.getColumnCount();

    JPIniFileManager mgr = JPIniFileManager.getInstance();
    int[] widths = mgr.getIniIntList(iniFile, iniSec, WIDTH_KEY, null);

    // allow for the addition of new columns to not hose the current
    // set of widths, if any
    if( widths != null )
    {
      for (int i = 0; i < Math.min(widths.length, columnCnt); i++) {
        CommonTableColumn col = (CommonTableColumn)tcm.getColumn(i);
        if (widths[i] == 0) {
          col.setVisible(false);
        } else {
          col.setVisible(true);
        }
        col.setWidth(widths[i]);
      }
    } else {
      if (firstTimeThrough) {
        firstTimeThrough = false;
        doExtendedAutoFit(true, false);
      }
    }
  }

  /**
   * Writes one entry per column: the visible width for shown columns and 0 for hidden ones, which
   * readIni reads back as hidden.
   */
  public void writeIni(String iniSec, JPIniFile iniFile)
  {
    TableColumnModel tcm = getColumnModel();
    int columnCnt = tcm.getColumnCount();

    int[] widths = new int[columnCnt];
    int i;
    for (i = 0; i < columnCnt; i++)
    {
      CommonTableColumn col = (CommonTableColumn) tcm.getColumn(i);
      if (col.isVisible()) {
        // remember the width of this column
        widths[i] = col.getVisibleWidth();
      } else {
        widths[i] = 0;
      }
    }
    JPIniFileManager mgr = JPIniFileManager.getInstance();
    mgr.setIniValue(iniFile, iniSec, WIDTH_KEY, widths);
  }

  /**
   * Hook that gives the background of an unselected row from that row's last path component; this
   * version returns the same color for every node.
   */
  protected Color getBackgroundColor(Object value)
  {
    return JPDefaultCellRenderer.TABLE_ROW_BRIGHT_COLOR;
  }

  /*
   * Removes the popup menu's items from the action manager
   * and releases the popup menu.
   */
  public void releasePopupMenu()
  {
    // JMenu is itself a JMenuItem, so it is tested first. Its items sit in the popup menu it
    // returns as a sub-element and are removed one at a time, while top-level items are removed
    // directly. Menus nested deeper are not walked.
    MenuElement[] subElements = popupMenu.getSubElements();
    for( int i = 0; i < subElements.length; i++ )
    {
      if( subElements[i] instanceof JMenu )
      {
        // find the menu items in this menu's popup;
        // have the ActionManager dereference
        // those JMenuItems
        MenuElement[] subSubElements = ((JMenu) subElements[i]).getSubElements();

        for( int j = 0; j < subSubElements.length; j++ )
        {
          if( subSubElements[j] instanceof JPopupMenu )
          {
            MenuElement[] ssSubElement2s = ((JPopupMenu) subSubElements[j]).getSubElements();
            for( int k = 0; k < ssSubElement2s.length; k++ )
            {
              if( ssSubElement2s[k] instanceof JMenuItem )
              {
                JPApplication.getActionManager().removeComponent(
                   (JMenuItem) ssSubElement2s[k]);
              }
            }
          }
        }
      }
      else if( subElements[i] instanceof JMenuItem )
      {
        JPApplication.getActionManager().removeComponent((JMenuItem) subElements[i]);
      }
    }

    // After this the popupMenu field is null, and both the mouse adapter and the key action
    // dereference it.
    popupMenu.mTreeTable = null;
    popupMenu = null;
  }

  public class TreeTablePopupMouseAdapter extends MouseAdapter
  {
    /**
     * Both press and release are checked because platforms differ on which of the two is the popup
     * trigger.
     */
    public void mousePressed(MouseEvent e)
    {
      checkPopupTrigger(e);
    }

    public void mouseReleased(MouseEvent e)
    {
      checkPopupTrigger(e);
    }

    protected void checkPopupTrigger(MouseEvent e)
    {
      if( e.isPopupTrigger() )
      {
        // The menu receives the click point before it is shown.
        popupMenu.setRowColumn(e.getX(), e.getY());
        popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
      }
    }
  }

  /**
  ** Cell renderer for all cells in a JPTreeTable that sets the font
  ** and the background color for all cells.
  */
  public class JPTreeRenderer extends BaseTreeRenderer
  {
    public JPTreeRenderer()
    {
      super(JPTreeTable.this);
    }
    
    /**
     * Treats the first child of the container returned by the base renderer as a
     * DisplayMetricTableCellRenderer and restyles its value label; the asserts state that expected
     * shape. Selected rows take the table's selection colors, and other rows take their background
     * from getBackgroundColor for the node on that row.
     */
    public Component getTableCellRendererComponent(JTable treeTable, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
      Component cell;
      cell = super.getTableCellRendererComponent(treeTable, value, isSelected, hasFocus, row, column);

      assert cell instanceof Container : "false assumption that BaseTreeRenderer.getTableCellRendererComponent() returns a Container";
      Container c = (Container)cell;
      assert c.getComponentCount() > 0 : "false assumption that BaseTreeRenderer.getTableCellRendererComponent() returns a Container holding one component";
      DisplayMetricTableCellRenderer ctr = (DisplayMetricTableCellRenderer)c.getComponent(0);
      JLabel l = ctr.getValueLabel();
      l.setFont(DEFAULT_FONT);

      if (isSelected) {
        ctr.setBackground(treeTable.getSelectionBackground());
        l.setForeground(treeTable.getSelectionForeground());
      } else {
        JPTreeTable tt = (JPTreeTable)treeTable;
        TreePath path = tt.getPathForRow(row);
        Object o = path.getLastPathComponent();

        ctr.setBackground(getBackgroundColor(o));
        l.setForeground(treeTable.getForeground());
      }
      return cell;
    }

  }

  /*
  ** Shows the popup menu when the context menu key is pressed.
  */
  public class WindowsKeyAction extends AbstractAction
  {
    public void actionPerformed(ActionEvent ae)
    {
      // getMousePosition returns null when the pointer is not over the table, and the else branch
      // then places the menu by the selected row.
      Point p = getMousePosition();
      if (p != null)
      {
        popupMenu.setRowColumn(p.x, p.y);
        popupMenu.show((java.awt.Component) ae.getSource(), p.x, p.y);
      }
      else {
        // no mouse position: place the menu at the selected row
        Rectangle rect = getCellRect(getSelectedRow(), 0, true);
        // The horizontal position is a quarter of the way across the visible area: x 0 and width
        // 800 give 200.
        Rectangle visible = getVisibleRect();
        int x = visible.x + visible.width / 4;
        popupMenu.show((java.awt.Component)ae.getSource(), x, rect.y);
      }
    }
  }

}
