package com.obnero.licensing.util.os;

/**
 * The Windows operating systems.
 */
class Windows extends OS
{
  /** The OS name. */
  public static final String OS_NAME = "windows";

  /** Executables end with ".exe"; installs the desktop's browser. */
  protected Windows()
  {
    super(".exe");
    this.setBrowserLaunchStrategy(new DesktopBrowserLaunchStrategy());
  }

  /** {@inheritDoc} */
  public String getName()
  {
    return OS_NAME;
  }

  /** {@inheritDoc} */
  protected boolean matches(String name, String version)
  {
    return name.startsWith("windows");
  }

  /** {@inheritDoc} */
  protected void getProcessorsImpl()
  {
    Unix.countProcessors(this);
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

  /** {@inheritDoc} */
  protected String[] getEnvCommand()
  {
    return new String[] {"cmd", "/c", "set"};
  }
}
