package com.obnero.licensing.swing;

import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.util.I18n;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Shows an installed license beside a new one with the same serial number,
 * and asks whether the new one replaces the installed one.
 */
public class ComparePanel extends JPanel {

  protected PropertiesTableModel existingModel = new PropertiesTableModel();
  protected PropertiesTableModel newModel = new PropertiesTableModel();

  public ComparePanel() {
    super(new BorderLayout(0, 6));
    JPanel tables = new JPanel(new GridLayout(1, 2, 6, 0));
    tables.add(createTable(existingModel, I18n.get("title.existingLicense")));
    tables.add(createTable(newModel, I18n.get("title.newLicense")));
    add(tables, BorderLayout.CENTER);
    add(new JLabel(I18n.get("text.replaceCheck")), BorderLayout.SOUTH);
  }

  private static Component createTable(PropertiesTableModel model, String title) {
    JTable table = new JTable(model);
    table.setPreferredScrollableViewportSize(new Dimension(300, 170));
    JScrollPane pane = new JScrollPane(table);
    pane.setBorder(BorderFactory.createTitledBorder(title));
    return pane;
  }

  public void setExistingLicense(LicenseProperties license) {
    existingModel.setLicenseProperties(license);
  }

  public void setNewLicense(LicenseProperties license) {
    newModel.setLicenseProperties(license);
  }

  /**
   * Shows the panel in a modal dialog.
   *
   * @return true if the user chose to replace the installed license
   */
  public boolean showAsDialog(Component parent) {
    return JOptionPane.showConfirmDialog(parent, this, I18n.get("title.compareLicenses"),
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
  }
}
