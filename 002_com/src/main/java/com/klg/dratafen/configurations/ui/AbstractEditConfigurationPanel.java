/*
 * Base for panels that edit a single configuration. Subclasses build the widgets and decide how a
 * configuration is shown, cleared and checked, while this class holds the name field, the save and
 * cancel buttons and the current operation code. Any document this panel listens to re-runs
 * checkMandatoryFields on every insert, removal or attribute change, so the subclass can re-check
 * required input as the user types.
 */
package com.klg.dratafen.configurations.ui;

import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.configurations.AbstractConfiguration;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class AbstractEditConfigurationPanel extends JPPanel implements
    DocumentListener {
  /**
   * EDIT, CREATE, COPY and DISPLAY are the operation codes that both this panel and the managing
   * dialog's setMode switch on.
   */
  public static final int EDIT = 1;

  public static final int CREATE = 2;

  public static final int COPY = 3;

  public static final int DISPLAY = 4;

  protected JButton saveEditButton;

  protected JButton cancelEditButton;

  protected JTextField nameField;

  protected int operation = DISPLAY;

  protected abstract void setConfiguration(AbstractConfiguration config);

  public abstract void setEditMode(boolean editMode);

  protected abstract void checkMandatoryFields();

  protected abstract void setEmptyConfiguration();

  /**
   * saveEditButton must already exist. In DISPLAY the button gets the "Edit" text, and any other
   * value, including an unknown code, gets the "apply" label.
   */
  protected void setOperation(int op) {
    operation = op;
    if (op == DISPLAY) {
      String label = JPUtil.removeMnemonic(JPResourceManager.getInstance()
          .getString("Edit"), saveEditButton);
      saveEditButton.setText(label);
    } else {
      String label = JPUtil.removeMnemonic(JPResourceManager.getInstance()
          .getLabel("apply"), saveEditButton);
      saveEditButton.setText(label);
    }
  }

  public String getConfigurationName() {
    // Surrounding blanks are dropped, so "  A " gives "A" and a name of only spaces gives an empty
    // string.
    return nameField.getText().trim();
  }

  public void setConfigurationName(String name) {
    nameField.setText(name);
  }

  public void changedUpdate(DocumentEvent e) {
    checkMandatoryFields();
  }

  public void removeUpdate(DocumentEvent e) {
    checkMandatoryFields();
  }

  public void insertUpdate(DocumentEvent e) {
    checkMandatoryFields();
  }

  /**
   * The model is cleared first. An empty vector leaves one entry holding the missingKey text
   * instead of data, so two items give two entries and none gives one hint.
   */
  protected void setListData(String missingKey, DefaultListModel list, Vector data) {
    list.removeAllElements();
    if (data.size() == 0) {
      list.addElement(JPResourceManager.getInstance().getString(missingKey));
    } else {
      for (int i = 0; i < data.size(); i++) {
        list.addElement(data.get(i));
      }
    }
  }
}
