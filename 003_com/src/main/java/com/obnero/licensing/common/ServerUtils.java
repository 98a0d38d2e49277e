package com.obnero.licensing.common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * <tt>ServerUtils</tt> is an (uninstantiable) class that defines utility methods
 * for server specific usages, such as a connectedness testing method,
 * application file format checking and host, email and port checks.
 *
 * @see ServerAddress
 */
public final class ServerUtils
{
  /**
   * The private constructor prevents instantiation; every member is static.
   */
  private ServerUtils() { }

  /**
   * Tests whether a connection to the server specified in the
   * <tt>ServerAddress</tt> is possible.
   *
   * @param address an object containing the host, port and file parameters for
   * a license server.
   * @return <tt>true</tt> if a connection to
   * the URL [host]:[port][servletPath]/server is possible,
   * <tt>false</tt> otherwise.
   */
  public static boolean testServerConnection(ServerAddress address) {
    HttpURLConnection connection = null;
    try {
        // openConnection on an http URL returns an HttpURLConnection, so the cast holds for
        // getServerURL.
        connection = (HttpURLConnection)address.getServerURL().openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type",
                                      ServerConstants.X_WWW_FORM_URLENCODED_MIME_TYPE);
        // This sends the POST. An error status such as 404 makes getInputStream throw IOException,
        // which ends in false.
        connection.getInputStream().close();
        // Only 200 counts as reachable; any other status, even another 2xx, returns false.
        return (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
    } catch (IOException e) {
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    return false;
  }

  /**
   * Checks an application file to ensure that it complies with
   * specification.  This method should be called when attempting to
   * set or reset the application servlet name. The return value of
   * this method should then be the value used to set the property in
   * question.
   *
   * This routine does not guarantee that the given application file
   * exists, only that it is a valid format.
   *
   * @see #testServerConnection(ServerAddress)
   * @param appFileName the application file name.
   * @return The fixed application file name.
   * @throws IllegalFileNameException
   *              if the name's format is invalid.
   */
  public static String fixApplicationFileName(String appFileName)
    throws IllegalFileNameException
  {
    // A null name fails at the equals call with NullPointerException.
    String fileName = appFileName;
    // Only the exact string "/" maps to the empty name; "" itself is returned unchanged.
    if (fileName.equals("/")) {
      // For this special case, use the empty file name
      fileName = "";
    }
    else if (fileName.length() > 0) {
      // Must begin with "/"
      if (fileName.charAt(0) != '/') {
        fileName = "/" + fileName;
      }
      // Must not have any other slash
      if (fileName.indexOf('/', 1) != -1) {
        // E.g. "a/b", "/a/" and "//x" are all rejected, because a second slash is found at index 1
        // or later.
        throw new IllegalFileNameException((new StringBuffer())
                                           .append("Illegal file name ")
                                           .append(fileName)
                                           .toString());
      }
    }
    return fileName;
  }

  /**
   * Verifies that the string is a valid host name for the local
   * system.
   *
   * @param host the host name to check.
   * @exception UnknownHostException if the host name is not
   *              recognized by the name service.
   * @exception IllegalHostException if the host name is not
   *              for this host.
   */
  public static void checkLocalHost(String host)
    throws UnknownHostException, IllegalHostException
  {
    // Each side resolves to a single address, so a name that resolves to a different interface of
    // this machine is rejected.
    InetAddress thisHostAddr = InetAddress.getLocalHost();
    InetAddress requestedHostAddr = InetAddress.getByName(host);
    if (!thisHostAddr.equals(requestedHostAddr)) {
      throw new IllegalHostException("Host name is not for this host");
    }
  }

  /**
   * Verifies that the string is a host name known to the name
   * service.
   *
   * @param host the host name to check.
   * @exception UnknownHostException if the host name is not
   *              a recognized host name by the name service.
   */
  public static void checkMailServer(String host)
    throws UnknownHostException
  {
    // Only resolution is tested: an unknown name throws UnknownHostException, and the multicast
    // result is discarded.
    InetAddress addr = InetAddress.getByName(host);
    addr.isMulticastAddress();
  }

  /**
   * Verifies that the string is a valid email address.
   *
   * NOTE: this method does not check that the mail server is legitimate.
   *
   * @param email the email address to check.
   * @exception IllegalArgumentException if the email address is not
   *                   in a proper format.
   */
  public static void checkEmailAddress(String email)
    throws IllegalArgumentException
  {
    // valid email addresses contain one and only one @
    if (email.indexOf("@") < 0 || email.indexOf("@") != email.lastIndexOf("@")) {
      // Rejects any text without an "@", e.g. "user.example".
      throw new IllegalArgumentException("Email address is invalid");
    }
    StringTokenizer st = new StringTokenizer(email,"@");
    // StringTokenizer skips empty tokens, so "@b" and "a@" give one token and are rejected, while
    // "a@b@c" gives three.
    if (st.countTokens() != 2) {
      throw new IllegalArgumentException("Email address is invalid");
    }
  }

  /**
   * Returns <tt>true</tt> if the port is in the valid range (between
   * 1024 and 65533).
   *
   * @param port the port to check
   * @return <tt>true</tt> if the port is in the valid range (between
   * 1024 and 65533).
   */
  public static boolean isValidPort(int port) {
    // Inclusive range: 1024 and 65533 pass; 1023 and 65534 fail.
    return ((port >= 1024) && (port <= 65533));
  }
}
