package com.obnero.licensing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Licenses is the license database: a text file holding each license between
 * a <code>&lt;license&gt;</code> and a <code>&lt;/license&gt;</code> line
 * (see {@link AbstractLicenses#load}).
 */
public class Licenses extends AbstractLicenses {

  /**
   * The database file, or null when the licenses were read from a URL.
   */
  private final File file;

  /**
   * Load the licenses from the specified file. A file that does not exist
   * gives an empty collection; it is created by {@link #store()}.
   *
   * @exception IOException if the file cannot be read or holds an invalid or
   *            duplicated license
   */
  public Licenses(File file) throws IOException {
    this.file = file;

    if (file.exists()) {
      load(new FileInputStream(file));
    }
  }

  /**
   * Load the licenses, read-only, from the specified URL.
   *
   * @exception IOException if the URL cannot be read or holds an invalid or
   *            duplicated license
   */
  public Licenses(URL url) throws IOException {
    this.file = null;
    load(url.openStream());
  }

  /**
   * Store the licenses back to the database file.
   *
   * @exception IOException if an I/O error occurs, or if the licenses were
   *            read from a URL
   */
  public void store() throws IOException {
    if (file == null) {
      throw new IOException("licenses read from a URL cannot be stored");
    }

    store(new FileOutputStream(file));
  }
}
