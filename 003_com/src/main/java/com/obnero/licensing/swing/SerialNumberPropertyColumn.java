package com.obnero.licensing.swing;

import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.util.I18n;

/**
 * A column showing the serial number of each license.
 */
public class SerialNumberPropertyColumn extends DefaultPropertyColumn {

  public SerialNumberPropertyColumn() {
    super(LicenseProperties.SERIAL_NUMBER, I18n.get("header.serial"));
  }
}
