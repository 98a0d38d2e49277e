/*
 * Stand-in for the installer framework's message dialog (a host program that can't be had): a
 * modal message box over JOptionPane. Without a display the message goes to standard error.
 */
package com.zerog.awt;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

public class ZGStandardDialog {
	private final String title;
	private final String label;
	private final String detail;
	private int alertLevel = 0;

	public ZGStandardDialog(String title, String label) {
		this(title, label, null);
	}

	public ZGStandardDialog(String title, String label, String detail) {
		this.title = title;
		this.label = label;
		this.detail = detail;
	}

	/** 0 warning, 1 error. */
	public void setAlertLevel(int level) {
		alertLevel = level;
	}

	/** Blocks until the user closes the dialog. */
	public void show() {
		String message = detail == null ? label : label + "\n\n" + detail;
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(title + ": " + message);
		} else {
			JOptionPane.showMessageDialog(null, message, title,
					alertLevel == 1 ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
		}
	}
}
