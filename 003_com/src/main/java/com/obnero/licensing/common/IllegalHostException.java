package com.obnero.licensing.common;

/**
 * <tt>IllegalHostException</tt> is thrown when the host is
 * illegal.
 *
 * @see ServerUtils#checkLocalHost
 */

public class IllegalHostException extends IllegalArgumentException
{
  /**
   * Constructs a new <code>IllegalHostException</code> with the
   * specified detail message.
   *
   * @param s the detail message.
   */
  public IllegalHostException(String s)
  {
    // Unchecked like its parent, yet checkLocalHost still lists it in its throws clause.
    super(s);
  }
}
