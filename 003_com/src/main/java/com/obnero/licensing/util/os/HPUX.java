package com.obnero.licensing.util.os;

/**
 * The HP-UX operating system.
 */
class HPUX extends Unix
{
  /** The OS name. */
  public static final String OS_NAME = "hpux";

  /** {@inheritDoc} */
  public String getName()
  {
    return OS_NAME;
  }

  /** {@inheritDoc} */
  protected boolean matches(String name, String version)
  {
    return name.indexOf("hp-ux") != -1;
  }
}
