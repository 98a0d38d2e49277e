package com.obnero.licensing.common;

import com.obnero.licensing.util.HostUtils;
import com.obnero.licensing.util.I18n;
import com.obnero.licensing.util.Platform;
import com.obnero.licensing.util.PropertyUtils;
import com.obnero.licensing.util.Version;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TimeZone;

/**
 * <p>
 * <tt>LicenseRequest</tt> represents a collection of properties and
 * their values required in order to issue or renew a license.
 * </p>
 * <p>
 * The following properties are automatically added to the
 * <tt>LicenseRequest</tt> according to their values in the default
 * System Properties object:
 * <dl>
 * <dt><code>LicenseRequest.LICENSING_VERSION</code></dt>
 * <dd>The short form of the licensing version currently used by the
 *     requestor. (Read only)
 *     <i>Do not change this property.</i>
 * </dd>
 * <dt><code>LicenseRequest.OS_NAME</code></dt>
 * <dd>the operating system name property.
 *     (<code>System.getProperty("os.name")</code>).  (Read only).
 * </dd>
 * <dt><code>LicenseRequest.OS_ARCHITECTURE</code></dt>
 * <dd>the operating system architecture property
 *     (<code>System.getProperty("os.arch")</code>). (Read only)
 * </dd>
 * <dt><code>LicenseRequest.OS_VERSION</code></dt>
 * <dd>the operating system version property.
 *     (<code>System.getProperty("os.version")</code>). (Read only)
 * </dd>
 * <dt><code>LicenseRequest.USER_NAME</code></dt>
 * <dd>the current user property.
 *     (<code>System.getProperty("user.name")</code>). (Read only)
 * </dd>
 * </dl>
 * </p>
 * <p>
 * The following acessor methods on <tt>LicenseRequest</tt> will
 * access the above properties:
 * <ul>
 *   <li><code>getLicensingVersion()</code>, which parses the
 *       licensing version into a double</li>
 *   <li><code>getKey()</code>, which creates a key
 *       based on the client Id, the User Name, and the product.</li>
 *   <li><code>getProduct()</code></li>
 *   <li><code>getProductTranslated()</code></li>
 *   <li><code>getProductVersion()</code></li>
 *   <li><code>getClientId()</code></li>
 *   <li><code>getOsName()</code></li>
 *   <li><code>getArchitecture()</code></li>
 *   <li><code>getOsVersion()</code></li>
 *   <li><code>getUserName()</code></li>
 * </ul>
 * </p>
 * <p>
 * The following properties are automatically added to the
 * <tt>LicenseRequest</tt> by the licensing classes:
 * <dl>
 * <dt><code>LicenseRequest.CLIENT_ID</code></dt>
 * <dd>A string identifying the client.
 *     The definition of a client ID is set to the product's
 *     discretion.
 * </dd>
 * <dt><code>LicenseRequest.HOST_NAMES</code></dt>
 * <dd>A string containing comma-delimited host names that the
 *     request corresponds to.</dd>
 * <dt><code>LicenseRequest.DOMAIN_NAMES</code></dt>
 * <dd>Currently unsupported.
 * </dd>
 * <dt><code>LicenseRequest.IP_ADDRESSES</code></dt>
 * <dd>A string containing comma-delimited IP addresses that the
 *     request corresponds to.</dd>
 * <dt><code>LicenseRequest.PROCESSOR_COUNT</code></dt>
 * <dd>The number of physical processors on the client.</dd>
 * <dt><code>LicenseRequest.TIME_ZONE</code></dt>
 * <dd>The ID of the client's time zone.</dd>
 * <dt><code>LicenseRequest.GMT_TIME</code></dt>
 * <dd>The client's GMT time.</dd>
 * <dt><code>LicenseRequest.CHALLENGE</code></dt>
 * <dd>A string ensuring the uniqueness of the request.
 * </dd>
 * </dl>
 * </p>
 */

