package com.klg.dratafen;

/**
 * An exception thrown when an error occurs trying to read or write a Launcher configuration file.
 */
public class JPLauncherFileException extends Exception {

  /**
   * Constructs a <code>JPLauncherFileException</code> with the specified detail message.
   * @param s the detail message
   */
  public JPLauncherFileException(String s) {
    // Callers pass a resource label, sometimes followed by a blank line and the cause's message.
    super(s);
  }

}
