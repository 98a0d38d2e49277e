package com.obnero.dratafen.demos.gamepack.framework;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A general class representing a game exception
 *
 */
public class GameException extends Exception {
  /**
   * This holds the wrapped cause. It stays null for the message-only constructors.
   */
  protected Throwable _cause;

  /**
   * Constructor for general game exception class
   */
  public GameException() {
    super();
  }

  /**
   * Constructs a game exception with the specified detail message.
   * @param message The detail message.
   */
  public GameException(String message) {
    super(message);
  }

  /**
   * Constructs a game exception with the specified detail message and embedded exception.
   *
   * @param message The detail message.
   * @param cause The exception which occurred.
   */
  public GameException(String message, Throwable cause) {
    super(message);
    _cause = cause;
  }

  /**
   * Constructor for general game exception class
   *
   * @param cause The exception which occurred.
   */
  public GameException(Throwable cause) {
    // The message is the cause's toString(), or null when the cause is null.
    super(cause == null ? null : cause.toString());
    _cause = cause;
  }

  /**
   * Each printStackTrace override prints this exception's trace first and then the cause's trace
   * to the same target.
   */
  public void printStackTrace() {
    super.printStackTrace();
    if (existCause()) {
      _cause.printStackTrace();
    }
  }

  public void printStackTrace(PrintStream s) {
    super.printStackTrace(s);
    if (existCause()) {
      _cause.printStackTrace(s);
    }
  }

  public void printStackTrace(PrintWriter s) {
    super.printStackTrace(s);
    if (existCause()) {
      _cause.printStackTrace(s);
    }
  }

  private boolean existCause() {
    return (_cause != null);
  }
}
