/*
 * Holds the single application-wide launcher and swaps it when settings change. The instance is
 * built eagerly with an OS default launcher. reset then picks either the default or a
 * user-configured command and registers a wrapper of the new launcher with the licensing UI. The
 * constructor does not register that wrapper, so licensing uses it only after the first reset.
 */
package com.klg.dratafen.util.webbrowser;

import com.klg.dratafen.JPConsole;
import com.klg.dratafen.options.GeneralOptions;
import com.klg.dratafen.util.OSUtilities;
import com.raldaro.commonui.settings.SettingsEvent;
import com.raldaro.commonui.settings.SettingsListener;
import com.obnero.licensing.swing.Util;

public class WebBrowserManager implements SettingsListener {
    private static WebBrowserManager instance = new WebBrowserManager();

    private WebBrowserLauncher launcher;

    private WebBrowserManager() {
        setSysDefaultLauncher();
    }

    public static WebBrowserManager getInstance() {
        return instance;
    }

    public WebBrowserLauncher getLauncher() {
        return launcher;
    }

    public void settingsChanged(SettingsEvent event) {
        reset(JPConsole.instance.getOptions().getGeneralOptions());
    }

    public void reset(GeneralOptions generalOptions) {
        // Choice 0 means the system default; any other value builds a command from the executable
        // and options settings.
        if (generalOptions.getWebBrowserChoice() == 0) {
            setSysDefaultLauncher();
        } else {
            setUserLauncher(generalOptions);
        }
        setLicensingLauncher();
    }

    private void setSysDefaultLauncher() {
        if (OSUtilities.isWindows) {
            launcher = new WindowsBrowserLauncher();
        } else if (OSUtilities.isUnix) {
            launcher = new UnixBrowserLauncher();
        } else if (OSUtilities.isMacOSX()) {
            launcher = new MacOSXBrowserLauncher();
        } else {
            launcher = null;
            // This is thrown from the constructor during static initialization, so on an
            // unrecognized OS, loading this class fails.
            throw new IllegalStateException();
        }
    }

    private void setUserLauncher(GeneralOptions generalOptions) {
        String executable = generalOptions.getWebBrowserExecutable();
        String args = generalOptions.getWebBrowserOptions();
        launcher = new UserSpecifiedBrowserLauncher(executable, args);
    }

    private void setLicensingLauncher() {
        Util.setBrowserLaunchStrategy(new LicensingBrowserLauncherWrapper(launcher));
    }
}
