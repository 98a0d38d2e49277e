package com.obnero.licensing.util.os;

/**
 * The AIX operating system.
 */
class AIX extends Unix
{
  /** The OS name. */
  public static final String OS_NAME = "aix";

  /** {@inheritDoc} */
  public String getName()
  {
    return OS_NAME;
  }

  /** {@inheritDoc} */
  protected boolean matches(String name, String version)
  {
    return name.indexOf("aix") != -1;
  }
}
