package com.klg.dratafen.licenseui;

/**
 * Notified by the licensing panels after licenses are added or removed or a server change is
 * applied.
 */
public interface LicenseChangeListener {
	
	/**
	 * call when the licenses have been changed
	 */
	public void licenseChanged();
}
