package com.obnero.licensing.common;

/**
 * <tt>IllegalFileNameException</tt> is thrown when the
 * servlet name is illegal.
 *
 * @see ServerUtils#fixApplicationFileName
 */

public class IllegalFileNameException extends IllegalArgumentException
{
  /**
   * Constructs a new <code>IllegalFileNameException</code> with the
   * specified detail message.
   *
   * @param s the detail message.
   */
  public IllegalFileNameException(String s)
  {
    // Unchecked, since it extends IllegalArgumentException, so callers need not declare or catch
    // it.
    super(s);
  }
}
