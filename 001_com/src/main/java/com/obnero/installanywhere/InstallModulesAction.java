package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.StringTokenizer;

import org.jdom.Document;

/**
 * Action that installs the selected modules
 *
 */
public class InstallModulesAction extends CustomCodeAction
{

    public InstallModulesAction()
    {
        System.out.println("*** InstallModulesAction ***");
    }

    public String getInstallStatusMessage()
    {
        ResourceManager resMgr = ResourceManager.getInstance();
        return resMgr.getString("installmodules.title");
    }

    public void install(InstallerProxy ip) throws InstallException
    {
        System.out.println("*** InstallModulesAction.install() ***");

        // installation path
        String installationPath = ip.substitute("$USER_INSTALL_DIR$");
        File fInstallationPath = new File(installationPath);

        // modules path
        String modulePath = ip.substitute("$OBNERO_MODULES_PATH$");

        // resource bundles
        ip.substitute("$OBNERO_RESOURCES$");

        // platform
        ip.substitute("$OBNERO_PLATFORM$");

        // product version
        String prodVersion = null;

        // retrieve script info
        String script = null;

        // determine if module manifest exists in the Uninstall directory
        // if it exists, use it (assumes mgr loads specified module folder);
        // else use the binary module. Set the appended version into the installer
        ModuleManager modMgr = ModuleManager.getInstance();
        File uninstaller = new File(ip.substitute("$OBNERO_UNINSTALLER$"));
        File productRoot = uninstaller.getParentFile();
        // A module descriptor next to the uninstaller takes precedence over the default module.
        Document doc = modMgr.loadModule(productRoot);
        if (doc == null)
        {
            // no installed module found, fall back to the default module
            doc = modMgr.getDefaultModule();
        }

        // persist the version
        prodVersion = doc.getRootElement().getAttribute("version").getValue();
        // The root element must have a "version" attribute; otherwise getAttribute returns null
        // and this line throws NullPointerException. uninstall reads the value back through the
        // same variable.
        ip.setVariable("$OBNERO_MODULES_VERSION$", prodVersion);

        script = ip.substitute("$OBNERO_ENV_SCRIPT$");
        script = (script == null ? "" : script);
    }

    public String getUninstallStatusMessage()
    {
        ResourceManager resMgr = ResourceManager.getInstance();
        return resMgr.getString("installmodules.title");
    }

    public void uninstall(UninstallerProxy up) throws InstallException
    {
       System.out.println("*** InstallModulesAction.uninstall() ***");
        // resource manager - necessary for easy i18n
        ResourceManager resMgr = ResourceManager.getInstance();
        // The installer bundle is loaded first so that resource lookups made during uninstall find
        // their strings.
        resMgr.loadResourceBundle("com.obnero.installanywhere.resources.InstallerResources");

        // installation path
        String installationPath = up.substitute("$USER_INSTALL_DIR$");
        System.out.println("*** InstallModulesAction.uninstall() - installationPath=" + installationPath + "***");
        File fInstallationPath = new File(installationPath);

        // modules path
        String modulePath = up.substitute("$OBNERO_MODULES_PATH$");
        System.out.println("*** InstallModulesAction.uninstall() - modulePath=" + modulePath + "***");

        // resource bundles
        String resourceBundles = up.substitute("$OBNERO_RESOURCES$");
        System.out.println("*** InstallModulesAction.uninstall() - bundles=" + resourceBundles + "***");

        // retrieve platform info
        String platform = up.substitute("$OBNERO_PLATFORM$");
        System.out.println("*** InstallModulesAction.uninstall() - platform=" + platform + "***");

        // retrieve product info
        String prodVersion = up.substitute("$OBNERO_MODULES_VERSION$");
        System.out.println("*** InstallModulesAction.uninstall() - version=" + prodVersion + "***");

        // retrieve script info
        String script = up.substitute("$OBNERO_ENV_SCRIPT$");
        script = (script == null ? "" : script);
        System.out.println("*** InstallModulesAction.uninstall() - scriptPrefix=" + script + "***");

        // remove the jvm.properties file from the Uninstall directory
        File uninstallDir = new File(fInstallationPath, "Uninstall");
        File jvmProps = new File(uninstallDir, "jvm.properties");
        if (jvmProps.exists()) {
            jvmProps.delete();
        }

        // remove module manifest
        ModuleManager modMgr = ModuleManager.getInstance();
        // The module manifest is removed before the platform uninstall below runs.
        modMgr.removeModule(fInstallationPath);

        // the uninstaller runs silently unless a swing or awt UI is used
        String uiMode = up.substitute("$INSTALLER_UI$");
        System.out.println("*** InstallModulesAction.uninstall() - uimode=" + uiMode + "***");
        // A $INSTALLER_UI$ value containing "swing" or "awt" in any case counts as interactive,
        // and any other value is silent. A null value throws here.
        boolean uninstallSilent = !(uiMode.toLowerCase().indexOf("swing") >=0 ||
                                    uiMode.toLowerCase().indexOf("awt") >=0);
        
        // These values are published as system properties so that code later in the same JVM, such
        // as CreateScriptAction.uninstall, can read them without the proxy.
        System.setProperty("obnero.uninstall.silent", String.valueOf(uninstallSilent));
        System.out.println("*** InstallModulesAction.uninstall() - obnero.uninstall.silent=" + System.getProperty("obnero.uninstall.silent") + "***");

        // capture installation parms in system properties
        if (platform != null)
        {
            System.setProperty("obnero.platform", platform);
        }

        // The path is always made absolute, so the script path is resolved under the install
        // folder rather than the working directory.
        System.setProperty("obnero.install.path", fInstallationPath.getAbsolutePath());

        if (prodVersion != null)
        {
            System.setProperty("obnero.product", prodVersion);
        }

        if (script != null)
        {
            System.setProperty("obnero.script", script);
        }

        // load resource bundles
        if (resourceBundles != null)
        {
            // The list is comma separated and tokens are not trimmed, so "a, b" loads " b" with a
            // leading space. StringTokenizer skips empty tokens.
            StringTokenizer rbTokens = new StringTokenizer(resourceBundles, ",");
            while (rbTokens.hasMoreTokens())
            {
                String bundle = rbTokens.nextToken();
System.out.println("*** loading resource bundle: " + bundle);
                resMgr.loadResourceBundle(bundle);
            }
        }
        // uninstall the "binary" module
        if (modulePath != null)
        {
            // modulePath is loaded as a resource and becomes the default module. The platform
            // uninstall then receives that module.
            modMgr.setDefaultModule(resMgr.getResource(modulePath));
            PlatformActionProxy.uninstall(up, platform, modMgr.getDefaultModule());
        }

    }
}
