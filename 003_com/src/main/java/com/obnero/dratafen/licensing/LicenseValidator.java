package com.obnero.dratafen.licensing;

import com.obnero.licensing.InvalidLicenseException;
import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.Licenses;
import com.obnero.licensing.client.LicenseManager;
import com.obnero.licensing.util.PropertyUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * LicenseValidator Class
 *
 * <P>This class deals with identifying and validating the different
 * dratafen licenses, such as node locked and floating.</P>
 *
 * <P>Upon construction using the constructors below, the caller
 * can check if it is a valid product by calling checkForValidProduct().</P>
 *
 * <P>If the product is invalid, an error message exists. To acquire
 * the message, call getFullErrorMessage(). If the caller would like to
 * construct the string on its own, perhaps for formatting purposes, the
 * getErrorMessages() method can be called. This method returns the entire
 * list of error messages as a List.</P>
 *
 */
public class LicenseValidator
{

  /**
   * The directory where the license files reside.
   */
  public static final String LICENSE_DIR = "config";

  /**
   * Name of the dratafen license database.
   */
  public static final String LICENSE_DB = "dratafen.licenses";

  /**
   * Name of floating license server config file.
   */
  public static final String LICENSE_SERVER_FILE = "server-config.dat";

  /**
   * Name of floating license log file.
   */
  public static final String LICENSE_LOGFILE_PREFIX = "jplic";
  public static final String LICENSE_LOGFILE_SUFFIX = ".log";

  /**
   * The required number of tokens in the dratafen version string.
   */
  public static final short LICENSE_VERSION_TOKEN_COUNT = 2;

  /**
   * Dratafen product name prefix used to generate product names for
   * comparing against license keys.
   */
  public static final String VALUE_DRATAFEN_PREFIX = "dratafen.";

  /**
   * Dratafen product name prefix used to generate product names for
   * comparing against floating license keys with the dratafen
   * engine.
   */
  public static final String VALUE_ENGINE_PREFIX = "dratafen.engine.";

  /**
   * Product name suffix of a license covering the whole dratafen suite.
   */
  public static final String VALUE_PROD_SUITE = "suite";

  /**
   * The license type values as declared in the dratafen license key.
   */
  public static final String VALUE_TYPE_DESKTOP = "desktop";
  public static final String VALUE_TYPE_EVAL = "evaluation";
  public static final String VALUE_TYPE_LEASE = "lease";
  public static final String VALUE_TYPE_PURCHASE = "purchase";

  /**
   * Define localhost string name.
   */
  public static final String VALUE_LOCALHOST = "localhost";

  /**
   * Define host name delimiter.
   */
  public static final int HOSTNAME_DELIM_CHAR = '.';

  /**
   * jpDelimiter for dratafen version.
   */
  public static final String DRATAFEN_VERSION_TOKEN_DELIM = ".";

  /**
   * Dratafen version.
   */
  public static final String DRATAFEN_VERSION[] = {"7", "0", "3"};

  /**
   * Major, minor, micro versions parsed out of the version.  Micro is ignored
   * when validating.
   */
  public static final String DRATAFEN_MAJOR_VERSION = DRATAFEN_VERSION[0];
  public static final String DRATAFEN_MINOR_VERSION = DRATAFEN_VERSION[1];
  public static final String DRATAFEN_MICRO_VERSION = DRATAFEN_VERSION[2];

  /**
   * Printable version.
   */
  public static final String DRATAFEN_VERSION_PRINTABLE = DRATAFEN_MAJOR_VERSION + "."
                                                        + DRATAFEN_MINOR_VERSION + "."
                                                        + DRATAFEN_MICRO_VERSION;
  /**
   * The LicenseManager object which is used for floating licensing.
   */
  private LicenseManager theLicenseManager = null;

  /**
   * The event logger.
   */
  private JPConnectionProgressLogger serverEventListener = null;

  /**
   * The product name.
   */
  private String productName;

  /**
   * The product name used when talking to the license server.
   */
  private String productNameForServer;

  /**
   * The version string.
   */
  private String productVersion[];

  /**
   * The version string in human readable form.
   */
  private String productVersionPrintable;

  /**
   * Indicates whether the licensing code must validate the OS.
   */
  private boolean osMustValidate;

  /**
   * Indicates the home directory of the product.
   */
  private String home;

