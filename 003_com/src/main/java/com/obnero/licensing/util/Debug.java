package com.obnero.licensing.util;

/**
 * Switch for the debugging output of the licensing classes (see
 * {@link Logger#debug(Object, String)}).
 */
public final class Debug
{
  private static boolean enabled = false;

  private Debug()
  {
    // prevent instantiation
  }

  /** Turns debugging output on or off. */
  public static void setEnabled(boolean on)
  {
    enabled = on;
  }

  /** Returns whether debugging output is on. */
  public static boolean isEnabled()
  {
    return enabled;
  }
}