public class LicenseRequest
{
  /**
   * The property identifying the product for licensing.<br>
   * The <code>LicenseRequest</code> method,
   * <code>getProduct()</code>, reads this property.  The default name
   * for this property is <code>product</code>.
   */
  public static final String PRODUCT = "product";

  /**
   * The property identifying the version of the product for
   * licensing.<br>
   * The <code>LicenseRequest</code> method,
   * <code>getProductVersion()</code>, reads this property.  The
   * default name for this property is <code>product.version</code>.
   */
  public static final String PRODUCT_VERSION = "product.version";

  /**
   * The property identifying the serial number of the product for
   * licensing.<br>
   * The default name for this property is <code>serial.number</code>.
   */
  public static final String SERIAL_NUMBER = "serial.number";

  /**
   * The property identifying the license Id of a license that has
   * been issued by the server.  The <code>LicenseRequest</code>
   * method, <code>getIssuedLicenseId()</code>, reads this property.
   * The default name for this property is <code>issued.license.id</code>.
   */
  public static final String ISSUED_LICENSE_ID = "issued.license.id";

  /**
   * The property identifying a unique client.<br>
   * The <code>LicenseRequest</code> method,
   * <code>getClientId()</code>, reads this property.  The default
   * name for this property is <code>client.id</code>.
   */
  public static final String CLIENT_ID = "client.id";

  /**
   * The name of the current user.<br>
   * The default name for this property is <code>user.name</code>.
   */
  public static final String USER_NAME = "user.name";

  /**
   * The names of one or more hosts that the client
   * represents. This list of names is a comma-separated list of
   * names.
   * <br>
   * <code>LicenseRequest</code>
   * method, <code>getHostNames()</code>, reads this property.  The
   * default name for this property is <code>host.names</code>.
   */
  public static final String HOST_NAMES = "host.names";

  /**
   * The property identifying the domain names for this request.<br>
   * The default name for this property is <code>domain.names</code>.
   */
  public static final String DOMAIN_NAMES = "domain.names";

  /**
   * The IP addresses for the client.<br>
   * The default name for this property is <code>ip.addresses</code>.
   */
  public static final String IP_ADDRESSES = "ip.addresses";

  /**
   * The property identifying the number of processors on the
   * client. The <code>LicenseRequest</code> method,
   * <code>getProcessorCount()</code>, reads this property.  The
   * default name for this property is <code>processor.count</code>.
   */
  public static final String PROCESSOR_COUNT = "processor.count";

  /**
   * The property identifying the name of the operating system
   * of the requestor. The <code>LicenseRequest</code> method,
   * <code>getOsName()</code>, reads this property.  The
   * default name for this property is <code>os.name</code>.
   */
  public static final String OS_NAME = "os.name";

  /**
   * The property identifying the architecture of the
   * requestor. The <code>LicenseRequest</code> method,
   * <code>getArchitecture()</code>, reads this property.  The
   * default name for this property is <code>os.arch</code>.
   */
  public static final String OS_ARCHITECTURE = "os.arch";

  /**
   * The property identifying the operating system version of the
   * requestor. The <code>LicenseRequest</code> method,
   * <code>getOsVersion()</code>, reads this property.  The
   * default name for this property is <code>os.version</code>.
   */
  public static final String OS_VERSION = "os.version";

  /**
   * The property identifying the time zone of the requestor as a time
   * zone ID.<br>
   * The default name for this property is <code>time.zone</code>.
   */
  public static final String TIME_ZONE = "time.zone";

  /**
   * The property identifying the date (in GMT) on the requestor.<br>
   * The default name for this property is <code>gmt.time</code>.
   */
  public static final String GMT_TIME = "gmt.time";

  /**
   * The property identifying a string that will be echoed back in the
   * response from the server. It can be used by the requestor to
   * ensure a response is based on a specific request.<br>
   * The default name for this property is <code>challenge</code>.
   */
  public static final String CHALLENGE = "challenge";

  /** property containing the licensing version. */
  public static final String LICENSING_VERSION = "licensing.version";

