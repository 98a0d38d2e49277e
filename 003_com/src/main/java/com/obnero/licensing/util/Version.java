package com.obnero.licensing.util;

/**
 * This class enables the retrieval of the product bundle and build version
 * information.
 */
public final class Version
{
  /** The current version. */
  public static final Version VERSION = new Version(4, 2, 0, "Latest-20070111-2330");

  private int major;
  private int minor;
  private int micro;
  private String string;
  private String shortString;
  private String buildNumber;

  private Version()
  {
    // prevent instantiation
  }

  /**
   * Both text forms are computed once here. For VERSION they are "4.2.0" and "4.2". The build
   * number is stored as given and is in neither.
   */
  private Version(int major, int minor, int micro, String buildNumber)
  {
    this.major = major;
    this.minor = minor;
    this.micro = micro;
    this.buildNumber = buildNumber;

    StringBuffer buf = new StringBuffer();
    buf.append(major).append('.').append(minor).append('.').append(micro);

    this.string = buf.toString();

    buf = new StringBuffer();
    buf.append(major).append('.').append(minor);

    this.shortString = buf.toString();
  }

  /** Returns the version's major integer value. */
  public int getMajor()
  {
    return major;
  }

  /** Returns the version's minor integer value. */
  public int getMinor()
  {
    return minor;
  }

  /** Returns the version's micro integer value. */
  public int getMicro()
  {
    return micro;
  }

  /** Returns this version in a short String form (major.minor). */
  public String getShortString()
  {
    return shortString;
  }

  /** Returns this version in the form major.minor.micro. */
  public String toString()
  {
    return string;
  }

  /** Returns build number. */
  public String getBuildNumber()
  {
    return buildNumber;
  }

  /**
   * Used for printing the version to the command line.
   */
  public static void main(String [] args)
  {
    System.out.println("Northwind Labs Licensing " + VERSION.toString());
    System.out.println("Build: " + VERSION.getBuildNumber());
  }
}