  /**
   * Indicates whether the licensing code should manage the heartbeat
   * to the license server.
   */
  private boolean manageHeartBeat = true;

  /**
   * Indicates whether the licensing code will log license events such
   * as connecting, disconnecting, etc. to the license server.
   */
  private boolean logEvents = true;

//
// Licensing Weights Scheme (for node locked licenses only)
//
// Priority:  purchase > desktop > lease > eval
//
// An operating system mismatch, when the OS need not validate, lowers the
// weight further. If multiple licenses share the highest weight, the last
// one found is returned.
//

  /**
   * The maximum weight of a valid license.
   */
  private static final int MAX_WEIGHT = 90;

  /**
   * The penalty for a license whose operating system does not match
   * when the OS is not required to validate.
   */
  private static final int PENALTY_ENGINE_INELIGIBLE = 10;

  /**
   * The penalty for a desktop license.
   */
  private static final int PENALTY_DESKTOP = 20;

  /**
   * The penalty for a lease license.
   */
  private static final int PENALTY_LEASE = 30;

  /**
   * The penalty for an eval license.
   */
  private static final int PENALTY_EVAL = 60;

  /**
   * The number of days before a lease license is to expire to display
   * a warning message.
   */
  public static final int THRESHOLD_LEASE_EXPIRY = 5;

  /**
   * The number of days before an eval license is to expire to display
   * a warning message.
   */
  public static final int THRESHOLD_EVAL_EXPIRY = 5;

  /**
   * Contains the list of error messages accumulated.
   */
  private List errorMsgList = null;


/*--[Constructor]------------------------------------*/


  /**
   * Constructor - defaults the license server management/logging to true
   * and does not require the os to validate.
   */
  public LicenseValidator(String productName,
                          String home,
                          String eventLogFileDir)
  {
    // The defaults are: manage the server heartbeat, log events, and let a non-matching OS pass
    // with a lower weight instead of failing.
    this(productName, home, eventLogFileDir, true,
         true, false);
  }

  /**
   * Constructor
   */
  public LicenseValidator(String productName,
                          String home,
                          String eventLogFileDir,
                          boolean isManageLicenseServer,
                          boolean isManageEventLog,
                          boolean isOSMustValidate)
  {
    // Both names are lower-cased and prefixed, so "Memory" becomes "dratafen.memory", or
    // "dratafen.engine.memory" for the server when the OS must validate. A null productName throws
    // NullPointerException here.
    this.productName = VALUE_DRATAFEN_PREFIX + productName.toLowerCase();
    productNameForServer = 
        isOSMustValidate ? VALUE_ENGINE_PREFIX + productName.toLowerCase()
                          : this.productName;
    this.productVersion = DRATAFEN_VERSION;
    this.productVersionPrintable = DRATAFEN_VERSION_PRINTABLE;
    this.osMustValidate = isOSMustValidate;
    this.home = home;
    manageHeartBeat = isManageLicenseServer;
    logEvents = isManageEventLog;

    if (isManageEventLog)
    {
      File eventLogDir = null;

      if (eventLogFileDir != null)
      {
        eventLogDir = new File(eventLogFileDir);

        if (!eventLogDir.isDirectory())
        {
          // A path that is not an existing directory falls back to null, so createTempFile uses
          // the JVM default temp directory.
          eventLogDir = null;
        }
      }

      // lets create the log file now
      try
      {
        // createTempFile adds a unique middle part to the name, so several validators never share
        // one log file.
        File eventLogFile = File.createTempFile(LICENSE_LOGFILE_PREFIX,
                                                LICENSE_LOGFILE_SUFFIX,
                                                eventLogDir);

        serverEventListener = new JPConnectionProgressLogger(eventLogFile,
                                                             isOSMustValidate);
      }
      catch (IOException eaten1)
      {
        serverEventListener = null;
        // Clearing logEvents keeps the invariant that logEvents is true only when
        // serverEventListener is non-null. Every logEvent call relies on this.
        logEvents = false;
      }
    }
  }


/*--[Validation]------------------------------------*/


