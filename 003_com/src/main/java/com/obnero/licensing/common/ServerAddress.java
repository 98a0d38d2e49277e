package com.obnero.licensing.common;

import com.obnero.licensing.util.Logger;

import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * <tt>ServerAddress</tt> is a utility to generate the necessary Http
 * parameters for communications with the license
 * server. It contains instance methods to get the <tt>host</tt>,
 * <tt>port</tt>, and servlet <tt>file</tt> parameters, and to return both
 * an <tt>administration</tt> and <tt>server URL</tt> object.
 *
 * @see ServerUtils#testServerConnection
 * @see URL
 */
public class ServerAddress
{
  /**
   * The default port to be used when none is specified.
   * @see #ServerAddress(String)
   */
  private static int defaultPort = ServerConstants.DEFAULT_SERVER_PORT;

  /**
   * The default file to be used when none is specified.
   * @see #ServerAddress(String)
   */
  private static String defaultFile = ServerConstants.DEFAULT_SERVER_FILE;

  /** the remote host, usually an IP or host name. */
  private final String host;

  /** the remote port. */
  private final int port;

  /** the file. */
  private final String file;

  /* lazy instantiation of URL objects */
  private URL serverURL = null;
  /**
   * Each URL is built on first request and then cached; host, port and file are final, so the
   * cached values never go stale.
   */
  private URL adminURL = null;

  /** logging facility. */
  private static final Logger logger = Logger.getLogger();

  /**
   * Constructs a <tt>ServerAddress</tt> with just the required host
   * attribute. The default port is applied and the default
   * <tt>file</tt> is used.
   *
   * @param name the qualified host name
   * @see #setDefaults
   */
  public ServerAddress(String name) {
    // -1 and null select the class-wide default port and file.
    this(name, -1, null);
  }

  /**
   * Constructs a <tt>ServerAddress</tt> with the specified host, port
   * and file.
   *
   * @param name the qualified host name
   * @param specPort the remote port. Any value of zero or less will
   * cause this to default to the value of <code>.defaultPort</code>.
   * @param appFile the app file. This will ensure that a
   * <code>"/"</code> is at the front (no multiple <code>"/"</code>).
   * A <code>null</code> file will cause this to default to the value
   * of <code>.defaultFile</code>.
   *
   * @see #setDefaults
   */
  public ServerAddress(String name, int specPort, String appFile) {
    // A null host is rejected here; equals, hashCode and the URL builders all rely on it being
    // set.
    if (name == null) {
        throw new IllegalArgumentException("host must be not null");
    }
    this.host = name;
    // Defaults are read at construction time, so setDefaults affects only addresses created
    // afterwards. E.g. port 0 with the default 8133 gives 8133.
    this.port = (specPort > 0) ? specPort : defaultPort;
    // A null file takes the default as is; any other goes through fixApplicationFileName, so
    // "licensing" becomes "/licensing", "/" becomes "", and "a/b" throws IllegalFileNameException.
    this.file = (appFile == null) ? defaultFile :
      ServerUtils.fixApplicationFileName(appFile);
  }

  /* *******************************************************************
   * Static Application Environment Methods
   * ******************************************************************* */

  /**
   * Sets the default port and application file to the specified
   * <code>port</code> and <code>appFile</code>.
   *
   * @param port the default port
   * @param appFile a default application file
   */
  public static void setDefaults(int port, String appFile) {
    // Neither value is checked or normalized here; both are used as given by every address built
    // afterwards with a default.
    defaultPort = port;
    defaultFile = appFile;
  }

  /**
   * Retrieves the remote host.
   *
   * @return the remote host.
   */
  public String getHost() {
    return host;
  }

  /**
   * Retrieves the remote port.
   *
   * @return the remote port.
   */
  public int getPort() {
    return port;
  }

  /**
   * Retrieves the server file.
   *
   * @return the server file.
   */
  public String getFile() {
    return file;
  }

  /**
   * Retrieves the <tt>URL</tt> of the license server
   * servlet for the host, port, and file specified in the
   * <tt>ServerAddress</tt> object. The URL is an Http URL.
   *
   * @return URL the URL created by this object
   * @see #getAdminURL
   */
  public URL getServerURL() {
    if (serverURL == null) {
      try {
        serverURL =
          new URL("http", host, port,
                  file + ServerConstants.SERVER_FILE);
      } catch (MalformedURLException e) {
        throw new IllegalArgumentException("can't constuct server URL");
      }
    }
    return serverURL;
  }

