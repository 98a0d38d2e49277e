/*
 * Stand-in for the installer framework's API (a host program that can't be had): a failed step.
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
	public InstallException() {
	}

	public InstallException(String message) {
		super(message);
	}
}
