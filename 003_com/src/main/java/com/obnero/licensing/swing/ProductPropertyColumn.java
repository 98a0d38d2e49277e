package com.obnero.licensing.swing;

import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.util.I18n;

import java.util.MissingResourceException;
import java.util.StringTokenizer;

/**
 * A column showing the products of each license, by their translated names
 * where there are any.
 */
public class ProductPropertyColumn implements PropertyColumn {

  public String getHeading() {
    return I18n.get("header.product");
  }

  public String getValue(LicenseProperties license) {
    String products = license.getProduct();

    if (products == null) {
      return "";
    }

    // the product property may list several products, separated by commas
    StringBuffer buffer = new StringBuffer();
    StringTokenizer st = new StringTokenizer(products, ",");

    while (st.hasMoreTokens()) {
      String product = st.nextToken().trim();

      try {
        product = I18n.get(product);
      }
      catch (MissingResourceException ignored) {
        // keep the untranslated name
      }

      buffer.append(buffer.length() == 0 ? "" : ", ").append(product);
    }

    return buffer.toString();
  }
}
