/*
 * Pairs a license with an integer weight for ranking. Ordering, equality and hash code use only
 * the weight, so different licenses of equal weight compare and test equal, and an ascending sort
 * puts the heaviest last.
 */
package com.obnero.dratafen.licensing;

import com.obnero.licensing.LicenseProperties;

public class WeightedLicense
  implements Comparable
{

  private LicenseProperties mLicense;
  private int mWeight;

  public WeightedLicense(LicenseProperties license, int weight)
  {
    mLicense = license;
    mWeight = weight;
  }

  public int getWeight()
  {
    return mWeight;
  }

  public LicenseProperties getLicense()
  {
    return mLicense;
  }

  /**
   * For example, a purchase license at 90 against a lease at 60 returns 30, so the purchase sorts
   * after the lease.
   */
  public int compareTo(Object o)
  {
    WeightedLicense other = (WeightedLicense)o;

    return mWeight - other.getWeight();
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof WeightedLicense))
    {
      return false;
    }

    WeightedLicense other = (WeightedLicense)obj;

    return mWeight == other.getWeight();
  }

  public int hashCode()
  {
    int result = 17;

    result = 37 * result + mWeight;

    return result;
  }

  public String toString()
  {
    return "License - Serial #: " + 
           (mLicense == null ? "N/A" : mLicense.getSerialNumber()) + 
           " weight: " + mWeight;
  }
}