  /**
   * Common method to validate for a valid dratafen product. This method
   * is used by both node locked and floating license products. If the
   * product is invalid, the license properties will be null.
   *
   * @return LicenseProperties containing the valid product, or null if
   * invalid.
   */
  public LicenseProperties checkForValidProduct()
  {
    // Node-locked licenses are tried first. The license server is only contacted when no local
    // license passes. Messages from failed local checks stay in the error list even if a floating
    // license is then found.
    WeightedLicense nodeProperties = checkForNodeLockedLicense();
    LicenseProperties validLicense = null;

    if (nodeProperties == null)
    {
      // check for a floating product
      validLicense = checkForFloatingLicense();

      if (validLicense == null)
      {
        // no valid license for current product
        return null;
      }
    }
    else
    {
      validLicense = nodeProperties.getLicense();
    }

    return validLicense;
  }

  /**
   * Static method to validate whether the specified license is for
   * desktop or not.
   *
   * @return boolean the license type is desktop, false otherwise
   */
  public static boolean isDesktopLicense(LicenseProperties license)
  {
    if (license == null)
    {
      throw new NullPointerException("license argument must not be null");
    }

    String licenseType = license.getType();

    if (VALUE_TYPE_DESKTOP.equalsIgnoreCase(licenseType))
    {
      return true;
    }

    return false;
  }

  /**
   * Static method to validate whether the specified license is set to
   * expire soon or not. If so, the number of days until it expires is
   * returned.
   *
   * @return int numbers of days until the license expiry. -1 is returned
   * if the license is not lease or eval, or is not within the warning
   * period yet.
   */
  public static int isSoonToExpire(LicenseProperties license)
  {
    // A null license throws NullPointerException here, so callers must pass a non-null value.
    String licenseType = license.getType();
    int expiryThreshold = 0;

    if (VALUE_TYPE_LEASE.equalsIgnoreCase(licenseType))
    {
      expiryThreshold = THRESHOLD_LEASE_EXPIRY;
    }
    else if (VALUE_TYPE_EVAL.equalsIgnoreCase(licenseType))
    {
      expiryThreshold = THRESHOLD_EVAL_EXPIRY;
    }
    else
    {
      return -1;
    }

    String sExpiryDate = license.getExpiryDate();

    if (sExpiryDate != null)
    {
      Calendar expiryLimit, now;
      long lExpiryDate = PropertyUtils.parseShortDate(sExpiryDate);

      expiryLimit = GregorianCalendar.getInstance();
      expiryLimit.setTime(new Date(lExpiryDate));

      now = GregorianCalendar.getInstance();
      // A warning starts when expiry is earlier than now plus the threshold. With a threshold of
      // 5, an expiry 4 days away warns and one 6 days away does not. A date already past also
      // falls in this range.
      now.add(Calendar.DATE, expiryThreshold);

      if (expiryLimit.before(now))
      {
        Calendar today = GregorianCalendar.getInstance();

        // The license expires within the warning threshold.
        // Start the warning countdown.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        return Math.round((lExpiryDate - today.getTime().getTime())
                          / (24f * 3600 * 1000));
      }
      else
      {
        return -1;
      }
    }

    return -1;
  }


