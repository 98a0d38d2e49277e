package com.obnero.licensing.swing;

import com.obnero.licensing.LicenseProperties;

/**
 * A column of the licenses table: its heading and the value it shows for a
 * license.
 *
 * @see LicensingTableModel
 */
public interface PropertyColumn {

  /**
   * Returns the heading of the column.
   */
  public String getHeading();

  /**
   * Returns the value shown for the license.
   */
  public String getValue(LicenseProperties license);
}
