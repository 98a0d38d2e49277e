/*
 * Wraps a double together with a locale-formatted display string that has a fixed number of
 * decimals. Instances order by numeric value rather than by their text.
 */
package com.klg.dratafen.coverage;

import java.text.DecimalFormat;

public class
JPDoubleFormat implements Comparable {

  protected double dval = 0;

  protected DecimalFormat numberFormat;

  public JPDoubleFormat(final double d) {
    this(d, 1);
  }

  /**
   * Minimum and maximum fraction digits are equal, so 2.5 prints as "2.50" with two places and as
   * "2.5" with the default of one place.
   */
  public JPDoubleFormat(final double d, final int decimalPlaces) {
    dval = d;
    numberFormat = (DecimalFormat)DecimalFormat.getInstance();
    numberFormat.setMinimumIntegerDigits(1);
    numberFormat.setMaximumFractionDigits(decimalPlaces);
    numberFormat.setMinimumFractionDigits(decimalPlaces);
  }

  public double doubleValue() {
    return dval;
  }

  public String toString() {
    return numberFormat.format(dval);
  }

  public int compareTo(final Object obj) {
    if (obj instanceof JPDoubleFormat) {
      double d2 = ((JPDoubleFormat)obj).doubleValue();
      if (dval < d2) {
        return -1;
      } else if (dval > d2) {
        return 1;
      } else {
        return 0;
      }
    }
    // Comparing against anything other than a JPDoubleFormat yields 0, as if the two were equal.
    return 0;
  }

}