//
// node locked checking
//
  /**
   * Method to validate the current Dratafen against node locked
   * license properties.
   *
   * @return WeightedLicense the node locked license weighted to display to the
   * user. null if no valid license found.
   */
  private WeightedLicense checkForNodeLockedLicense()
  {
    Licenses licenses = null;

    try
    {
      // An empty database is returned, not thrown, so validateLicenseFiles yields null and the
      // caller moves on to floating licenses. Only a read failure reaches the catch.
      licenses = queryLicenseDB();

      // validate each license found in the database
      WeightedLicense validLicense = validateLicenseFiles(licenses);

      if (validLicense == null)
      {
        // no valid license for current product
        return null;
      }

      return validLicense;
    }
    catch (InvalidLicenseException e)
    {
      // the license database could not be read
      return null;
    }
  }

  /**
   * Returns the full path of the license database.
   */
  private String getLicenseDBPath()
  {
    // For example, home "/opt/dratafen" gives "/opt/dratafen/config/dratafen.licenses" on Unix.
    return home + File.separator + LICENSE_DIR + File.separator + LICENSE_DB;
  }

  /**
   * Attempts to open the licenses database in the config directory
   * for node locked licenses.
   *
   * @return Licenses contains all the licenses in the database, empty
   * if none were found
   * @throws InvalidLicenseException if the database could not be read
   */
  public Licenses queryLicenseDB()
    throws InvalidLicenseException
  {
    // read <home>/config/dratafen.licenses
    File dbFile = new File(getLicenseDBPath());

    try
    {
      Licenses licenses = new Licenses(dbFile);

      // An empty database is reported as not found, but it does not stop validation.
      if (licenses.size() == 0)
      {
        addErrorMessage(DrataFenLicensingResource.getString("licDBNotFound"));

        if (logEvents)
        {
          serverEventListener.logEvent("licDBNotFound: " + getLicenseDBPath());
        }
      }

      return licenses;
    }
    catch (IOException e)
    {
      // The exception carries no text. The three messages added here are how callers learn the
      // path and the cause.
      addErrorMessage(DrataFenLicensingResource.getMessage("licDBError", 
                                                         dbFile.getPath()));
      addErrorMessage(DrataFenLicensingResource.getMessage("licDBErrorMsg", 
                                                         e.getMessage()));
      addErrorMessage(DrataFenLicensingResource.getString("licDBErrorTip"));
      throw new InvalidLicenseException();
    }
  }

  /**
   * Method to validate the license properties by their content.
   *
   * @return WeightedLicense the highest ranked valid license,
   * null if none is valid.
   */
  private WeightedLicense validateLicenseFiles(Licenses licenses)
  {
    WeightedLicense weighted = null;
    List validLicenses = new ArrayList();
    Iterator iter = licenses.iterator();

    while (iter.hasNext())
    {
      LicenseProperties properties = (LicenseProperties)iter.next();

      weighted = validateLicenseProperties(properties);

      if (weighted != null)
      {
        validLicenses.add(weighted);
      }
    }

    if (validLicenses.size() == 0)
    {
      return null;
    }

    // sort and find the best license based on our scheme
    // by sorting, the last element has the most points
    Object o[] = validLicenses.toArray();

    // The sort is ascending by weight, and object sorting is stable. Equal weights keep their scan
    // order, so the last element is the heaviest license, and the last one found among ties.
    Arrays.sort(o);

    return (WeightedLicense)o[o.length - 1];
  }

  /**
   * Validates the properties given.
   *
   * @return WeightedLicense if valid, null otherwise
   */
  private WeightedLicense validateLicenseProperties(LicenseProperties properties)
  {
    // Every check below either rejects with a single message or lowers the weight. Examples:
    // purchase 90, desktop with a mismatched OS 60, lease 60, eval 30, eval with a mismatched OS
    // 20.
    int weight = MAX_WEIGHT;

    // retrieve properties
    String serialNo = properties.getSerialNumber();

    if (serialNo == null)
    {
      // The placeholder keeps every message prefixed even when the serial number is absent.
      serialNo = DrataFenLicensingResource.getString("licSerNoMissing");
    }

    if (logEvents)
    {
      serverEventListener.logEvent("SN:" + serialNo);
    }

    String serialNoMsg = serialNo + ": ";

    //--[Start validation checks]--------------------------------------------

    //
    // 0. check validity of license itself
    //
    if (properties.isValid() == false)
    {
      // Every rejection adds exactly one "serial: reason" message and stops further checks on this
      // license.
      addErrorMessage(serialNoMsg + 
                      DrataFenLicensingResource.getString("licInvalid"));

      return null;
    }

    //
    // 1. product checking
    //
    String productValue = properties.getProduct();

    if (productValue == null)
    {
      addErrorMessage(serialNoMsg + 
                      DrataFenLicensingResource.getString("licInvalidProduct"));

      return null;
    }

    if (logEvents)
    {
      serverEventListener.logEvent("(" + productName + "): " 
                                   + productValue.toString());
    }

    // This is a substring test, not equality. A product value passes if it contains the suite name
    // or this product's name anywhere, for example within a list of several products.
    if ((productValue.indexOf(VALUE_DRATAFEN_PREFIX + VALUE_PROD_SUITE) == -1)
        && (productValue.indexOf(productName) == -1))
    {
      addErrorMessage(serialNoMsg + 
                      DrataFenLicensingResource.getString("licInvalidProduct"));

      return null;
    }

    //
    // 2. o.s. checking (a result of 1 means the check passed)
    //
    int validateResult = properties.validateOperatingSystem("os");

    // An OS mismatch is fatal only when osMustValidate is set. Otherwise the license remains
    // usable at a penalty of 10.
    if (validateResult != 1)
    {
      if (osMustValidate)
      {
        addErrorMessage(serialNoMsg + 
                        DrataFenLicensingResource.getString("licInvalidOS"));

        return null;
      }
      else
      {
        weight -= PENALTY_ENGINE_INELIGIBLE;
      }
    }

    //
    // 3. version checking.  Use a string tokenizer to match the major
    // and minor version numbers.
    //
    String version = properties.getProperty("license_version");

    if (version == null)
    {
      addErrorMessage(serialNoMsg + 
                      DrataFenLicensingResource.getString("licInvalidVersion"));

      return null;
    }

    if (logEvents)
    {
      serverEventListener.logEvent(version);
    }

    StringTokenizer stLicenseVersion =
      new StringTokenizer(version, DRATAFEN_VERSION_TOKEN_DELIM);

    // Only the major and minor parts must match, and any extra tokens are ignored. "7.0" and
    // "7.0.9" pass, while "7" and "7.1" fail. The comparison is by string, so "07" does not equal
    // "7".
    if (stLicenseVersion.countTokens() < LICENSE_VERSION_TOKEN_COUNT)
    {
      addErrorMessage(serialNoMsg + 
                      DrataFenLicensingResource.getString("licInvalidVersion"));

      return null;
    }

    for (short i = 0; i < LICENSE_VERSION_TOKEN_COUNT; i++)
    {
      // The loop is bounded by the token count of 2, not by productVersion's length of 3, so the
      // micro version is never compared.
      if (!productVersion[i].equals(stLicenseVersion.nextToken()))
      {
        addErrorMessage(serialNoMsg + 
                        DrataFenLicensingResource.getString("licInvalidVersion"));

        return null;
      }
    }

    //
    // 4. expiry- general expiry date
    //
    if (properties.isDateExpired("expiry"))
    {
      addErrorMessage(serialNoMsg + 
                      DrataFenLicensingResource.getString("licExpired"));

      return null;
    }

    //
    // 5. license types
    //
    String licenseType = properties.getType();

    if (licenseType == null)
    {
      addErrorMessage(serialNoMsg + 
                      DrataFenLicensingResource.getString("licTypeMissing"));

      return null;
    }

    if (logEvents)
    {
      serverEventListener.logEvent("LT:" + licenseType);
    }

    //
    // A desktop license has no expiry date.
    //
    if (licenseType.equalsIgnoreCase(VALUE_TYPE_LEASE))
    {
      weight -= PENALTY_LEASE;

      // Lease and eval licenses must also carry an expiry and a valid issue date. The penalty
      // taken above does not matter when they are rejected.
      if (properties.getProperty("expiry") == null)
      {
        addErrorMessage(serialNoMsg + 
                        DrataFenLicensingResource.getString("licExpiryMissing"));

        return null;
      }
      else if (!(properties.isIssueDateValid("issued")))
      {
        addErrorMessage(serialNoMsg + 
                        DrataFenLicensingResource.getString("licAlreadyExpired"));
        return null;
      }
    }
    else if (licenseType.equalsIgnoreCase(VALUE_TYPE_EVAL))
    {
      weight -= PENALTY_EVAL;

      if (properties.getProperty("expiry") == null)
      {
        addErrorMessage(serialNoMsg + 
                        DrataFenLicensingResource.getString("licExpiryMissing"));

        return null;
      }
      else if (!(properties.isIssueDateValid("issued")))
      {
        addErrorMessage(serialNoMsg + 
                        DrataFenLicensingResource.getString("licAlreadyExpired"));

        return null;
      }
    }
    else if (licenseType.equalsIgnoreCase(VALUE_TYPE_DESKTOP))
    {
      weight -= PENALTY_DESKTOP;
    }
    else if (licenseType.equalsIgnoreCase(VALUE_TYPE_PURCHASE))
    {
      // node locked with purchase
    }
    else
    {
      // invalid license type
      addErrorMessage(serialNoMsg + 
                      DrataFenLicensingResource.getString("licTypeInvalid"));

      return null;
    }

    //
    // 6. host checking
    //
    validateResult = properties.validateHost("hosts");

    if (validateResult != 1)
    {
      addErrorMessage(serialNoMsg + 
                      properties.getValidationMessage(validateResult, "hosts"));

      return null;
    }

    return new WeightedLicense(properties, weight);
  }


