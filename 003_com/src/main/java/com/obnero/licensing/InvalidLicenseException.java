package com.obnero.licensing;

/**
 * InvalidLicenseException is thrown when a license is not valid or a license
 * database cannot be read.
 */
public class InvalidLicenseException extends Exception {

  public InvalidLicenseException() {
    super();
  }

  public InvalidLicenseException(String message) {
    super(message);
  }
}
