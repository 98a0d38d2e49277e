package com.klg.dratafen.licenseui;

import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPJavaHelp;
import com.klg.dratafen.DrataFen;
import com.obnero.dratafen.licensing.LicenseValidator;

import java.awt.event.ActionEvent;

public class RegisterAction extends JPAction {

    public static final String ACTION_NAME = "manageLicenses";

    private LicenseValidator licenseValidator;

    // Is this being used to select a license, or to register new one?
    private boolean isValidating;

    /**
     * Constructor for registering a new license.
     */
    public RegisterAction() {
        this(false);
    }

    /**
     * Constructor.
     * @param isValidating true if this is being used to select a license
     *    (ie validating the current one), or to register a new one.
     */
    public RegisterAction(boolean isValidating) {
        this(isValidating, null);
    }

    /**
     * Constructor.
     * @param isValidating true if this is being used to select a license
     *    (ie validate one), or to register a new one.
     * @param licenseValidator an object that will validate the candidate
     *    licenses, or null to use the application's validator.
     */
    public RegisterAction(boolean isValidating,
                          LicenseValidator licenseValidator) {
        super(ACTION_NAME, true);
        this.isValidating = isValidating;
        this.licenseValidator = licenseValidator;
    }

    /**
     * Provide specific functionality for the action.
     */
    public void actionPerformed(ActionEvent e) {
        DrataFen app = DrataFen.app;
        // In validating mode the dialog shows OK and Cancel, with OK disabled until a license
        // validates. Otherwise it shows a single close button. A null validator is replaced by the
        // application's validator each time the action runs, not when it is constructed.
        RegisterDialog dialog =
            new RegisterDialog(ACTION_NAME, isValidating,
                (licenseValidator == null ?
                    app.getLicenseValidator() : licenseValidator));

        // Make sure the help files are set up before using setHelp.
        if (JPJavaHelp.getHelp() == null) {
            app.setupHelpFiles();
        }

        // Point the dialog's help at the registration topic.
        dialog.setHelp("registration");
        dialog.setVisible(true);
        // Button index 2 is the cancel button.
        if (dialog.getButtonIndex() == 2) {
            // In register mode the cancel button has been removed, so only validating mode can set
            // this.
            cancelled = true;
        }
    }
}
