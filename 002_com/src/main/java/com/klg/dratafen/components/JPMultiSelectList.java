/*
 * Gives both list panes the same 300x180 preferred size and places resource-translated labels
 * above them. The tooltips of the four selection buttons are also resource keys that are
 * translated when set.
 */
package com.klg.dratafen.components;

import com.klg.jclass.swing.JCMultiSelectList;
import com.klg.dratafen.JPResourceManager;

import java.awt.Dimension;

import javax.swing.JLabel;

public class JPMultiSelectList extends JCMultiSelectList
{

  public JPMultiSelectList(String labelL, String labelR)
  {
    super();
    defaultListSize = new Dimension(300,180);
    sourcePane.setPreferredSize(defaultListSize);
    selectionPane.setPreferredSize(defaultListSize);
    // A null key leaves that pane without a column header.
    if (labelL != null)
      sourcePane.setColumnHeaderView(new JLabel(JPResourceManager.getInstance().getLabel(labelL)));
    if (labelR != null)
      selectionPane.setColumnHeaderView(new JLabel(JPResourceManager.getInstance().getLabel(labelR)));
  }

  public void setSelectButtonToolTipText(String select, String selectAll, String deselect, String deselectAll)
  {
    // Each argument is a resource key; the arguments map in order to select one, select all,
    // deselect one and deselect all.
    selectItemButton.setToolTipText( JPResourceManager.getInstance().getLabel( select));
    selectAllButton.setToolTipText( JPResourceManager.getInstance().getLabel( selectAll));
    deselectItemButton.setToolTipText( JPResourceManager.getInstance().getLabel( deselect));
    deselectAllButton.setToolTipText( JPResourceManager.getInstance().getLabel( deselectAll));
  }
}
