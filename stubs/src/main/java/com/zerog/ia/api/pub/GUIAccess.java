/*
 * Stand-in for the installer framework's API (a host program that can't be had): the service
 * through which a panel moves the installer's window on or back.
 */
package com.zerog.ia.api.pub;

import java.awt.Frame;

public interface GUIAccess {
	Frame getFrame();

	void goNext();

	void goPrevious();

	void setNextButtonEnabled(boolean enabled);

	void setPreviousButtonEnabled(boolean enabled);
}
