package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * This is an action that removes a file during installation or uninstallation. The path to file
 * is specified by calling the setVariable method on the InstallerProxy with the variable name,
 * $DELETE_FILE_FILENAME$, and an absolute path or InstallAnywhere token reference, e.g.
 * "$USER_INSTALL_DIR$/readme.txt".
 *
 */
public class DeleteFileAction extends CustomCodeAction {
    /**
     * Deletes the file named by $DELETE_FILE_FILENAME$ during installation.
     *
     * @param ip the installer proxy
     */
    public void install(InstallerProxy ip) throws InstallException {
        System.out.println("*** DeleteFileAction:install()");
        // The variable holds a path pattern. substitute resolves tokens such as $USER_INSTALL_DIR$
        // in it before the delete.
        String filename = (String) ip.getVariable("$DELETE_FILE_FILENAME$");
        filename = ip.substitute(filename);
        deleteFile(filename);
    }

    /**
     * Deletes the file named by $DELETE_FILE_FILENAME$ during uninstallation.
     *
     * @param up the uninstaller proxy
     */
    public void uninstall(UninstallerProxy up) throws InstallException {
        System.out.println("*** DeleteFileAction:uninstall()");
        String filename = (String) up.getVariable("$DELETE_FILE_FILENAME$");
        filename = up.substitute(filename);
        deleteFile(filename);
    }

    /**
     * Removes a file from disk.
     *
     */
    public void deleteFile(String filename) {
        // The boolean result is ignored, so a missing or undeletable file is not reported and the
        // install or uninstall carries on.
        new File(filename).delete();
    }

    public String getUninstallStatusMessage() {
        return null;
    }

    public String getInstallStatusMessage() {
        return null;
    }
}