  /**
   * Cached per class and shared by every later request, so host names, domain names and addresses
   * are gathered only by the first constructor call.
   */
  private static String hostNames = null;
  private static String domainNames = null;
  private static String ipAddresses = null;

  /**
   * Holds the properties that will be sent to the licensing
   * server.
   */
  private HashMap properties = new HashMap();

  /**
   * Serial number and license id stay unset, so getIssuedLicenseId returns null for such a
   * request.
   */
  public LicenseRequest(String product,
                        String productVersion,
                        String clientId) {
    this(product, productVersion, clientId, null, null);
  }

  /**
   * Constructs a <code>LicenseRequest</code> to be sent to the
   * licensing server.  The properties named
   * in the static variables <code>LicenseRequest.PRODUCT</code>,
   * <code>LicenseRequest.PRODUCT_VERSION</code>,
   * and <code>LicenseRequest.CLIENT_ID</code>
   * are set to the corresponding parameter values.
   *
   * @param product     The product for which a license is requested.
   *                    See <code>LicenseRequest.PRODUCT</code>.
   * @param productVersion The product version for which a license is
   *                    requested.
   *                    See <code>LicenseRequest.PRODUCT_VERSION</code>.
   * @param clientId    An identifier for the client host.
   *                    See <code>LicenseRequest.CLIENT_ID</code>.
   * @param serialNumber    An optional serial number.
   * @param licenseId   An optional issued license id.
   * @see LicenseRequest
   */
  public LicenseRequest(String product,
                        String productVersion,
                        String clientId,
                        String serialNumber,
                        String licenseId)
  {
    
    // Set first and unconditionally, so a request built by this constructor always carries the
    // licensing version, even when every argument is null.
    properties.put(LICENSING_VERSION, Version.VERSION.getShortString());

    // Null arguments are skipped rather than stored, so the matching getters return null for them.
    if (product != null) {
      properties.put(PRODUCT, product);
    }
    if (productVersion != null) {
      properties.put(PRODUCT_VERSION, productVersion);
    }
    if (clientId != null) {
      properties.put(CLIENT_ID, clientId);
    }
    if (serialNumber != null) {
      properties.put(SERIAL_NUMBER, serialNumber);
    }
    if (licenseId != null) {
      properties.put(ISSUED_LICENSE_ID, licenseId);
    }

    // Later requests reuse the cached string even if the machine's names change. Names are joined
    // with commas and no spaces, e.g. names "a" and "b" give "a,b".
    if (hostNames == null) {
      Set hostNamesSet = HostUtils.getValidHostNames();
      // An empty set stores a fixed message rather than an empty string, so the property is never
      // blank.
      if (0 != hostNamesSet.size()) {
        Iterator iter = hostNamesSet.iterator();
        StringBuffer nameBuffer = new StringBuffer(100);
        int counter = 0;
        while (iter.hasNext()) {
          // The counter keeps a comma from leading the list; it is added only before the second
          // and later entries.
          if (counter != 0) {
            nameBuffer.append(",");
          }
          nameBuffer.append((String)iter.next());
          counter++;
        }
        hostNames = nameBuffer.toString();
      } else {
        hostNames = "error obtaining host names";
      }
    }
    properties.put(HOST_NAMES, hostNames);

    // A fixed placeholder, cached like the other lists and sent with every request.
    if (domainNames == null) {
      domainNames = "(currently unsupported)";
    }
    properties.put(DOMAIN_NAMES, domainNames);

    // Same rules as the host names: computed once, comma-joined, and a fixed message when the set
    // is empty.
    if (ipAddresses == null) {
      Set ipAddressesSet = HostUtils.getValidIpAddresses();
      if (0 != ipAddressesSet.size()) {
        Iterator iter = ipAddressesSet.iterator();
        StringBuffer ipBuffer = new StringBuffer(100);
        int counter = 0;
        while (iter.hasNext()) {
          if (counter != 0) {
            ipBuffer.append(",");
          }
          ipBuffer.append((String)iter.next());
          counter++;
        }
        ipAddresses = ipBuffer.toString();
      } else {
        ipAddresses = "error obtaining ip addresses";
      }
    }
    properties.put(IP_ADDRESSES, ipAddresses);

    // The count is sent unless this system property is set to anything other than exactly "true";
    // "false" or "TRUE" both omit it, and getProcessorCount then returns -1.
    if (System.getProperty("obnero.req.cpu_count", "true").equals("true")) {
      properties.put(PROCESSOR_COUNT,
                     String.valueOf(Platform.getPhysicalProcessors()));
    }
    // Unlike the cached lists, these are read on every construction. An absent system property is
    // stored as null, since HashMap accepts null values.
    properties.put(OS_NAME, System.getProperty("os.name"));
    properties.put(OS_ARCHITECTURE, System.getProperty("os.arch"));
    properties.put(OS_VERSION, System.getProperty("os.version"));
    properties.put(USER_NAME, System.getProperty("user.name"));
    properties.put(TIME_ZONE, TimeZone.getDefault().getID());
    // Formatted as "yyyy.MM.dd HH:mm:ss z" in GMT by TypeConverters.
    properties.put(GMT_TIME, TypeConverters.gmtDateToString(new Date()));
    // The challenge is the creation time in milliseconds, so two requests built in the same
    // millisecond share it.
    properties.put(CHALLENGE, String.valueOf(System.currentTimeMillis()));
  }

