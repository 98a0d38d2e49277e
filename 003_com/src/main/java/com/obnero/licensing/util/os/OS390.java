package com.obnero.licensing.util.os;

/**
 * The OS/390 (z/OS) operating system.
 */
class OS390 extends Unix
{
  /** The OS name. */
  public static final String OS_NAME = "os390";

  /** {@inheritDoc} */
  public String getName()
  {
    return OS_NAME;
  }

  /** {@inheritDoc} */
  protected boolean matches(String name, String version)
  {
    return name.indexOf("os/390") != -1 || name.indexOf("z/os") != -1;
  }
}
