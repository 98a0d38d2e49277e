package com.obnero.dratafen.licensing;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class loads in and maintains resources from the resource 
 * bundle
 */
public class DrataFenLicensingResource
{

/**
 * Loaded once when the class initializes. A missing bundle makes every method of this class
 * unusable.
 */
private static ResourceBundle rb = 
    ResourceBundle.getBundle("com.obnero.dratafen.licensing.ApplicationResources");

/**
 * Returns the input resource bundle
 */
public static ResourceBundle getResourceBundle()
{
    return rb;
}

/**
 * Returns a string from a resource bundle.
 */
public static String getString(String key)
{
    // A missing key throws MissingResourceException instead of returning null.
    return rb.getString(key);
}

/**
 * Returns a formatted string from the resource bundle.
 */
public static String getMessage( String key, Object args[] )
{
    String msgFmt = getString( key );

    // With null args the raw pattern is returned, placeholders included.
    if (( args == null ) || ( msgFmt == null ))
        return( msgFmt );

    String msg = MessageFormat.format( msgFmt, args );
    return( msg );

}

/**
 * Returns a formatted string from the resource bundle.
 */
public static String getMessage( String key, Object arg )
{
    String msgFmt = getString( key );

    if (( arg == null ) || ( msgFmt == null ))
        return( msgFmt );

    // A single argument fills only {0}.
    String msg = MessageFormat.format( msgFmt, arg );
    return( msg );

}

} //end of DrataFenLicensingResource
