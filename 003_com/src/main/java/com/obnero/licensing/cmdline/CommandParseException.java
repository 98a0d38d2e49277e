package com.obnero.licensing.cmdline;

/**
 *  Thrown by the command line parser when the command line is not valid.
 *
 **/

public class CommandParseException extends Exception {

  /**
   * Creates a new exception.
   *
   * @param message What is wrong.
   * @param code The error code: -1 unknown option, -2 bad option value,
   *        -3 unknown or disabled command, -4 bad or missing argument.
   * @param argument The command line item in error, or null.
   **/
  public CommandParseException(String message, int code, String argument) {
    super((argument == null) ? message : message + ": " + argument);
  }
}