//
// floating license checking
//
  /**
   * Checks for a valid floating license from the license server.
   *
   * @return LicenseProperties the valid returned properties
   */
  private LicenseProperties checkForFloatingLicense()
  {
    LicenseManager lfLicense = queryLicenseManager();

    // Without a configured server, this returns null without adding any message. The user then
    // sees only the node-locked errors.
    if ((lfLicense != null) && lfLicense.isConfigured())
    {
      // Because of short-circuiting, hasValidLicense is only consulted after getNewServerLicense
      // returns true.
      if (lfLicense.getNewServerLicense()
          && lfLicense.hasValidLicense())
      {
        return lfLicense.getLicenseProperties();
      }

      addErrorMessage(DrataFenLicensingResource.getMessage("licFloatErr", 
                                                         lfLicense.
                                                         getErrorMessage()));
    }

    return null;
  }

  /**
   * Creates, on first use, the LicenseManager for the license server.
   *
   * @return LicenseManager returns the LicenseManager object
   * responsible for all floating license issues, or null if it
   * could not be created
   */
  public LicenseManager queryLicenseManager()
  {
    // The manager is created once and cached. A failed creation leaves the field null, so the next
    // call tries again.
    if (theLicenseManager == null)
    {
      try
      {
        File serverConfigFile = new File(home + File.separator + LICENSE_DIR
                                         + File.separator +
                                         LICENSE_SERVER_FILE);

        theLicenseManager = new LicenseManager(productNameForServer,
                                               productVersionPrintable,
                                               serverConfigFile,
                                               manageHeartBeat,
                                               serverEventListener);
        // This is a JVM-wide system property, set only after the manager was built successfully.
        System.setProperty("obnero.req.cpu_count", "false");
      }
      catch (IOException eaten2)
      {
        return null;
      }
    }

    return theLicenseManager;
  }


