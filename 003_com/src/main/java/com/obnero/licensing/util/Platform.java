package com.obnero.licensing.util;

import com.obnero.licensing.util.arch.Arch;
import com.obnero.licensing.util.os.OS;

/**
 * The operating system and architecture this program runs on.
 */
public final class Platform
{
  private Platform()
  {
    // prevent instantiation
  }

  /** Returns the current operating system. */
  public static OS getOS()
  {
    return OS.getCurrent();
  }

  /** Returns the number of physical processors of this machine. */
  public static int getPhysicalProcessors()
  {
    return getOS().getPhysicalProcessors();
  }

  /** Returns the name of the current operating system, such as "linux". */
  public static String getOSName()
  {
    return getOS().getName();
  }

  /** Returns the name of the current architecture, such as "amd64". */
  public static String getArchName()
  {
    return Arch.getCurrent().getName();
  }
}
