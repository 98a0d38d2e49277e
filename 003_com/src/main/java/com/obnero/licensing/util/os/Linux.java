package com.obnero.licensing.util.os;

/**
 * The Linux operating system.
 */
class Linux extends Unix
{
  /** The OS name. */
  public static final String OS_NAME = "linux";

  /** {@inheritDoc} */
  public String getName()
  {
    return OS_NAME;
  }

  /** {@inheritDoc} */
  protected boolean matches(String name, String version)
  {
    return name.indexOf("linux") != -1;
  }
}
