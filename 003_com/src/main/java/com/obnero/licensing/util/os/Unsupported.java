package com.obnero.licensing.util.os;

/**
 * An operating system that no other class matches. Only what Java itself
 * reports is known of it.
 */
class Unsupported extends OS
{
  /** The OS name. */
  public static final String OS_NAME = "unsupported";

  /** {@inheritDoc} */
  public String getName()
  {
    return OS_NAME;
  }

  /** Never matches: this OS is chosen when no other one matches. */
  protected boolean matches(String name, String version)
  {
    return false;
  }

  /** {@inheritDoc} */
  protected void getProcessorsImpl()
  {
    physicalCPUCount = onlineCPUCount = totalCPUCount = Runtime.getRuntime().availableProcessors();
  }

  /** {@inheritDoc} */
  public String getHostName()
  {
    if (hostname == null)
    {
      hostname = Unix.localHostName(this);
    }
    return hostname;
  }

  /** No command is known. */
  protected String[] getEnvCommand()
  {
    return null;
  }
}
