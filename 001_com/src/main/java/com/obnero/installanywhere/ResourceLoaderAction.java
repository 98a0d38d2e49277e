/*
 * Install and uninstall run the same steps on the ResourceManager singleton. They register the
 * common bundle and then each comma-separated bundle named in $OBNERO_RESOURCES$. When
 * $OBNERO_MODULES_PATH$ is non-empty, they resolve it as a class resource and hand the URL to
 * ModuleManager as the default module. SelectDefaultModulesAction reads that module and a string
 * from these bundles, so this action must run first.
 */
package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.StringTokenizer;

public class ResourceLoaderAction extends CustomCodeAction {
	
	public ResourceLoaderAction() { System.out.println("*** ResourceLoaderAction() ***"); }

	/**
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage() {
		return null;
	}

	/**
	 * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
	 */
	//======================================================================
	// Adds any resources defined by the $OBNERO_RESOURCES$ variable to the
	// ResourceManager...
	//======================================================================
	public void install(InstallerProxy ip) throws InstallException {
		System.out.println("*** loading commong resource bundle");
		final ResourceManager rm = ResourceManager.getInstance();
		// The common bundle is loaded first. getString searches the newest bundle first, so
		// bundles listed in $OBNERO_RESOURCES$ override its keys.
		rm.loadResourceBundle("com.obnero.installanywhere.resources.InstallerResources");

		final String resourceList = ip.substitute("$OBNERO_RESOURCES$");
		// StringTokenizer skips empty tokens, so "a,,b" yields a and b; spaces are not trimmed, so
		// "a, b" yields " b".
		final StringTokenizer st = new StringTokenizer(resourceList, ",");
		while (st.hasMoreTokens()) {
			final String bundlePath = st.nextToken();
			System.out.println("*** loading resource bundle: " + bundlePath);
			// ResourceBundle.getBundle throws MissingResourceException for an unknown name, which
			// ends this method; a name that is already registered is not added twice.
			rm.loadResourceBundle(bundlePath);
		}

		final String modulesPath = ip.substitute("$OBNERO_MODULES_PATH$");
		if (modulesPath != null && modulesPath.length() > 0) {
			System.out.println("*** loading default module: " + modulesPath);
			// getResource resolves the path against the ResourceManager class, with a leading
			// slash meaning the classpath root, and gives null when nothing is found; the null is
			// passed on unchanged.
			ModuleManager.getInstance().setDefaultModule(rm.getResource(modulesPath));
		}
	}

	/**
	 * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy ip) throws InstallException {
		System.out.println("*** ResourceLoaderAction.uninstall() ***");
		final ResourceManager rm = ResourceManager.getInstance();
		// The same loading runs here, so bundles and the default module are also registered during
		// the uninstall phase.
		rm.loadResourceBundle("com.obnero.installanywhere.resources.InstallerResources");

		final String resourceList = ip.substitute("$OBNERO_RESOURCES$");
		final StringTokenizer st = new StringTokenizer(resourceList, ",");
		while (st.hasMoreTokens()) {
			final String bundlePath = st.nextToken();
			System.out.println("*** loading resource bundle: " + bundlePath);
			rm.loadResourceBundle(bundlePath);
		}

		final String modulesPath = ip.substitute("$OBNERO_MODULES_PATH$");
		if (modulesPath != null && modulesPath.length() > 0) {
			System.out.println("*** loading default module: " + modulesPath);
			ModuleManager.getInstance().setDefaultModule(rm.getResource(modulesPath));
		}
	}

	/**
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage() {
		return null;
	}

}
