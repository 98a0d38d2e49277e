package com.obnero.licensing.util.os;

import com.obnero.licensing.util.Logger;
import com.obnero.licensing.util.PropertyUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class MacOsX extends Unix
{
  /**
   * The lookup result is shared by all instances. While it stays null, the lookup is retried on
   * every call.
   */
  private static Method openURL;

  private static final Logger logger = Logger.getLogger();

  /** The OS name. */
  public static final String OS_NAME = "macosx";

  /** Installs the default browser launch strategy for this OS. */
  protected MacOsX()
  {
    super();
    // Installs the launcher so displayURL works without any call to setBrowserLaunchStrategy.
    this.setBrowserLaunchStrategy(getDefaultBrowserLaunchStrategy());
  }

  /**
   * Get the OS name.
   *
   * @return the OS name
   * @see OS#getName()
   */
  public String getName()
  {
    return OS_NAME;
  }

  /**
   * Returns true if the OS matches the running OS.
   * @param name the operating system name
   * @param version the operating system version
   * @return true if the OS matches; otherwise, returns false
   */
  protected boolean matches(String name, String version)
  {
    if (name.indexOf("mac") != -1)
    {
      try
      {
        // The major version is the text before the first '.'. For example, "10.4" gives 10 and
        // matches, and "9.2" gives 9 and does not.
        int dot = version.indexOf('.');
        int majorVersion = Integer.parseInt(dot == -1 ? version : version.substring(0, dot));
        if (majorVersion >= 10)
        {
          return true;
        }
      }
      catch (NumberFormatException e)
      {
        // A non-numeric major version is treated as no match.
        logger.debug(this, "Ignoring invalid version number " + version, e);
        // Ignore error
      }
    }

    return false;
  }

  /**
   * The default browser launcher for this OS.
   *
   * @return The default browser launcher.
   */
  private BrowserLaunchStrategy getDefaultBrowserLaunchStrategy()
  {
    return new BrowserLaunchStrategy()
    {
      /** {@inheritDoc} */
      public boolean displayURL(String url)
      {
        if (openURL == null)
        {
          try
          {
            // The class is found by reflection so this code loads where it is absent. Any failure
            // leaves openURL null, and the method then returns false.
            Class cls = Class.forName("com.apple.mrj.MRJFileUtils");
            openURL = cls.getDeclaredMethod("openURL", new Class[] {String.class});
          }
          catch (ExceptionInInitializerError e)
          {
            // Just checking for the class
            logger.debug(this, "Ignoring error, just checking for the class", e);
          }
          catch (ClassNotFoundException e)
          {
            // Just checking for the class
            logger.debug(this, "Ignoring error, just checking for the class", e);
          }
          catch (NoSuchMethodException e)
          {
            // Just checking for the class
            logger.debug(this, "Ignoring error, just checking for the class", e);
          }
          catch (SecurityException e)
          {
            // Just checking for the class
            logger.debug(this, "Ignoring error, just checking for the class", e);
          }
        }

        if (openURL != null)
        {
          try
          {
            // The method is static, so the target is null. Any invocation failure returns false,
            // which makes Util show its fallback dialog.
            openURL.invoke(null, new Object[] {url});
            return true;
          }
          catch (IllegalAccessException e)
          {
            logger.debug(this, "Ignoring error, can't diplay URL with this Method", e);
          }
          catch (IllegalArgumentException e)
          {
            logger.debug(this, "Ignoring error, can't diplay URL with this Method", e);
          }
          catch (InvocationTargetException e)
          {
            logger.debug(this, "Ignoring error, can't diplay URL with this Method", e);
          }
        }

        return false;
      }
    };
  }

  /**
   * This method overrides the Unix implementation of getHostName() by reading
   * the host name reported by the hostinfo utility, which uses gethostname(3).
   * Falls back to the Unix implementation if no host name could be read.
   *
   * @return the host name
   */
  public String getHostName()
  {
    // hostname is static in OS and shared by every OS instance. Once set, it is reused for the
    // rest of the process.
    if (hostname == null)
    {
      String name = null;
      try
      {
        String str = getHostInfoData();
        name = PropertyUtils.readProperty(str, "HostName", "=");
      }
      catch (Exception e)
      {
        logger.warning(this, "warn.hostname.exception", e);
      }

      logger.debug(this, "(gethostname(3)) Determined that the native hostname is '" + name + "'");

      // A null or empty name from hostinfo, including after an exception above, falls back to the
      // Unix lookup.
      if (name == null || name.length() == 0)
      {
        // fall back to the original method
        name = super.getHostName();
      }

      hostname = name;
    }

    return hostname;
  }
}
