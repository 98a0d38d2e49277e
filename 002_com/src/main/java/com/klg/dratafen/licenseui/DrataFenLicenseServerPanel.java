/*
 * Extends the licensing library's server panel. After the base class handles a button press, a
 * press of applyButton also tells the LicenseChangeListener given at construction that the
 * licenses changed.
 */
package com.klg.dratafen.licenseui;

import com.obnero.licensing.client.LicenseManager;
import com.obnero.licensing.swing.LicenseServerPanel;

import java.awt.event.ActionEvent;

public class DrataFenLicenseServerPanel extends LicenseServerPanel {

    private LicenseChangeListener mLicenseChangeListener;

    /** Creates a new instance of DrataFenLicenseServerPanel */
    public DrataFenLicenseServerPanel(LicenseManager lc, LicenseChangeListener licenseChangeListener) throws IllegalArgumentException {
        super(lc);
        mLicenseChangeListener = licenseChangeListener;
    }
    
    public void actionPerformed(ActionEvent evt) {
		// The base class handles the event first, so the listener is told only after the apply has
		// been processed.
		super.actionPerformed(evt);
		Object source = evt.getSource();
		if (source == applyButton) {
			mLicenseChangeListener.licenseChanged();
		}
	}
    
}