  /**
   * Constructs an empty <code>LicenseRequest</code>, typically to be
   * filled by <code>load</code> or <code>loadFromMap</code>.
   * @see #load
   * @see #loadFromMap
   */
  public LicenseRequest() {
  }

  /**
   * Retrieves the version of the licensing protocol which generated
   * this request.
   *
   * @return the licensing protocol version number; <tt>-1.0</tt>
   * if unknown.
   */
  public double getLicensingVersion() {
    // -1 is kept when the stored text is not a number.
    double value = -1;
    try {
      value = Double.parseDouble((String)properties.get(LICENSING_VERSION));
    } catch (NumberFormatException ignored) {
      // keep -1 for an invalid version
    }
    return value;
  }

  /**
   * Retrieves the unique key used when querying the server
   * for an existing issued license.
   * @return the unique key.
   */
  public String getKey() {
    // Plain concatenation with no separator; a null part appears as "null". E.g. client "c1", user
    // "u" and product "p" give "c1up".
    return (new StringBuffer())
      .append(getClientId())
      .append(getUserName())
      .append(getProduct())
      .toString();
  }

  /**
   * Retrieves the product name for licensing.
   * @return the product name.
   */
  public String getProduct() {
    return (String)properties.get(PRODUCT);
  }

  /**
   * Retrieves the translated product name for licensing.
   * @return the translated product name, or the untranslated one
   * if no translation exists
   * @see com.obnero.licensing.util.I18n
   */
  public String getProductTranslated() {
    String productName = getProduct();
    try {
      // The product name serves as the resource key; a missing key keeps the untranslated name.
      productName = I18n.get(productName);
    } catch (MissingResourceException ignored) {
    }
    return productName;
  }

  /**
   * Returns the version of the product being licensed.
   * @return the product version
   */
  public String getProductVersion() {
    return (String)properties.get(PRODUCT_VERSION);
  }

  /**
   * Retrieves the unique client ID for this request.
   * @return the unique client ID.
   */
  public String getClientId() {
    return (String)properties.get(CLIENT_ID);
  }

  /**
   * Returns the user name for the requestor.
   *
   * @return the name of the user.
   */
  public String getUserName() {
    return (String)properties.get(USER_NAME);
  }

  /**
   * Returns the host name for the requestor.
   *
   * @return the host names for this request.
   */
  public String getHostNames() {
    return (String)properties.get(HOST_NAMES);
  }

  /**
   * Returns the name of the operating system for the requestor
   *
   * @return the system property <tt>os.name</tt>.
   */
  public String getOsName() {
    return (String)properties.get(OS_NAME);
  }

