package com.obnero.installanywhere;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Action that creates an environment setup script. The resulting script sets an
 * environment variable that identifies the installation path of the product.
 *
 */
public class CreateScriptAction extends CustomCodeAction
{
    /**
     * Install and uninstall both report the same "createscript.title" resource as their status
     * text.
     */
    public String getInstallStatusMessage() {
        ResourceManager resourceManager = ResourceManager.getInstance();

        return resourceManager.getString("createscript.title");
    }
    
    /**
     * Produces an environment setup script file for the identified platform
     * 
     *
     * @see com.zerog.ia.api.pub.CustomCodeAction
     */
    public void install(InstallerProxy ip) throws InstallException {
        System.out.println("*** CreateScriptAction.install() ***");
        // installation path
        String installEnvPath = ip.substitute("$USER_INSTALL_DIR$");
        File installation = new File(installEnvPath);
        
        // Script File's definition
        String envVarName = ip.substitute("$OBNERO_ENV_HOME_NAME$");
        String installedPathName = ip.substitute("$USER_INSTALL_DIR$");
        String envScriptName = ip.substitute("$OBNERO_ENV_SCRIPT$");

        String scriptFilename = null;
        String scriptText = null;

        // retrieve platform info
        int platformID = PlatformActionProxy.getPlatformID(ip.substitute("$OBNERO_PLATFORM$"));

        Writer scriptWriter = null;
        ResourceManager resourceManager = ResourceManager.getInstance();

        // Create the Script File per Platform
        if (PlatformActionProxy.isWindowsPlatform(platformID)) {
            // The file name and the script body both come from resource patterns. The body pattern
            // gets the variable name as its first argument and the install path as its second.
            scriptFilename = resourceManager.getStringFormatted("setenvironment.script.name.windows", envScriptName);
            scriptText = resourceManager.getStringFormatted("setenvironment.script.windows", new String[] {
                    envVarName, installedPathName
            });
        } else {
            // covers all unix type platforms
            scriptFilename = resourceManager.getStringFormatted("setenvironment.script.name.unix", envScriptName);
            scriptText = resourceManager.getStringFormatted("setenvironment.script.unix", new String[] {
                    envVarName, installedPathName
            });
        }

        // Write the script file
        try {
            // The script is written straight into the install directory, and FileWriter replaces
            // any existing file with the same name.
            scriptWriter = new PrintWriter(new FileWriter(new File(installation, scriptFilename)));
            ((PrintWriter) scriptWriter).println(scriptText);
            scriptWriter.flush();
            scriptWriter.close();
        } catch (IOException ioe) {
            // Problem creating the file, post a dialog.
            String errorMsgTitle = resourceManager.getString("createscript.error.nocreate.title");
            String errorMsgLabel = resourceManager.getString("createscript.error.nocreate.label");
            // A failed write only shows a dialog. install still returns normally, so the
            // installation goes on without the script.
            new ZGStandardDialog(errorMsgTitle, errorMsgLabel).show();
        }
    }

    public String getUninstallStatusMessage() {
        ResourceManager resourceManager = ResourceManager.getInstance();
        return resourceManager.getString("createscript.title");
    }
    
    /**
     * The inputs come from the system properties "obnero.platform", "obnero.script" and
     * "obnero.install.path", which InstallModulesAction.uninstall sets in this JVM, not from
     * installer variables.
     */
    public void uninstall(UninstallerProxy up) throws InstallException {
        System.out.println("*** CreateScriptAction.uninstall() ***");
        // retrieve platform info
        int platformID = PlatformActionProxy.getPlatformID(System.getProperty("obnero.platform"));
        
        // retrieve product info
        String prodVersion = null;
        
        // retrieve script info
        String scriptName = System.getProperty("obnero.script");
        String script = null;
        // Without a script name there is no file to find, so nothing is removed.
        if (scriptName == null) {
            // script didn't exist
            return;
        }
        
        // Create the Script Filename per Platform
        ResourceManager resourceManager = ResourceManager.getInstance();
        if (PlatformActionProxy.isWindowsPlatform(platformID)) {
            // This must use the same resource key as install so that the rebuilt name matches the
            // file that was written.
            script = resourceManager.getStringFormatted("setenvironment.script.name.windows", scriptName);
        } else {
            // covers all unix type platforms
            script = resourceManager.getStringFormatted("setenvironment.script.name.unix", scriptName);
        }
        
        // determine installation path
        String installationPath = System.getProperty("obnero.install.path", null);
        
        // transform the script to include the parent path
        File fScript = new File(installationPath, script);
        fScript = null;
        // With no install path the script name resolves against the current working directory.
        if (installationPath == null) {
            fScript = new File(script);
        } else {
            fScript = new File(installationPath, script);
        }
        
        // remove the script
        fScript.delete();
    }
}
