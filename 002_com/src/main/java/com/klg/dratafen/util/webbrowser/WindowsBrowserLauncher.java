/*
 * Hands the URL to rundll32's url.dll FileProtocolHandler; success means only that the process
 * started, since its exit code is never checked.
 */
package com.klg.dratafen.util.webbrowser;

import java.io.IOException;

public class WindowsBrowserLauncher extends AbstractWebBrowserLauncher {

    public boolean displayURL(String url) {
        try {
            String[] cmd = new String[]{
                "rundll32",
                "url.dll,FileProtocolHandler",
                url};
            Runtime.getRuntime().exec(cmd);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