  /**
   * Retrieves the administration <tt>URL</tt> of the license server
   * servlet for the host, port, and file specified in
   * the <tt>ServerAddress</tt> object. The URL is an Http URL.
   *
   * @return the server administration URL.
   * @see #getServerURL
   */
  public URL getAdminURL() {
    if (adminURL == null) {
      try {
        adminURL = new URL("http", host, port,
                           file + ServerConstants.ADMIN_FILE);
      } catch (MalformedURLException e) {
        throw new IllegalArgumentException("can't constuct admin URL");
      }
    }
    return adminURL;
  }

  /**
   * Writes to <code>out</code> properties for the server address using
   * the prefix string provided, such that <code>out</code> contains
   * 'prefix.host', 'prefix.port', and 'prefix.file'.
   *
   * @param out the stream to write to
   * @param prefix the prefix for each property
   */
  public void writeToPropertiesStream(PrintWriter out, String prefix) {
    // An empty prefix would produce keys such as ".host" that createFromProperties could only find
    // with the same empty prefix.
    if ((prefix == null) || (prefix.length() == 0)) {
      throw new IllegalArgumentException
        ("prefix must be non-null and non-empty");
    }
    out.println(prefix + ".host" + "=" + host);
    out.println(prefix + ".port" + "=" + port);
    out.println(prefix + ".file" + "=" + file);
  }

  /**
   * Creates a new ServerAddress object from a properties map using the
   * prefix string provided
   *
   * @param map The map to read properties from.
   * @param prefix the prefix for each property.
   *
   * @return a new server address object that contains the properties
   * keyed under the prefix, or null if there is not enough
   * information.
   */
  public static ServerAddress createFromProperties(Map map, String prefix) {
    String localHost = (String) map.get(prefix + ".host");
    if (localHost == null) {
      logger.debug(ServerAddress.class,
                   "Can't recreate the address since the host is null");
      return null;
    }
    String localPort = (String) map.get(prefix + ".port");
    // A missing or non-numeric port leaves -1, which the constructor turns into the default port;
    // a missing file likewise takes the default file.
    int aPort = -1;
    try {
      aPort = Integer.parseInt(localPort);
    } catch (NumberFormatException e) {
      logger.debug(ServerAddress.class,
                   "Port integer parse error.  Text = " + localPort, e);
    }
    String localFile = (String) map.get(prefix + ".file");
    // The stored file is fixed again; for values written by writeToPropertiesStream this leaves
    // them unchanged, e.g. "" stays "" and "/licensing" stays "/licensing".
    return new ServerAddress(localHost, aPort, localFile);
  }

  /**
   * Compares two <tt>ServerAddress</tt> objects for equality. Two
   * <tt>ServerAddress</tt> objects are considered equal if they have
   * equal hosts, ports and files.
   *
   * @param object the object to test against this one
   * @return <tt>true</tt> if the objects are equal,
   * <tt>false</tt> otherwise.
   */
  public boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof ServerAddress)) {
      return false;
    }
    ServerAddress toTest = (ServerAddress) object;
    // Host names compare exactly and case-sensitively, so names differing only in case are
    // unequal.
    return ((toTest.host.equals(this.host)) &&
            (toTest.port == this.port) &&
            (toTest.file.equals(this.file)));
  }

  /**
   * Returns a hash code value for this <tt>ServerAddress</tt> object.
   *
   * @return a hash code value for this <tt>ServerAddress</tt> object.
   */
  public int hashCode() {
    // Consistent with equals: equal addresses share host, file and port, and hence the same sum.
    return (host.hashCode() + file.hashCode() + port);
  }

  /**
   * Returns a <tt>String</tt> representing this
   * <tt>ServerAddress</tt>.
   *
   * @return the described <tt>ServerAddress</tt> in String form of
   * <tt>"http://</tt>[host]<tt>:</tt>[port][file]<tt>"</tt>.
   */
  public String toString() {
    // The result matches the base of the server and admin URLs without their suffixes.
    StringBuffer toString = new StringBuffer();
    toString.append("http://");
    toString.append(host);
    toString.append(":");
    toString.append(port);
    toString.append(file);
    return toString.toString();
  }
}
