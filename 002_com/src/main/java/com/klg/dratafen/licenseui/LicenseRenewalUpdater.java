/*
 * Receives progress callbacks from the licensing client while it connects and renews. Every
 * callback is empty except licenseRenewalSucceeded, which installs the renewed license properties
 * as DrataFen's current license and then refreshes the console's trial patch.
 */
package com.klg.dratafen.licenseui;

import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.DrataFen;
import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.client.ConnectionProgressListener;
import com.obnero.licensing.client.LicenseManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;

 public class LicenseRenewalUpdater implements ConnectionProgressListener
 {
     public void connectingToServerBegin(URL url) {}
     public void connectingToServerSucceeded(URL url) {}
     public void connectingToServerFailed(URL url, IOException error) {}
     public void getNewLicenseBegin(LicenseManager licenseManager) {}
     public void getNewLicenseSucceeded(LicenseManager licenseManager) {}
     public void getNewLicenseFailed(LicenseManager licenseManager) {}
     public void licenseRenewalBegin(LicenseManager licenseManager) {}
     public void licenseRenewalSucceeded(LicenseManager licenseManager) {
         LicenseProperties newLicenseProperties = licenseManager.getLicenseProperties();
         // When the manager returns null properties, the current license stays as it was, but the
         // trial patch is still refreshed below.
         if (newLicenseProperties != null) {
             // Update the current license in DrataFen.app
             DrataFen.app.setCurrentLicense(newLicenseProperties);
         }

         assert(JPApplication.appl != null): "Invalid assumption that JPApplication instance exists";
         // The console may not exist, for example when no console instance has been created, so
         // the refresh is skipped when it is null.
         if (JPConsole.instance != null) {
             JPConsole.instance.getTrialPatch().refresh();
         }
     }
     public void licenseRenewalFailed(LicenseManager licenseManager) {}
     public void errorReadingFile(File file, IOException e) {}
     public void errorWritingFile(File file, IOException e) {}
 }