/*--[Log Error Messages]----------------------------*/


  /**
   * Method that should be called when the caller wishes to delete
   * the caller log file.
   */
  public void deleteLogFile()
  {
    if (serverEventListener != null)
    {
      try
      {
        // Deleting the log is best effort, and any failure is ignored.
        serverEventListener.deleteLogFile();
      }
      catch (Exception e)
      {}
    }

    return;
  }


/*--[Error Messaging Handlers]-----------------------*/


  /**
   * Method returns the list of error messages.
   *
   * @return List returns iterable error list
   */
  public List getErrorMessages()
  {
    // This returns the live list, not a copy, so changes made by the caller affect later calls.
    if (errorMsgList == null)
    {
      errorMsgList = new ArrayList();
    }

    return errorMsgList;
  }

  /**
   * Method queries whether an error exists.
   *
   * @return boolean true if an error message
   * exists, false otherwise
   */
  public boolean hasErrorMessage()
  {
    // This never allocates the list, unlike the other accessors.
    if ((errorMsgList != null) && (errorMsgList.size() > 0))
    {
      return true;
    }

    return false;
  }

  /**
   * Method resets and clears the error list.
   */
  public void clearErrorMessages()
  {
    if (errorMsgList == null)
    {
      errorMsgList = new ArrayList();
    }
    else
    {
      errorMsgList.clear();
    }
  }

  /**
   * Method returns the error message.
   *
   * @return String returns the full error message.
   */
  public String getFullErrorMessage()
  {
    if (errorMsgList == null)
    {
      errorMsgList = new ArrayList();
    }

    StringBuffer sbErrMsg = new StringBuffer();

    // Every message, including the last, is followed by a newline. An empty list gives "".
    for (int i = 0; i < errorMsgList.size(); ++i)
    {
      sbErrMsg.append(errorMsgList.get(i));
      sbErrMsg.append('\n');
    }

    return sbErrMsg.toString();
  }

  /**
   * Method adds an error message to the list.
   *
   * @param errorMessage contains the error message to set.
   */
  private void addErrorMessage(String errorMessage)
  {
    if (errorMsgList == null)
    {
      errorMsgList = new ArrayList();
    }

    errorMsgList.add(errorMessage);
  }
}   // End of Class LicenseValidator
