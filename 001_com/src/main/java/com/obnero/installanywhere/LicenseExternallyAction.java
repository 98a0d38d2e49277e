/*
 * When the substituted license variable equals the marker value, the installer's chosen install
 * bundles become the shared ModuleManager's licensed component list; any other value leaves that
 * list unchanged.
 */
package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Vector;

public class LicenseExternallyAction extends CustomCodeAction {
	public static final String SETUP_EXTERNAL_LICENSE = "unlicensed";

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	public void install(InstallerProxy installerProxy) throws InstallException {
		// only act when the product is set up to be licensed externally
		String licenseKey = installerProxy.substitute("$OBNERO_LICENSE$");
		// Putting the constant first keeps a null substitution result from throwing.
		if (SETUP_EXTERNAL_LICENSE.equals(licenseKey)) {
			// store the list as the list of licensed components
			ModuleManager moduleManager = ModuleManager.getInstance();
			// The Vector replaces the manager's list by reference, so later
			// getLicensedComponentList calls see these bundle entries.
			Vector licensedList = ((InstallerResources)installerProxy.getService(InstallerResources.class)).getInstallBundles();

			moduleManager.setLicensedComponentList(licensedList);
		}
	}

	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {}
}
