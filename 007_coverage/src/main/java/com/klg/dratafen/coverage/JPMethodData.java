package com.klg.dratafen.coverage;

public class
JPMethodData
implements Cloneable,CoverageConstants {

  private final boolean hit;

  public JPMethodData(boolean hit) {
    this.hit=hit;
  }

  public String toString() {
    String s="";
    s += " hit="+hit;
    return s;
  }

  /**
   * Equality looks only at hit. Anything that is not a JPMethodData, including null, is not equal.
   */
  public boolean equals(Object o) {
    if (!(o instanceof JPMethodData))
      return false;
    JPMethodData d=(JPMethodData)o;
    return (d.hit==hit);
  }

  public int hashCode() {
    return Boolean.hashCode(hit);
  }

  /**
   * A shallow copy is enough because hit is a final primitive.
   */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  public boolean getHit() { return hit; }

}
