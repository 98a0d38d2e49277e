/*
 * Wraps a long together with a locale-formatted display string, and orders instances by numeric
 * value rather than by their text.
 */
package com.klg.dratafen.coverage;

import java.text.DecimalFormat;

public class
JPIntegerFormat implements Comparable {

  protected long lval = 0;

  protected DecimalFormat numberFormat;

  public JPIntegerFormat(final int i) {
    this((long)i);
  }

  public JPIntegerFormat(final long i) {
    lval = i;
    numberFormat = (DecimalFormat)DecimalFormat.getInstance();
    numberFormat.setMinimumIntegerDigits(1);
    // With zero fraction digits only whole numbers are printed, for example 42 as "42".
    numberFormat.setMaximumFractionDigits(0);
    numberFormat.setMinimumFractionDigits(0);
  }

  public long longValue() {
    return lval;
  }

  public String toString() {
    return numberFormat.format(lval);
  }

  public int compareTo(final Object obj) {
    if (obj instanceof JPIntegerFormat) {
      long l2 = ((JPIntegerFormat)obj).longValue();
      // Compares with explicit tests rather than by subtracting, and any argument that is not a
      // JPIntegerFormat compares as 0.
      return (lval < l2) ? -1 : ((lval > l2) ? 1 : 0);
    }
    return 0;
  }

}
