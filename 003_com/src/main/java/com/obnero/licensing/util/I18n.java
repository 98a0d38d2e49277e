package com.obnero.licensing.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The messages and texts of the licensing classes, read from the bundle
 * {@link #BUNDLE}.
 */
public final class I18n
{
  /** The name of the resource bundle. */
  public static final String BUNDLE = "com.obnero.licensing.util.Messages";

  private static ResourceBundle bundle;

  private I18n()
  {
    // prevent instantiation
  }

  /**
   * Returns the text of the key with {0}, {1}... replaced by the arguments
   * (<code>java.text.MessageFormat</code>).
   *
   * @throws java.util.MissingResourceException if the key is not in the bundle
   */
  public static String get(String key, Object... args)
  {
    if (bundle == null)
    {
      bundle = ResourceBundle.getBundle(BUNDLE);
    }
    return MessageFormat.format(bundle.getString(key), args);
  }
}
