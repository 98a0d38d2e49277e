/*
 * Opens URLs on Mac OS X through com.apple.mrj.MRJFileUtils.openURL, which is found once by
 * reflection when the class is initialized. If that lookup fails, openURL stays null and every
 * displayURL call returns false.
 */
package com.klg.dratafen.util.webbrowser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MacOSXBrowserLauncher extends AbstractWebBrowserLauncher {

    private static Method openURL;

    static {
        try {
            // looked up by reflection; stays null where the class is unavailable
            openURL = Class.forName("com.apple.mrj.MRJFileUtils").
                    getDeclaredMethod("openURL", new Class[]{MacOSXBrowserLauncher.stringClass == null ? (stringClass = classForName("java.lang.String")) : MacOSXBrowserLauncher.stringClass});
        } catch (ExceptionInInitializerError e) {
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (SecurityException e) {
        }
    }

    public boolean displayURL(String url) {
        if (openURL != null) {
            try {
                // The method is static, so the target is null; an access, argument or invocation
                // failure falls through to false.
                openURL.invoke(null, new Object[]{url});
                return true;
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return false;
    }

    static Class stringClass;

    /**
     * Wraps a ClassNotFoundException in a NoClassDefFoundError that keeps the original as its
     * cause; the static block uses it to resolve String's class for the reflective lookup.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
