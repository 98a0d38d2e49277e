package com.obnero.licensing.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Reading and writing of <code>key=value</code> properties, the form of
 * license files, license databases and the license server protocol.
 */
public final class PropertyUtils
{
  /** The format of short dates, such as the expiry date of a license. */
  public static final String SHORT_DATE_PATTERN = "yyyy/MM/dd";

  private PropertyUtils()
  {
    // prevent instantiation
  }

  /**
   * Splits a <code>key=value</code> line at its first '='. The key is
   * trimmed, the value is kept as is. Blank lines, comment lines (starting
   * with '#' or '!') and lines without '=' or key are not properties.
   *
   * @param line the line to parse
   * @param keyValue receives the key at index 0 and the value at index 1
   * @return true if the line is a property
   */
  public static boolean parseLine(String line, String[] keyValue)
  {
    String trimmed = line.trim();
    if (trimmed.length() == 0 || trimmed.charAt(0) == '#' || trimmed.charAt(0) == '!')
    {
      return false;
    }
    int sep = line.indexOf('=');
    if (sep == -1)
    {
      return false;
    }
    String key = line.substring(0, sep).trim();
    if (key.length() == 0)
    {
      return false;
    }
    keyValue[0] = key;
    keyValue[1] = line.substring(sep + 1);
    return true;
  }

  /**
   * Reads the properties of every line into the map (see {@link #parseLine}).
   * The reader is not closed.
   */
  public static void loadFromReader(Map map, Reader reader) throws IOException
  {
    BufferedReader in = new BufferedReader(reader);
    String[] keyValue = new String[2];
    String line;
    while ((line = in.readLine()) != null)
    {
      if (parseLine(line, keyValue))
      {
        map.put(keyValue[0], keyValue[1]);
      }
    }
  }

  /**
   * Writes the properties of the map as <code>key=value</code> lines, in key
   * order; null values are left out. The writer is flushed, not closed.
   */
  public static void writeToWriter(Map map, Writer writer) throws IOException
  {
    Iterator iter = new TreeMap(map).entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry e = (Map.Entry) iter.next();
      if (e.getValue() != null)
      {
        writer.write(e.getKey() + "=" + e.getValue() + "\n");
      }
    }
    writer.flush();
  }

  /**
   * Parses a short date ({@link #SHORT_DATE_PATTERN}, local time).
   *
   * @return the date in milliseconds, or -1 if the text is not such a date
   */
  public static long parseShortDate(String date)
  {
    SimpleDateFormat format = new SimpleDateFormat(SHORT_DATE_PATTERN);
    format.setLenient(false);
    try
    {
      return format.parse(date.trim()).getTime();
    }
    catch (ParseException e)
    {
      return -1;
    }
  }

  /**
   * Returns the value of the first line of the text that starts with the key
   * followed by the separator, trimmed.
   *
   * @return the value, or null if no line has the key
   */
  public static String readProperty(String text, String key, String separator)
  {
    if (text == null)
    {
      return null;
    }
    StringTokenizer lines = new StringTokenizer(text, "\r\n");
    String prefix = key + separator;
    while (lines.hasMoreTokens())
    {
      String line = lines.nextToken().trim();
      if (line.startsWith(prefix))
      {
        return line.substring(prefix.length()).trim();
      }
    }
    return null;
  }

  /**
   * Returns the value of {@link #readProperty} as an int.
   *
   * @return the value, or -2 if it is missing or not a number
   */
  public static int readPropertyInt(String text, String key, String separator)
  {
    String value = readProperty(text, key, separator);
    try
    {
      return (value == null) ? -2 : Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
      return -2;
    }
  }
}
