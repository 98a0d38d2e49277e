/*
 * Lets a Swing file chooser show directories and files whose lower-cased names end with the
 * license file extension, under a translated description.
 */
package com.obnero.licensing.swing;

import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.util.I18n;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing directories and license files.
 *
 * @see LicenseProperties#getStandardFilename(String)
 */
public class LicenseFileFilter extends FileFilter {

  public boolean accept(File file) {
    // Directories must pass so the user can browse into folders; lower-casing the name lets
    // upper-case names match too.
    return file.isDirectory()
      || file.getName().toLowerCase().endsWith(LicenseProperties.FILE_EXTENSION);
  }

  public String getDescription() {
    // The extension is passed as the format argument of the translated text.
    return I18n.get("text.licenseFiles", LicenseProperties.FILE_EXTENSION);
  }
}
