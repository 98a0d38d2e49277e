/*
 * Shows a red label with the time left on an evaluation license, and hides itself otherwise; the
 * constructor calls refresh once, and each later refresh rereads the current license and expiry.
 */
package com.klg.dratafen.licenseui;

import com.klg.dratafen.DrataFen;
import com.obnero.licensing.LicenseProperties;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that displays the amount of time remaining on an evaluation
 * license.
 */
public class TrialPatch extends javax.swing.JPanel {
    private JLabel textLabel = new JLabel();

    public TrialPatch() {
        textLabel.setForeground(Color.red);
        add(textLabel);
        refresh();
    }

    public void refresh() {
        DrataFen dratafen = DrataFen.app;
                assert (dratafen != null) : "Invalid assumption that DrataFen instance exists";

        LicenseProperties prop = dratafen.getCurrentLicense();
        // A value of -1 means the license is not near expiry; any other value is passed to the
        // message as the day count.
        int days = dratafen.isSoonToExpire();

        // If the license is not about to expire, hide the patch.
        if (days == -1) {
            setVisible(false);
            return;
        }

        String licensetype = prop.getType();

        // Matching ignores case; other license types stay hidden even when near expiry.
        if ("evaluation".equalsIgnoreCase(licensetype)) {
            String message = AboutAction.getSoonToExpireMessage(days,
                                                                licensetype,
                                                                true, false);
            textLabel.setText(message);
            setVisible(true);
        } else {
            setVisible(false);
        }
    }
}
