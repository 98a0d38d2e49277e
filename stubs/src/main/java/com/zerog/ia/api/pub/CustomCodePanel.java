/*
 * Stand-in for the installer framework's API (a host program that can't be had): the base of a
 * custom panel. The host sets customCodePanelProxy, calls setupUI, shows the panel, calls
 * panelIsDisplayed, and leaves it on Next or Previous when okToContinue or okToGoPrevious agree.
 */
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

public class CustomCodePanel extends JPanel {
	public static CustomCodePanelProxy customCodePanelProxy;

	/** Returns whether the panel is to be shown. */
	public boolean setupUI(CustomCodePanelProxy proxy) {
		return true;
	}

	public String getTitle() {
		return "";
	}

	public void panelIsDisplayed() {
	}

	public boolean okToContinue() {
		return true;
	}

	public boolean okToGoPrevious() {
		return true;
	}
}
