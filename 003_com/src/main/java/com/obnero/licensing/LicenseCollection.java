package com.obnero.licensing;

import java.io.IOException;
import java.util.Iterator;

/**
 * A collection of licenses keyed by serial number.
 *
 * @see AbstractLicenses
 */
public interface LicenseCollection {

  /**
   * Return the number of licenses in the collection.
   */
  public int size();

  /**
   * Return the number of licenses in the collection.
   */
  public int getSize();

  /**
   * Add the specified license, replacing one with the same serial number.
   *
   * @return true if the license has been added, false if overwritten
   * @exception InvalidLicenseException if the license is not valid
   */
  public boolean add(LicenseProperties props) throws InvalidLicenseException;

  /**
   * Remove the license with the specified serial number.
   *
   * @return true if the license has been removed
   */
  public boolean remove(String serialNumber);

  /**
   * Return the license with the specified serial number, or null.
   */
  public LicenseProperties get(String serialNumber);

  /**
   * Return the licenses of the collection.
   */
  public Iterator iterator();

  /**
   * Store the collection where it was loaded from.
   *
   * @exception IOException if an I/O error occurs saving the collection
   */
  public void store() throws IOException;
}
