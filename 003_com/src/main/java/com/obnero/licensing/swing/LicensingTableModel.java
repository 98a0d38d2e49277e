package com.obnero.licensing.swing;

import com.obnero.licensing.InvalidLicenseException;
import com.obnero.licensing.LicenseCollection;
import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.LicensingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel for a license collection: one row a license, in the order of
 * the collection, and one column a {@link PropertyColumn}.
 */
public class LicensingTableModel extends AbstractTableModel {

  protected LicenseCollection licenses;

  /** The PropertyColumn of each column. */
  protected Vector columns;

  /** The licenses of the rows. */
  protected List rows = new ArrayList();

  /**
   * @param licenses the licenses to display
   * @param columns the PropertyColumn of each column
   */
  public LicensingTableModel(LicenseCollection licenses, Vector columns) {
    this.columns = columns;
    setLicenses(licenses);
  }

  public LicenseCollection getLicenses() {
    return licenses;
  }

  /**
   * Displays the specified licenses.
   */
  public void setLicenses(LicenseCollection licenses) {
    this.licenses = licenses;
    rows.clear();

    for (Iterator iter = licenses.iterator(); iter.hasNext();) {
      rows.add(iter.next());
    }

    fireTableDataChanged();
  }

  public Vector getPropertyColumnList() {
    return columns;
  }

  /**
   * Sets the PropertyColumn of each column.
   */
  public void setPropertyColumnList(Vector list) {
    columns = list;
    fireTableStructureChanged();
  }

  /**
   * Returns the license of the row.
   */
  public LicenseProperties getLicense(int row) {
    return (LicenseProperties) rows.get(row);
  }

  /**
   * Returns the license with the serial number, or null.
   */
  public LicenseProperties getLicense(String serialNumber) {
    return licenses.get(serialNumber);
  }

  /**
   * Adds the license, replacing one with the same serial number, and stores
   * the collection.
   *
   * @exception InvalidLicenseException if the license is not valid
   * @exception IOException if the collection cannot be stored
   */
  public void addLicense(LicenseProperties license)
      throws IOException, InvalidLicenseException, LicensingException {
    licenses.add(license);
    licenses.store();
    setLicenses(licenses);
  }

  /**
   * Removes the license of the row and stores the collection.
   *
   * @exception IOException if the collection cannot be stored
   */
  public void removeLicense(int row) throws IOException, LicensingException {
    licenses.remove(getLicense(row).getSerialNumber());
    licenses.store();
    setLicenses(licenses);
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return columns.size();
  }

  public String getColumnName(int column) {
    return ((PropertyColumn) columns.get(column)).getHeading();
  }

  public Object getValueAt(int row, int column) {
    return ((PropertyColumn) columns.get(column)).getValue(getLicense(row));
  }
}
