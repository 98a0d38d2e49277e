/*
 * Stand-in for the installer framework's API (a host program that can't be had): a step failure
 * that ends the installation.
 */
package com.zerog.ia.api.pub;

public class FatalInstallException extends InstallException {
	public FatalInstallException(String message) {
		super(message);
	}
}
