package com.obnero.licensing.swing;

import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.util.I18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel for License Properties.
 * 
 */
public class PropertiesTableModel extends AbstractTableModel {
  /**
   * Null means an empty table: zero rows, and "" for any cell asked for.
   */
  protected LicenseProperties properties;

  /**
   * Rebuilt only for non-null properties. While properties is null, getRowCount returns 0 and the
   * list is not read.
   */
  protected ArrayList sortedKeys;

  /**
   * Constructs an empty table model.
   */
  public PropertiesTableModel() {
    properties = null;
  }

  /**
   * Constructs a table model for the specified license properties.
   * 
   * @param properties
   *          the license properties to display.
   */
  public PropertiesTableModel(LicenseProperties properties) {
    setLicenseProperties(properties);
  }

  /**
   * Sets the license properties to display.
   * 
   * @param properties
   *          the license properties to display.
   */
  public void setLicenseProperties(LicenseProperties properties) {
    this.properties = properties;

    // keep a sorted list of the keys, leaving out the signature
    if (properties != null) {
      sortedKeys = new ArrayList(properties.size());
      Enumeration e = properties.keys();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        // The signature entry is never shown as a row.
        if (!key.equals("obnero.license.signature")) {
          sortedKeys.add(key);
        }
      }
      // Natural String order, so the sort is case-sensitive and uppercase keys come before
      // lowercase ones.
      Collections.sort(sortedKeys);
    }

    // A structure change rather than a data change, since the whole set of rows may differ.
    fireTableStructureChanged();
  }

  /**
   * Gets the license properties currently on display.
   * 
   * @return the license properties currently on display.
   */
  public LicenseProperties getLicenseProperties() {
    return properties;
  }

  /**
   * Returns the column count.
   * 
   * @return the column count.
   */
  public int getColumnCount() {
    return 2;
  }

  /**
   * Returns the name of the specified column (locale-sensitive).
   * 
   * @return the name of the specified column (locale-sensitive).
   */
  public String getColumnName(int column) {
    return column == 0 ? I18n.get("header.key") : I18n.get("header.value");
  }

  /**
   * Returns the type of the specified column.
   * 
   * @return the type of the specified column.
   */
  public Class getColumnClass(int column) {
    return String.class;
  }

  /**
   * Returns the value of an instance of the specified property.
   * 
   * @return the value of an instance of the specified property.
   */
  public Object getValueAt(int row, int column) {
    // row must be below getRowCount; each row indexes sortedKeys.
    if (properties == null) {
      return "";
    } else if (column == 0) {
      // the key at this row
      return sortedKeys.get(row);
    } else {
      // just get the property
      return properties.getProperty((String) sortedKeys.get(row));
    }
  }

  /**
   * Returns the number of rows in this table.
   * 
   * @return the number of rows in this table.
   */
  public int getRowCount() {
    return properties == null ? 0 : sortedKeys.size();
  }

  /**
   * Returns <code>false</code> because the properties are not editable.
   * 
   * @param column
   *          the column to check.
   * @return <code>false</code>
   */
  public boolean isCellEditable(int row, int column) {
    // Every cell is read-only, so setValueAt is never reached through editing.
    return false;
  }

  /**
   * Does nothing because the properties are not editable.
   */
  public void setValueAt(Object aValue, int row, int column) {
  }
}
