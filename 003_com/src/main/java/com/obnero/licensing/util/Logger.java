package com.obnero.licensing.util;

/**
 * The log of the licensing classes. Warnings and errors, given as keys of
 * {@link I18n}, go to the standard error stream; debugging messages only
 * while {@link Debug} is enabled.
 */
public final class Logger
{
  private static final Logger logger = new Logger();

  private Logger()
  {
  }

  /** Returns the logger. */
  public static Logger getLogger()
  {
    return logger;
  }

  /**
   * Logs a debugging message of the source (an object or a class).
   */
  public void debug(Object source, String message)
  {
    debug(source, message, null);
  }

  /**
   * Logs a debugging message of the source (an object or a class) with the
   * stack trace of the error, if any.
   */
  public void debug(Object source, String message, Throwable error)
  {
    if (Debug.isEnabled())
    {
      print("DEBUG", source, message, error);
    }
  }

  /**
   * Logs the warning text of the key.
   */
  public void warning(Object source, String key)
  {
    warning(source, key, null);
  }

  /**
   * Logs the warning text of the key, formatted with the arguments, and the
   * error, if any.
   */
  public void warning(Object source, String key, Throwable error, Object... args)
  {
    print("WARNING", source, I18n.get(key, args), error);
  }

  /**
   * Logs the error text of the key, formatted with the arguments, and the
   * error, if any.
   */
  public void error(Object source, String key, Throwable error, Object... args)
  {
    print("ERROR", source, I18n.get(key, args), error);
  }

  private void print(String level, Object source, String message, Throwable error)
  {
    java.io.PrintStream out = System.err;
    Class cls = (source instanceof Class) ? (Class) source : source.getClass();
    out.println(level + " [" + cls.getName() + "] " + message);
    // the stack trace is only wanted while debugging
    if (error != null)
    {
      if (Debug.isEnabled())
      {
        error.printStackTrace(out);
      }
      else
      {
        out.println("\t" + error);
      }
    }
  }
}
