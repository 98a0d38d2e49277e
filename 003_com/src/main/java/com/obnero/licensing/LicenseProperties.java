package com.obnero.licensing;

import com.obnero.licensing.util.HostUtils;
import com.obnero.licensing.util.I18n;
import com.obnero.licensing.util.Platform;
import com.obnero.licensing.util.PropertyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * LicenseProperties holds the <code>key=value</code> properties of one license
 * and checks them.
 * <p>
 * A license is valid when its required properties are present and its
 * signature (<code>obnero.license.signature</code>) verifies. The key that
 * verifies signatures is not part of this project, so no signature can be
 * verified: {@link #isValid()} fails closed and every license is invalid.
 * </p>
 */
public class LicenseProperties extends java.util.Properties {

  /** The property holding the serial number. */
  public static final String SERIAL_NUMBER = "serial_number";
  /** The property holding the licensed product(s). */
  public static final String PRODUCT = "product";
  /** The property holding the license type. */
  public static final String TYPE = "type";
  /** The property holding the expiry date. */
  public static final String EXPIRY = "expiry";
  /** The property holding the maximum number of users. */
  public static final String MAXIMUM_USERS = "users";
  /** The property holding the signature of the other properties. */
  public static final String SIGNATURE = "obnero.license.signature";

  /** The extension of license files. */
  public static final String FILE_EXTENSION = ".lic";

  /**
   * Validation codes returned by the <code>validate</code> methods.
   */
  public static final int VALID = 1;
  public static final int HOST_NOT_VALID = 2;
  public static final int NULL_ARGUMENT = 11;
  public static final int HOST_MISSING = 12;
  public static final int LOCAL_HOST_UNKNOWN = 13;
  public static final int OS_MISSING = 14;
  public static final int OS_NOT_VALID = 15;
  public static final int ARCHITECTURE_MISSING = 17;
  public static final int ARCHITECTURE_NOT_VALID = 18;

  /** The properties every license must have. */
  private static final String[] REQUIRED_KEYS = {SERIAL_NUMBER, PRODUCT, SIGNATURE};

  private static final long ONE_DAY = 24L * 3600 * 1000;

  /** Why the last call of isValid failed. */
  private String errorMessage = null;

  public LicenseProperties() {
    super();
  }

  /**
   * Load the properties of the license file (<code>key=value</code> lines,
   * ISO 8859-1).
   *
   * @exception IOException if the file cannot be read
   */
  public void loadFromFile(File file) throws IOException {
    Reader in = new InputStreamReader(new FileInputStream(file), "8859_1");

    try {
      PropertyUtils.loadFromReader(this, in);
    }
    finally {
      in.close();
    }
  }

  /**
   * Add all the properties of the specified map.
   */
  public void loadFromMap(Map map) {
    putAll(map);
  }

  /**
   * Write the properties as <code>key=value</code> lines. The writer is
   * flushed, not closed.
   */
  public void store(Writer out) throws IOException {
    PropertyUtils.writeToWriter(this, out);
  }

  /**
   * Write the properties as <code>key=value</code> lines in ISO 8859-1, the
   * form {@link #loadFromFile} reads. The stream is flushed, not closed.
   */
  public void store(OutputStream out) throws IOException {
    store(new OutputStreamWriter(out, "8859_1"));
  }

  /**
   * Return the file name with the license file extension added, unless it
   * already ends with it.
   */
  public static String getStandardFilename(String name) {
    return name.toLowerCase().endsWith(FILE_EXTENSION) ? name : name + FILE_EXTENSION;
  }

  /**
   * Check that the required properties are present and the signature
   * verifies. No verification key is available, so this always fails; the
   * reason is given by {@link #getErrorMessage()}.
   */
  public boolean isValid() {
    for (int i = 0; i < REQUIRED_KEYS.length; i++) {
      if (getProperty(REQUIRED_KEYS[i]) == null) {
        errorMessage = I18n.get("error.license.keyMissing", REQUIRED_KEYS[i]);
        return false;
      }
    }

    // fail closed: the signature cannot be checked without the verification key
    errorMessage = I18n.get("error.license.signature.unverifiable");
    return false;
  }

  /**
   * Return why the last call of {@link #isValid()} failed, or null.
   */
  public String getErrorMessage() {
    return errorMessage;
  }

  public String getSerialNumber() {
    return getProperty(SERIAL_NUMBER);
  }

  public String getProduct() {
    return getProperty(PRODUCT);
  }

  public String getType() {
    return getProperty(TYPE);
  }

  public String getExpiryDate() {
    return getProperty(EXPIRY);
  }

  /**
   * Return the maximum number of users as an Integer, or null when the
   * license sets no (numeric) limit.
   */
  public Object getMaximumUsers() {
    String users = getProperty(MAXIMUM_USERS);

    if (users == null) {
      return null;
    }

    try {
      return Integer.valueOf(users.trim());
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Return true if the date held by the specified property has passed; the
   * license is good through that day. A date that cannot be read counts as
   * passed. Without the property, false.
   */
  public boolean isDateExpired(String key) {
    String value = getProperty(key);

    if (value == null) {
      return false;
    }

    long date = PropertyUtils.parseShortDate(value);
    return date == -1 || System.currentTimeMillis() >= date + ONE_DAY;
  }

  /**
   * Return true if the specified property holds a readable date that is not
   * in the future.
   */
  public boolean isIssueDateValid(String key) {
    String value = getProperty(key);

    if (value == null) {
      return false;
    }

    long date = PropertyUtils.parseShortDate(value);
    return date != -1 && date <= System.currentTimeMillis();
  }

  /**
   * Return true if the license is time limited, that is, has the specified
   * (expiry) property.
   */
  public boolean isEvalCopy(String key) {
    return getProperty(key) != null;
  }

  /**
   * Check that the comma-separated host names or IP addresses of the
   * specified property name this host.
   *
   * @return VALID, HOST_NOT_VALID, NULL_ARGUMENT, HOST_MISSING or
   *         LOCAL_HOST_UNKNOWN
   */
  public int validateHost(String key) {
    if (key == null) {
      return NULL_ARGUMENT;
    }

    String hosts = getProperty(key);

    if (hosts == null) {
      return HOST_MISSING;
    }

    Set names = HostUtils.getValidHostNames();

    if (names.isEmpty()) {
      return LOCAL_HOST_UNKNOWN;
    }

    for (Iterator iter = names.iterator(); iter.hasNext();) {
      if (listContains(hosts, (String) iter.next())) {
        return VALID;
      }
    }

    for (Iterator iter = HostUtils.getValidIpAddresses().iterator(); iter.hasNext();) {
      if (listContains(hosts, (String) iter.next())) {
        return VALID;
      }
    }

    return HOST_NOT_VALID;
  }

  /**
   * Check that the comma-separated list of the specified property names this
   * operating system (see {@link Platform#getOSName()}).
   *
   * @return VALID, OS_NOT_VALID, NULL_ARGUMENT or OS_MISSING
   */
  public int validateOperatingSystem(String key) {
    if (key == null) {
      return NULL_ARGUMENT;
    }

    String list = getProperty(key);

    if (list == null) {
      return OS_MISSING;
    }

    return listContains(list, Platform.getOSName()) ? VALID : OS_NOT_VALID;
  }

  /**
   * Check that the comma-separated list of the specified property names this
   * architecture (see {@link Platform#getArchName()}).
   *
   * @return VALID, ARCHITECTURE_NOT_VALID, NULL_ARGUMENT or
   *         ARCHITECTURE_MISSING
   */
  public int validateArchitecture(String key) {
    if (key == null) {
      return NULL_ARGUMENT;
    }

    String list = getProperty(key);

    if (list == null) {
      return ARCHITECTURE_MISSING;
    }

    return listContains(list, Platform.getArchName()) ? VALID : ARCHITECTURE_NOT_VALID;
  }

  /**
   * Return the message for a code returned by a <code>validate</code> method
   * on the specified property.
   */
  public String getValidationMessage(int code, String key) {
    try {
      return I18n.get("validation." + code, key, getProperty(key));
    }
    catch (MissingResourceException e) {
      return I18n.get("validation.unknown", String.valueOf(code), key);
    }
  }

  /**
   * Return true if the comma-separated list holds the name, ignoring case.
   */
  private static boolean listContains(String list, String name) {
    StringTokenizer st = new StringTokenizer(list, ",");

    while (st.hasMoreTokens()) {
      if (st.nextToken().trim().equalsIgnoreCase(name)) {
        return true;
      }
    }

    return false;
  }
}
