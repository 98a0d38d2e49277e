package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * One instance keeps _installationPath between calls, so a later run can tell whether the install
 * directory has changed.
 */
public class DetectModulesAction extends CustomCodeAction {
    private String _installationPath;
    
    public DetectModulesAction() {
        _installationPath = null;
    }

    public String getInstallStatusMessage() {
        return null;
    }

    /**
     * Detects whether a module descriptor is present next to the uninstaller
     * and records the result in installer variables.
     * 
     * 
     * @see com.zerog.ia.api.pub.CustomCodeAction
     */
    public void install(InstallerProxy ip) {
        // installation path
        String instPath = ip.substitute("$USER_INSTALL_DIR$");
        // module path - required for detection
        File uninstaller = new File(ip.substitute("$OBNERO_UNINSTALLER$"));
        // The module descriptor is looked for in the folder that holds the uninstaller, not in the
        // install directory.
        File moduleRoot = uninstaller.getParentFile();
        ModuleManager modMgr = ModuleManager.getInstance();
        if (modMgr.loadModule(moduleRoot) == null) {
            // no modules have been selected - allow selection to proceed normally
            ip.setVariable("$OBNERO_MODULES_DETECTED$", "false");
        } else {
            // modules have been selected
            ip.setVariable("$OBNERO_MODULES_DETECTED$", "true");
            // disable selection screen
            ip.setVariable("$CHOSEN_INSTALL_SET$", "Custom");
        }
        // On the first call _installationPath is null, so $OBNERO_RESELECTING_MODULES$ is only
        // set from the second call on. It is "true" only when the directory is unchanged.
        if (_installationPath != null) {
            // on a repeated run, record whether the installation path is
            // the same as the one seen before
            if (_installationPath.equals(instPath)) {
                ip.setVariable("$OBNERO_RESELECTING_MODULES$", "true");
            } else {
                ip.setVariable("$OBNERO_RESELECTING_MODULES$", "false");
            }
        }
        // Remembered for the next call on this same instance.
        _installationPath = instPath;
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public void uninstall(UninstallerProxy up) {
    }
}
