package com.obnero.licensing.common;

/**
 * <tt>ServerConstants</tt> contains constants used by other server
 * related classes, such as the default server port or
 * application file, and various tags and attributes used by the
 * other server classes.
 */
public class ServerConstants
{
  /** the name of the license server. */
  public static final String SERVER_NAME = "Acme License Server";

  /** the default server port. */
  public static final int DEFAULT_SERVER_PORT = 8133;

  /** the default server file. */
  public static final String DEFAULT_SERVER_FILE = "/licensing";

  /**
   * File name, when appended to the URL, indicating that the
   * administration interface is requested.
   */
  public static final String ADMIN_FILE = "/";

  /**
   * File name, when appended to the URL, indicating that the server
   * interface is requested.
   */
  public static final String SERVER_FILE = "/server";

  /** The default number of files to keep. */
  public static final int DEFAULT_FILES_TO_KEEP = 7;

  /** days before expiration when issuing responses. */
  public static final int DEFAULT_DAYS_BEFORE_EXPIRATION = 7;

  /**
   * The default usage threshold (The percentage of allowed usage
   * beyond which the server will notify the administrator).
   */
  public static final int DEFAULT_USAGE_THRESHOLD = 100;

  /**
   * The property prefix for chosen backup files. The suffix of the
   * property is the ID number of the backup.
   */
  public static final String PROP_RESPONSE_BACKUP_PREFIX = "response.backup";

  /**
   * The property for the <tt>challenge</tt> string sent by the client
   */
  public static final String PROP_RESPONSE_CHALLENGE = "response.challenge";

  /**
   * Property for response class such as <code>IssuedLicense</code>.
   */
  public static final String PROP_RESPONSE_CLASS = "response.class";

  /**
   * The property indicating the IDs of the backup files which the
   * server denied a request for
   */
  public static final String PROP_RESPONSE_DENIED = "response.denied";

  /**
   * The property for the expiry of the issued license.
   */
  public static final String PROP_RESPONSE_EXPIRY = "response.expiry";

  /**
   * The property for the server's issued license's id.
   */
  public static final String PROP_RESPONSE_ID = "response.id";

  /**
   * The property for the lease length of the license,
   * in days.
   */
  public static final String PROP_RESPONSE_LEASE_LENGTH =
    "response.lease_length";

  /** property for the license level. */
  public static final String PROP_RESPONSE_LEVEL = "response.level";

  /** The property for the <tt>String</tt> response code. */
  public static final String PROP_RESPONSE_CODE = "response.code";

  /**
   * The property for the server response message.
   */
  public static final String PROP_RESPONSE_MESSAGE = "response.message";

  /**
   * Prefix for property indicating primary backup files.
   */
  public static final String PROP_RESPONSE_PRIMARY_PREFIX =
    "response.primary";

  /**
   * Prefix for property indicating the recommended backup files.
   */
  public static final String PROP_RESPONSE_RECOMMENDED_PREFIX =
    "response.recommended";

  /** Property for whether the license is renewable. */
  public static final String PROP_RESPONSE_RENEWABLE = "response.renewable";

  /**
   * Indicates this is an <code>IssuedLicense</code> response.
   */
  public static final String RESPONSE_CLASS_ISSUED_LICENSE =
      "IssuedLicense";

  /**
   * Indicates this is a <code>LicenseDenied</code> response.
   */
  public static final String RESPONSE_CLASS_LICENSE_DENIED =
      "LicenseDenied";

  /**
   * Indicates this is a <code>NoValidLicense</code> response.
   */
  public static final String RESPONSE_CLASS_NO_VALID_LICENSE =
      "NoValidLicense";

  /**
   * Indicates this is a <code>ServerNotConfigured</code> response.
   */
  public static final String RESPONSE_CLASS_SERVER_NOT_CONFIGURED =
      "ServerNotConfigured";

  /** The server tag */
  public static final String SERVER_TAG = "server";

  /** The logging tag */
  public static final String LOGGING_TAG = "logging";

  /** The email tag */
  public static final String EMAIL_TAG = "email";

  /** The license tag */
  public static final String LICENSE_TAG = "license";

