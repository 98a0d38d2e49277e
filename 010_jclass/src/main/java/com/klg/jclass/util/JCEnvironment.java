package com.klg.jclass.util;

import javax.swing.UIManager;

/**
 * Answers which look-and-feel adjustments apply in the running environment.
 */
public class JCEnvironment {

	/**
	 * Returns 1 when the named adjustment applies, 0 otherwise. An adjustment is named after the
	 * look and feel it corrects, such as "MotifPreferedWidthAjustment" for the Motif look and
	 * feel.
	 */
	public static int isWorking(String adjustment) {
		String id = UIManager.getLookAndFeel() == null ? null : UIManager.getLookAndFeel().getID();
		return (id != null && adjustment.startsWith(id)) ? 1 : 0;
	}
}