  /**
   * Returns the operating system version for the requestor
   *
   * @return the system property <tt>os.version</tt>.
   */
  public String getOsVersion() {
    return (String)properties.get(OS_VERSION);
  }

  /**
   * Returns the unique challenge for this request
   *
   *@return the challenge string
   */
  public String getChallenge() {
    return (String)properties.get(CHALLENGE);
  }

  /**
   * Returns the architecture of the requestor
   *
   * @return the system property <tt>os.arch</tt>.
   */
  public String getArchitecture() {
    return (String)properties.get(OS_ARCHITECTURE);
  }

  /**
   * Returns the date and time in GMT at the time the request was
   * created.
   *
   * @return a <tt>String</tt> representation of the client's date in
   * GMT when the request was created
   */
  public String getGmtTime() {
    return (String)properties.get(GMT_TIME);
  }

  /**
   * Returns the time zone of the requestor in time zone terms.
   *
   * @return The Java timezone ID.
   */
  public String getTimeZone() {
    return (String)properties.get(TIME_ZONE);
  }

  /**
   * The number of processors on the requestor's machine.
   *
   * @return The number of processors or -1 if it was not set
   * or not a valid number
   */
  public int getProcessorCount() {
    int value = -1;
    try {
      // Integer.parseInt rejects null with NumberFormatException, so an absent count also yields
      // -1.
      value = Integer.parseInt((String)properties.get(PROCESSOR_COUNT));
    } catch (NumberFormatException ignored) {
      // keep -1 for an unset or invalid count
    }
    return value;
  }

  /**
   * Retrieves the issued license ID or null if the value is not set or
   * is not a valid number.
   * @return the issued license ID or null if the value is not set or
   * is not a valid number.
   */
  public Long getIssuedLicenseId() {
    String stringValue = (String)properties.get(ISSUED_LICENSE_ID);
    // An absent id returns null before parsing; non-numeric text such as "abc" also ends as null.
    if (stringValue == null) {
      return null;
    }
    Long value = null;
    try {
      value = new Long(stringValue);
    } catch (NumberFormatException ignored) {
      // keep null for an invalid id
    }
    return value;
  }

  /**
   * Loads all of the properties represented by the map. Properties
   * from the argument which duplicate properties already in the
   * <tt>LicenseRequest</tt> will replace them.
   * @param map an existing map.
   */
  public void loadFromMap(Map map) {
    // Keys in the map overwrite existing ones, including constructor-set values such as the
    // challenge and GMT time. The getters cast the stored values to String.
    properties.putAll(map);
  }

  /**
   * Reads a property list (key and element pairs) from the input
   * stream, decoded as ISO 8859_1.
   * @param in the input stream.
   * @exception IOException if an error occurred when reading from the
   *              input stream.
   */
  public void load(InputStream in) throws IOException {
    // Decoding is fixed to ISO 8859-1, whatever the platform default encoding is.
    PropertyUtils.loadFromReader(properties,
			 new InputStreamReader(in, "8859_1"));
  }

  /**
   * Writes this property list (key and element pairs) in this
   * <code>LicenseRequest</code> table to the output stream in a format
   * suitable for loading into a <tt>LicenseRequest</tt> using the load
   * method.
   *
   * @param out     an output stream.
   * @exception  IOException if an error occurred when writing to the
   *             output stream.
   */
  public void store(OutputStream out) throws IOException {
    PropertyUtils.writeToWriter(properties,
        new OutputStreamWriter(out));
  }

  /**
   * Writes this property list (key and element pairs) in this
   * <code>LicenseRequest</code> table to the writer in a format suitable
   * for loading into a <tt>LicenseRequest</tt> using the load
   * method.
   *
   * @param writer     a <tt>Writer</tt> object.
   * @exception  IOException if an error occurred when writing to the
   *             writer.
   */
  public void store(Writer writer) throws IOException {
    PropertyUtils.writeToWriter(properties, writer);
  }
}
