/*
 * Stand-in for the installer framework's API (a host program that can't be had): the base of an
 * install/uninstall step. The host sets installerProxy before it runs any step.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
	public static InstallerProxy installerProxy;

	public abstract void install(InstallerProxy proxy) throws InstallException;

	public abstract void uninstall(UninstallerProxy proxy) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
