/*
 * Adapts a WebBrowserLauncher to the licensing library's OS.BrowserLaunchStrategy by forwarding
 * only displayURL(String), so a failure there shows no error dialog.
 */
package com.klg.dratafen.util.webbrowser;

import com.obnero.licensing.util.os.OS;

public class LicensingBrowserLauncherWrapper implements OS.BrowserLaunchStrategy {

    private WebBrowserLauncher launcher ;

    protected LicensingBrowserLauncherWrapper(WebBrowserLauncher launcher) {
        this.launcher = launcher;
    }

    public boolean displayURL(String url) {
        return launcher.displayURL(url);
    }
}
