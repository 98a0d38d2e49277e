package com.obnero.licensing.util.os;

/**
 * The Solaris operating system.
 */
class Solaris extends Unix
{
  /** The OS name. */
  public static final String OS_NAME = "solaris";

  /** {@inheritDoc} */
  public String getName()
  {
    return OS_NAME;
  }

  /** {@inheritDoc} */
  protected boolean matches(String name, String version)
  {
    return name.indexOf("sunos") != -1 || name.indexOf("solaris") != -1;
  }
}
