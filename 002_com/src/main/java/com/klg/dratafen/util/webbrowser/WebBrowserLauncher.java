package com.klg.dratafen.util.webbrowser;

import java.awt.Component;

/**
 * Opens a URL in a browser. Each implementation decides how the URL reaches it.
 */
public interface WebBrowserLauncher {

    /**
     * Display the specified url into the browser maintained by this object.
     * @param parent the parent UI component
     * @param url a valid url
     * @return true IFF the url was successfully displayed
     */
    boolean displayURL(Component parent, String url);

    /**
     * Display the specified url into the browser maintained by this object.
     * @param url a valid url
     * @return true IFF the url was successfully displayed
     */
    boolean displayURL(String url);
}
