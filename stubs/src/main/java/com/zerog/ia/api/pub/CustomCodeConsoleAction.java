/*
 * Stand-in for the installer framework's API (a host program that can't be had): the base of a
 * console step. The host sets consoleProxy, prints getTitle, and runs executeConsoleAction when
 * setup returns true.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeConsoleAction {
	public static CustomCodeProxy consoleProxy;

	/** Returns whether the step is to run. */
	public boolean setup() {
		return true;
	}

	public String getTitle() {
		return "";
	}

	public abstract void executeConsoleAction() throws PreviousRequestException;
}
