package com.obnero.licensing.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The names and addresses of this host that a license may name.
 */
public final class HostUtils
{
  private static final Logger logger = Logger.getLogger();

  private HostUtils()
  {
    // prevent instantiation
  }

  /**
   * Returns the names of this host: the name the operating system reports,
   * and the local host's name and fully qualified name.
   *
   * @return the names in order; empty if none can be found
   */
  public static SortedSet getValidHostNames()
  {
    SortedSet names = new TreeSet();
    String osName = Platform.getOS().getHostName();
    if (osName != null && osName.length() > 0)
    {
      names.add(osName);
    }
    try
    {
      InetAddress local = InetAddress.getLocalHost();
      names.add(local.getHostName());
      names.add(local.getCanonicalHostName());
    }
    catch (UnknownHostException e)
    {
      logger.debug(HostUtils.class, "local host unknown", e);
    }
    return names;
  }

  /**
   * Returns the IP addresses of the network interfaces of this host.
   */
  public static Set getValidIpAddresses()
  {
    Set addresses = new TreeSet();
    try
    {
      Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
      while (interfaces != null && interfaces.hasMoreElements())
      {
        Enumeration e = ((NetworkInterface) interfaces.nextElement()).getInetAddresses();
        while (e.hasMoreElements())
        {
          addresses.add(((InetAddress) e.nextElement()).getHostAddress());
        }
      }
    }
    catch (SocketException e)
    {
      logger.debug(HostUtils.class, "cannot list the network interfaces", e);
    }
    return addresses;
  }

  /**
   * Returns the best name of this host: the fully qualified name when there
   * is one, else the host name.
   *
   * @return the name, or null if the local host is unknown
   */
  public static String getBestHostName()
  {
    try
    {
      InetAddress local = InetAddress.getLocalHost();
      String canonical = local.getCanonicalHostName();
      return (canonical.indexOf('.') != -1) ? canonical : local.getHostName();
    }
    catch (UnknownHostException e)
    {
      return Platform.getOS().getHostName();
    }
  }
}
