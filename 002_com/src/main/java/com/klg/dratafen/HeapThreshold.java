/*
 * Holds one count threshold, a class name with its value kept as an unparsed string and an enabled
 * flag, as HeapRunSettings reads and writes them.
 */
package com.klg.dratafen;

public class HeapThreshold {

  private boolean enabled; // enabled / disabled ?
  private String clazz;    // class name
  private String thresholdValueString; // value

  public HeapThreshold(boolean enabled, String clazz, String thresholdValueString) {
    this.enabled = enabled;
    this.clazz = clazz;
    this.thresholdValueString = thresholdValueString;
  }
  public boolean isEnabled() {
    return enabled;
  }
  public String getClazz() {
    return clazz;
  }
  public String getThresholdString() {
    return thresholdValueString;
  }

}
