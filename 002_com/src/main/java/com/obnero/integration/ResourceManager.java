package com.obnero.integration;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This <code>ResourceManager</code> is responsible for loading
 * a <code>ResourceBundle</code>. It uses the given
 * <code>ClassLoader</code> to find the bundle's properties files.<p>
 * Usage:
 <pre><code>
 try {
   ResourceManager.loadBundle("com.obnero.deployment.i18n.messages", loader);
 } catch ( MissingResourceException mre) {
   System.err.println( mre );
 }
 ResourceManager.getString("some.message.key");
 </code></pre>
 */
public final class ResourceManager {
   /**
    * Resource Bundle
    */
   private static ResourceBundle resourceBundle;
   
   /**
    * loads the given bundle according to the Locale set
    *
    * @param baseBundle This is in the form
    * e.g. "com.obnero.deployment.i18n.properties".
    * @param classLoader the class loader used to locate the bundle
    * @throws MissingResourceException Thrown if the bundle cannot be loaded
    * @see com.obnero.integration.ResourceManager#getString(String)
    * @see com.obnero.integration.ResourceManager#getStringFormatted(String, String)
    */
   public static void loadBundle(String baseBundle, ClassLoader classLoader) throws MissingResourceException {
      // Replaces the single static bundle shared by every caller, so a later call switches all
      // lookups. The locale is the default at load time.
      resourceBundle = ResourceBundle.getBundle(baseBundle, Locale.getDefault(), classLoader);
   }
   
   /**
    * Obtains a String from the ResourceBundle whose identifier is defined by key
    *
    * @param key The key of the string in the resource bundle.
    * @return The internationalized text described by key.
    * @see com.obnero.integration.ResourceManager#loadBundle(String, ClassLoader)
    */
   public static String getString(String key) {
      // Throws NullPointerException until loadBundle has succeeded, and MissingResourceException
      // for an unknown key.
      return resourceBundle.getString(key);
   }
   
   /**
    * Obtains a String from the ResourceBundle whose identifier is defined by key
    * and formats it with <code>MessageFormat</code> using one insert as <code>{0}</code>.
    * <pre><code>
    * String msg = ResourceManager.getStringFormatted("my.key","some string");
    * </code></pre>
    *
    * @param key The key of the string in the resource bundle
    * @param insert The value to insert in the string found in the resource bundle.
    * @return The internationalized text described by key and any defined insert values.
    * @see #loadBundle(String, ClassLoader)
    */
   public static String getStringFormatted(String key, String insert) {
      // Wrapped in an array so the String[] overload is chosen instead of recursing into this one.
      final String[] inserts = {insert};
      return getStringFormatted(key, inserts);
   }
   
   /**
    * same as getStringFormatted(String key, String insert) except the API for MessageFormat.
    */
   public static String getStringFormatted(String key, String[] inserts) {
      // MessageFormat treats single quotes as quoting, so a pattern must write it''s to print
      // it's; {0} takes inserts[0].
      return MessageFormat.format(resourceBundle.getString(key), inserts);
   }
}
