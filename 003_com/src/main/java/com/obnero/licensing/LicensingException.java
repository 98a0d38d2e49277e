package com.obnero.licensing;

/**
 * LicensingException reports a licensing operation that could not be done,
 * with a message for the user.
 */
public class LicensingException extends Exception {

  public LicensingException(String message) {
    super(message);
  }

  public LicensingException(String message, Throwable cause) {
    super(message, cause);
  }
}
