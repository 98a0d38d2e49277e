package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.licenseui.AboutAction;
import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.client.LicenseManager;

import java.util.logging.Logger;

/** 
 * Checks whether a valid license exists for a product.
 */
public class LicenseChecker {
    /**
     * The license validator to which this class delegates.
     */
    private LicenseValidator licenseValidator = null;


    /**
     * A license object for the passed in product 
     */
    private LicenseProperties currentLicense;


    /**
     * Checks whether a license exists for the passed in product 
     *
     * @param productID the product ID for which a license should be 
     * checked
     * @return true if a license exists for the passed in product, otherwise
     * false
     */
    public boolean validateProduct(int productID) {
        Logger symSendsLogger = Logger.getLogger(JPLogger.INIT.getName());
        symSendsLogger.info("validating license");

        String productName = JPApplication.getProductName(productID);
        // Returning here leaves licenseValidator null, so releaseLicense must not be called after
        // this path.
        if (JPApplication.DRATAFEN_HOME == null) {
            System.out.println("You must set the dratafen.home system property "
                    + "(-Djprobe.home=<dratafen root dir>)");
            return false;
        }

        licenseValidator = new LicenseValidator(productName,
                JPApplication.getDrataFenInstallDirectory(),
                null);

        LicenseProperties tmpLicense =
            licenseValidator.checkForValidProduct();

        if (tmpLicense != null) {
            // Errors collected during the check are cleared once a valid license is found.
            licenseValidator.clearErrorMessages();
            symSendsLogger.info("found valid license");
            currentLicense = tmpLicense;

            int timeLeft =
                LicenseValidator.isSoonToExpire(currentLicense);
            // -1 means the license is not close to expiry. Any other value is passed on as the
            // time left for the warning.
            if (timeLeft != -1) {
                symSendsLogger.info("showing warning re: soonToExpire "
                        + "license");
                String warning =
                    AboutAction.getSoonToExpireMessage(timeLeft,
                    tmpLicense.getType(),
                    false,
                    false);
                System.out.println(warning);
            }

            return true;
        }

        symSendsLogger.info("did not find a valid license");
        // Without an error message from the validator, a failed check prints nothing and only
        // logs.
        if (licenseValidator.hasErrorMessage()) {
            String errStr = licenseValidator.getFullErrorMessage();
            String sep = System.getProperty("line.separator");
            StringBuffer temp = new StringBuffer();
            String tmpString =
                JPResourceManager.getInstance().getString(
                "licValidationFailed");
            temp.append(tmpString);
            temp.append(sep);
            temp.append(errStr);
            temp.append(sep);
            temp.append(
                JPResourceManager.getInstance().getString(
                "licValidationFailedNoViewer"));
            temp.append(sep);
            System.out.println(temp.toString());
        }

        return false;
    }


    /**
     * Releases the seat on the floating license server for the 
     * current product, if appropriate
     */
    public void releaseLicense() {

        Logger logger = Logger.getLogger(
            JPLogger.GENERAL.getName());

        // releaseLicense needs the validator created by validateProduct, so validateProduct must
        // have got past the dratafen.home check first.
        LicenseManager lManager = licenseValidator.queryLicenseManager();
        if (lManager != null) {
            logger.info("returning license");
            lManager.returnLicense();
        }
        // The log file is deleted even when there is no license manager to return a seat to.
        logger.info("deleting license logfile");
        licenseValidator.deleteLogFile();
    }

}
