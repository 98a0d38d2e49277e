package com.obnero.licensing.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Routines for converting between string primitives and other
 * primitive-like types.
 */
public final class TypeConverters {

  /**
   * The private constructor prevents instantiation; every member is static.
   */
  private TypeConverters() {}

  /** permanent format used by the licensing components. */
  protected static final String GMT_DATE_PATTERN = "yyyy.MM.dd HH:mm:ss z";

  /** the singleton formatter, guaranteed to use GMT. */
  public static DateFormat gmtDateFormat;

  /**
   * The z field prints the zone name, so gmtDateFromString can read back what gmtDateToString
   * writes.
   */
  protected static void createGmtDateFormat() {
    gmtDateFormat = new SimpleDateFormat(GMT_DATE_PATTERN);
    gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  /**
   * Converts a date to a GMT-based string.
   * @param  date the date.
   * @return a <code>String</code>-based representation of the date in GMT.
   */
  public static synchronized String gmtDateToString(Date date) {
    // The formatter is created lazily on first use and then shared by both conversions.
    if (gmtDateFormat == null) {
      createGmtDateFormat();
    }
    return gmtDateFormat.format(date);
  }

  /**
   * Converts a GMT-based string to a date.
   * @param dateString the <code>String</code>-based representation of the date in GMT.
   * @return a date.
   */
  public static synchronized Date gmtDateFromString(String dateString)
    throws ParseException
  {
    if (gmtDateFormat == null) {
      createGmtDateFormat();
    }
    return gmtDateFormat.parse(dateString);
  }

  /**
   * Prints the current time in GMT.
   */
  public static void main(String[] args) {
    System.out.println("now in GMT = \"" +
                       gmtDateToString(new Date()) +
                       "\"");
  }

}
