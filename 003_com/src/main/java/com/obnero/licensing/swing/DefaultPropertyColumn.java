package com.obnero.licensing.swing;

import com.obnero.licensing.LicenseProperties;

/**
 * A column showing one property of each license, blank where it is absent.
 */
public class DefaultPropertyColumn implements PropertyColumn {

  protected String key;
  protected String heading;

  /**
   * @param key the property shown
   * @param heading the heading of the column
   */
  public DefaultPropertyColumn(String key, String heading) {
    this.key = key;
    this.heading = heading;
  }

  public String getHeading() {
    return heading;
  }

  public String getValue(LicenseProperties license) {
    String value = license.getProperty(key);
    return (value == null) ? "" : value;
  }
}
