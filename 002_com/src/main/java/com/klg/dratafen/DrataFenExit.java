/*
 * Shuts the process down in a fixed order: closes the IDE socket if one was set. Then, when
 * DrataFen.app exists, it releases the single-instance lock, returns any license from the license
 * manager and deletes the license log file, before calling System.exit.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;
import com.obnero.dratafen.licensing.LicenseValidator;
import com.obnero.licensing.client.LicenseManager;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DrataFenExit {
  private static final Logger GENERAL = Logger.getLogger(JPLogger.GENERAL.getName());
  static Socket vc_socket = null;

  public static void setIDESocket(Socket socket) {
    vc_socket = socket;

  }

  public static void exit(int status) {
    if (vc_socket != null) {
      try {
        vc_socket.close();
      } catch (IOException ioe) {
        // A failure to close is logged and shutdown continues.
        GENERAL.log(Level.WARNING, "failed to close IDE socket", ioe);
      }
    }

    // When app is still null, only the socket is closed before exiting.
    if (DrataFen.app != null) {
      DrataFen.app.releaseInstance();
      // now release a floating license if necessary:
      LicenseManager licenseManager = DrataFen.app.getLicenseManager();
      if (licenseManager != null) {
        GENERAL.info("returning license");
        licenseManager.returnLicense();
      }
      // now tidy up the license validator if necessary:
      LicenseValidator licenseValidator = DrataFen.app.getLicenseValidator();
      if (licenseValidator != null) {
        GENERAL.info("deleting license logfile");
        licenseValidator.deleteLogFile();
      }
    }
    GENERAL.info("exiting...");
    System.exit(status);
  }
}
