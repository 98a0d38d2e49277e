/*
 * Renders a table header cell as a horizontal panel holding a list with one row per line of header
 * text, an optional sort button and a trailing brace. The first render that has a non-null table
 * copies the column's header alignment and the header's colors into these parts. Every render then
 * splits the value into lines and returns the panel itself. setSortIcon adds or removes the sort
 * button, and the auto-fit width depends on whether the button is shown.
 */
package com.klg.dratafen.table;

import com.klg.jclass.util.swing.JCBrace;
import com.klg.jclass.util.swing.JCElasticLayout;
import com.klg.jclass.util.swing.JCSortableTable;
import com.klg.jclass.util.swing.JCTableColumn;
import com.raldaro.commonui.table.TableCellAutoFitSupport;
import com.raldaro.commonui.table.TableSupport;

import java.awt.Component;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/*
 * Multi-line header renderer for tables and 
 * tree-tables, with an optional sort button.
 */

public class PlainMultiLineHeaderRenderer 
 extends JPanel
 implements TableCellRenderer, JCSortableTable.SortableColumnHeader, TableCellAutoFitSupport

{
  
  /**
   * Holds one row per header line and stretches horizontally under the elastic layout.
   */
  protected JList mText;
  protected JButton mSortButton;
  protected JCBrace mBrace;
  /**
   * True only while the sort button is attached to the panel.
   */
  protected boolean mSortButtonVisible;
  
  /** True until the first render, when the alignment and the
   * header colors are taken from the table.
   */
  private boolean firstTime = true;
  
  /**
   * The sort button is created only when sortButtonVisible is true, and it is not added here;
   * setSortIcon adds it once an icon arrives. Each list row is fixed to one line height of the
   * plain font.
   */
  public PlainMultiLineHeaderRenderer(boolean sortButtonVisible, String tooltip)
  {
    mBrace = JCBrace.createHorizontalBrace(2);
    JCElasticLayout l = new JCElasticLayout(JCElasticLayout.HORIZONTAL);
    l.setAlignment(SwingConstants.CENTER);
    setLayout(l);
    if(sortButtonVisible){
      mSortButton = new JButton();
      mSortButton.setBorder(new EmptyBorder(0,0,0,0));
    }
    mText = new JList();
    Font f = mText.getFont().deriveFont(Font.PLAIN);
    mText.setFont(f);
    int h = mText.getFontMetrics(mText.getFont()).getHeight();
    mText.setFixedCellHeight(h);
    mText.setBorder(TableSupport.sHeaderTextBorder);
    add(mText, JCElasticLayout.HORIZONTALLY_ELASTIC_CONSTRAINT);
    add(mBrace);
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    mSortButtonVisible = false;
    setToolTipText(tooltip);
  }

  public PlainMultiLineHeaderRenderer(boolean sortButtonVisible)
  {
     this(sortButtonVisible, null);
  }

  /**
   * Calling this explicitly notifies the renderer 
   * what tooltip text to show.
   * @param text The text for the tooltip.
   */
  public void setColumnTooltipText(final String text)
  {
    setToolTipText(text);
  }
  
  public java.awt.Component getTableCellRendererComponent(JTable table, Object value, 
                                                          boolean isSelected, boolean hasFocus, 
                                                          int row, int column) {
    // Runs once, on the first call with a non-null table, so the alignment comes from whichever
    // column is rendered first and applies to all later cells. A negative alignment keeps the list
    // renderer's default.
    if (firstTime) {
      if (table != null) {
        firstTime = false;
        TableColumnModel tcm = table.getColumnModel();
        TableColumn tc = tcm.getColumn(column);
        if (tc instanceof com.klg.jclass.util.swing.JCTableColumn) {
          com.klg.jclass.util.swing.JCTableColumn jctc = (com.klg.jclass.util.swing.JCTableColumn)tc;
          int align = jctc.getHeaderLabelHorizontalAlignment();
          if (align >= 0) {
            ListCellRenderer olcr = mText.getCellRenderer();
            ((JLabel)olcr).setHorizontalAlignment(align);
            mText.setCellRenderer(olcr);
          }            
        }
        JTableHeader header = table.getTableHeader();
        if (header != null) {
          // The header takes the list's plain font, while the list, the button and the panel take
          // the header's colors.
          header.setFont(mText.getFont());
          mText.setForeground(header.getForeground());
          mText.setBackground(header.getBackground());
          mText.setOpaque(true);
          if (mSortButton != null) {
            mSortButton.setBackground(header.getBackground());
            mSortButton.setForeground(header.getForeground());
          }  
          setBackground(header.getBackground());
          setForeground(header.getForeground());
        }
      }
    }

    String s = (value == null) ? "" : value.toString();
    setHeaderText(s);
    return this;
  }

  /**
   * Splits on any line break that readLine recognises, so "Net\nSales" gives two rows, and empty
   * text gives an empty list.
   */
  private void setHeaderText(String text)
  {
    if(text == null){
      text = "";
    }
    BufferedReader br = new BufferedReader(new StringReader(text));
    Vector v = new Vector();
    try {
      String s = null;
      while((s = br.readLine()) != null){
        v.addElement(s);
      }
    } catch(IOException e){
      // Reading from a StringReader is not expected to fail.
      assert false : e;
    }
    mText.setListData(v);
  }
    
  /**
   * A null icon detaches an attached button. A non-null icon is set on the button, and if the
   * button is detached it is added with the brace re-added after it, so the brace stays last. If
   * no button was created, nothing changes.
   */
  public void setSortIcon(Icon icon)
  {
    if (icon == null &&
        mSortButton != null &&
        mSortButton.getParent() != null) {
      remove(mSortButton);
      mSortButtonVisible = false;
    }
    else if (mSortButton != null && icon != null) {
      mSortButton.setIcon(icon);
      if (mSortButton.getParent() == null) {
        remove(mBrace);
        add(mSortButton);
        add(mBrace);
        mSortButtonVisible = true;
      }
    }
  }

  public boolean isSortButtonVisible()
  {
    return mSortButtonVisible;
  }

  /**
   * Width used by auto-fit: the preferred width of this component,
   * with extra room added when the sort button is not shown.
   *
   * @see com.raldaro.commonui.table.TableCellAutoFitSupport#getFormattedValueWidth(javax.swing.JTable, java.lang.Object)
   */
  public int getFormattedValueWidth(JTable table, Object value)
  {
    // With a preferred width of 90 this returns 96 while the sort button is hidden and 90 while it
    // is shown.
    return getPreferredSize().width + (isSortButtonVisible() ? 0 : 6);
  }
}
