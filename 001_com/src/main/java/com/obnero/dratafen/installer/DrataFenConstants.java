package com.obnero.dratafen.installer;

/**
 *  For constants used by the DrataFen installer.
 */
public interface DrataFenConstants {

	/**
	 * Public String constant indicating the product which is being installed
	 */
	public static final String INSTALLER_VARIABLE_PRODUCT = "$DRATAFEN_LICENSE$";

	/**
	 * ShowSummaryPanel sets this to "true" or "false" from its readme check box.
	 */
	public static final String INSTALLER_VARIABLE_LAUNCHER_README = "$DRATAFEN_LAUNCH_README_BROWSER$";


}
