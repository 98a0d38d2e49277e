package com.obnero.licensing.util.os;

import com.obnero.licensing.util.Logger;

import java.awt.Desktop;
import java.net.URI;

/**
 * Displays URLs in the desktop's default browser, where the Java platform
 * can launch one.
 */
class DesktopBrowserLaunchStrategy implements OS.BrowserLaunchStrategy
{
  private static final Logger logger = Logger.getLogger();

  /** {@inheritDoc} */
  public boolean displayURL(String url)
  {
    try
    {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
      {
        Desktop.getDesktop().browse(new URI(url));
        return true;
      }
    }
    catch (Exception e)
    {
      logger.debug(this, "Ignoring error, can't display URL " + url, e);
    }
    return false;
  }
}
