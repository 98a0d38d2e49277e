/*
 * Holds coverage for one source line: whether it was hit, its line type (unknown, normal code or
 * catch block) and a filtered flag. Equality and text output both depend only on the hit flag.
 */
package com.klg.dratafen.coverage;

public class
JPLineData
implements Cloneable,CoverageConstants {

  public static final int UNKNOWN_TYPE = 0;
  public static final int NORMAL_CODE_TYPE = 1;
  public static final int CATCH_BLOCK_TYPE = 2;

  private boolean hit = false;
  private int lineType;
  private boolean filtered = false;

  public String toString() {
    String s = "";

    s += " hit=" + hit;

    // update this if any new information is added !
    s += " type=" + lineType;

    return s;
  }

  /**
   * Ignores lineType and filtered, and casts the argument directly, so only JPLineData arguments
   * can be compared.
   */
  public boolean equals(Object o) {
    JPLineData d = (JPLineData)o;
    return (d.hit == hit);
  }

  /**
   * Gives a field-by-field copy, and since every field is primitive the copy shares no state with
   * the original.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  public int getLineType() { return lineType; }

  public boolean isFiltered() { return filtered; }

  public void setFiltered(boolean fil) { filtered = fil; }

  /**
   * When i equals CALLS and displayType is true, a hit line gives "Calls: true", and any other i
   * gives an empty string.
   */
  public String getString(int i, boolean displayType) {
    String s = "";
    // only the count result type produces text
    if (i == CALLS) {
      if (displayType) {
        s += "Calls: ";
      }
      s += hit;
    }
    return s;
  }

  public boolean wasHit() { return hit; }

  public void setHit(boolean h) { hit = h; }

  public void setLineType(int lt) { lineType = lt; }
}
