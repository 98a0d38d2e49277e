package com.obnero.licensing.util.os;

import com.obnero.licensing.util.Logger;
import com.obnero.licensing.util.arch.Arch;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The common parts of the Unix-like operating systems.
 */
abstract class Unix extends OS
{
  private static final Logger logger = Logger.getLogger();

  /** Installs the desktop's browser as the default browser launch strategy. */
  protected Unix()
  {
    super();
    this.setBrowserLaunchStrategy(new DesktopBrowserLaunchStrategy());
  }

  /**
   * Returns the name of the local host as Java resolves it.
   *
   * @return the host name, or null if it is not known
   * @see OS#getHostName()
   */
  public String getHostName()
  {
    if (hostname == null)
    {
      hostname = localHostName(this);
    }
    return hostname;
  }

  /** {@inheritDoc} */
  protected String[] getEnvCommand()
  {
    return new String[] {"/usr/bin/env"};
  }

  /** {@inheritDoc} */
  protected void getProcessorsImpl()
  {
    countProcessors(this);
  }

  /**
   * Returns the name of the local host, or null if it is not known.
   */
  static String localHostName(OS os)
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e)
    {
      logger.warning(os, "warn.hostname.exception", e);
      return null;
    }
  }

  /**
   * Sets the processor counts from the hostinfo data of the OS. Where that
   * data is missing or gives no count, the processors available to the Java
   * runtime are counted instead.
   */
  static void countProcessors(OS os)
  {
    int[] counts = {-2, -2, -2};
    try
    {
      counts = Arch.getCurrent().parseCPUInfo(os.getHostInfoData());
    }
    catch (Exception e)
    {
      logger.debug(os, "No hostinfo data, counting the processors available to Java", e);
    }
    int available = Runtime.getRuntime().availableProcessors();
    physicalCPUCount = (counts[0] > 0) ? counts[0] : available;
    onlineCPUCount = (counts[1] > 0) ? counts[1] : available;
    totalCPUCount = (counts[2] > 0) ? counts[2] : available;
  }
}