  /** The license type tag */
  public static final String LICENSE_TYPE_TAG = "type";

  /** The mime type for license requests */
  public static final String LICENSE_REQUEST_MIME_TYPE =
    "application/obnero-licensing-license-request";

  /** The mime type for license return requests */
  public static final String LICENSE_RETURN_MIME_TYPE =
    "application/obnero-licensing-license-return";

  /** The mime type for license responses */
  public static final String LICENSE_RESPONSE_MIME_TYPE =
    "application/obnero-licensing-license-response";

  /**
   * The mime type for url-encoded form requests
   */
  public static final String X_WWW_FORM_URLENCODED_MIME_TYPE =
    "application/x-www-form-urlencoded";

  /** The mime type for global configuration downloads */
  public static final String GLOBAL_CONFIG_MIME_TYPE =
    "application/obnero-licensing-global-configuration";

  /** The mime type for local configuration downloads */
  public static final String LOCAL_CONFIG_MIME_TYPE =
    "application/obnero-licensing-local-configuration";

  /** The mime type for server state downloads */
  public static final String SERVER_STATE_MIME_TYPE =
    "application/obnero-licensing-server-state";

  /** The mime type for license file downloads */
  public static final String LICENSE_FILE_MIME_TYPE =
    "application/obnero-licensing-license-properties-file";

  /**
   * The mime type for all issued licenses from the server.
   */
  public static final String SERVER_ISSUED_LICENSE_MIME_TYPE =
    "application/obnero-licensing-server-issued-license";

  /**
   * The mime type for verifying that the server is running (is alive).
   */
  public static final String SERVER_ALIVE_MIME_TYPE =
    "application/obnero-licensing-server-alive";

  /** name of global configuration file. */
  public static final String GLOBAL_CONFIG_FILE_NAME = "global-configuration.dat";

  /** name of global configuration DTD file. */
  public static final String GLOBAL_CONFIG_DTD_NAME = "global-configuration.dtd";

  /**
   * name of file containing information about license uses.
   */
  public static final String LICENSE_USES_FILE_NAME = "license-uses.txt";

  /**
   * name of file containing information about denied requests.
   */
  public static final String LICENSE_DENIALS_FILE_NAME = "license-denials.txt";

  /** name of local configuration file. */
  public static final String LOCAL_CONFIG_FILE_NAME = "local-configuration.dat";

  /**
   * logging tag indicating that this is an issued license request.
   */
  public static final String ISSUED_LICENSE = "issued_license";

  /** logging tag indicating this is an issued license ID. */
  public static final String ISSUED_LICENSE_ID = "issued_license.id";

  /** logging tag indicating this is an issued license type. */
  public static final String ISSUED_LICENSE_TYPE =
    "issued_license.type";

  /** logging tag indicating this the expiry date of a license. */
  public static final String ISSUED_LICENSE_EXPIRY_DATE =
    "issued_license.expiry";

  /** logging tag indicating whether this license can be renewed. */
  public static final String ISSUED_LICENSE_RENEWABLE =
    "issued_license.renewable";

  /** logging tag indicating this is a challenge field in a request. */
  public static final String CHALLENGE = "challenge";

  /** logging tag indicating this is a response field in a request. */
  public static final String RESPONSE = "response";

  /** These are the codes that the license server returns. */
  public static final int ERROR_PRODUCT_NOT_SUPPORTED = 1;
  /**
   * Codes run consecutively from 1 and are read by clients from server responses; changing a value
   * makes clients misread codes sent with the old numbering.
   */
  public static final int ERROR_PRODUCT_VERSION_NOT_SUPPORTED = 2;
  public static final int ERROR_MAXIMUM_USERS_EXCEEDED = 3;
  public static final int ERROR_INVALID_OPERATING_SYSTEM = 4;
  public static final int ERROR_CPU_COUNT_EXCEEDED = 5;
  public static final int ERROR_LICENSE_EXPIRED = 6;
  public static final int ERROR_INVALID_CLIENT_TIME = 7;
  public static final int ERROR_OUTSIDEOF_TIME_ZONE = 8;
}
