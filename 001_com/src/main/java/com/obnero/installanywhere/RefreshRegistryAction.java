/*
 * Loads a native library during install and calls its environment-refresh routine; if loading
 * fails the refresh is skipped, and uninstall does nothing.
 */
package com.obnero.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class RefreshRegistryAction extends CustomCodeAction {

	@Override
	public String getInstallStatusMessage() {
		return null;
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		System.out.println("*** refreshing registry");

		// the refresh is done natively; skip it if the library can't be loaded
		if (!LibraryLoader.load(ip, "/customcode.dll")) return;

		refreshEnvironment();
	}

	/**
	 * Bound from the library loaded in install; calling it without that library loaded raises
	 * UnsatisfiedLinkError.
	 */
	private static native void refreshEnvironment();

	@Override
	public String getUninstallStatusMessage() {
		return null;
	}

	@Override
	public void uninstall(UninstallerProxy ip) throws InstallException {

	}

}
