/*
 * Shows a list of ErrorDescription items above a panel that switches, through a CardLayout, to the
 * input panel of whichever error is selected. Each input panel is added as a card named by its
 * message id. The selection listener shows the card matching the selected item's id. Pressing OK
 * lets every panel apply its input before the dialog closes.
 */
package com.klg.dratafen;

import com.klg.dratafen.components.JPDialog;
import com.raldaro.commonui.panel.PreferredHeightPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ErrorDialog extends JPDialog {
  private JList errors;
  private JPanel helpInputPanel;
  private CardLayout layout;
  private Vector errorList;
  
  public ErrorDialog(String dialogTitle, Vector errorsList) {
    super(dialogTitle, true, false);
    errorList = errorsList;
    JPanel saPanel = new PreferredHeightPanel();
    saPanel.setLayout(new BorderLayout());
    saPanel.setBorder(new EmptyBorder(5,5,5,5));
      
    errors = new JList(errorsList);
    errors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    errors.setVisibleRowCount(3);
    // The listener uses layout and helpInputPanel, which are only assigned further down; the first
    // selection is made at the end of the constructor, after both exist.
    errors.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
        // Skips the intermediate events of a changing selection, so the card switches once per
        // choice.
        if (evt.getValueIsAdjusting()) {
          return;
        }
        if (errors.getSelectedIndex()!=-1) {
          ErrorDescription des = (ErrorDescription)errors.getSelectedValue();
          layout.show(helpInputPanel, des.getErrorMsgId());
        }
      }
    });
    saPanel.add(new JScrollPane(errors), BorderLayout.NORTH);
      
    helpInputPanel = new PreferredHeightPanel();
    helpInputPanel.setBorder(new EtchedBorder());
    layout = new CardLayout();
    helpInputPanel.setLayout(layout);
    for (int i=0; i<errorsList.size();i++) {
      ErrorDescription errorDescr = (ErrorDescription)errorsList.get(i);
      helpInputPanel.add(errorDescr.getInputPanel(), errorDescr.getErrorMsgId());
    }
    saPanel.add(helpInputPanel, BorderLayout.SOUTH);
      
    setDrawingArea(saPanel);
    // Selecting the first row fires the listener, which shows that error's card.
    errors.setSelectedIndex(0);
    // Removes the inherited cancel button from the button box.
    buttonBox.remove(cancelButton);
  }
  
  public void actionPerformed(ActionEvent evt) {
    // On OK, every panel applies its input before super closes the dialog.
    if (getButtonHit(evt) == OK) {
      for (int i=0; i<errorList.size();i++) {
        ErrorDescription errorDescr = (ErrorDescription)errorList.get(i);
        errorDescr.getInputPanel().processInput();
      }
    }
    super.actionPerformed(evt);
  }
}
