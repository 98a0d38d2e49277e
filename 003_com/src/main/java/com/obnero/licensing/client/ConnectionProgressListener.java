/*
 * Callback interface that LicenseManager invokes, while holding a lock on its listener list, to
 * report each server connection attempt, each new-license or renewal attempt, and any failure
 * reading or writing the server configuration file.
 */
package com.obnero.licensing.client;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Listener that gets informed when connecting to licensing servers
 * and updating licenses.
 */
public interface ConnectionProgressListener {
    public void connectingToServerBegin(URL serverURL);

    public void connectingToServerSucceeded(URL serverURL);

    /**
     * The cause is null when a plain connection test fails.
     */
    public void connectingToServerFailed(URL serverURL, IOException cause);

    public void getNewLicenseBegin(LicenseManager licenseManager);

    public void getNewLicenseSucceeded(LicenseManager licenseManager);

    public void getNewLicenseFailed(LicenseManager licenseManager);

    public void licenseRenewalBegin(LicenseManager licenseManager);

    public void licenseRenewalSucceeded(LicenseManager licenseManager);

    public void licenseRenewalFailed(LicenseManager licenseManager);

    public void errorReadingFile(File conFile, IOException cause);

    /**
     * A write failure after a license was issued does not make the license request fail.
     */
    public void errorWritingFile(File conFile, IOException cause);
}
