/*
 * Stand-in for the installer framework's API (a host program that can't be had): the service
 * through which custom code reads and sets the installer's own choices.
 */
package com.zerog.ia.api.pub;

import java.util.Vector;

public interface InstallerResources {
	/** 0 when no Java VM is bundled with the installer. */
	int getBundledJREStatus();

	/** The ids of all install bundles. */
	Vector getInstallBundles();

	/** Comma separated bundle ids. */
	void setChosenInstallBundles(String bundles);

	void setChosenInstallSet(String installSet);

	void setInstallDirectory(String directory);
}
